// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

import java.util.Iterator;

public interface Iterable<T> {
    Iterator<T> iterator();
}
