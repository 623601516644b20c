// Stand-in for the iceTea runtime's simulated memory (the real runtime is IS2T's and can't be had).
package iceTea.lang;

import java.util.Arrays;

public class Memories {
    private static final int N = 64_000_000;
    /** 32- and 64-bit data; index = byte address >> 2. */
    public static int[] intMemory = new int[N / 4];
    /** 8- and 16-bit data; a separate array (Java can't alias the two views). */
    public static byte[] byteMemory = new byte[N];

    public static char getChar(int addr) {
        return (char) ((byteMemory[addr] & 0xFF) | (byteMemory[addr + 1] & 0xFF) << 8);
    }

    public static void setChar(int addr, char c) {
        byteMemory[addr] = (byte) c;
        byteMemory[addr + 1] = (byte) (c >> 8);
    }

    public static short getShort(int addr) {
        return (short) getChar(addr);
    }

    public static int getInt(int addr) {
        return intMemory[addr >> 2];
    }

    public static void setInt(int addr, int v) {
        intMemory[addr >> 2] = v;
    }

    /** Low word at addr, high word at addr+4. */
    public static long getLong(int addr) {
        return (long) intMemory[(addr >> 2) + 1] << 32 | (intMemory[addr >> 2] & 0xFFFFFFFFL);
    }

    public static void setLong(int addr, long v) {
        intMemory[addr >> 2] = (int) v;
        intMemory[(addr >> 2) + 1] = (int) (v >>> 32);
    }

    public static void setBitwiseOrByte(int addr, byte cur, byte mask) {
        byteMemory[addr] = (byte) (cur | mask);
    }

    /** Bases are area names and are ignored; both views are copied (overlap-safe). */
    public static void memcpy(int srcBase, int src, int dstBase, int dst, int size) {
        if (size <= 0) return;
        java.lang.System.arraycopy(byteMemory, src, byteMemory, dst, size);
        java.lang.System.arraycopy(intMemory, src >> 2, intMemory, dst >> 2, (src + size + 3 >> 2) - (src >> 2));
    }

    public static void memclear(int base, int addr, int size) {
        if (size <= 0) return;
        Arrays.fill(byteMemory, addr, addr + size, (byte) 0);
        Arrays.fill(intMemory, addr >> 2, addr + size + 3 >> 2, 0);
    }

    public static int ram() {
        return 0;
    }
}
