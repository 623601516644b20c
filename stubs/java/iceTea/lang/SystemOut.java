// Stand-in for the iceTea runtime's standard output (the real runtime is IS2T's and can't be had).
package iceTea.lang;

public class SystemOut {
    public static void print(String s) {
        java.lang.System.out.print(s);
    }

    public static void print(char c) {
        java.lang.System.out.print(c);
    }

    /** Prints a host byte array (one byte per char). */
    public static void print___3B(int byteArray) {
        java.lang.System.out.print(new String(byteArray, null));
    }

    public static void println() {
        java.lang.System.out.println();
    }

    public static void println(String s) {
        java.lang.System.out.println(s);
    }

    public static void printlnFree(String s) {
        println(s);
        s.dispose();
    }
}
