/*
 * Writes a text dump of the to-space part of the heap into a new file on each call, walking the
 * objects one after another from toSpace to free. The files are named by a call counter:
 * s3-heap-1.dump, then s3-heap-2.dump, in the current directory.
 */
package ist.s3.heapDump;

import iceTea.lang.Memories;

import ist.s3.S3;
import ist.s3.allocator.Allocator;
import ist.s3.allocator.ObjectSP;
import ist.s3.load.Type;
import ist.s3.proc.NativeInterface;
import ist.s3.tool.ObjectInspector;

/** The -inspectHeap dump (README): s3-heap-<n>.dump, one line "address type size references..." per live heap object. */
public class HeapDumper extends iceTea.lang.Object {
    private static int count;

    public static void dump() {
        Allocator allocator = S3.INSTANCE.allocator;
        java.lang.String file = "s3-heap-" + ++count + ".dump";
        try (java.io.PrintWriter out = new java.io.PrintWriter(new java.io.FileWriter(file))) {
            // Each object starts with its size word, and the next object begins at that size
            // rounded up to 4, so size 22 moves o by 24; a size of 0 or less ends the walk.
            for (int o = allocator.toSpace, size; o < allocator.free && (size = Memories.intMemory[o >> 2]) > 0; o += size + 3 & ~3) {
                Type t = NativeInterface.getTypeFromIdOrNull(Memories.intMemory[o + ObjectSP.OFFSET_clazz >> 2]);
                out.print(o + " " + (t == null ? "?" : S3.INSTANCE.symbols.string(t.name)) + " " + size);
                for (int r : ObjectInspector.references(o)) out.print(" " + r);
                out.println();
            }
        } catch (java.io.IOException e) {
            // A write failure only prints a message; the dump is abandoned and the simulation goes
            // on.
            System.err.println("S3: cannot write the heap dump " + file);
        }
    }
}
