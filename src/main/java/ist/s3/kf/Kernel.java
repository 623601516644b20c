package ist.s3.kf;

import ist.s3.allocator.Allocator;

/** The kernel module: owns every object and type of the kernel loader, Kernel & Features on or off. */
public class Kernel extends Module {
    private static Kernel Instance;
    private long reservedMemory;

    public static Kernel getInstance() {
        if (Instance == null) {
            Instance = new Kernel();
        }
        return Instance;
    }

    public long getReservedMemory() {
        return reservedMemory;
    }

    public void setReservedMemory(long size) {
        reservedMemory = size;
    }

    public void gcScan(Allocator allocator) {
        javaModule = allocator.copy(javaModule);
    }
}
