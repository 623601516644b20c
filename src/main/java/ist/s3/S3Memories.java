package ist.s3;

import iceTea.lang.support.IceteaRuntimeSupport;

/** The simulated memory areas: the two heap semispaces, the statics area and the interned strings areas. */
public class S3Memories extends iceTea.lang.Object {
    public static int HeapFromSpace;
    public static int HeapToSpace;
    public static int HeapSize;
    public static int Heap;
    public static int Statics;
    public static int StaticsSize = 256 * 1024;
    public static int InternedStrings;
    public static int InternedStringsSize = 256 * 1024;
    public static int CharsOfAllStrings;
    public static int CharsOfAllStringsSize = 512 * 1024;

    /** Reserves the areas; a semispace holds the Java heap and the immortal heap. */
    public static void initialize(long heapSize, long immortalSize) {
        HeapSize = (int) (heapSize + immortalSize + 3 & ~3L);
        Heap = HeapToSpace = IceteaRuntimeSupport.allocateArray(2 * HeapSize, 1);
        HeapFromSpace = Heap + HeapSize;
        Statics = IceteaRuntimeSupport.allocateArray(StaticsSize, 1);
        InternedStrings = IceteaRuntimeSupport.allocateArray(InternedStringsSize, 1);
        CharsOfAllStrings = IceteaRuntimeSupport.allocateArray(CharsOfAllStringsSize, 1);
    }

    public static long securePtr(int ptr) {
        return ptr & 0xFFFFFFFFL;
    }
}
