package ist.s3.load;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;

import ist.s3.S3;

public class FieldInfo extends iceTea.lang.Object {
    /** 3 zeroed longs shared by every field: no range check. */
    private static int NoRange;
    /** Offset from the object start for instance fields, absolute address for statics. */
    public long addr;
    public int name;
    public boolean isReference;
    /** 2 for long/double, else 1. */
    public int category;
    /** The declaring type. */
    public Type type;
    public int range_;
    public int descriptor;
    public int accessFlags;
    /** First character of the descriptor. */
    public int descriptorChar;
    /** Constant-pool index of the ConstantValue attribute, 0 if none. */
    public int constantValue;
    private int referenceTypeId;
    private boolean referenceTypeResolved;

    public FieldInfo(Type type, int pos, int constantValueSymbol) {
        this.type = type;
        Classfile cf = type.classfile;
        accessFlags = cf.u2(pos);
        name = cf.getUtf8PointedBy(pos, 2, type.loader.symbols);
        descriptor = cf.getUtf8PointedBy(pos, 4, type.loader.symbols);
        descriptorChar = cf.u1(Type.cpEntry(cf, cf.u2(pos + 4)) + 3);
        category = descriptorChar == 'J' || descriptorChar == 'D' ? 2 : 1;
        isReference = descriptorChar == 'L' || descriptorChar == '[';
        if (NoRange == 0) {
            NoRange = IceteaRuntimeSupport.allocateArray(3, 8);
        }
        range_ = NoRange;
        int a = pos + 8;
        for (int n = cf.u2(pos + 6); --n >= 0; a += 6 + cf.u4_int(a + 2)) {
            if (cf.getUtf8PointedBy(a, 0, type.loader.symbols) == constantValueSymbol) {
                constantValue = cf.u2(a + 6);
            }
        }
    }

    /** Reference statics get a statics-area slot (scanned by the GC), primitive ones host memory; ConstantValue applied. */
    void prepareStatic() {
        int a;
        if (isReference) {
            a = S3.INSTANCE.staticsBottomPtr += 4;
            Memories.intMemory[a >> 2] = 0;
        } else {
            a = IceteaRuntimeSupport.allocateArray(1, 4 * category);
        }
        addr = a;
        if (constantValue == 0) {
            return;
        }
        Classfile cf = type.classfile;
        int t = Type.cpEntry(cf, constantValue);
        switch (cf.u1(t)) {
            case Classfile.CONSTANT_Integer:
            case Classfile.CONSTANT_Float:
                Memories.intMemory[a >> 2] = cf.s4(t + 1);
                break;
            case Classfile.CONSTANT_Long:
            case Classfile.CONSTANT_Double:
                Memories.setLong(a, cf.s8(t + 1));
                break;
            case Classfile.CONSTANT_String:
                int utf8 = Type.cpEntry(cf, cf.u2(t + 1));
                Memories.intMemory[a >> 2] = type.loader.internedString___3BII(cf.rawdata, utf8 + 3, cf.u2(utf8 + 1));
                break;
        }
    }

    public boolean isStatic() {
        return (accessFlags & Classfile.AccStatic) != 0;
    }

    public boolean isFinal() {
        return (accessFlags & Classfile.AccFinal) != 0;
    }

    public boolean isBigEndian() {
        return false;
    }

    public boolean isAccessibleTo(Type from) {
        return Type.isAccessible(accessFlags, type, from);
    }

    /** Base-type id (-4 Z, -5 C, -6 F, -7 D, -8 B, -9 S, -10 I, -11 J), or for a reference the id of the field's type
     *  (loaded on first use; -16 if it can't be). */
    public int descriptorId() {
        switch (descriptorChar) {
            case 'Z': return -4;
            case 'C': return -5;
            case 'F': return -6;
            case 'D': return -7;
            case 'B': return -8;
            case 'S': return -9;
            case 'I': return -10;
            case 'J': return -11;
        }
        if (!referenceTypeResolved) {
            referenceTypeResolved = true;
            Loader loader = type.loader;
            int typeName = descriptor;
            if (descriptorChar == 'L') {
                int chars = loader.symbols.chars(descriptor);
                typeName = loader.symbols.getCharArrayIndex___3CII(chars, 1, Memories.intMemory[chars - 4 >> 2] - 1);
                IceteaRuntimeSupport.free(chars);
            }
            Type t = loader.existingTypeNamed(typeName);
            referenceTypeId = t == null ? -16 : t.id;
        }
        return referenceTypeId;
    }
}
