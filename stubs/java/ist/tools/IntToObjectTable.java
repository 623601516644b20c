// Stand-in for IS2T's tools library int -> object table (the library is IS2T's and can't be had).
package ist.tools;

import java.util.HashMap;

public class IntToObjectTable extends iceTea.lang.Object {
    private final HashMap<Integer, Object> map = new HashMap<>();

    /** null when absent. */
    public Object at(int key) {
        return map.get(key);
    }

    public void atPut(int key, Object value) {
        map.put(key, value);
    }

    @Override
    public void dispose() {
        map.clear();
    }
}
