// Stand-in for the iceTea runtime's Double helpers (the real runtime is IS2T's and can't be had).
package iceTea.lang;

public class Double {
    public static long doubleToLongBits(double d) {
        return java.lang.Double.doubleToLongBits(d);
    }
}
