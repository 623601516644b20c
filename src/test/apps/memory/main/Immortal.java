/*
 * Makes an int array immortal and prints whether setImmortal returned the same array, the
 * isImmortal checks, the immortal heap's total and used sizes, and how much Java heap was freed. A
 * weak reference then shows whether the array survives a burst of allocation with no strong
 * reference left. After that, 996-byte arrays are made immortal until OutOfMemoryError, and one
 * more setImmortal call is printed after the error.
 */
import ej.bon.Immortals;
import java.lang.ref.WeakReference;

/** An immortal object is never collected and leaves the heap; the immortal heap size is enforced. */
public class Immortal {
    static int sink;

    public static void main(String[] args) {
        Runtime runtime = Runtime.getRuntime();
        long total = Immortals.totalMemory();
        int[] o = new int[100];
        o[5] = 55;
        long heapFree = runtime.freeMemory();
        boolean same = Immortals.setImmortal(o) == o;
        // Change in Java heap free memory across setImmortal, which is positive when the array is
        // moved out of the heap.
        long heapFreed = runtime.freeMemory() - heapFree;
        System.out.println("immortal: " + same + " " + Immortals.isImmortal(o) + " " + Immortals.isImmortal(new Object()));
        System.out.println("sizes: " + total + " " + (total - Immortals.freeMemory()) + " " + heapFreed);
        WeakReference<int[]> weak = new WeakReference<int[]>(o);
        o = null;
        // Makes 3000 arrays of 100 bytes, about 300000 bytes of short-lived garbage, to cause
        // collections.
        for (int i = 0; i < 3000; i++) {
            sink += new byte[100].length;
        }
        // weak.get() would return null had the array been collected, and indexing it would then
        // throw NullPointerException.
        System.out.println("kept: " + weak.get()[5]);
        int n = 0;
        try {
            while (true) {
                Immortals.setImmortal(new byte[996]);
                n++;
            }
        } catch (OutOfMemoryError e) {
            System.out.println("immortal heap full after " + n + ", free " + Immortals.freeMemory());
        }
        byte[] late = new byte[996];
        System.out.println("no second error: " + (Immortals.setImmortal(late) == late) + " " + Immortals.isImmortal(late));
    }
}
