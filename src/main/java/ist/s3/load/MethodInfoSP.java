package ist.s3.load;

public class MethodInfoSP extends iceTea.lang.Object {
    public static void getLocalReferenceMap(int a0, int a1) {
        throw new UnsupportedOperationException("MethodInfoSP.getLocalReferenceMap");
    }
    public static void setLocalReferenceMap(int a0, int a1) {
        throw new UnsupportedOperationException("MethodInfoSP.setLocalReferenceMap");
    }
}
