/*
 * Holds the symbol ids of the class names, method names and method descriptors the runtime looks
 * up, as public static int fields that register fills from a SymbolsTable. Each int field is
 * interned under its own name, or under the spelling paired with it in SPELLINGS, such as a class
 * name in slash form or a method descriptor. The fields stay 0 until register has run, so it must
 * run before any code reads them. Calling it again with another table overwrites every field with
 * that table's ids.
 */
package ist.s3.lang.java;

import ist.s3.symbols.SymbolsTable;

/**
 * Every member is static, so the class is used without an instance.
 */
public class JavaSymbols extends iceTea.lang.Object {
    /**
     * Class-name fields such as this one are interned in internal form with slashes, e.g.
     * com/is2t/kf/DynamicLoaderNatives, as paired in SPELLINGS.
     */
    public static int ComIs2tKfDynamicLoaderNatives;
    public static int ComIs2tKfKernelNatives;
    public static int ComIs2tKfModuleData;
    public static int ComIs2tKfPrincipalData;
    public static int ComIs2tReflectStackFrame;
    public static int ComIs2tS3IoConsoleOutputStream;
    public static int ComIs2tS3IoFileDescriptor;
    public static int ComIs2tS3IoResourceInputStream;
    public static int EjBonImmortals;
    public static int EjBonImmutables;
    public static int EjKfProxy;
    /**
     * IS2T_IMPL_TAG has no entry in SPELLINGS, so it is interned as the literal text
     * IS2T_IMPL_TAG.
     */
    public static int IS2T_IMPL_TAG;
    public static int I_V;
    public static int JavaIoSerializable;
    public static int JavaLangClass;
    public static int JavaLangCloneable;
    public static int JavaLangDeadObjectException;
    public static int JavaLangDouble;
    public static int JavaLangError;
    public static int JavaLangExceptionInInitializerError;
    public static int JavaLangFloat;
    public static int JavaLangMath;
    public static int JavaLangObject;
    public static int JavaLangOutOfMemoryError;
    public static int JavaLangRefSoftReference;
    public static int JavaLangRefWeakReference;
    public static int JavaLangRuntime;
    public static int JavaLangString;
    public static int JavaLangSystem;
    public static int JavaLangThread;
    public static int JavaLangThreadDeath;
    public static int JavaLangThrowable;
    public static int String_V;
    public static int _I;
    public static int _OutputStream;
    /**
     * Apart from the entries noted below, the fields from here on are interned exactly as spelled,
     * e.g. clone as clone.
     */
    public static int areEquivalentSharedInterfaces;
    /**
     * arrayOfByteII_I, arrayOfByteII_V and arrayOfString_V are descriptors: ([BII)I, ([BII)V and
     * ([Ljava/lang/String;)V.
     */
    public static int arrayOfByteII_I;
    public static int arrayOfByteII_V;
    public static int arrayOfString_V;
    public static int arraycopy;
    public static int available;
    public static int canLoadDynamicFeature;
    public static int ceil;
    public static int checkKernelSignature;
    public static int clone;
    public static int close;
    public static int closeDynamicFeatureTransfer;
    public static int cos;
    public static int currentThread;
    public static int currentTimeMillis;
    public static int currentTrace;
    public static int doubleToLongBits;
    public static int doubleToRawLongBits;
    /**
     * ejSniAutoCloseWeakRef sits among the method names but is a class name, interned as
     * ej/sni/AutoCloseWeakRef.
     */
    public static int ejSniAutoCloseWeakRef;
    public static int enter;
    public static int execClinitWrapper;
    public static int exit;
    public static int exp;
    public static int floatToIntBits;
    public static int floatToRawIntBits;
    public static int floor;
    public static int forName;
    public static int freeMemory;
    public static int gc;
    public static int getAllocatedMemory;
    public static int getClass;
    public static int getContextOwner;
    public static int getCriticality;
    public static int getData;
    public static int getEntryPointClass;
    public static int getImpl;
    public static int getImplementedSharedInterface;
    public static int getInstalledFeatureDescriptor;
    public static int getMaxNbInstalledFeatures;
    public static int getMemoryLimit;
    public static int getName;
    public static int getNextStoppedFeatureToUpdate;
    public static int getOwner;
    public static int getReservedMemory;
    public static int getResourceAsStream;
    public static int getState;
    public static int getSuperclass;
    public static int getTargetSharedInterface;
    public static int hashCode;
    public static int identityHashCode;
    public static int initialize;
    public static int intBitsToFloat;
    public static int intern;
    public static int isAPI;
    public static int isAlive;
    public static int isArray;
    public static int isImmortal;
    public static int isInstance;
    public static int isInterface;
    public static int isSharedInterface;
    public static int kill;
    public static int linkToNative;
    public static int loadFeatureByIndex;
    public static int loadStaticFeatureByName;
    public static int log;
    public static int longBitsToDouble;
    public static int mark;
    public static int maxMemory;
    public static int nanoTime;
    public static int newAnonymousProxy;
    public static int newInstance;
    public static int notify;
    public static int notifyAll;
    public static int open;
    public static int openDynamicFeatureTransfer;
    public static int parseDouble;
    public static int pow;
    public static int read;
    public static int reset;
    public static int setCriticality;
    public static int setImmortal;
    public static int setMemoryLimit;
    public static int setOwner;
    public static int setReservedMemory;
    public static int setStarted;
    public static int sin;
    public static int sleep;
    public static int sqrt;
    public static int start;
    public static int tan;
    public static int toString;
    public static int totalMemory;
    public static int transferDynamicFeature;
    public static int unlinkToNative;
    public static int unloadDynamicFeature;
    public static int wait;
    public static int write;
    public static int yield;

    /** Spellings that are not the field's name; every other field is spelled as its name. */
    private static final java.lang.String[] SPELLINGS = {
        "ComIs2tKfDynamicLoaderNatives", "com/is2t/kf/DynamicLoaderNatives", "ComIs2tKfKernelNatives", "com/is2t/kf/KernelNatives",
        "ComIs2tKfModuleData", "com/is2t/kf/ModuleData", "ComIs2tKfPrincipalData", "com/is2t/kf/PrincipalData",
        "ComIs2tReflectStackFrame", "com/is2t/reflect/StackFrame", "ComIs2tS3IoConsoleOutputStream", "com/is2t/s3/io/ConsoleOutputStream",
        "ComIs2tS3IoFileDescriptor", "com/is2t/s3/io/FileDescriptor", "ComIs2tS3IoResourceInputStream", "com/is2t/s3/io/ResourceInputStream",
        "EjBonImmortals", "ej/bon/Immortals", "EjBonImmutables", "ej/bon/Immutables",
        "EjKfProxy", "ej/kf/Proxy", "ejSniAutoCloseWeakRef", "ej/sni/AutoCloseWeakRef",
        "I_V", "(I)V", "JavaIoSerializable", "java/io/Serializable",
        "JavaLangClass", "java/lang/Class", "JavaLangCloneable", "java/lang/Cloneable",
        "JavaLangDeadObjectException", "java/lang/DeadObjectException", "JavaLangDouble", "java/lang/Double",
        "JavaLangError", "java/lang/Error", "JavaLangExceptionInInitializerError", "java/lang/ExceptionInInitializerError",
        "JavaLangFloat", "java/lang/Float", "JavaLangMath", "java/lang/Math",
        "JavaLangObject", "java/lang/Object", "JavaLangOutOfMemoryError", "java/lang/OutOfMemoryError",
        "JavaLangRefSoftReference", "java/lang/ref/SoftReference", "JavaLangRefWeakReference", "java/lang/ref/WeakReference",
        "JavaLangRuntime", "java/lang/Runtime", "JavaLangString", "java/lang/String",
        "JavaLangSystem", "java/lang/System", "JavaLangThread", "java/lang/Thread",
        "JavaLangThreadDeath", "java/lang/ThreadDeath", "JavaLangThrowable", "java/lang/Throwable",
        "String_V", "(Ljava/lang/String;)V", "_I", "()I",
        "_OutputStream", "(Ljava/io/OutputStream;)V", "arrayOfByteII_I", "([BII)I",
        "arrayOfByteII_V", "([BII)V", "arrayOfString_V", "([Ljava/lang/String;)V",
    };

    /**
     * Builds a field-name-to-spelling map from SPELLINGS, then reflects over this class's public
     * fields; each int field gets the id that t.intern returns for its mapped spelling, or for its
     * own name when it has none.
     */
    public static void register(SymbolsTable t) {
        java.util.HashMap<java.lang.String, java.lang.String> spellings = new java.util.HashMap<>();
        // SPELLINGS is read in pairs, field name at the even index and spelling at the odd one;
        // with an odd length, SPELLINGS[i + 1] would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < SPELLINGS.length; i += 2) spellings.put(SPELLINGS[i], SPELLINGS[i + 1]);
        try {
            // getFields lists only public fields, so the private SPELLINGS array is never visited;
            // the int test keeps any other public field type out.
            for (java.lang.reflect.Field f : JavaSymbols.class.getFields()) {
                // The null target works because every field is static. Example: JavaLangString
                // maps to java/lang/String and receives t.intern("java/lang/String"), while clone
                // has no mapping and receives t.intern("clone").
                if (f.getType() == int.class) f.setInt(null, t.intern(spellings.getOrDefault(f.getName(), f.getName())));
            }
        } catch (IllegalAccessException e) {
            // Wrapped in an unchecked exception so that register declares no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
