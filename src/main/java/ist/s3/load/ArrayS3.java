package ist.s3.load;

public class ArrayS3 extends Type {
    public int elementsTypeId;
    public ArrayS3(Classfile a0, int a1, ist.s3.load.Class a2, Loader a3, int a4) {
    }
    public int elementsTypeId() {
        throw new UnsupportedOperationException("ArrayS3.elementsTypeId");
    }
    public Type elementsType() {
        throw new UnsupportedOperationException("ArrayS3.elementsType");
    }
    public int getInstanceSize(int a0) {
        throw new UnsupportedOperationException("ArrayS3.getInstanceSize");
    }
    public int descriptor() {
        throw new UnsupportedOperationException("ArrayS3.descriptor");
    }
    public int dimensions() {
        throw new UnsupportedOperationException("ArrayS3.dimensions");
    }
    public int finalElementTypeId() {
        throw new UnsupportedOperationException("ArrayS3.finalElementTypeId");
    }
    public void flagAsKernelApi() {
        throw new UnsupportedOperationException("ArrayS3.flagAsKernelApi");
    }
}
