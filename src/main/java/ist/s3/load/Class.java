package ist.s3.load;

import iceTea.lang.Array;
import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import ist.s3.allocator.ObjectSP;

public class Class extends Type {
    /** Instance size in bytes, header included. */
    public int size;
    /** Host byte array, one entry per 4-byte word of an instance (1 = reference). */
    public int referenceness;

    public Class(Classfile classfile, int name, ist.s3.load.Class superclass, Loader loader) {
        super(classfile, name, superclass, loader);
    }

    public boolean isClass() {
        return true;
    }

    public int getInstanceSize() {
        return size;
    }

    /** Instance fields in declaration order after the superclass's, 4 bytes each (8 for long/double). */
    void layout() {
        // Fields start after the object header when there is no superclass. Otherwise they start
        // right after the superclass's instance, so inherited fields keep their offsets in every
        // subclass.
        Class sup = (Class) superclass;
        int s = sup == null ? ObjectSP.STRUCT_sizeOf : sup.size;
        for (int i = 0; i < fields.length; i++) {
            if (!fields[i].isStatic()) {
                fields[i].addr = s;
                s += 4 * fields[i].category;
            }
        }
        size = s;
        // One byte per 4-byte word: a 24-byte instance gets 6 entries. The superclass's entries
        // are copied first, then this class's reference fields are marked.
        referenceness = IceteaRuntimeSupport.allocateArray(s >> 2, 1);
        if (sup != null) {
            Array.copy8Bits(sup.referenceness, 0, referenceness, 0, sup.size >> 2);
        }
        for (int i = 0; i < fields.length; i++) {
            if (!fields[i].isStatic() && fields[i].isReference) {
                // Word index of the field: a reference at byte offset 8 sets entry 2.
                Memories.byteMemory[referenceness + ((int) fields[i].addr >> 2)] = 1;
            }
        }
    }
}
