/**
 * Default-package class exposing one mutable static int field, v, set to 8.
 */
public class Top8 {
    public static int v = 8;
}
