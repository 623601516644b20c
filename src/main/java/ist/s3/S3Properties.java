/*
 * Maps name symbols to value symbols, synchronized per instance; getProperty returns -1 when
 * absent, addProperty replaces any earlier value, and dispose empties the map.
 */
package ist.s3;

import java.util.HashMap;

/** Symbol -> symbol map. */
public class S3Properties extends iceTea.lang.Object {
    private final HashMap<Integer, Integer> map = new HashMap<>();

    public S3Properties() {
    }

    /** -1 when absent. */
    public synchronized int getProperty(int name) {
        return map.getOrDefault(name, -1);
    }

    public synchronized void addProperty(int name, int value) {
        map.put(name, value);
    }

    @Override
    public synchronized void dispose() {
        map.clear();
    }
}
