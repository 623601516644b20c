// Stand-in for the iceTea runtime's OS support (the real runtime is IS2T's and can't be had).
package icetea.os;

public class OSSupport {
    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
