// Stand-in for IS2T's tools library searches (the library is IS2T's and can't be had).
package ist.tools;

import iceTea.lang.Memories;

/** Binary searches over ascending host-array elements from..to (inclusive): index of value, or -1. */
public class Search {
    public static int orderedIntArrayEqual(int ints, int from, int to, int value) {
        while (from <= to) {
            int mid = from + to >>> 1, v = Memories.intMemory[(ints >> 2) + mid];
            if (v == value) return mid;
            if (v < value) from = mid + 1;
            else to = mid - 1;
        }
        return -1;
    }

    public static int orderedLongArrayEqual(int longs, int from, int to, long value) {
        while (from <= to) {
            int mid = from + to >>> 1;
            long v = Memories.getLong(longs + 8 * mid);
            if (v == value) return mid;
            if (v < value) from = mid + 1;
            else to = mid - 1;
        }
        return -1;
    }
}
