package ist.s3.load;

public class MethodInfo extends iceTea.lang.Object {
    public long addr;
    public long argumentsReferenceMap;
    public int code;
    public int codeEnd;
    public int codeStart;
    public int descriptor;
    public int externalIPs;
    public int internalIPs;
    public int maxLocals;
    public int maxStack;
    public int name;
    public int nbArguments;
    public int referenceness;
    public int splitLocals;
    public Type type;
    public boolean invalidState;
    public int vtableOffset;
    public int returness;
    public Classfile classfile() {
        throw new UnsupportedOperationException("MethodInfo.classfile");
    }
    public boolean isAbstract() {
        throw new UnsupportedOperationException("MethodInfo.isAbstract");
    }
    public boolean isJavaUpper() {
        throw new UnsupportedOperationException("MethodInfo.isJavaUpper");
    }
    public boolean isNative() {
        throw new UnsupportedOperationException("MethodInfo.isNative");
    }
    public boolean isStatic() {
        throw new UnsupportedOperationException("MethodInfo.isStatic");
    }
    public boolean isInitializationMethod() {
        throw new UnsupportedOperationException("MethodInfo.isInitializationMethod");
    }
    public boolean isAccessibleTo(Type a0) {
        throw new UnsupportedOperationException("MethodInfo.isAccessibleTo");
    }
    public boolean containsIp(long a0) {
        throw new UnsupportedOperationException("MethodInfo.containsIp");
    }
    public int indexOfOperandAtIp(long a0) {
        throw new UnsupportedOperationException("MethodInfo.indexOfOperandAtIp");
    }
}
