/*
 * Models an array type whose name the constructor builds as a JVM array descriptor, from a
 * base-type letter or from the element type's name, interned through the loader's symbols. Arrays
 * start with initState 2, no interfaces and no fields. Sizes come from elementsTypeId, and the
 * dimension queries recurse through nested array element types.
 */
package ist.s3.load;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;

import ist.s3.proc.NativeInterface;

public class ArrayS3 extends Type {
    /** Descriptor letters of the base-type ids -4..-16 (index = -id). */
    private static final byte[] BASE_LETTERS = { 0, 0, 0, 0, 'Z', 'C', 'F', 'D', 'B', 'S', 'I', 'J', 0, 'Y', 'O', 'U', 'A' };
    /** Element type: a base-type id (< 0) or the component's type id. */
    public int elementsTypeId;

    public ArrayS3(Classfile classfile, int name, ist.s3.load.Class superclass, Loader loader, int elementsId) {
        super(classfile, name, superclass, loader);
        elementsTypeId = elementsId;
        initState = 2;
        interfaces = new Interface[0];
        fields = new FieldInfo[0];
        int element = elementsId < 0 ? 0 : elementsType().name;
        // A nested array's name is already a descriptor, so only '[' is prefixed; a class name
        // also needs 'L' and ';'.
        boolean isClassElement = elementsId >= 0 && !elementsType().isArray();
        int chars = element == 0 ? 0 : loader.symbols.chars(element);
        // The char count sits in the int just before the chars data; a base type needs a single
        // letter.
        int length = element == 0 ? 1 : Memories.intMemory[chars - 4 >> 2];
        // Example: element java/lang/String has 16 chars, so the buffer holds 16 + 3 = 19 chars
        // and becomes [Ljava/lang/String;.
        int d = IceteaRuntimeSupport.allocateArray(length + (isClassElement ? 3 : 1), 2);
        Memories.setChar(d, '[');
        if (element == 0) {
            // The index is -elementsId: ids -4..-16 give their letter, other ids inside the table
            // give 0, and ids beyond it give '?'.
            Memories.setChar(d + 2, (char) (-elementsId < BASE_LETTERS.length ? BASE_LETTERS[-elementsId] : '?'));
        } else {
            int p = d + 2;
            if (isClassElement) {
                Memories.setChar(p, 'L');
                p += 2;
                // The closing ';' is written before the copy loop, at the slot just past the name,
                // once p has moved beyond 'L'.
                Memories.setChar(p + length * 2, ';');
            }
            for (int i = 0; i < length; i++) {
                Memories.setChar(p + i * 2, Memories.getChar(chars + i * 2));
            }
            IceteaRuntimeSupport.free(chars);
        }
        // The name is interned from the whole buffer before both temporary host arrays are freed.
        this.name = loader.symbols.getCharArrayIndex___3CII(d, 0, Memories.intMemory[d - 4 >> 2]);
        IceteaRuntimeSupport.free(d);
    }

    public boolean isArray() {
        return true;
    }

    public boolean isArrayOfBaseType() {
        return elementsTypeId < 0;
    }

    public int elementsTypeId() {
        return elementsTypeId;
    }

    /** The component type, null for arrays of base types. */
    public Type elementsType() {
        return elementsTypeId < 0 ? null : typeFromId(elementsTypeId);
    }

    public int getInstanceSize() {
        return 76;
    }

    public int getInstanceSize(int length) {
        // A fixed 76-byte header plus the element storage that NativeInterface.compactedLength
        // gives for this element type and length.
        return 76 + NativeInterface.compactedLength(elementsTypeId, length);
    }

    /** The array descriptor symbol, e.g. [I, [Ljava/lang/String;, [[I (also the name of the type). */
    public int descriptor() {
        return name;
    }

    public int dimensions() {
        Type e = elementsType();
        return e != null && e.isArray() ? 1 + ((ArrayS3) e).dimensions() : 1;
    }

    public int finalElementTypeId() {
        Type e = elementsType();
        return e != null && e.isArray() ? ((ArrayS3) e).finalElementTypeId() : elementsTypeId;
    }
}
