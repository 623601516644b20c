/*
 * Abstract class declaring h without a body, so new cannot instantiate it.
 */
package lib;

public abstract class Concrete {
    public abstract int h();
}
