package ist.s3;

public class S3Memories extends iceTea.lang.Object {
    public static int HeapFromSpace;
    public static int HeapToSpace;
    public static int HeapSize;
    public static int Heap;
    public static int Statics;
    public static long securePtr(int a0) {
        throw new UnsupportedOperationException("S3Memories.securePtr");
    }
}
