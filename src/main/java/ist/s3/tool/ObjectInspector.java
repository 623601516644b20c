package ist.s3.tool;

import ist.s3.load.Loader;
import ist.tools.IntToIntTable;

public class ObjectInspector extends iceTea.lang.Object {
    public int root;
    public Loader loader;
    public IntToIntTable previous;
    public ObjectInspector(int a0) {
    }
    public ObjectInspector(int a0, int a1) {
    }
    public void computeFrames() {
        throw new UnsupportedOperationException("ObjectInspector.computeFrames");
    }
    public iceTea.lang.String toStringPtr(int a0) {
        throw new UnsupportedOperationException("ObjectInspector.toStringPtr");
    }
}
