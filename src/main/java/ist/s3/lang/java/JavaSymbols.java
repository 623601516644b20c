package ist.s3.lang.java;

import ist.s3.symbols.SymbolsTable;

public class JavaSymbols extends iceTea.lang.Object {
    public static int ComIs2tKfDynamicLoaderNatives;
    public static int ComIs2tKfKernelNatives;
    public static int ComIs2tKfModuleData;
    public static int ComIs2tKfPrincipalData;
    public static int ComIs2tReflectStackFrame;
    public static int ComIs2tS3IoFileDescriptor;
    public static int ComIs2tS3IoResourceInputStream;
    public static int EjKfProxy;
    public static int IS2T_IMPL_TAG;
    public static int JavaIoSerializable;
    public static int JavaLangClass;
    public static int JavaLangCloneable;
    public static int JavaLangDeadObjectException;
    public static int JavaLangError;
    public static int JavaLangExceptionInInitializerError;
    public static int JavaLangObject;
    public static int JavaLangOutOfMemoryError;
    public static int JavaLangRefSoftReference;
    public static int JavaLangRefWeakReference;
    public static int JavaLangString;
    public static int JavaLangThread;
    public static int JavaLangThreadDeath;
    public static int JavaLangThrowable;
    public static int String_V;
    public static int _OutputStream;
    public static int areEquivalentSharedInterfaces;
    public static int arrayOfString_V;
    public static int canLoadDynamicFeature;
    public static int checkKernelSignature;
    public static int clone;
    public static int closeDynamicFeatureTransfer;
    public static int ejSniAutoCloseWeakRef;
    public static int enter;
    public static int execClinitWrapper;
    public static int exit;
    public static int getAllocatedMemory;
    public static int getContextOwner;
    public static int getCriticality;
    public static int getData;
    public static int getEntryPointClass;
    public static int getImplementedSharedInterface;
    public static int getInstalledFeatureDescriptor;
    public static int getMaxNbInstalledFeatures;
    public static int getMemoryLimit;
    public static int getNextStoppedFeatureToUpdate;
    public static int getOwner;
    public static int getReservedMemory;
    public static int getResourceAsStream;
    public static int getState;
    public static int getTargetSharedInterface;
    public static int initialize;
    public static int isAPI;
    public static int isSharedInterface;
    public static int kill;
    public static int linkToNative;
    public static int loadFeatureByIndex;
    public static int loadStaticFeatureByName;
    public static int newAnonymousProxy;
    public static int openDynamicFeatureTransfer;
    public static int setCriticality;
    public static int setMemoryLimit;
    public static int setOwner;
    public static int setReservedMemory;
    public static int setStarted;
    public static int transferDynamicFeature;
    public static int unlinkToNative;
    public static int unloadDynamicFeature;

    /** Spellings that are not the field's name; every other field is spelled as its name. */
    private static final java.lang.String[] SPELLINGS = {
        "ComIs2tKfDynamicLoaderNatives", "com/is2t/kf/DynamicLoaderNatives", "ComIs2tKfKernelNatives", "com/is2t/kf/KernelNatives",
        "ComIs2tKfModuleData", "com/is2t/kf/ModuleData", "ComIs2tKfPrincipalData", "com/is2t/kf/PrincipalData",
        "ComIs2tReflectStackFrame", "com/is2t/reflect/StackFrame", "ComIs2tS3IoFileDescriptor", "com/is2t/s3/io/FileDescriptor",
        "ComIs2tS3IoResourceInputStream", "com/is2t/s3/io/ResourceInputStream", "EjKfProxy", "ej/kf/Proxy",
        "ejSniAutoCloseWeakRef", "ej/sni/AutoCloseWeakRef", "JavaIoSerializable", "java/io/Serializable",
        "JavaLangClass", "java/lang/Class", "JavaLangCloneable", "java/lang/Cloneable",
        "JavaLangDeadObjectException", "java/lang/DeadObjectException", "JavaLangError", "java/lang/Error",
        "JavaLangExceptionInInitializerError", "java/lang/ExceptionInInitializerError", "JavaLangObject", "java/lang/Object",
        "JavaLangOutOfMemoryError", "java/lang/OutOfMemoryError", "JavaLangRefSoftReference", "java/lang/ref/SoftReference",
        "JavaLangRefWeakReference", "java/lang/ref/WeakReference", "JavaLangString", "java/lang/String",
        "JavaLangThread", "java/lang/Thread", "JavaLangThreadDeath", "java/lang/ThreadDeath",
        "JavaLangThrowable", "java/lang/Throwable", "String_V", "(Ljava/lang/String;)V",
        "_OutputStream", "(Ljava/io/OutputStream;)V", "arrayOfString_V", "([Ljava/lang/String;)V",
    };

    public static void register(SymbolsTable t) {
        java.util.HashMap<java.lang.String, java.lang.String> spellings = new java.util.HashMap<>();
        for (int i = 0; i < SPELLINGS.length; i += 2) spellings.put(SPELLINGS[i], SPELLINGS[i + 1]);
        try {
            for (java.lang.reflect.Field f : JavaSymbols.class.getFields()) {
                if (f.getType() == int.class) f.setInt(null, t.intern(spellings.getOrDefault(f.getName(), f.getName())));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
