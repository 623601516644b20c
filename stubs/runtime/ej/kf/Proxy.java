// Runtime library stand-in for the simulator (the platform's own library can't be had).
package ej.kf;

/** Gives another module an object of a shared interface: Kernel.bind makes the <shared interface>Proxy class, or a plain Proxy. */
public class Proxy<T> {
    T ref;

    protected Proxy() {
    }

    public final T getReference() {
        return ref;
    }
}
