package lib;

public abstract class Plugin {
    public abstract int f();
    public abstract int g();
    public int run() { return f() + g(); }
}
