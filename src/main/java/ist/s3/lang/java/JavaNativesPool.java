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

/** The natives of the runtime library (JavaNativesPoolConstants.NATIVES): they pop their arguments, last first, and push their result. */
public class JavaNativesPool extends NativesPool implements JavaNativesPoolConstants {
    /** Symbols of the class, name and descriptor of NATIVES[i] at 3*i. */
    private int[] keys;

    public JavaNativesPool() {
    }

    public int addr(MethodInfo m) {
        if (keys == null) {
            SymbolsTable symbols = S3.INSTANCE.symbols;
            int[] k = new int[3 * NATIVES.length];
            for (int i = NATIVES.length; --i >= 0;) {
                java.lang.String n = NATIVES[i];
                int p = n.indexOf('('), d = n.lastIndexOf('.', p);
                k[3 * i] = symbols.intern(n.substring(0, d));
                k[3 * i + 1] = symbols.intern(n.substring(d + 1, p));
                k[3 * i + 2] = symbols.intern(n.substring(p));
            }
            keys = k;
        }
        int typeName = m.type.name();
        for (int i = NATIVES.length; --i >= 0;) {
            if (keys[3 * i] == typeName && keys[3 * i + 1] == m.name && keys[3 * i + 2] == m.descriptor) {
                return i;
            }
        }
        return unknown(m);
    }

    protected int unknown(MethodInfo m) {
        return -1;
    }

    public void invokeNative(int id, Interpretor t) {
        Loader loader = t.getLoader();
        switch (id >= 0 && id < NATIVES.length ? NATIVES[id] : "") {
            case "java/lang/Object.getClass()Ljava/lang/Class;": t.pushObject(NativeInterface.typeOf(t.popObject()).reifiedJavaType()); break;
            case "java/lang/Object.hashCode()I": t.push(Memories.intMemory[t.popObject() + 8 >> 2]); break;
            case "java/lang/Object.clone()Ljava/lang/Object;": {
                int object = t.popObject();
                Type type = NativeInterface.typeOf(object), cloneable = loader.typeNamedNoLoad(JavaSymbols.JavaLangCloneable);
                if (type.isArray() || cloneable != null && type.checkcast(cloneable)) {
                    t.pushObject(NativeInterface.clone(object));
                } else {
                    NativeInterface.throwNew(t, "java/lang/CloneNotSupportedException", name(type));
                }
                break;
            }
            case "java/lang/Object.notify()V": t.notifyObject(t.popObject(), false); break;
            case "java/lang/Object.notifyAll()V": t.notifyObject(t.popObject(), true); break;
            case "java/lang/Object.wait(J)V": {
                long timeout = t.popLong();
                int object = t.popObject();
                if (timeout < 0) {
                    NativeInterface.throwNew(t, "java/lang/IllegalArgumentException", "timeout value is negative");
                } else {
                    t.waitObject(object, timeout);
                }
                break;
            }
            case "java/lang/System.arraycopy(Ljava/lang/Object;ILjava/lang/Object;II)V": arraycopy(t); break;
            case "java/lang/System.currentTimeMillis()J": t.push(OSSupport.currentTime()); break;
            case "java/lang/System.nanoTime()J": t.push(System.nanoTime()); break;
            case "java/lang/System.identityHashCode(Ljava/lang/Object;)I": {
                int object = t.popObject();
                t.push(object == 0 ? 0 : Memories.intMemory[object + 8 >> 2]);
                break;
            }
            case "java/lang/System.gc()V":
                Allocator.gcFromNative = true;
                S3.INSTANCE.allocator.flip();
                Allocator.gcFromNative = false;
                break;
            case "java/lang/System.exit(I)V": {
                int status = t.pop();
                System.out.flush();
                iceTea.lang.System.exit(status);
                break;
            }
            case "java/lang/Runtime.freeMemory()J": t.popObject(); t.push(MemorySimulation.getFreeMemory()); break;
            case "java/lang/Runtime.totalMemory()J":
            case "java/lang/Runtime.maxMemory()J": t.popObject(); t.push(MemorySimulation.getMaxHeap()); break;
            case "java/lang/String.intern()Ljava/lang/String;": {
                int s = t.popObject();
                t.pushObject(loader.internedString___3CII(Memories.intMemory[s + 72 >> 2] + 76, Memories.intMemory[s + 76 >> 2], Memories.intMemory[s + 80 >> 2]));
                break;
            }
            case "java/lang/Class.getName()Ljava/lang/String;": t.pushObject(NativeInterface.newString(loader, name(classType(t.popObject())))); break;
            case "java/lang/Class.forName(Ljava/lang/String;)Ljava/lang/Class;": forName(t); break;
            case "java/lang/Class.newInstance()Ljava/lang/Object;": {
                Type type = classType(t.popObject());
                MethodInfo init = type instanceof Class && !type.isAbstract() ? NativeInterface.getMethodLocally(type, InternalSymbols.init, InternalSymbols._V) : null;
                if (init == null) {
                    NativeInterface.throwNew(t, "java/lang/InstantiationException", name(type));
                } else {
                    t.pushObject(construct(t, type, init, 0));
                }
                break;
            }
            case "java/lang/Class.isInstance(Ljava/lang/Object;)Z": {
                int object = t.popObject();
                Type type = classType(t.popObject());
                t.push(object != 0 && NativeInterface.typeOf(object).checkcast(type) ? 1 : 0);
                break;
            }
            case "java/lang/Class.isArray()Z": t.push(classType(t.popObject()).isArray() ? 1 : 0); break;
            case "java/lang/Class.isInterface()Z": t.push(classType(t.popObject()).isInterface() ? 1 : 0); break;
            case "java/lang/Class.getSuperclass()Ljava/lang/Class;": {
                Type type = classType(t.popObject());
                t.pushObject(type.isInterface() || type.superclass == null ? 0 : type.superclass.reifiedJavaType());
                break;
            }
            case "java/lang/Float.floatToIntBits(F)I": t.push(Float.floatToIntBits(Float.intBitsToFloat(t.pop()))); break;
            case "java/lang/Float.floatToRawIntBits(F)I":
            case "java/lang/Float.intBitsToFloat(I)F": t.push(t.pop()); break;
            case "java/lang/Float.toString(F)Ljava/lang/String;": t.pushObject(NativeInterface.newString(loader, Float.toString(Float.intBitsToFloat(t.pop())))); break;
            case "java/lang/Double.doubleToLongBits(D)J": t.push(Double.doubleToLongBits(popDouble(t))); break;
            case "java/lang/Double.doubleToRawLongBits(D)J":
            case "java/lang/Double.longBitsToDouble(J)D": t.push(t.popLong()); break;
            case "java/lang/Double.toString(D)Ljava/lang/String;": t.pushObject(NativeInterface.newString(loader, Double.toString(popDouble(t)))); break;
            case "java/lang/Double.parseDouble(Ljava/lang/String;)D": {
                int s = t.popObject();
                if (s == 0) {
                    NativeInterface.throwNew(t, "java/lang/NullPointerException", null);
                    break;
                }
                try {
                    pushDouble(t, Double.parseDouble(NativeInterface.toJavaString(s)));
                } catch (NumberFormatException e) {
                    NativeInterface.throwNew(t, "java/lang/NumberFormatException", e.getMessage());
                }
                break;
            }
            case "java/lang/Math.sqrt(D)D": pushDouble(t, Math.sqrt(popDouble(t))); break;
            case "java/lang/Math.sin(D)D": pushDouble(t, Math.sin(popDouble(t))); break;
            case "java/lang/Math.cos(D)D": pushDouble(t, Math.cos(popDouble(t))); break;
            case "java/lang/Math.tan(D)D": pushDouble(t, Math.tan(popDouble(t))); break;
            case "java/lang/Math.pow(DD)D": {
                double b = popDouble(t);
                pushDouble(t, Math.pow(popDouble(t), b));
                break;
            }
            case "java/lang/Math.exp(D)D": pushDouble(t, Math.exp(popDouble(t))); break;
            case "java/lang/Math.log(D)D": pushDouble(t, Math.log(popDouble(t))); break;
            case "java/lang/Math.floor(D)D": pushDouble(t, Math.floor(popDouble(t))); break;
            case "java/lang/Math.ceil(D)D": pushDouble(t, Math.ceil(popDouble(t))); break;
            case "java/lang/Thread.currentThread()Ljava/lang/Thread;": t.pushObject(currentThread(t)); break;
            case "java/lang/Thread.sleep(J)V": {
                long millis = t.popLong();
                if (millis < 0) {
                    NativeInterface.throwNew(t, "java/lang/IllegalArgumentException", "timeout value is negative");
                    break;
                }
                S3Scheduler.sleep(t, millis);
                break;
            }
            case "java/lang/Thread.yield()V": S3Scheduler.yieldCpu(t); break;
            case "java/lang/Thread.start()V": S3Scheduler.start(t, t.popObject()); break;
            case "java/lang/Thread.isAlive()Z": {
                int thread = t.popObject();
                boolean alive = false;
                for (int i = S3Scheduler.allThreadsPtr; i >= 0; i--) {
                    alive |= S3Scheduler.allThreads[i].applicationThread == thread && S3Scheduler.allThreads[i].isAlive();
                }
                t.push(alive ? 1 : 0);
                break;
            }
            case "com/is2t/s3/io/ConsoleOutputStream.write(I)V": {
                int b = t.pop();
                t.popObject();
                System.out.write(b);
                break;
            }
            case "com/is2t/s3/io/ConsoleOutputStream.write([BII)V": {
                int length = t.pop(), offset = t.pop(), bytes = t.popObject();
                t.popObject();
                if (checkBounds(t, bytes, offset, length)) {
                    System.out.write(Memories.byteMemory, bytes + 76 + offset, length);
                    System.out.flush();
                }
                break;
            }
            case "com/is2t/reflect/StackFrame.currentTrace()Ljava/lang/String;": t.pushObject(NativeInterface.newString(loader, currentTrace(t))); break;
            case "com/is2t/s3/io/ResourceInputStream.open(Ljava/lang/String;)I": {
                int name = NativeInterface.javaStringToByteArray__List_s3_allocator_StringSP_2(t.popObject());
                t.push(loader.openResource(name));
                IceteaRuntimeSupport.free(name);
                break;
            }
            case "com/is2t/s3/io/ResourceInputStream.read()I": {
                int handle = handle(t);
                t.push(NativeInterface.getLoaderFromId(handle).readResource(handle));
                break;
            }
            case "com/is2t/s3/io/ResourceInputStream.read([BII)I": {
                int length = t.pop(), offset = t.pop(), bytes = t.popObject(), handle = handle(t);
                if (checkBounds(t, bytes, offset, length)) {
                    t.push(length == 0 ? 0 : NativeInterface.getLoaderFromId(handle).readResourceBuffer(handle, bytes + 76 + offset, length));
                }
                break;
            }
            case "com/is2t/s3/io/ResourceInputStream.available()I": {
                int handle = handle(t);
                t.push(Math.max(0, NativeInterface.getLoaderFromId(handle).availableResource(handle)));
                break;
            }
            case "com/is2t/s3/io/ResourceInputStream.mark(I)V": {
                int limit = t.pop(), handle = handle(t);
                NativeInterface.getLoaderFromId(handle).markResource(handle, limit);
                break;
            }
            case "com/is2t/s3/io/ResourceInputStream.reset()V": {
                int handle = handle(t);
                if (NativeInterface.getLoaderFromId(handle).resetResource(handle) < 0) {
                    NativeInterface.throwNew(t, "java/io/IOException", "reset failed");
                }
                break;
            }
            case "com/is2t/s3/io/ResourceInputStream.close()V": {
                int handle = handle(t);
                NativeInterface.getLoaderFromId(handle).closeResource(handle);
                break;
            }
            case "ej/bon/Immutables.getImpl(Ljava/lang/String;)Ljava/lang/Object;": {
                int key = S3.INSTANCE.symbols.intern(NativeInterface.toJavaString(t.popObject()));
                t.pushObject(loader.isPrivateImmutable(key) ? 0 : loader.getImmutable(key));
                break;
            }
            case "ej/bon/Immortals.setImmortal(Ljava/lang/Object;)Ljava/lang/Object;": {
                int object = t.popObject();
                if (object == 0) {
                    NativeInterface.throwNew(t, "java/lang/NullPointerException", null);
                } else {
                    S3.INSTANCE.allocator.markImmortalIfEnoughSize(NativeInterface.typeOf(object), object);
                    if (!t.exceptionCheck()) {
                        t.pushObject(object);
                    }
                }
                break;
            }
            case "ej/bon/Immortals.isImmortal(Ljava/lang/Object;)Z": t.push(ObjectSP.isImmortal(t.popObject()) ? 1 : 0); break;
            case "ej/bon/Immortals.freeMemory()J": t.push(MemorySimulation.MaxImmortal - MemorySimulation.ImmortalsAllocation); break;
            case "ej/bon/Immortals.totalMemory()J": t.push(MemorySimulation.MaxImmortal); break;
            default: NativeInterface.throwNew(t, "java/lang/UnsatisfiedLinkError", null);
        }
    }

    private static double popDouble(Interpretor t) {
        return Double.longBitsToDouble(t.popLong());
    }

    private static void pushDouble(Interpretor t, double d) {
        t.push(Double.doubleToRawLongBits(d));
    }

    /** The resource handle (+72) of the ResourceInputStream receiver. */
    private static int handle(Interpretor t) {
        return Memories.intMemory[t.popObject() + 72 >> 2];
    }

    /** The type a java.lang.Class object stands for. */
    private static Type classType(int clazz) {
        return NativeInterface.getTypeFromId(Memories.intMemory[clazz + 72 >> 2]);
    }

    /** The Java name of a type: java.lang.String, [I, [Ljava.lang.String; */
    private static java.lang.String name(Type type) {
        return S3.INSTANCE.symbols.string(type.isArray() ? ((ArrayS3) type).descriptor() : type.name()).replace('/', '.');
    }

    /** False, with NullPointerException or IndexOutOfBoundsException pending, unless [offset, offset+length) is in the array. */
    private static boolean checkBounds(Interpretor t, int array, int offset, int length) {
        if (array == 0) {
            NativeInterface.throwNew(t, "java/lang/NullPointerException", null);
        } else if (offset < 0 || length < 0 || offset > Memories.intMemory[array + 72 >> 2] - length) {
            NativeInterface.throwNew(t, "java/lang/IndexOutOfBoundsException", null);
        } else {
            return true;
        }
        return false;
    }

    /** A new instance of type built by init, whose one argument (if not 0) is a reference; 0 on failure. */
    public static int construct(Interpretor t, Type type, MethodInfo init, int argument) {
        int pin = NativeInterface.pin(argument);
        if (type.needsInitialization()) {
            t.classInitialize(type);
        }
        int object = t.exceptionCheck() ? 0 : S3.INSTANCE.allocator.allocateObject(((Class) type).size, type.id);
        argument = NativeInterface.getPinnedObjectAndRelease(pin);
        if (object == 0) {
            return 0;
        }
        pin = NativeInterface.pin(object);
        t.pushObject(object);
        if (argument != 0) {
            t.pushObject(argument);
        }
        t.callMethod(init);
        return NativeInterface.getPinnedObjectAndRelease(pin);
    }

    /** The java.lang.Thread object of the thread t, created (named "main") on first use. */
    public static int currentThread(Interpretor t) {
        if (t.applicationThread == 0) {
            Loader loader = S3.INSTANCE.kernelLoader;
            Type type = loader.lookForAnyTypeNamed(JavaSymbols.JavaLangThread, true);
            int name = NativeInterface.newString(loader, "main");
            int thread = type == null || name == 0 ? 0 : construct(t, type, NativeInterface.getMethodLocally(type, InternalSymbols.init, JavaSymbols.String_V), name);
            if (thread != 0) {
                Memories.intMemory[thread + 72 >> 2] = thread;
                t.applicationThread = thread;
            }
        }
        return t.applicationThread;
    }

    private static void forName(Interpretor t) {
        int s = t.popObject();
        if (s == 0) {
            NativeInterface.throwNew(t, "java/lang/NullPointerException", null);
            return;
        }
        java.lang.String name = NativeInterface.toJavaString(s);
        Type type = name.indexOf('/') >= 0 ? null : t.getLoader().lookForAnyTypeNamed(S3.INSTANCE.symbols.intern(name.replace('.', '/')), true);
        if (type == null || !t.getLoader().isRequiredType(type)) {
            if (!t.exceptionCheck()) {
                NativeInterface.throwNew(t, "java/lang/ClassNotFoundException", name);
            }
            return;
        }
        if (type.needsInitialization()) {
            t.classInitialize(type);
            if (t.exceptionCheck()) {
                return;
            }
        }
        t.pushObject(type.reifiedJavaType());
    }

    private static void arraycopy(Interpretor t) {
        int length = t.pop(), dstPos = t.pop(), dst = t.popObject(), srcPos = t.pop(), src = t.popObject();
        if (src == 0 || dst == 0) {
            NativeInterface.throwNew(t, "java/lang/NullPointerException", null);
            return;
        }
        Type srcType = NativeInterface.typeOf(src), dstType = NativeInterface.typeOf(dst);
        boolean baseTypes = srcType.isArray() && dstType.isArray() && (srcType.isArrayOfBaseType() || dstType.isArrayOfBaseType());
        if (!srcType.isArray() || !dstType.isArray() || baseTypes && ((ArrayS3) srcType).elementsTypeId != ((ArrayS3) dstType).elementsTypeId) {
            NativeInterface.throwNew(t, "java/lang/ArrayStoreException", null);
            return;
        }
        if (srcPos < 0 || dstPos < 0 || length < 0 || srcPos > Memories.intMemory[src + 72 >> 2] - length || dstPos > Memories.intMemory[dst + 72 >> 2] - length) {
            NativeInterface.throwNew(t, "java/lang/ArrayIndexOutOfBoundsException", null);
            return;
        }
        int size = NativeInterface.elementSize(((ArrayS3) srcType).elementsTypeId);
        if (size == 1) {
            Array.copy8Bits(src + 76, srcPos, dst + 76, dstPos, length);
        } else if (size == 2) {
            Array.copy16Bits(src + 76, srcPos, dst + 76, dstPos, length);
        } else if (baseTypes || srcType.checkcast(dstType)) {
            Array.copy32Bits(src + 76, srcPos * (size / 4), dst + 76, dstPos * (size / 4), length * (size / 4));
        } else {
            Type elementsType = ((ArrayS3) dstType).elementsType();
            for (int i = 0; i < length; i++) {
                int element = Memories.intMemory[(src + 76 >> 2) + srcPos + i];
                if (element != 0 && !NativeInterface.typeOf(element).checkcast(elementsType)) {
                    NativeInterface.throwNew(t, "java/lang/ArrayStoreException", null);
                    return;
                }
                Memories.intMemory[(dst + 76 >> 2) + dstPos + i] = element;
            }
        }
    }

    /** "\tat package.Class.method\n" for each frame of t, the Throwable constructors that are filling the trace left out. */
    private static java.lang.String currentTrace(Interpretor t) {
        SymbolsTable symbols = S3.INSTANCE.symbols;
        Type throwable = NativeInterface.getTypeFromId(t.getLoader().getLangThrowableId());
        int fill = symbols.intern("fillInStackTrace");
        java.lang.StringBuilder trace = new java.lang.StringBuilder();
        boolean filling = true;
        for (long bp = Math.abs(t.bp), ip = t.ip; bp != 0; ip = Memories.getLong((int) bp + 12), bp = Math.abs(Memories.getLong((int) bp + 4))) {
            MethodInfo m = MethodInfo.at((int) Memories.getLong((int) bp + 24));
            if (m == null || filling && (m.type.name() == JavaSymbols.ComIs2tReflectStackFrame || (m.name == fill || m.name == InternalSymbols.init) && m.type.checkcast(throwable))) {
                continue;
            }
            filling = false;
            trace.append("\tat ").append(name(m.type)).append('.').append(symbols.string(m.name)).append(m.sourcePosition(ip)).append('\n');
        }
        return trace.toString();
    }
}
