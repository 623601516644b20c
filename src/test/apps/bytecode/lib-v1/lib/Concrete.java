/*
 * Instantiable class whose h returns 9; SubConcrete calls it through super.
 */
package lib;

public class Concrete {
    public int h() { return 9; }
}
