package ist.s3.proc;

import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;

public class NativeInterface extends iceTea.lang.Object {
    public static void fatalError(iceTea.lang.String a0) {
        throw new UnsupportedOperationException("NativeInterface.fatalError");
    }
    public static void internalLimitsReached(iceTea.lang.String a0) {
        throw new UnsupportedOperationException("NativeInterface.internalLimitsReached");
    }
    public static Type getTypeFromId(int a0) {
        throw new UnsupportedOperationException("NativeInterface.getTypeFromId");
    }
    public static Type getTypeFromIdOrNull(int a0) {
        throw new UnsupportedOperationException("NativeInterface.getTypeFromIdOrNull");
    }
    public static Loader getLoaderFromId(int a0) {
        throw new UnsupportedOperationException("NativeInterface.getLoaderFromId");
    }
    public static int newString__List_s3_load_Loader_2_3C(Loader a0, int a1) {
        throw new UnsupportedOperationException("NativeInterface.newString__List_s3_load_Loader_2_3C");
    }
    public static int newString(Loader a0, iceTea.lang.String a1) {
        throw new UnsupportedOperationException("NativeInterface.newString");
    }
    public static void putIntValueIntoArrayAtIndex(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("NativeInterface.putIntValueIntoArrayAtIndex");
    }
    public static void putLongValueIntoArrayAtIndex(int a0, int a1, long a2) {
        throw new UnsupportedOperationException("NativeInterface.putLongValueIntoArrayAtIndex");
    }
    public static int getIntValueFromArrayAtIndex(int a0, int a1, int a2) {
        throw new UnsupportedOperationException("NativeInterface.getIntValueFromArrayAtIndex");
    }
    public static int getIntValueFromArrayAtIndex__List_s3_allocator_ArraySP_2II(int a0, int a1, int a2) {
        throw new UnsupportedOperationException("NativeInterface.getIntValueFromArrayAtIndex__List_s3_allocator_ArraySP_2II");
    }
    public static Type findClass(Loader a0, int a1) {
        throw new UnsupportedOperationException("NativeInterface.findClass");
    }
    public static MethodInfo getMethodLocally(Type a0, int a1, int a2) {
        throw new UnsupportedOperationException("NativeInterface.getMethodLocally");
    }
    public static int compactedLength(int a0, int a1) {
        throw new UnsupportedOperationException("NativeInterface.compactedLength");
    }
    public static int pin__List_s3_allocator_ObjectSP_2(int a0) {
        throw new UnsupportedOperationException("NativeInterface.pin__List_s3_allocator_ObjectSP_2");
    }
    public static int pin(int a0) {
        throw new UnsupportedOperationException("NativeInterface.pin");
    }
    public static int getPinnedObjectAndRelease(int a0) {
        throw new UnsupportedOperationException("NativeInterface.getPinnedObjectAndRelease");
    }
    public static int pinnedObject(int a0) {
        throw new UnsupportedOperationException("NativeInterface.pinnedObject");
    }
    public static void releasePin(int a0) {
        throw new UnsupportedOperationException("NativeInterface.releasePin");
    }
    public static int newObject(int a0, Loader a1) {
        throw new UnsupportedOperationException("NativeInterface.newObject");
    }
    public static int newCharArray__List_s3_load_Loader_2_3C(Loader a0, int a1) {
        throw new UnsupportedOperationException("NativeInterface.newCharArray__List_s3_load_Loader_2_3C");
    }
    public static int newByteArray(Loader a0, int a1) {
        throw new UnsupportedOperationException("NativeInterface.newByteArray");
    }
    public static int newArray(Loader a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("NativeInterface.newArray");
    }
    public static int newArray(Loader a0, int a1, int a2, int a3, int a4) {
        throw new UnsupportedOperationException("NativeInterface.newArray");
    }
    public static int getCharArray(int a0, int a1) {
        throw new UnsupportedOperationException("NativeInterface.getCharArray");
    }
    public static int javaStringToByteArray(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("NativeInterface.javaStringToByteArray");
    }
    public static int javaStringToByteArray__List_s3_allocator_StringSP_2(int a0) {
        throw new UnsupportedOperationException("NativeInterface.javaStringToByteArray__List_s3_allocator_StringSP_2");
    }
    public static int clone(int a0) {
        throw new UnsupportedOperationException("NativeInterface.clone");
    }
    public static int internedString(Loader a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("NativeInterface.internedString");
    }
}
