package ist.s3.load;

public class FieldInfo extends iceTea.lang.Object {
    public long addr;
    public int name;
    public boolean isReference;
    public int category;
    public Type type;
    public int range_;
    public int descriptor;
    public boolean isStatic() {
        throw new UnsupportedOperationException("FieldInfo.isStatic");
    }
    public boolean isFinal() {
        throw new UnsupportedOperationException("FieldInfo.isFinal");
    }
    public boolean isBigEndian() {
        throw new UnsupportedOperationException("FieldInfo.isBigEndian");
    }
    public boolean isAccessibleTo(Type a0) {
        throw new UnsupportedOperationException("FieldInfo.isAccessibleTo");
    }
    public int descriptorId() {
        throw new UnsupportedOperationException("FieldInfo.descriptorId");
    }
}
