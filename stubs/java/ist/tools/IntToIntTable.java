// Stand-in for IS2T's tools library int -> int table (the library is IS2T's and can't be had).
package ist.tools;

import java.util.LinkedHashMap;
import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;

public class IntToIntTable extends iceTea.lang.Object {
    private final LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();

    /** 0 when absent. */
    public int at(int key) {
        return map.getOrDefault(key, 0);
    }

    public void atPut(int key, int value) {
        map.put(key, value);
    }

    /** A new host int array of the keys, in insertion order (the caller frees it). */
    public int keys() {
        int p = IceteaRuntimeSupport.allocateArrayNoInit(map.size(), 4), i = p >> 2;
        for (int k : map.keySet()) Memories.intMemory[i++] = k;
        return p;
    }

    @Override
    public void dispose() {
        map.clear();
    }
}
