package ist.s3.load;

public class Interface extends Type {
    public Interface(Classfile a0, int a1, ist.s3.load.Class a2, Loader a3) {
    }
    public int getDepth() {
        throw new UnsupportedOperationException("Interface.getDepth");
    }
}
