package ist.s3.tool;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaStringSupport;

import ist.s3.load.Loader;
import ist.s3.proc.NativeInterface;
import ist.tools.IntToIntTable;

/** Inspector for Allocator.printObjectInspector, which nothing calls yet: numbers and prints the root only. */
public class ObjectInspector extends iceTea.lang.Object {
    public int root;
    public Loader loader;
    public IntToIntTable previous = new IntToIntTable();

    public ObjectInspector(int root) {
        this(root, 1);
    }

    public ObjectInspector(int root, int depth) {
        this.root = root;
        loader = NativeInterface.getLoaderFromId(Memories.intMemory[root + 4 >> 2]);
        computeFrames();
    }

    public void computeFrames() {
        previous.atPut(root, 1);
    }

    public iceTea.lang.String toStringPtr(int ptr) {
        return new iceTea.lang.StringBuilder().append(IceteaStringSupport.internString("object@")).append(ptr)
                .append(IceteaStringSupport.internString(" size=")).append(Memories.intMemory[ptr >> 2]).toStringAndFree();
    }
}
