package ist.s3.load;

public class Class extends Type {
    public int size;
    public int referenceness;
    public FieldInfo[] fields;
    public Class(Classfile a0, int a1, ist.s3.load.Class a2, Loader a3) {
    }
}
