/*
 * Concrete class rather than an interface; its method m returns 0.
 */
package lib;

public class Itf {
    public int m() { return 0; }
}
