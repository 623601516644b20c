package ist.s3.threads;

/** The monitor of a Java object (appMonitor, a GC root): owner thread and nesting count. */
public class S3Monitor extends iceTea.lang.Object {
    public int appMonitor;
    public S3Thread owner;
    public int count;
}
