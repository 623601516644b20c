package ist.s3.microjvm;

public class MemorySimulation extends iceTea.lang.Object {
    public static boolean ImmortalsOverflow;
    public static long SimulatedHeapUsage;
    public static long ImmortalsAllocation;
    public static int allocateArray(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("MemorySimulation.allocateArray");
    }
    public static int allocateObject(int a0, int a1) {
        throw new UnsupportedOperationException("MemorySimulation.allocateObject");
    }
    public static long getFreeMemory() {
        throw new UnsupportedOperationException("MemorySimulation.getFreeMemory");
    }
    public static long getFreeMemoryAfterLastGC() {
        throw new UnsupportedOperationException("MemorySimulation.getFreeMemoryAfterLastGC");
    }
    public static long getMaxHeap() {
        throw new UnsupportedOperationException("MemorySimulation.getMaxHeap");
    }
    public static void copy(int a0) {
        throw new UnsupportedOperationException("MemorySimulation.copy");
    }
    public static void gcStarts() {
        throw new UnsupportedOperationException("MemorySimulation.gcStarts");
    }
    public static void gcEnds() {
        throw new UnsupportedOperationException("MemorySimulation.gcEnds");
    }
    public static boolean checkEnoughImmortalSize(int a0) {
        throw new UnsupportedOperationException("MemorySimulation.checkEnoughImmortalSize");
    }
}
