/*
 * Writes one text line per runtime event to the stream opened by open, which also switches on the
 * public flags that callers test before logging. Every other method writes to that stream, so open
 * must run first. The stream flushes on each line, so the file stays current even if the process
 * stops.
 */
package ist.s3.monitoring.logs;

import iceTea.lang.Memories;

import ist.s3.S3;
import ist.s3.allocator.ObjectSP;
import ist.s3.load.Type;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;

/** The event log (-eventLog <file>, README): one line per type load, allocation, immortal mark and collection end. */
public class EventLogger extends iceTea.lang.Object {
    public static boolean LogMemoryAllocation;
    public static boolean NeedAllocationInfo;
    public static boolean LogSystem;
    private static java.io.PrintStream out;

    /** Opens the log file and turns every event on. */
    public static void open(java.lang.String file) {
        try {
            out = new java.io.PrintStream(new java.io.FileOutputStream(file), true);
        } catch (java.io.IOException e) {
            // A file that cannot be opened is reported as an IllegalArgumentException naming it.
            throw new IllegalArgumentException("cannot write " + file);
        }
        LogMemoryAllocation = NeedAllocationInfo = LogSystem = true;
    }

    private static java.lang.String name(int typeId) {
        Type t = NativeInterface.getTypeFromIdOrNull(typeId);
        // "?" stands for a type id that no loader knows.
        return t == null ? "?" : S3.INSTANCE.symbols.string(t.name);
    }

    private static java.lang.String thread(Interpretor thread) {
        return thread == null ? "-" : thread.getName().toString();
    }

    public static void loadType(Type type) {
        if (type != null) out.println("load " + S3.INSTANCE.symbols.string(type.name));
    }

    public static void allocateArray(Interpretor thread, int arrayId, int elementsId, int length) {
        out.println("array " + thread(thread) + " " + name(arrayId) + " " + length);
    }

    public static void allocateObject(Interpretor thread, int classId) {
        out.println("object " + thread(thread) + " " + name(classId));
    }

    /** The heap in use after the collection, in bytes. */
    public static void gcEnds(boolean clearAll) {
        // The figure is the distance from the start of toSpace to the allocation pointer: with
        // toSpace 0x1000 and free 0x5000 the line reads "gc 16384".
        out.println("gc " + (S3.INSTANCE.allocator.free - S3.INSTANCE.allocator.toSpace));
    }

    public static void markImmortal(int object) {
        // The class id is read from the object's header word at ObjectSP.OFFSET_clazz.
        out.println("immortal " + object + " " + name(Memories.intMemory[object + ObjectSP.OFFSET_clazz >> 2]));
    }
}
