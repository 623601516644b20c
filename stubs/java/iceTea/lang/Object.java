// Stand-in for the iceTea runtime's base class (the real runtime is IS2T's and can't be had).
package iceTea.lang;

public class Object {
    public void dispose() {
    }

    public void i2j_free() {
        dispose();
    }
}
