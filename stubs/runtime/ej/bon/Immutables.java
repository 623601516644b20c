// Runtime library stand-in for the simulator (the platform's own library can't be had).
package ej.bon;

import java.util.NoSuchElementException;

/** The immutable objects created at start from the immutables files of the class path. */
public class Immutables {
    private Immutables() {
    }

    /**
     * @return the immutable object of this id
     * @throws NoSuchElementException when no public immutable object has this id (a null immutable, private
     *         or not, can only be referred to from the immutables files)
     */
    public static Object get(String id) {
        if (id == null) {
            throw new NullPointerException();
        }
        Object o = getImpl(id);
        if (o == null) {
            throw new NoSuchElementException(id);
        }
        return o;
    }

    /** The object of a public id, or null. */
    private static native Object getImpl(String id);
}
