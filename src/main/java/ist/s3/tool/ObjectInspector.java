/*
 * Prints a debug dump of simulated objects. computeFrames walks references breadth first from root
 * down to depth levels, and gives each object a number that previous keeps across walks.
 * toStringPtr prints each object with its number, size, type and string text, followed by its
 * array elements or its fields in offset order. references finds the reference words of an object:
 * for a class, the words marked in its referenceness byte map; for a reference array, the words
 * from index 19. The constructor finds the loader from root's class id and runs the first walk.
 */
package ist.s3.tool;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;

import ist.s3.S3;
import ist.s3.allocator.ObjectSP;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.load.ArrayS3;
import ist.s3.load.Class;
import ist.s3.load.FieldInfo;
import ist.s3.load.Loader;
import ist.s3.load.Type;
import ist.s3.proc.NativeInterface;

/** Allocator.printObjectInspector: an object, its fields by name, and the objects it reaches up to a depth, numbered. */
public class ObjectInspector extends iceTea.lang.Object {
    /**
     * Indexed by the negated element type id, so -5 gives 'C' and -11 gives 'J'; positions 0..3
     * hold '?'.
     */
    private static final java.lang.String KINDS = "????ZCFDBSIJ";
    public int root;
    public Loader loader;
    /** object -> its number (from 1), kept from one inspection to the next. */
    public ist.tools.IntToIntTable previous = new ist.tools.IntToIntTable();
    /**
     * Objects in visit order, root first; toStringPtr prints all of them when asked for root.
     */
    private final java.util.ArrayList<Integer> frames = new java.util.ArrayList<>();
    private final int depth;
    /**
     * The last number handed out. computeFrames never resets it, so numbers keep rising over the
     * inspector's life.
     */
    private int count;

    public ObjectInspector(int root) {
        this(root, 1);
    }

    public ObjectInspector(int root, int depth) {
        this.root = root;
        this.depth = depth;
        loader = NativeInterface.getLoaderFromId(Memories.intMemory[root + ObjectSP.OFFSET_clazz >> 2]);
        computeFrames();
    }

    /** The non-null references held by an object (reference fields, or elements of a reference array). */
    public static int[] references(int object) {
        Type t = NativeInterface.getTypeFromIdOrNull(Memories.intMemory[object + ObjectSP.OFFSET_clazz >> 2]);
        // The first int of an object is its size in bytes, which is also what toStringPtr prints.
        int size = Memories.intMemory[object >> 2], r = t instanceof Class ? ((Class) t).referenceness : 0;
        // Reference arrays scan from word 19, byte 76, where the elements start. Other arrays, and
        // classes without a byte map, start past the end and yield nothing.
        int first = r != 0 ? 0 : t instanceof ArrayS3 && !t.isArrayOfBaseType() ? 19 : size >> 2;
        int[] refs = new int[Math.max(0, (size >> 2) - first)];
        int n = 0;
        // For a class, the scan also stops at the byte map's length, read from the int at r-4.
        for (int i = first; i < size >> 2 && (r == 0 || i < Memories.intMemory[r - 4 >> 2]); i++) {
            int v = Memories.intMemory[(object >> 2) + i];
            // A word counts when it is nonzero and, for a class, its byte in the map is nonzero.
            if (v != 0 && (r == 0 || Memories.byteMemory[r + i] != 0)) refs[n++] = v;
        }
        return java.util.Arrays.copyOf(refs, n);
    }

    /** Numbers root and the objects it reaches through at most depth references, breadth first. */
    public void computeFrames() {
        frames.clear();
        frames.add(root);
        ist.tools.IntToIntTable level = new ist.tools.IntToIntTable();
        // Root is at level 1. An object deeper than depth is listed but not expanded, so with
        // depth 1 only root and its direct references appear.
        level.atPut(root, 1);
        // frames grows while it is iterated, which makes it the breadth-first queue.
        for (int i = 0; i < frames.size(); i++) {
            int o = frames.get(i);
            // Only objects not numbered by an earlier walk get a new number.
            if (previous.at(o) == 0) previous.atPut(o, ++count);
            for (int r : level.at(o) > depth ? new int[0] : references(o)) {
                // Level 0 means unvisited, so an object reached twice, or a reference back to
                // root, is queued only once.
                if (level.at(r) == 0) {
                    level.atPut(r, level.at(o) + 1);
                    frames.add(r);
                }
            }
        }
    }

    private java.lang.String typeName(int object) {
        return S3.INSTANCE.symbols.string(NativeInterface.typeOf(object).name);
    }

    private java.lang.String ref(int object) {
        // Numbered objects print as # and the number, others as @ and the address, followed by the
        // type name.
        return object == 0 ? "null" : (previous.at(object) == 0 ? "@" + object : "#" + previous.at(object)) + " " + typeName(object);
    }

    private java.lang.String value(char kind, long v) {
        switch (kind) {
            case 'Z': return v != 0 ? "true" : "false";
            case 'C': return "'" + (char) v + "'";
            // A float arrives as its raw int bits and a double as its raw long bits.
            case 'F': return Float.toString(Float.intBitsToFloat((int) v));
            case 'D': return Double.toString(Double.longBitsToDouble(v));
            case 'J': return Long.toString(v);
            case 'L': case '[': return ref((int) v);
            default: return Integer.toString((int) v);
        }
    }

    /** The object ptr (the root: with every object computeFrames reached), one line per object and per field. */
    public iceTea.lang.String toStringPtr(int ptr) {
        StringBuilder s = new StringBuilder();
        // Only root prints the whole walk; any other pointer prints just itself.
        for (int o : ptr == root ? frames : java.util.Collections.singletonList(ptr)) {
            Type t = NativeInterface.typeOf(o);
            s.append(ref(o)).append(" @").append(o).append(" (").append(Memories.intMemory[o >> 2]).append(" bytes)");
            if (t.name == JavaSymbols.JavaLangString) s.append(" \"").append(NativeInterface.toJavaString(o)).append('"');
            if (t instanceof ArrayS3) {
                int e = ((ArrayS3) t).elementsTypeId, n = Memories.intMemory[o + 72 >> 2];
                // Negative ids are primitive kinds looked up in KINDS; any other element id prints
                // as references.
                char kind = e < 0 ? KINDS.charAt(-e) : 'L';
                s.append("\n  length = ").append(n);
                // At most the first 16 elements are shown.
                for (int i = 0; i < n && i < 16; i++) {
                    // 8-byte elements are read as longs at 76+8i; the others go through
                    // getIntValueFromArrayAtIndex.
                    long v = kind == 'J' || kind == 'D' ? Memories.getLong(o + 76 + 8 * i) : NativeInterface.getIntValueFromArrayAtIndex(o, i, e);
                    s.append("\n  [").append(i).append("] = ").append(value(kind, v));
                }
                if (n > 16) s.append("\n  ...");
            } else {
                FieldInfo[] fields = t.getFields();
                // Sorting by offset prints the fields in memory order.
                java.util.Arrays.sort(fields, java.util.Comparator.comparingLong(f -> f.addr));
                for (FieldInfo f : fields) {
                    int a = o + (int) f.addr;
                    // Category 2 fields take two words and are read as one long.
                    long v = f.category == 2 ? Memories.getLong(a) : Memories.intMemory[a >> 2];
                    s.append("\n  ").append(S3.INSTANCE.symbols.string(f.name)).append(" = ").append(value((char) f.descriptorChar, v));
                }
            }
            s.append('\n');
        }
        // The text goes into a host byte array as Latin-1, and that array is freed once the iceTea
        // String has been built from it.
        int bytes = IceteaRuntimeSupport.allocateArray(s.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        iceTea.lang.String result = new iceTea.lang.String(bytes, null);
        IceteaRuntimeSupport.free(bytes);
        return result;
    }
}
