package ist.s3.bon;

import ist.s3.allocator.Allocator;

public class ResourceBufferSP extends iceTea.lang.Object {
    public static void gcScan(Allocator a0) {
        throw new UnsupportedOperationException("ResourceBufferSP.gcScan");
    }
}
