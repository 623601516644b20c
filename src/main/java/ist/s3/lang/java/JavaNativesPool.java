/*
 * Binds the runtime library's native methods to handlers and runs them on the interpreter's
 * operand stack. addr turns a method's declaring type, name and, for overloads, descriptor into a
 * negative code, with unknown for anything else, and invokeNative dispatches that code to its
 * static handler. Each handler pops its arguments from last to first, taking the receiver of an
 * instance method last, then either pushes its result or leaves an exception pending through
 * NativeInterface.throwNew. Float values travel as int bits and double values as long bits;
 * popDouble and pushDouble convert them.
 */
package ist.s3.lang.java;

import iceTea.lang.Array;
import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;

import icetea.os.OSSupport;

import ist.s3.S3;
import ist.s3.allocator.Allocator;
import ist.s3.allocator.ObjectSP;
import ist.s3.load.ArrayS3;
import ist.s3.load.Class;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.NativesPool;
import ist.s3.load.Type;
import ist.s3.microjvm.MemorySimulation;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;

/** The natives of the runtime library (stubs/runtime): they pop their arguments, last first, and push their result. */
public class JavaNativesPool extends NativesPool implements JavaNativesPoolConstants {

    public JavaNativesPool() {
    }

    /**
     * Names are interned symbols, so == compares them; the type is tested first because one name,
     * such as toString or freeMemory, gets a different code on each type.
     */
    @Override
    public int addr(MethodInfo m) {
        final int name = m.name;
        final int typeName = m.type.name();
        if (typeName == JavaSymbols.JavaLangObject) {
            if (name == JavaSymbols.getClass) return -2;
            if (name == JavaSymbols.hashCode) return -3;
            if (name == JavaSymbols.clone) return -4;
            if (name == JavaSymbols.notify) return -5;
            if (name == JavaSymbols.notifyAll) return -6;
            if (name == JavaSymbols.wait) return -7;
        }
        if (typeName == JavaSymbols.JavaLangSystem) {
            if (name == JavaSymbols.arraycopy) return -8;
            if (name == JavaSymbols.currentTimeMillis) return -9;
            if (name == JavaSymbols.nanoTime) return -10;
            if (name == JavaSymbols.identityHashCode) return -11;
            if (name == JavaSymbols.gc) return -12;
            if (name == JavaSymbols.exit) return -13;
        }
        if (typeName == JavaSymbols.JavaLangRuntime) {
            if (name == JavaSymbols.freeMemory) return -14;
            if (name == JavaSymbols.totalMemory) return -15;
            if (name == JavaSymbols.maxMemory) return -16;
        }
        if (typeName == JavaSymbols.JavaLangString) {
            if (name == JavaSymbols.intern) return -17;
        }
        if (typeName == JavaSymbols.JavaLangClass) {
            if (name == JavaSymbols.getName) return -18;
            if (name == JavaSymbols.forName) return -19;
            if (name == JavaSymbols.newInstance) return -20;
            if (name == JavaSymbols.isInstance) return -21;
            if (name == JavaSymbols.isArray) return -22;
            if (name == JavaSymbols.isInterface) return -23;
            if (name == JavaSymbols.getSuperclass) return -24;
        }
        if (typeName == JavaSymbols.JavaLangFloat) {
            if (name == JavaSymbols.floatToIntBits) return -25;
            if (name == JavaSymbols.floatToRawIntBits) return -26;
            if (name == JavaSymbols.intBitsToFloat) return -27;
            if (name == JavaSymbols.toString) return -28;
        }
        if (typeName == JavaSymbols.JavaLangDouble) {
            if (name == JavaSymbols.doubleToLongBits) return -29;
            if (name == JavaSymbols.doubleToRawLongBits) return -30;
            if (name == JavaSymbols.longBitsToDouble) return -31;
            if (name == JavaSymbols.toString) return -32;
            if (name == JavaSymbols.parseDouble) return -33;
        }
        if (typeName == JavaSymbols.JavaLangMath) {
            if (name == JavaSymbols.sqrt) return -34;
            if (name == JavaSymbols.sin) return -35;
            if (name == JavaSymbols.cos) return -36;
            if (name == JavaSymbols.tan) return -37;
            if (name == JavaSymbols.pow) return -38;
            if (name == JavaSymbols.exp) return -39;
            if (name == JavaSymbols.log) return -40;
            if (name == JavaSymbols.floor) return -41;
            if (name == JavaSymbols.ceil) return -42;
        }
        if (typeName == JavaSymbols.JavaLangThread) {
            if (name == JavaSymbols.currentThread) return -43;
            if (name == JavaSymbols.sleep) return -44;
            if (name == JavaSymbols.yield) return -45;
            if (name == JavaSymbols.start) return -46;
            if (name == JavaSymbols.isAlive) return -47;
        }
        if (typeName == JavaSymbols.ComIs2tS3IoConsoleOutputStream) {
            // write and read are overloaded, so the descriptor picks the code: a single int, or a
            // byte array with two ints.
            if (name == JavaSymbols.write && m.descriptor == JavaSymbols.I_V) return -48;
            if (name == JavaSymbols.write && m.descriptor == JavaSymbols.arrayOfByteII_V) return -49;
        }
        if (typeName == JavaSymbols.ComIs2tReflectStackFrame) {
            if (name == JavaSymbols.currentTrace) return -50;
        }
        if (typeName == JavaSymbols.ComIs2tS3IoResourceInputStream) {
            if (name == JavaSymbols.open) return -51;
            if (name == JavaSymbols.read && m.descriptor == JavaSymbols._I) return -52;
            if (name == JavaSymbols.read && m.descriptor == JavaSymbols.arrayOfByteII_I) return -53;
            if (name == JavaSymbols.available) return -54;
            if (name == JavaSymbols.mark) return -55;
            if (name == JavaSymbols.reset) return -56;
            if (name == JavaSymbols.close) return -57;
        }
        if (typeName == JavaSymbols.EjBonImmutables) {
            if (name == JavaSymbols.getImpl) return -58;
        }
        if (typeName == JavaSymbols.EjBonImmortals) {
            if (name == JavaSymbols.setImmortal) return -59;
            if (name == JavaSymbols.isImmortal) return -60;
            if (name == JavaSymbols.freeMemory) return -61;
            if (name == JavaSymbols.totalMemory) return -62;
        }
        // Anything unmatched goes to unknown, which subclasses may override; the -1 returned here
        // has no case in invokeNative, so invoking it throws UnsatisfiedLinkError.
        return unknown(m);
    }

    protected int unknown(MethodInfo m) {
        return -1;
    }

    @Override
    public void invokeNative(int addr, Interpretor interpretor) {
        switch (addr) {
            case -2: JavaLangObject_getClass(interpretor); break;
            case -3: JavaLangObject_hashCode(interpretor); break;
            case -4: JavaLangObject_clone(interpretor); break;
            case -5: JavaLangObject_notify(interpretor); break;
            case -6: JavaLangObject_notifyAll(interpretor); break;
            case -7: JavaLangObject_wait(interpretor); break;
            case -8: JavaLangSystem_arraycopy(interpretor); break;
            case -9: JavaLangSystem_currentTimeMillis(interpretor); break;
            case -10: JavaLangSystem_nanoTime(interpretor); break;
            case -11: JavaLangSystem_identityHashCode(interpretor); break;
            case -12: JavaLangSystem_gc(interpretor); break;
            case -13: JavaLangSystem_exit(interpretor); break;
            case -14: JavaLangRuntime_freeMemory(interpretor); break;
            case -15: JavaLangRuntime_totalMemory(interpretor); break;
            case -16: JavaLangRuntime_maxMemory(interpretor); break;
            case -17: JavaLangString_intern(interpretor); break;
            case -18: JavaLangClass_getName(interpretor); break;
            case -19: JavaLangClass_forName(interpretor); break;
            case -20: JavaLangClass_newInstance(interpretor); break;
            case -21: JavaLangClass_isInstance(interpretor); break;
            case -22: JavaLangClass_isArray(interpretor); break;
            case -23: JavaLangClass_isInterface(interpretor); break;
            case -24: JavaLangClass_getSuperclass(interpretor); break;
            case -25: JavaLangFloat_floatToIntBits(interpretor); break;
            case -26: JavaLangFloat_floatToRawIntBits(interpretor); break;
            case -27: JavaLangFloat_intBitsToFloat(interpretor); break;
            case -28: JavaLangFloat_toString(interpretor); break;
            case -29: JavaLangDouble_doubleToLongBits(interpretor); break;
            case -30: JavaLangDouble_doubleToRawLongBits(interpretor); break;
            case -31: JavaLangDouble_longBitsToDouble(interpretor); break;
            case -32: JavaLangDouble_toString(interpretor); break;
            case -33: JavaLangDouble_parseDouble(interpretor); break;
            case -34: JavaLangMath_sqrt(interpretor); break;
            case -35: JavaLangMath_sin(interpretor); break;
            case -36: JavaLangMath_cos(interpretor); break;
            case -37: JavaLangMath_tan(interpretor); break;
            case -38: JavaLangMath_pow(interpretor); break;
            case -39: JavaLangMath_exp(interpretor); break;
            case -40: JavaLangMath_log(interpretor); break;
            case -41: JavaLangMath_floor(interpretor); break;
            case -42: JavaLangMath_ceil(interpretor); break;
            case -43: JavaLangThread_currentThread(interpretor); break;
            case -44: JavaLangThread_sleep(interpretor); break;
            case -45: JavaLangThread_yield(interpretor); break;
            case -46: JavaLangThread_start(interpretor); break;
            case -47: JavaLangThread_isAlive(interpretor); break;
            case -48: ComIs2tS3IoConsoleOutputStream_write(interpretor); break;
            case -49: ComIs2tS3IoConsoleOutputStream_write_arrayOfByte(interpretor); break;
            case -50: ComIs2tReflectStackFrame_currentTrace(interpretor); break;
            case -51: ComIs2tS3IoResourceInputStream_open(interpretor); break;
            case -52: ComIs2tS3IoResourceInputStream_read(interpretor); break;
            case -53: ComIs2tS3IoResourceInputStream_read_arrayOfByte(interpretor); break;
            case -54: ComIs2tS3IoResourceInputStream_available(interpretor); break;
            case -55: ComIs2tS3IoResourceInputStream_mark(interpretor); break;
            case -56: ComIs2tS3IoResourceInputStream_reset(interpretor); break;
            case -57: ComIs2tS3IoResourceInputStream_close(interpretor); break;
            case -58: EjBonImmutables_getImpl(interpretor); break;
            case -59: EjBonImmortals_setImmortal(interpretor); break;
            case -60: EjBonImmortals_isImmortal(interpretor); break;
            case -61: EjBonImmortals_freeMemory(interpretor); break;
            case -62: EjBonImmortals_totalMemory(interpretor); break;
            default: NativeInterface.throwNew(interpretor, "java/lang/UnsatisfiedLinkError", null);
        }
    }

    public static void JavaLangObject_getClass(Interpretor interpretor) {
        // Class<?> getClass()
        final int object = interpretor.popObject();
        interpretor.pushObject(NativeInterface.typeOf(object).reifiedJavaType());
    }

    public static void JavaLangObject_hashCode(Interpretor interpretor) {
        // int hashCode()
        final int object = interpretor.popObject();
        // The hash code is read from a word stored in the object rather than computed, so repeated
        // calls agree.
        interpretor.push(Memories.intMemory[object + ObjectSP.OFFSET_hashcode >> 2]);
    }

    public static void JavaLangObject_clone(Interpretor interpretor) {
        // Object clone()
        final int object = interpretor.popObject();
        Type type = NativeInterface.typeOf(object);
        Type cloneable = interpretor.getLoader().typeNamedNoLoad(JavaSymbols.JavaLangCloneable);
        // Arrays are always cloneable. Other objects are cloneable only if Cloneable is already
        // loaded (it is looked up without loading) and their type is assignable to it.
        if (type.isArray() || cloneable != null && type.checkcast(cloneable)) {
            interpretor.pushObject(NativeInterface.clone(object));
        } else {
            NativeInterface.throwNew(interpretor, "java/lang/CloneNotSupportedException", Interpretor.typeName(type));
        }
    }

    public static void JavaLangObject_notify(Interpretor interpretor) {
        // void notify()
        final int object = interpretor.popObject();
        interpretor.notifyObject(object, false);
    }

    public static void JavaLangObject_notifyAll(Interpretor interpretor) {
        // void notifyAll()
        final int object = interpretor.popObject();
        interpretor.notifyObject(object, true);
    }

    public static void JavaLangObject_wait(Interpretor interpretor) {
        // void wait(long timeout)
        final long timeout = interpretor.popLong();
        // The receiver is popped after the timeout because it was pushed first; a zero timeout is
        // passed on as is.
        final int object = interpretor.popObject();
        if (timeout < 0) {
            NativeInterface.throwNew(interpretor, "java/lang/IllegalArgumentException", "timeout value is negative");
        } else {
            interpretor.waitObject(object, timeout);
        }
    }

    public static void JavaLangSystem_arraycopy(Interpretor interpretor) {
        // void arraycopy(Object src, int srcPos, Object dest, int destPos, int length)
        final int length = interpretor.pop();
        final int destPos = interpretor.pop();
        final int dest = interpretor.popObject();
        final int srcPos = interpretor.pop();
        final int src = interpretor.popObject();
        // Null checks come before type checks, so a null source with a non-array destination gives
        // NullPointerException.
        if (src == 0 || dest == 0) {
            NativeInterface.throwNew(interpretor, "java/lang/NullPointerException", null);
            return;
        }
        Type srcType = NativeInterface.typeOf(src);
        Type destType = NativeInterface.typeOf(dest);
        // Primitive arrays need the same element type on both sides; e.g. int[] into long[] or
        // int[] into Object[] throws ArrayStoreException, while arrays of references are checked
        // per element below.
        boolean baseTypes = srcType.isArray() && destType.isArray() && (srcType.isArrayOfBaseType() || destType.isArrayOfBaseType());
        if (!srcType.isArray() || !destType.isArray() || baseTypes && ((ArrayS3) srcType).elementsTypeId != ((ArrayS3) destType).elementsTypeId) {
            NativeInterface.throwNew(interpretor, "java/lang/ArrayStoreException", null);
            return;
        }
        // Written as pos > count - length, with the element count at +72, to avoid int overflow in
        // pos + length; e.g. with 10 elements and length 4, srcPos 0 to 6 pass and srcPos 7
        // throws.
        if (srcPos < 0 || destPos < 0 || length < 0 || srcPos > Memories.intMemory[src + 72 >> 2] - length || destPos > Memories.intMemory[dest + 72 >> 2] - length) {
            NativeInterface.throwNew(interpretor, "java/lang/ArrayIndexOutOfBoundsException", null);
            return;
        }
        // Copies by element width: 1- and 2-byte elements have their own copies, and wider ones go
        // through 32-bit words, so size / 4 scales positions; e.g. for 8-byte elements srcPos 3
        // becomes word 6.
        int size = NativeInterface.elementSize(((ArrayS3) srcType).elementsTypeId);
        if (size == 1) {
            Array.copy8Bits(src + 76, srcPos, dest + 76, destPos, length);
        } else if (size == 2) {
            Array.copy16Bits(src + 76, srcPos, dest + 76, destPos, length);
        } else if (baseTypes || srcType.checkcast(destType)) {
            Array.copy32Bits(src + 76, srcPos * (size / 4), dest + 76, destPos * (size / 4), length * (size / 4));
        } else {
            // Otherwise each reference is checked against the destination element type; null
            // always passes, and on a failure the elements before it have already been stored.
            Type elementsType = ((ArrayS3) destType).elementsType();
            for (int i = 0; i < length; i++) {
                int element = Memories.intMemory[(src + 76 >> 2) + srcPos + i];
                if (element != 0 && !NativeInterface.typeOf(element).checkcast(elementsType)) {
                    NativeInterface.throwNew(interpretor, "java/lang/ArrayStoreException", null);
                    return;
                }
                Memories.intMemory[(dest + 76 >> 2) + destPos + i] = element;
            }
        }
    }

    /**
     * Wall-clock milliseconds come from OSSupport, while nanoTime below uses the host
     * System.nanoTime.
     */
    public static void JavaLangSystem_currentTimeMillis(Interpretor interpretor) {
        // long currentTimeMillis()
        interpretor.push(OSSupport.currentTime());
    }

    public static void JavaLangSystem_nanoTime(Interpretor interpretor) {
        // long nanoTime()
        interpretor.push(System.nanoTime());
    }

    public static void JavaLangSystem_identityHashCode(Interpretor interpretor) {
        // int identityHashCode(Object x)
        final int object = interpretor.popObject();
        // A null argument hashes to 0 instead of being read.
        interpretor.push(object == 0 ? 0 : Memories.intMemory[object + ObjectSP.OFFSET_hashcode >> 2]);
    }

    public static void JavaLangSystem_gc(Interpretor interpretor) {
        // void gc()
        Allocator.gcFromNative = true;
        // gcFromNative is true only for the duration of this flip.
        S3.INSTANCE.allocator.flip();
        Allocator.gcFromNative = false;
    }

    public static void JavaLangSystem_exit(Interpretor interpretor) {
        // void exit(int status)
        final int status = interpretor.pop();
        System.out.flush();
        iceTea.lang.System.exit(status);
    }

    /**
     * The Runtime natives pop their receiver and ignore it; free memory comes from
     * MemorySimulation, and totalMemory and maxMemory both report the maximum simulated heap.
     */
    public static void JavaLangRuntime_freeMemory(Interpretor interpretor) {
        // long freeMemory()
        interpretor.popObject();
        interpretor.push(MemorySimulation.getFreeMemory());
    }

    public static void JavaLangRuntime_totalMemory(Interpretor interpretor) {
        // long totalMemory()
        interpretor.popObject();
        interpretor.push(MemorySimulation.getMaxHeap());
    }

    public static void JavaLangRuntime_maxMemory(Interpretor interpretor) {
        // long maxMemory()
        interpretor.popObject();
        interpretor.push(MemorySimulation.getMaxHeap());
    }

    public static void JavaLangString_intern(Interpretor interpretor) {
        // String intern()
        final int string = interpretor.popObject();
        interpretor.pushObject(interpretor.getLoader().internedString___3CII(Memories.intMemory[string + 72 >> 2] + 76, Memories.intMemory[string + 76 >> 2], Memories.intMemory[string + 80 >> 2]));
    }

    public static void JavaLangClass_getName(Interpretor interpretor) {
        // String getName()
        final int clazz = interpretor.popObject();
        // The name is spelled as Interpretor.typeName gives it and becomes a new String made by
        // the current loader.
        interpretor.pushObject(NativeInterface.newString(interpretor.getLoader(), Interpretor.typeName(classType(clazz))));
    }

    public static void JavaLangClass_forName(Interpretor interpretor) {
        // Class<?> forName(String name)
        final int className = interpretor.popObject();
        if (className == 0) {
            NativeInterface.throwNew(interpretor, "java/lang/NullPointerException", null);
            return;
        }
        java.lang.String name = NativeInterface.toJavaString(className);
        // Names containing '/' are refused, and dots become slashes for the lookup; e.g.
        // "java.util.List" looks up java/util/List, while "java/util/List" is not found.
        Type type = name.indexOf('/') >= 0 ? null : interpretor.getLoader().lookForAnyTypeNamed(S3.INSTANCE.symbols.intern(name.replace('.', '/')), true);
        // A type found but not required by this loader is treated as absent.
        if (type == null || !interpretor.getLoader().isRequiredType(type)) {
            // The lookup may already have left an exception pending; that exception is kept rather
            // than replaced by ClassNotFoundException.
            if (!interpretor.exceptionCheck()) {
                NativeInterface.throwNew(interpretor, "java/lang/ClassNotFoundException", name);
            }
            return;
        }
        // The class is initialized before its Class object is returned; an exception from the
        // initializer stays pending and nothing is pushed.
        if (type.needsInitialization()) {
            interpretor.classInitialize(type);
            if (interpretor.exceptionCheck()) {
                return;
            }
        }
        interpretor.pushObject(type.reifiedJavaType());
    }

    public static void JavaLangClass_newInstance(Interpretor interpretor) {
        // T newInstance()
        final int clazz = interpretor.popObject();
        Type type = classType(clazz);
        // Only a non-abstract Class whose no-argument constructor getMethodLocally finds
        // qualifies; everything else gives InstantiationException.
        MethodInfo init = type instanceof Class && !type.isAbstract() ? NativeInterface.getMethodLocally(type, InternalSymbols.init, InternalSymbols._V) : null;
        if (init == null) {
            NativeInterface.throwNew(interpretor, "java/lang/InstantiationException", Interpretor.typeName(type));
        } else {
            // construct gives 0 on failure, which is pushed as null with its exception pending.
            interpretor.pushObject(construct(interpretor, type, init, 0));
        }
    }

    public static void JavaLangClass_isInstance(Interpretor interpretor) {
        // boolean isInstance(Object obj)
        final int object = interpretor.popObject();
        final int clazz = interpretor.popObject();
        Type type = classType(clazz);
        // The Class receiver is popped after the argument; a null argument gives false.
        interpretor.push(object != 0 && NativeInterface.typeOf(object).checkcast(type) ? 1 : 0);
    }

    public static void JavaLangClass_isArray(Interpretor interpretor) {
        // boolean isArray()
        final int clazz = interpretor.popObject();
        interpretor.push(classType(clazz).isArray() ? 1 : 0);
    }

    public static void JavaLangClass_isInterface(Interpretor interpretor) {
        // boolean isInterface()
        final int clazz = interpretor.popObject();
        interpretor.push(classType(clazz).isInterface() ? 1 : 0);
    }

    public static void JavaLangClass_getSuperclass(Interpretor interpretor) {
        // Class<? super T> getSuperclass()
        final int clazz = interpretor.popObject();
        Type type = classType(clazz);
        // Interfaces and types without a superclass give null.
        interpretor.pushObject(type.isInterface() || type.superclass == null ? 0 : type.superclass.reifiedJavaType());
    }

    public static void JavaLangFloat_floatToIntBits(Interpretor interpretor) {
        // int floatToIntBits(float value)
        final int value = interpretor.pop();
        // The round trip through a host float turns every NaN bit pattern into the single
        // canonical NaN, which is what sets it apart from floatToRawIntBits below.
        interpretor.push(Float.floatToIntBits(Float.intBitsToFloat(value)));
    }

    public static void JavaLangFloat_floatToRawIntBits(Interpretor interpretor) {
        // int floatToRawIntBits(float value)
        final int value = interpretor.pop();
        // Floats already travel as their int bits, so both this and intBitsToFloat push the popped
        // value back unchanged.
        interpretor.push(value);
    }

    public static void JavaLangFloat_intBitsToFloat(Interpretor interpretor) {
        // float intBitsToFloat(int bits)
        final int bits = interpretor.pop();
        interpretor.push(bits);
    }

    public static void JavaLangFloat_toString(Interpretor interpretor) {
        // String toString(float f)
        final int f = interpretor.pop();
        interpretor.pushObject(NativeInterface.newString(interpretor.getLoader(), Float.toString(Float.intBitsToFloat(f))));
    }

    public static void JavaLangDouble_doubleToLongBits(Interpretor interpretor) {
        // long doubleToLongBits(double value)
        final double value = popDouble(interpretor);
        // NaN patterns are made canonical as in floatToIntBits; the raw variant and
        // longBitsToDouble below push the long bits unchanged.
        interpretor.push(Double.doubleToLongBits(value));
    }

    public static void JavaLangDouble_doubleToRawLongBits(Interpretor interpretor) {
        // long doubleToRawLongBits(double value)
        final long value = interpretor.popLong();
        interpretor.push(value);
    }

    public static void JavaLangDouble_longBitsToDouble(Interpretor interpretor) {
        // double longBitsToDouble(long bits)
        final long bits = interpretor.popLong();
        interpretor.push(bits);
    }

    public static void JavaLangDouble_toString(Interpretor interpretor) {
        // String toString(double d)
        final double d = popDouble(interpretor);
        interpretor.pushObject(NativeInterface.newString(interpretor.getLoader(), Double.toString(d)));
    }

    public static void JavaLangDouble_parseDouble(Interpretor interpretor) {
        // double parseDouble(String s)
        final int string = interpretor.popObject();
        if (string == 0) {
            NativeInterface.throwNew(interpretor, "java/lang/NullPointerException", null);
            return;
        }
        try {
            // A host NumberFormatException becomes the Java one with the same message; a null
            // string has already thrown NullPointerException before parsing.
            pushDouble(interpretor, Double.parseDouble(NativeInterface.toJavaString(string)));
        } catch (NumberFormatException e) {
            NativeInterface.throwNew(interpretor, "java/lang/NumberFormatException", e.getMessage());
        }
    }

    public static void JavaLangMath_sqrt(Interpretor interpretor) {
        // double sqrt(double a)
        final double a = popDouble(interpretor);
        // Each Math native applies the host java.lang.Math method of the same name to the popped
        // double and pushes the result's raw bits.
        pushDouble(interpretor, Math.sqrt(a));
    }

    public static void JavaLangMath_sin(Interpretor interpretor) {
        // double sin(double a)
        final double a = popDouble(interpretor);
        pushDouble(interpretor, Math.sin(a));
    }

    public static void JavaLangMath_cos(Interpretor interpretor) {
        // double cos(double a)
        final double a = popDouble(interpretor);
        pushDouble(interpretor, Math.cos(a));
    }

    public static void JavaLangMath_tan(Interpretor interpretor) {
        // double tan(double a)
        final double a = popDouble(interpretor);
        pushDouble(interpretor, Math.tan(a));
    }

    public static void JavaLangMath_pow(Interpretor interpretor) {
        // double pow(double a, double b)
        final double b = popDouble(interpretor);
        final double a = popDouble(interpretor);
        pushDouble(interpretor, Math.pow(a, b));
    }

    public static void JavaLangMath_exp(Interpretor interpretor) {
        // double exp(double a)
        final double a = popDouble(interpretor);
        pushDouble(interpretor, Math.exp(a));
    }

    public static void JavaLangMath_log(Interpretor interpretor) {
        // double log(double a)
        final double a = popDouble(interpretor);
        pushDouble(interpretor, Math.log(a));
    }

    public static void JavaLangMath_floor(Interpretor interpretor) {
        // double floor(double a)
        final double a = popDouble(interpretor);
        pushDouble(interpretor, Math.floor(a));
    }

    public static void JavaLangMath_ceil(Interpretor interpretor) {
        // double ceil(double a)
        final double a = popDouble(interpretor);
        pushDouble(interpretor, Math.ceil(a));
    }

    public static void JavaLangThread_currentThread(Interpretor interpretor) {
        // Thread currentThread()
        interpretor.pushObject(currentThread(interpretor));
    }

    public static void JavaLangThread_sleep(Interpretor interpretor) {
        // void sleep(long millis)
        final long millis = interpretor.popLong();
        // A negative time is refused as in wait above; zero is passed on to the scheduler.
        if (millis < 0) {
            NativeInterface.throwNew(interpretor, "java/lang/IllegalArgumentException", "timeout value is negative");
            return;
        }
        S3Scheduler.sleep(interpretor, millis);
    }

    public static void JavaLangThread_yield(Interpretor interpretor) {
        // void yield()
        S3Scheduler.yieldCpu(interpretor);
    }

    public static void JavaLangThread_start(Interpretor interpretor) {
        // void start()
        final int thread = interpretor.popObject();
        S3Scheduler.start(interpretor, thread);
    }

    public static void JavaLangThread_isAlive(Interpretor interpretor) {
        // boolean isAlive()
        final int thread = interpretor.popObject();
        boolean alive = false;
        // Every scheduler thread is scanned with no early exit; the result is true if any one
        // whose applicationThread is this object is alive.
        for (int i = S3Scheduler.allThreadsPtr; i >= 0; i--) {
            alive |= S3Scheduler.allThreads[i].applicationThread == thread && S3Scheduler.allThreads[i].isAlive();
        }
        interpretor.push(alive ? 1 : 0);
    }

    public static void ComIs2tS3IoConsoleOutputStream_write(Interpretor interpretor) {
        // void write(int b)
        final int b = interpretor.pop();
        interpretor.popObject();
        // The host PrintStream.write(int) writes only the low byte of b, and unlike the array
        // variant below it does not flush.
        System.out.write(b);
    }

    public static void ComIs2tS3IoConsoleOutputStream_write_arrayOfByte(Interpretor interpretor) {
        // void write(byte[] b, int off, int len)
        final int length = interpretor.pop();
        final int offset = interpretor.pop();
        final int bytes = interpretor.popObject();
        interpretor.popObject();
        // Nothing is written when the range is invalid; the exception is left pending instead.
        if (checkBounds(interpretor, bytes, offset, length)) {
            System.out.write(Memories.byteMemory, bytes + 76 + offset, length);
            System.out.flush();
        }
    }

    public static void ComIs2tReflectStackFrame_currentTrace(Interpretor interpretor) {
        // String currentTrace()
        interpretor.pushObject(NativeInterface.newString(interpretor.getLoader(), currentTrace(interpretor)));
    }

    public static void ComIs2tS3IoResourceInputStream_open(Interpretor interpretor) {
        // int open(String name)
        final int string = interpretor.popObject();
        // The Java String is copied into a host byte array for the loader and freed once
        // openResource has returned its handle.
        int name = NativeInterface.javaStringToByteArray__List_s3_allocator_StringSP_2(string);
        interpretor.push(interpretor.getLoader().openResource(name));
        IceteaRuntimeSupport.free(name);
    }

    public static void ComIs2tS3IoResourceInputStream_read(Interpretor interpretor) {
        // int read()
        final int handle = handle(interpretor);
        // The handle identifies its loader, so reads go to the loader that opened the resource,
        // which is not necessarily the caller's.
        interpretor.push(NativeInterface.getLoaderFromId(handle).readResource(handle));
    }

    public static void ComIs2tS3IoResourceInputStream_read_arrayOfByte(Interpretor interpretor) {
        // int read(byte[] b, int off, int len)
        final int length = interpretor.pop();
        final int offset = interpretor.pop();
        final int bytes = interpretor.popObject();
        final int handle = handle(interpretor);
        if (checkBounds(interpretor, bytes, offset, length)) {
            // A zero length gives 0 without calling the loader; otherwise the loader writes
            // straight into the array's bytes from offset on.
            interpretor.push(length == 0 ? 0 : NativeInterface.getLoaderFromId(handle).readResourceBuffer(handle, bytes + 76 + offset, length));
        }
    }

    public static void ComIs2tS3IoResourceInputStream_available(Interpretor interpretor) {
        // int available()
        final int handle = handle(interpretor);
        // A negative availability from the loader is reported as 0.
        interpretor.push(Math.max(0, NativeInterface.getLoaderFromId(handle).availableResource(handle)));
    }

    public static void ComIs2tS3IoResourceInputStream_mark(Interpretor interpretor) {
        // void mark(int readlimit)
        final int limit = interpretor.pop();
        final int handle = handle(interpretor);
        // The read limit is passed to the loader unchecked.
        NativeInterface.getLoaderFromId(handle).markResource(handle, limit);
    }

    public static void ComIs2tS3IoResourceInputStream_reset(Interpretor interpretor) {
        // void reset()
        final int handle = handle(interpretor);
        // A negative result from the loader means the reset failed, and it becomes an IOException.
        if (NativeInterface.getLoaderFromId(handle).resetResource(handle) < 0) {
            NativeInterface.throwNew(interpretor, "java/io/IOException", "reset failed");
        }
    }

    public static void ComIs2tS3IoResourceInputStream_close(Interpretor interpretor) {
        // void close()
        final int handle = handle(interpretor);
        NativeInterface.getLoaderFromId(handle).closeResource(handle);
    }

    public static void EjBonImmutables_getImpl(Interpretor interpretor) {
        // Object getImpl(String id)
        final int id = interpretor.popObject();
        // The id String is interned as a symbol to key the loader's immutables; private entries
        // are answered with null.
        int key = S3.INSTANCE.symbols.intern(NativeInterface.toJavaString(id));
        Loader loader = interpretor.getLoader();
        interpretor.pushObject(loader.isPrivateImmutable(key) ? 0 : loader.getImmutable(key));
    }

    public static void EjBonImmortals_setImmortal(Interpretor interpretor) {
        // Object setImmortal(Object o)
        final int object = interpretor.popObject();
        if (object == 0) {
            NativeInterface.throwNew(interpretor, "java/lang/NullPointerException", null);
        } else {
            // markImmortalIfEnoughSize may leave an exception pending; the object is pushed back
            // only when it did not.
            S3.INSTANCE.allocator.markImmortalIfEnoughSize(NativeInterface.typeOf(object), object);
            if (!interpretor.exceptionCheck()) {
                interpretor.pushObject(object);
            }
        }
    }

    public static void EjBonImmortals_isImmortal(Interpretor interpretor) {
        // boolean isImmortal(Object o)
        final int object = interpretor.popObject();
        interpretor.push(ObjectSP.isImmortal(object) ? 1 : 0);
    }

    /**
     * The immortal space left is the simulated limit minus what immortals already use.
     */
    public static void EjBonImmortals_freeMemory(Interpretor interpretor) {
        // long freeMemory()
        interpretor.push(MemorySimulation.MaxImmortal - MemorySimulation.ImmortalsAllocation);
    }

    public static void EjBonImmortals_totalMemory(Interpretor interpretor) {
        // long totalMemory()
        interpretor.push(MemorySimulation.MaxImmortal);
    }

    private static double popDouble(Interpretor interpretor) {
        return Double.longBitsToDouble(interpretor.popLong());
    }

    private static void pushDouble(Interpretor interpretor, double d) {
        // Raw bits keep NaN payloads, so a double popped and pushed back stays bit-identical.
        interpretor.push(Double.doubleToRawLongBits(d));
    }

    /** The resource handle (+72) of the ResourceInputStream receiver. */
    private static int handle(Interpretor interpretor) {
        // Pops the receiver, so callers must pop all arguments before calling this.
        return Memories.intMemory[interpretor.popObject() + 72 >> 2];
    }

    /** The type a java.lang.Class object stands for. */
    private static Type classType(int clazz) {
        return NativeInterface.getTypeFromId(Memories.intMemory[clazz + 72 >> 2]);
    }

    /** False, with NullPointerException or IndexOutOfBoundsException pending, unless [offset, offset+length) is in the array. */
    private static boolean checkBounds(Interpretor interpretor, int array, int offset, int length) {
        if (array == 0) {
            NativeInterface.throwNew(interpretor, "java/lang/NullPointerException", null);
        } else if (offset < 0 || length < 0 || offset > Memories.intMemory[array + 72 >> 2] - length) {
            NativeInterface.throwNew(interpretor, "java/lang/IndexOutOfBoundsException", null);
        } else {
            return true;
        }
        return false;
    }

    /** A new instance of type built by init, whose one argument (if not 0) is a reference; 0 on failure. */
    public static int construct(Interpretor interpretor, Type type, MethodInfo init, int argument) {
        // The argument is pinned while the class is initialized and the object allocated, and it
        // is read back through the pin afterwards rather than reused; the pin is released on every
        // path, failure included.
        int pin = NativeInterface.pin(argument);
        if (type.needsInitialization()) {
            interpretor.classInitialize(type);
        }
        // No allocation is tried when initialization left an exception pending.
        int object = interpretor.exceptionCheck() ? 0 : interpretor.allocateObject((Class) type);
        argument = NativeInterface.getPinnedObjectAndRelease(pin);
        if (object == 0) {
            return 0;
        }
        // The new object is pinned across the constructor call, and the result is read back from
        // the pin; any exception the constructor leaves pending is left to the caller.
        pin = NativeInterface.pin(object);
        // The receiver goes first, then the single argument, so the constructor finds them in
        // declaration order.
        interpretor.pushObject(object);
        if (argument != 0) {
            interpretor.pushObject(argument);
        }
        interpretor.callMethod(init);
        return NativeInterface.getPinnedObjectAndRelease(pin);
    }

    /** The java.lang.Thread object of the thread interpretor, created (named "main") on first use. */
    public static int currentThread(Interpretor interpretor) {
        if (interpretor.applicationThread == 0) {
            Loader loader = S3.INSTANCE.kernelLoader;
            // Built through the kernel loader with the Thread(String) constructor and the name
            // "main"; if the type or the name cannot be made, or construct gives 0,
            // applicationThread stays 0 and a later call tries again.
            Type type = loader.lookForAnyTypeNamed(JavaSymbols.JavaLangThread, true);
            int name = NativeInterface.newString(loader, "main");
            int thread = type == null || name == 0 ? 0 : construct(interpretor, type, NativeInterface.getMethodLocally(type, InternalSymbols.init, JavaSymbols.String_V), name);
            if (thread != 0) {
                Memories.intMemory[thread + 72 >> 2] = thread;
                interpretor.applicationThread = thread;
            }
        }
        return interpretor.applicationThread;
    }

    /** "\tat package.Class.method\n" for each frame of interpretor, the Throwable constructors that are filling the trace left out. */
    private static java.lang.String currentTrace(Interpretor interpretor) {
        SymbolsTable symbols = S3.INSTANCE.symbols;
        Type throwable = NativeInterface.getTypeFromId(interpretor.getLoader().getLangThrowableId());
        int fill = symbols.intern("fillInStackTrace");
        java.lang.StringBuilder trace = new java.lang.StringBuilder();
        boolean filling = true;
        // Walks frames from the innermost one outward: each frame's word at bp + 4 leads to the
        // next frame, and its word at bp + 12 becomes the ip for that frame; the update reads ip
        // before bp changes.
        for (long bp = Math.abs(interpretor.bp), ip = interpretor.ip; bp != 0; ip = Memories.getLong((int) bp + 12), bp = Math.abs(Memories.getLong((int) bp + 4))) {
            MethodInfo m = MethodInfo.at((int) Memories.getLong((int) bp + 24));
            // While filling is true, frames of StackFrame itself and fillInStackTrace or
            // constructor frames of Throwable types are skipped; the first other frame ends the
            // skipping, so later such frames still appear. Frames with no known method are always
            // skipped.
            if (m == null || filling && (m.type.name() == JavaSymbols.ComIs2tReflectStackFrame || (m.name == fill || m.name == InternalSymbols.init) && m.type.checkcast(throwable))) {
                continue;
            }
            filling = false;
            trace.append("\tat ").append(Interpretor.typeName(m.type)).append('.').append(symbols.string(m.name)).append(m.sourcePosition(ip)).append('\n');
        }
        return trace.toString();
    }
}
