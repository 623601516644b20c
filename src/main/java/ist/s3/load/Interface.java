/*
 * Marks a type as an interface and measures its longest chain of superinterfaces recursively.
 */
package ist.s3.load;

public class Interface extends Type {
    public Interface(Classfile classfile, int name, ist.s3.load.Class superclass, Loader loader) {
        super(classfile, name, superclass, loader);
    }

    public boolean isInterface() {
        return true;
    }

    /** 0 without superinterfaces, else 1 + the deepest superinterface's depth. */
    public int getDepth() {
        int depth = 0;
        for (int i = 0; interfaces != null && i < interfaces.length; i++) {
            int d = interfaces[i].getDepth() + 1;
            if (d > depth) {
                depth = d;
            }
        }
        return depth;
    }
}
