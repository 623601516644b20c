package ist.s3;

public class S3Properties extends iceTea.lang.Object {
    public S3Properties() {
    }
    public int getProperty(int a0) {
        throw new UnsupportedOperationException("S3Properties.getProperty");
    }
    public void addProperty(int a0, int a1) {
        throw new UnsupportedOperationException("S3Properties.addProperty");
    }
}
