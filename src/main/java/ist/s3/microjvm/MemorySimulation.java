package ist.s3.microjvm;

import iceTea.lang.Memories;

import ist.s3.S3;
import ist.s3.allocator.Allocator;
import ist.s3.allocator.ObjectSP;
import ist.s3.kf.Module;
import ist.s3.proc.NativeInterface;

/**
 * The device's memory limits: the simulated Java heap (-heap, default 8 MB) and immortal heap (-immortal, default 1 MB),
 * both held in a semispace. Simulated sizes are the real ones; the heap usage is recomputed by every GC from the objects
 * it moves.
 */
public class MemorySimulation extends iceTea.lang.Object {
    public static long MaxHeap = 8 * 1024 * 1024;
    public static long MaxImmortal = 1024 * 1024;
    public static boolean ImmortalsOverflow;
    public static long SimulatedHeapUsage;
    public static long ImmortalsAllocation;
    private static long FreeMemoryAfterLastGC = -1;

    public static int allocateArray(int arrayId, int elementsId, int length, int area) {
        return allocate(NativeInterface.compactedLength(elementsId, length) + 76, area);
    }

    public static int allocateObject(int classId, int area) {
        return allocate(NativeInterface.getTypeFromId(classId).getInstanceSize(), area);
    }

    /** The simulated size, or -1 when the area's limit is reached (even after a GC for the heap). */
    private static int allocate(int size, int area) {
        size = size + 3 & ~3;
        if (area == Allocator.IMMORTAL_AREA) {
            if (!checkEnoughImmortalSize(size)) {
                return -1;
            }
            ImmortalsAllocation += size;
        } else if (area == Allocator.HEAP_AREA) {
            if (SimulatedHeapUsage + size > getMaxHeap()) {
                Allocator allocator = S3.INSTANCE.allocator;
                allocator.flip();
                if (SimulatedHeapUsage + size > getMaxHeap() && allocator.reclaimMemory()) {
                    allocator.flip();
                }
                if (SimulatedHeapUsage + size > getMaxHeap()) {
                    return -1;
                }
            }
            SimulatedHeapUsage += size;
        }
        return size;
    }

    public static long getFreeMemory() {
        return getMaxHeap() - SimulatedHeapUsage;
    }

    public static long getFreeMemoryAfterLastGC() {
        return FreeMemoryAfterLastGC < 0 ? getMaxHeap() : FreeMemoryAfterLastGC;
    }

    public static long getMaxHeap() {
        return MaxHeap;
    }

    /** A heap object moved by the GC: it is alive. */
    public static void copy(int object) {
        if (!ObjectSP.isImmortal(object)) {
            SimulatedHeapUsage += Memories.intMemory[object >> 2] + 3 & ~3;
            Module.gcCopy(object);
        }
    }

    public static void gcStarts() {
        SimulatedHeapUsage = 0;
        Module.gcStarts();
    }

    public static void gcEnds() {
        FreeMemoryAfterLastGC = getFreeMemory();
    }

    public static boolean checkEnoughImmortalSize(int size) {
        return ImmortalsAllocation + size <= MaxImmortal;
    }
}
