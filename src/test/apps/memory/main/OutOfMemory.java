/** Allocates until OutOfMemoryError, catches it, frees its data and goes on. */
public class OutOfMemory {
    static Object[] hold;

    public static void main(String[] args) {
        Runtime runtime = Runtime.getRuntime();
        OutOfMemoryError first = null;
        int firstCount = 0;
        for (int round = 1; round <= 2; round++) {
            hold = new Object[200];
            int n = 0;
            try {
                while (true) {
                    hold[n] = new int[250];
                    n++;
                }
            } catch (OutOfMemoryError e) {
                // Clearing hold first makes every filled array unreachable, so the string building
                // below has room to allocate.
                hold = null;
                // The first round's error and count are kept: an equal count in round two shows
                // the freed memory came back, and e == first shows whether the same error object
                // is thrown again.
                if (first == null) {
                    first = e;
                    firstCount = n;
                }
                System.out.println("round " + round + ": full after " + n + " arrays, same count " + (n == firstCount) + ", same error " + (e == first));
            }
            System.gc();
            // Passes only if more than 90% of the heap is free after gc, for example over 90000
            // bytes of a 100000-byte heap.
            System.out.println("free after gc: " + (runtime.freeMemory() > runtime.totalMemory() * 9 / 10));
        }
        try {
            // The cast applies before the division, so the array asks for maxMemory / 4 ints,
            // which is about maxMemory bytes plus a header and is expected not to fit.
            System.out.println(new int[(int) runtime.maxMemory() / 4].length);
        } catch (OutOfMemoryError e) {
            System.out.println("larger than the heap: " + e.getClass().getName());
        }
        int[] after = new int[1000];
        after[999] = 42;
        System.out.println("goes on: " + after[999] + " " + runtime.maxMemory());
    }
}
