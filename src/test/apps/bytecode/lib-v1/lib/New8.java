/*
 * Public class with one mutable static int field v, set to 8.
 */
package lib;

public class New8 {
    public static int v = 8;
}
