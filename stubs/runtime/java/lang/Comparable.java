// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public interface Comparable<T> {
    int compareTo(T o);
}
