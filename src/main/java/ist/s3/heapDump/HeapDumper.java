package ist.s3.heapDump;

/** The -inspectHeap dump; writes nothing yet (no dump file format is attached). */
public class HeapDumper extends iceTea.lang.Object {
    public static void dump() {
    }
}
