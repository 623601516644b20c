// Stand-in for the iceTea runtime's Float helpers (the real runtime is IS2T's and can't be had).
package iceTea.lang;

public class Float {
    public static int floatToIntBits(float f) {
        return java.lang.Float.floatToIntBits(f);
    }
}
