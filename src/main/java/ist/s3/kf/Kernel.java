package ist.s3.kf;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;

import ist.s3.S3;
import ist.s3.allocator.Allocator;
import ist.s3.allocator.ObjectSP;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;

/** The kernel module: owns every object and type of the kernel loader, Kernel & Features on or off. */
public class Kernel extends Module {
    private static Kernel Instance;
    private long reservedMemory;
    /** The statics-area slot of the ej.kf.Kernel object (made on first use), 0 before. */
    private int javaSlot;

    public static Kernel getInstance() {
        if (Instance == null) {
            Instance = new Kernel();
            Instance.name = IceteaRuntimeSupport.allocateArray("Kernel".toCharArray());
            Instance.version = IceteaRuntimeSupport.allocateArray(new char[0]);
        }
        return Instance;
    }

    public long getReservedMemory() {
        return reservedMemory;
    }

    public void setReservedMemory(long size) {
        reservedMemory = size;
    }

    /** Nothing to copy: the ej.kf.Kernel object lives in a statics-area slot (scanned even when Kernel & Features is off). */
    public void gcScan(Allocator allocator) {
    }

    public int getJavaModule() {
        if (javaSlot == 0) {
            S3 vm = S3.INSTANCE;
            int object = NativeInterface.newObject(vm.symbols.intern("ej/kf/Kernel"), vm.kernelLoader);
            if (object == 0) {
                return 0;
            }
            ObjectSP.setOwner(object, this);
            javaSlot = vm.staticsBottomPtr += 4;
            Memories.intMemory[javaSlot >> 2] = object;
        }
        return Memories.intMemory[javaSlot >> 2];
    }

    /** The owner of the topmost feature method of t's stack, or the kernel (none, or a kernel frame above it called Kernel.enter). */
    public static Module contextOwner(Interpretor t) {
        Kernel kernel = getInstance();
        if (!S3.INSTANCE.isKfEnabled) {
            return kernel;
        }
        for (long bp = t.bp; bp != 0; bp = Memories.getLong((int) bp + 4)) {
            int ma = (int) Memories.getLong((int) bp + 24);
            if (t.kernelEntered(bp)) {
                return kernel;
            }
            if (ma != Interpretor.rootArea) {
                Module owner = NativeInterface.getTypeFromId(Memories.intMemory[ma + 20 >> 2]).owner;
                if (owner != kernel) {
                    return owner;
                }
            }
        }
        return kernel;
    }
}
