// Stand-in for the iceTea runtime's host-array copies (the real runtime is IS2T's and can't be had).
package iceTea.lang;

/** Copies count ELEMENTS from src[srcIndex..] to dst[dstIndex..] (host arrays; overlap-safe). */
public class Array {
    public static void copy8Bits(int src, int srcIndex, int dst, int dstIndex, int count) {
        java.lang.System.arraycopy(Memories.byteMemory, src + srcIndex, Memories.byteMemory, dst + dstIndex, count);
    }

    public static void copy16Bits(int src, int srcIndex, int dst, int dstIndex, int count) {
        java.lang.System.arraycopy(Memories.byteMemory, src + 2 * srcIndex, Memories.byteMemory, dst + 2 * dstIndex, 2 * count);
    }

    public static void copy32Bits(int src, int srcIndex, int dst, int dstIndex, int count) {
        java.lang.System.arraycopy(Memories.intMemory, (src >> 2) + srcIndex, Memories.intMemory, (dst >> 2) + dstIndex, count);
    }
}
