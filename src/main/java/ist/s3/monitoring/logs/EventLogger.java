package ist.s3.monitoring.logs;

import ist.s3.load.Type;
import ist.s3.proc.Interpretor;

/** The event log; off (every flag false), so its methods record nothing. */
public class EventLogger extends iceTea.lang.Object {
    public static boolean LogMemoryAllocation;
    public static boolean NeedAllocationInfo;
    public static boolean LogSystem;

    public static void loadType(Type type) {
    }

    public static void allocateArray(Interpretor thread, int arrayId, int elementsId, int length) {
    }

    public static void allocateObject(Interpretor thread, int classId) {
    }

    public static void gcEnds(boolean clearAll) {
    }

    public static void markImmortal(int object) {
    }
}
