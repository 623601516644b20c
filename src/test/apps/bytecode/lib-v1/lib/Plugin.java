/*
 * Abstract class whose run returns whatever the subclass's f returns.
 */
package lib;

public abstract class Plugin {
    public abstract int f();
    public int run() { return f(); }
}
