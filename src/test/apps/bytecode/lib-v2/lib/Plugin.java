package lib;

public abstract class Plugin {
    public abstract int f();
    /**
     * MyPlugin does not implement this, yet run() calls it.
     */
    public abstract int g\u03b1();
    public int run() { return f() + g\u03b1(); }
}
