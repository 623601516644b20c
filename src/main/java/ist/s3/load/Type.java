package ist.s3.load;

import ist.s3.kf.Feature;
import ist.s3.kf.Module;

public abstract class Type extends iceTea.lang.Object {
    public int id;
    public int name;
    public Module owner;
    public Classfile classfile;
    public MethodInfo[] methods;
    public Loader loader;
    public Type superclass;
    public Interface[] interfaces;
    public boolean isExposedByKernelApi;
    public int name() {
        throw new UnsupportedOperationException("Type.name");
    }
    public boolean needsInitialization() {
        throw new UnsupportedOperationException("Type.needsInitialization");
    }
    public boolean isInterface() {
        throw new UnsupportedOperationException("Type.isInterface");
    }
    public boolean isArray() {
        throw new UnsupportedOperationException("Type.isArray");
    }
    public boolean isArrayOfBaseType() {
        throw new UnsupportedOperationException("Type.isArrayOfBaseType");
    }
    public boolean isClass() {
        throw new UnsupportedOperationException("Type.isClass");
    }
    public boolean isAbstract() {
        throw new UnsupportedOperationException("Type.isAbstract");
    }
    public boolean isUnsupportedVersion() {
        throw new UnsupportedOperationException("Type.isUnsupportedVersion");
    }
    public int packageName() {
        throw new UnsupportedOperationException("Type.packageName");
    }
    public int simpleName() {
        throw new UnsupportedOperationException("Type.simpleName");
    }
    public void loadInterfaces() {
        throw new UnsupportedOperationException("Type.loadInterfaces");
    }
    public void verificationPreparationAndLink(boolean a0) {
        throw new UnsupportedOperationException("Type.verificationPreparationAndLink");
    }
    public boolean isVerifiedAndPrepared() {
        throw new UnsupportedOperationException("Type.isVerifiedAndPrepared");
    }
    public boolean checkcast(Type a0) {
        throw new UnsupportedOperationException("Type.checkcast");
    }
    public int getInstanceSize() {
        throw new UnsupportedOperationException("Type.getInstanceSize");
    }
    public MethodInfo lookForMethod(int a0, int a1) {
        throw new UnsupportedOperationException("Type.lookForMethod");
    }
    public FieldInfo lookForField(int a0, int a1) {
        throw new UnsupportedOperationException("Type.lookForField");
    }
    public FieldInfo lookForInstanceFieldFromName(int a0) {
        throw new UnsupportedOperationException("Type.lookForInstanceFieldFromName");
    }
    public int accessFlag() {
        throw new UnsupportedOperationException("Type.accessFlag");
    }
    public int reifiedJavaTypePtr() {
        throw new UnsupportedOperationException("Type.reifiedJavaTypePtr");
    }
    public int reifiedJavaType() {
        throw new UnsupportedOperationException("Type.reifiedJavaType");
    }
    public int getReifiedJavaType() {
        throw new UnsupportedOperationException("Type.getReifiedJavaType");
    }
    public FieldInfo[] getFields() {
        throw new UnsupportedOperationException("Type.getFields");
    }
    public boolean isSharedInterface() {
        throw new UnsupportedOperationException("Type.isSharedInterface");
    }
    public boolean isSharedInterfaceOf(Feature a0) {
        throw new UnsupportedOperationException("Type.isSharedInterfaceOf");
    }
    public Interface[] getSuperInterfaces() {
        throw new UnsupportedOperationException("Type.getSuperInterfaces");
    }
    public void link() {
        throw new UnsupportedOperationException("Type.link");
    }
    public static int getJdwpTag(Loader a0, int a1) {
        throw new UnsupportedOperationException("Type.getJdwpTag");
    }
}
