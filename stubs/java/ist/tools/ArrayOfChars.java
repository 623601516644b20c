// Stand-in for IS2T's tools library char-array helpers (the library is IS2T's and can't be had).
package ist.tools;

import iceTea.lang.Memories;

public class ArrayOfChars {
    /** Replaces, in place, every 'from' of a host char array by 'to'. */
    public static void hardReplace(int chars, char from, char to) {
        for (int a = chars, end = chars + 2 * Memories.intMemory[chars - 4 >> 2]; a < end; a += 2) {
            if (Memories.getChar(a) == from) Memories.setChar(a, to);
        }
    }
}
