/*
 * Interface with one abstract int method m, implemented by ItfImpl.
 */
package lib;

public interface Itf {
    int m();
}
