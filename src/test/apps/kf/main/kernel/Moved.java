/*
 * Allocates garbage until about 60000 bytes are free, so that cloning a 20000-int array of about
 * 80000 bytes, and the binds that follow, have to run collections. It prints the clone's length
 * and last element, then counts binds whose Proxy reference is no longer the object that was
 * bound.
 */
package kernel;

import ej.kf.Kernel;
import ej.kf.Proxy;

/** Kernel.clone and Kernel.bind (Counted is shared, without proxy class) under a small heap: collections happen inside them. */
public class Moved {
    /**
     * Each new array replaces the previous one, so it fills the heap with garbage rather than with
     * live data.
     */
    static Object garbage;

    public static void main(String[] args) throws Exception {
        int[] array = new int[20000];
        array[19999] = 7;
        while (Runtime.getRuntime().freeMemory() > 60000) {
            garbage = new byte[1000];
        }
        int[] copy = (int[]) Kernel.clone(array, Kernel.getInstance());
        System.out.println(copy.length + " " + copy[19999]);
        int wrong = 0;
        for (int i = 0; i < 20000; i++) {
            // Sizes from 0 to 99 bytes shift the state of the heap at each iteration, so
            // collections fall at varying points during bind.
            garbage = new byte[i % 100];
            Counted o = new Counter();
            Object p = Kernel.bind(o, Counted.class, Kernel.getInstance());
            // A count of zero means that each proxy still refers to its object after any
            // collection that moved it.
            if (((Proxy<?>) p).getReference() != o) {
                wrong++;
            }
        }
        System.out.println(wrong);
    }
}

interface Counted {
}

class Counter implements Counted {
}
