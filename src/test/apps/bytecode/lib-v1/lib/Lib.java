/*
 * Static and instance fields and methods holding or returning 1 through 8, each reached by one
 * Linkage case.
 */
package lib;

public class Lib {
    public static int removedField = 1;
    public static int staticField = 2;
    public int instanceField = 3;
    public int finalField = 4;
    public static int removed() { return 5; }
    public static int staticMethod() { return 6; }
    public int instanceMethod() { return 7; }
    public int privateMethod() { return 8; }
}
