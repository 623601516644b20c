package ist.s3.heapDump;

public class HeapDumper extends iceTea.lang.Object {
    public static void dump() {
        throw new UnsupportedOperationException("HeapDumper.dump");
    }
}
