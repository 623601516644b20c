// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class Runtime {
    private static final Runtime RUNTIME = new Runtime();

    private Runtime() {
    }

    public static Runtime getRuntime() {
        return RUNTIME;
    }

    public native long freeMemory();

    public native long totalMemory();

    public native long maxMemory();

    public void gc() {
        System.gc();
    }
}
