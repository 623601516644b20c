package ist.s3.threads;

public class S3Monitor extends iceTea.lang.Object {
    public int appMonitor;
}
