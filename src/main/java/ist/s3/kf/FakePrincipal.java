package ist.s3.kf;

public class FakePrincipal extends iceTea.lang.Object {
    public int data;
    public static FakePrincipal build(Module a0) {
        throw new UnsupportedOperationException("FakePrincipal.build");
    }
}
