package ist.s3;

public class S3OptionsManager extends iceTea.lang.Object {
    public int resources;
    public int requiredTypes;
    public boolean inspectHeap;
    public static boolean verbose(int a0) {
        throw new UnsupportedOperationException("S3OptionsManager.verbose");
    }
    public int getProperty(int a0) {
        throw new UnsupportedOperationException("S3OptionsManager.getProperty");
    }
}
