// Stand-in for the iceTea runtime's allocation support (the real runtime is IS2T's and can't be had).
package iceTea.lang.support;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import iceTea.lang.Memories;

/**
 * Host arrays in the simulated address space: a block starts 8-aligned, the element count is at p-4
 * and the elements from p = block+8. Best-fit free list with coalescing (O(log n) per operation).
 */
public class IceteaRuntimeSupport {
    private static final int HEAP_START = 64;
    private static final TreeMap<Integer, Integer> freeByAddr = new TreeMap<>();
    private static final TreeSet<Long> freeBySize = new TreeSet<>(); // size << 32 | start
    private static final Map<Integer, Integer> used = new HashMap<>(); // p -> block size

    static {
        addFree(HEAP_START, (Memories.byteMemory.length - HEAP_START) & ~7);
    }

    private static void addFree(int start, int size) {
        freeByAddr.put(start, size);
        freeBySize.add((long) size << 32 | start);
    }

    private static void removeFree(int start, int size) {
        freeByAddr.remove(start);
        freeBySize.remove((long) size << 32 | start);
    }

    private static synchronized int allocate(int n, int eltSize) {
        if (n < 0) throw new NegativeArraySizeException(java.lang.String.valueOf(n));
        long need = ((long) n * eltSize + 8 + 7) & ~7L;
        Long fit = need > Integer.MAX_VALUE ? null : freeBySize.ceiling(need << 32);
        if (fit == null) throw new OutOfMemoryError("simulated memory full: " + n + " x " + eltSize + " bytes");
        int start = (int) (long) fit, size = (int) (fit >>> 32);
        removeFree(start, size);
        if (size > need) addFree(start + (int) need, size - (int) need);
        int p = start + 8;
        used.put(p, (int) need);
        Memories.intMemory[p - 4 >> 2] = n;
        return p;
    }

    public static int allocateArray(int n, int eltSize) {
        int p = allocate(n, eltSize);
        Memories.memclear(0, p, n * eltSize);
        return p;
    }

    public static int allocateArrayNoInit(int n, int eltSize) {
        return allocate(n, eltSize);
    }

    public static int allocateArray(byte[] literal) {
        int p = allocate(literal.length, 1);
        java.lang.System.arraycopy(literal, 0, Memories.byteMemory, p, literal.length);
        return p;
    }

    public static int allocateArray(char[] literal) {
        int p = allocate(literal.length, 2);
        for (int i = 0; i < literal.length; i++) Memories.setChar(p + 2 * i, literal[i]);
        return p;
    }

    /** Arrays of dims.length dimensions: outer levels are arrays of 4-byte addresses, the last one of eltSize elements. */
    public static int allocateArrayMultiDim(int[] dims, int eltSize, int a, int b) {
        return multiDim(dims, 0, eltSize);
    }

    private static int multiDim(int[] dims, int d, int eltSize) {
        if (d == dims.length - 1) return allocateArray(dims[d], eltSize);
        int p = allocateArray(dims[d], 4);
        for (int i = 0; i < dims[d]; i++) Memories.intMemory[(p >> 2) + i] = multiDim(dims, d + 1, eltSize);
        return p;
    }

    public static synchronized void free(int p) {
        if (p == 0) return;
        Integer size = used.remove(p);
        if (size == null) throw new IllegalArgumentException("free of a non-allocated address " + p);
        int start = p - 8, s = size;
        Map.Entry<Integer, Integer> low = freeByAddr.floorEntry(start);
        if (low != null && low.getKey() + low.getValue() == start) {
            removeFree(low.getKey(), low.getValue());
            start = low.getKey();
            s += low.getValue();
        }
        Integer high = freeByAddr.get(start + s);
        if (high != null) {
            removeFree(start + s, high);
            s += high;
        }
        addFree(start, s);
    }

    /** Host Java arrays are the host GC's business; a boxed address (free(Integer) picks this overload) is freed. */
    public static void free(java.lang.Object javaArray) {
        if (javaArray instanceof Integer p) free(p.intValue());
    }

    public static int currentAllocaPtr() {
        return icetea.os.Thread.currentThread().allocaMark();
    }

    public static java.lang.Object i2j_return(int mark) {
        icetea.os.Thread.currentThread().freeAllocaObjects(mark);
        return null;
    }

    public static java.lang.Object i2j_return(java.lang.Object v, int mark) {
        icetea.os.Thread.currentThread().freeAllocaObjects(mark);
        return v;
    }

    public static int i2j_return(int v, int mark) {
        icetea.os.Thread.currentThread().freeAllocaObjects(mark);
        return v;
    }

    public static boolean i2j_return(boolean v, int mark) {
        icetea.os.Thread.currentThread().freeAllocaObjects(mark);
        return v;
    }
}
