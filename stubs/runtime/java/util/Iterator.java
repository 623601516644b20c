// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.util;

public interface Iterator<E> {
    boolean hasNext();

    E next();

    void remove();
}
