/*
 * staticField and staticMethod are instance members here; instanceField and instanceMethod are
 * static.
 */
package lib;

public class Lib {
    public int staticField = 2;
    public static int instanceField = 3;
    public final int finalField = 4;
    public int staticMethod() { return 6; }
    public static int instanceMethod() { return 7; }
    private int privateMethod() { return 8; }
}
