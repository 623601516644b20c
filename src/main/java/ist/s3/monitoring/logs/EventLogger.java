package ist.s3.monitoring.logs;

import ist.s3.load.Type;
import ist.s3.proc.Interpretor;

public class EventLogger extends iceTea.lang.Object {
    public static boolean LogMemoryAllocation;
    public static boolean NeedAllocationInfo;
    public static boolean LogSystem;
    public static void loadType(Type a0) {
        throw new UnsupportedOperationException("EventLogger.loadType");
    }
    public static void allocateArray(Interpretor a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("EventLogger.allocateArray");
    }
    public static void allocateObject(Interpretor a0, int a1) {
        throw new UnsupportedOperationException("EventLogger.allocateObject");
    }
    public static void gcEnds(boolean a0) {
        throw new UnsupportedOperationException("EventLogger.gcEnds");
    }
    public static void markImmortal(int a0) {
        throw new UnsupportedOperationException("EventLogger.markImmortal");
    }
}
