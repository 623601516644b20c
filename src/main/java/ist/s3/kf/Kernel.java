package ist.s3.kf;

import ist.s3.allocator.Allocator;

public class Kernel extends Module {
    public static Kernel getInstance() {
        throw new UnsupportedOperationException("Kernel.getInstance");
    }
    public long getReservedMemory() {
        throw new UnsupportedOperationException("Kernel.getReservedMemory");
    }
    public void setReservedMemory(long a0) {
        throw new UnsupportedOperationException("Kernel.setReservedMemory");
    }
    public void gcScan(Allocator a0) {
        throw new UnsupportedOperationException("Kernel.gcScan");
    }
}
