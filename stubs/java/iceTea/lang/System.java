// Stand-in for the iceTea runtime's System (the real runtime is IS2T's and can't be had).
package iceTea.lang;

public class System {
    public static void exit(int status) {
        java.lang.System.exit(status);
    }
}
