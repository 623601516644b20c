/*
 * One interpreted Java thread, running transferred internal code in which each instruction starts
 * with a 4-byte opcode word followed by operands at fixed offsets. Host code pushes arguments with
 * push or pushObject and calls callMethod. enter either runs a native, raises an error, or builds
 * a frame on this thread's stack; run then dispatches opcodes until the entry frame returns.
 * Exceptions are never Java-thrown: they stay in exceptionObject, callMethod does nothing while
 * one is pending, and run unwinds through handler tables. Class initialization, exception
 * construction and the collector's reference maps all rely on the frame layout below.
 */
package ist.s3.proc;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import iceTea.lang.support.IceteaStringSupport;

import ist.s3.FatalError;
import ist.s3.S3;
import ist.s3.S3Messages;
import ist.s3.allocator.Allocator;
import ist.s3.allocator.ObjectSP;
import ist.s3.kf.Feature;
import ist.s3.kf.Kernel;
import ist.s3.kf.Module;
import ist.s3.load.ArrayS3;
import ist.s3.load.Classfile;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.MethodInfoSP;
import ist.s3.load.Type;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3InterpretedThread;
import ist.s3.threads.S3Scheduler;

/**
 * One Java thread. Frames: locals below bp, bp+4 caller bp, bp+12 caller ip, bp+24 method area,
 * bp+32 alloca chain, bp+36/bp+40 references pushed by host code since the last instruction (bits / first
 * slot, -1 = none: see setHostReferenceness), operand stack from bp+44. The bottom frame of every thread is a stub
 * (area rootArea, caller bp 0) on which the host pushes the arguments of callMethod.
 */
public class Interpretor extends S3InterpretedThread {
    /**
     * 256 KiB, that is 262144 bytes, allocated per thread.
     */
    public static final int STACK_SIZE = 256 << 10;
    /**
     * The top 64 KiB is kept free: enter only lets a frame use it while inOverflow is set, so a
     * StackOverflowError can still be built.
     */
    public static final int STACK_RESERVE = 64 << 10;
    /**
     * One shared fake method area for every stub frame; comparing a frame's area with it
     * identifies the stub.
     */
    public static int rootArea;
    /**
     * Symbol ids cached on first use; 0 means not looked up yet.
     */
    private static int clinitName;
    private static int throwableArgumentDescriptor;
    /**
     * Pending exception object, 0 for none; while it is nonzero callMethod does nothing and run
     * unwinds.
     */
    public int exceptionObject;
    public int externalException;
    public int applicationThread;
    public int stack;
    /**
     * 2 when created with no current thread, 3 otherwise; isAlive treats 4 as dead, and
     * blockingOperationOn releases with 6.
     */
    public int state;
    public boolean overflow;
    public boolean isOnBlockingOp;
    /**
     * Held as longs, but every use narrows them to int addresses.
     */
    public long sp;
    public long bp;
    public long ip;
    public long lastGcIp;
    public final Loader loader;
    public iceTea.lang.String name;
    /**
     * Nesting depth of construct; more than 8 is fatal.
     */
    private int throwDepth;
    /**
     * Set only while a StackOverflowError is being created, giving its frames the reserve; a
     * second overflow during that time is fatal.
     */
    private boolean inOverflow;
    /**
     * Caller-bp values recorded by kernelEnter, used as a stack; doubled when full.
     */
    private long[] enteredFrames = new long[4];
    private int enteredCount;

    public Interpretor(Loader loader) {
        this.loader = loader;
        name = IceteaStringSupport.internString(S3Scheduler.currentThread() == null ? "main" : "thread");
        if (rootArea == 0) {
            // Created once and shared by all threads, together with its local reference maps.
            rootArea = IceteaRuntimeSupport.allocateArray(0x40, 1);
            MethodInfoSP.setLocalReferenceMap(rootArea, IceteaRuntimeSupport.allocateArray(2, 8));
        }
        stack = IceteaRuntimeSupport.allocateArray(STACK_SIZE, 1);
        // The stub frame sits 16 bytes into the stack; sp = bp + 40 means the first push lands at
        // bp + 44, operand slot 0, and the -1 at bp + 40 says no host references yet.
        int basePointer = stack + 16;
        Memories.setLong(basePointer + 24, rootArea);
        Memories.intMemory[basePointer + 40 >> 2] = -1;
        bp = basePointer;
        sp = basePointer + 40;
        // The thread is registered with the scheduler only after its stack and stub frame are
        // ready.
        state = S3Scheduler.currentThread() == null ? 2 : 3;
        S3Scheduler.addThread(this);
    }

    // ---------------------------------------------------------------- host API
    public static int u1(int base, int position) { return Memories.byteMemory[base + position] & 0xff; }
    /**
     * Big-endian readers over byte memory: for bytes 0xFF 0xFE, u2 gives 65534 and s2 gives -2; s4
     * joins two u2 values, high half first.
     */
    public static int s1(int base, int position) { return Memories.byteMemory[base + position]; }
    public static int u2(int base, int position) { return u1(base, position) << 8 | u1(base, position + 1); }
    public static int s2(int base, int position) { return (short) u2(base, position); }
    public static int s4(int base, int position) { return u2(base, position) << 16 | u2(base, position + 2); }

    public boolean exceptionCheck() { return exceptionObject != 0; }
    public void exceptionClear() { exceptionObject = 0; }
    /**
     * Same effect as exceptionClear.
     */
    public void clearPendingException() { exceptionObject = 0; }
    public SymbolsTable symbols() { return loader.symbols; }
    public int getState() { return state; }
    public boolean isAlive() { return state != 4; }
    public iceTea.lang.String getName() { return name; }
    public Module getCurrentContextOwner() { return Kernel.contextOwner(this); }
    /** Kernel.enter(): the frame that called it (the caller of the method calling the native) runs in the kernel's context. */
    public void kernelEnter() {
        if (enteredCount == enteredFrames.length) enteredFrames = java.util.Arrays.copyOf(enteredFrames, 2 * enteredCount);
        // Stores the bp saved at bp + 4; the array doubles when full, so the number of nested
        // entries is not limited.
        enteredFrames[enteredCount++] = Memories.getLong((int) bp + 4);
    }
    public void kernelExit() { if (enteredCount > 0) enteredCount--; }
    /**
     * The stack grows toward higher addresses, so a recorded frame above the current bp has
     * already returned and is dropped before the search.
     */
    public boolean kernelEntered(long frame) {
        while (enteredCount > 0 && enteredFrames[enteredCount - 1] > bp) enteredCount--; // frames that returned without kernelExit
        for (int index = enteredCount; --index >= 0;) if (enteredFrames[index] == frame) return true;
        return false;
    }
    public int getFeatureIndexByName(int name) { return Feature.indexByName(name); }
    /** A blocking operation gives the CPU up (state 6) and takes it back at its end (S3Scheduler). */
    public void blockingOperationOn() {
        // The flag is set before the CPU is given up and cleared only after it is taken back.
        isOnBlockingOp = true;
        S3Scheduler.release(this, 6);
    }
    public void blockingOperationOff() {
        S3Scheduler.acquire(this);
        isOnBlockingOp = false;
    }
    /**
     * Returns 0 when allocation fails; callers check for it.
     */
    public int allocateObject(ist.s3.load.Class clazz) { return S3.INSTANCE.allocator.allocateObject(clazz.size, clazz.id); }

    /** The loader of the running method (the thread's loader in the stub frame). */
    public Loader getLoader() {
        int methodArea = (int) Memories.getLong((int) bp + 24);
        // A method area's word at +20 holds the declaring type's id.
        return methodArea == rootArea ? loader : NativeInterface.getTypeFromId(Memories.intMemory[methodArea + 20 >> 2]).loader;
    }

    // Operand stack of the top frame. Every push/pop also records whether the slot is a reference (setHostReferenceness),
    // so that what host code (natives, start, throwNew) keeps there survives a garbage collection.
    public void push(int value) {
        // sp points at the current top slot, so a push writes at sp + 4. From an empty stub frame
        // the first push goes to bp + 44, slot 0.
        int slot = (int) sp + 4;
        Memories.intMemory[slot >> 2] = value;
        setHostReferenceness(slot, false);
        sp = slot;
    }
    public void pushObject(int object) {
        int slot = (int) sp + 4;
        Memories.intMemory[slot >> 2] = object;
        setHostReferenceness(slot, true);
        sp = slot;
    }
    public void push(long value) {
        int slot = (int) sp + 4;
        // A long takes two slots, both marked non-reference; sp ends on the second.
        Memories.setLong(slot, value);
        setHostReferenceness(slot, false);
        setHostReferenceness(slot + 4, false);
        sp = slot + 4;
    }
    public int pop() {
        // The popped slot loses its reference bit before sp moves down.
        int slot = (int) sp;
        setHostReferenceness(slot, false);
        sp = slot - 4;
        return Memories.intMemory[slot >> 2];
    }
    public int popObject() { return pop(); }
    public long popLong() {
        int slot = (int) sp;
        setHostReferenceness(slot, false);
        setHostReferenceness(slot - 4, false);
        sp = slot - 8;
        // The value spans slot - 4 and slot; both bits are cleared.
        return Memories.getLong(slot - 4);
    }

    private void setHostReferenceness(int slot, boolean isReference) {
        int basePointer = (int) bp;
        // Slots count from bp + 44 and only slots 0 to 31 are tracked, one bit each in the word at
        // bp + 36. With bp 1000 and slot 1052 the index is 2; a reference sets bit 2, and the word
        // at bp + 40 drops to 2 if it was -1 or higher.
        int slotIndex = slot - basePointer - 44 >> 2;
        if (slotIndex < 0 || slotIndex > 31) return;
        int firstHostSlot = Memories.intMemory[basePointer + 40 >> 2];
        if (firstHostSlot < 0 || slotIndex < firstHostSlot) Memories.intMemory[basePointer + 40 >> 2] = slotIndex;
        if (isReference) Memories.intMemory[basePointer + 36 >> 2] |= 1 << slotIndex;
        else Memories.intMemory[basePointer + 36 >> 2] &= ~(1 << slotIndex);
    }

    /**
     * Map of the operand stack of the frame at frameAddress stopped at instructionAddress: the map ReferencesMap stored in
     * the instruction (or computes), plus the host references (setHostReferenceness).
     */
    public long referencenessAtOpcode(long instructionAddress, long frameAddress) {
        int basePointer = (int) frameAddress;
        int methodArea = (int) Memories.getLong(basePointer + 24);
        int instruction = (int) instructionAddress;
        int map = 0;
        // A stub frame or a null instruction has no bytecode map; only the host bits apply.
        if (methodArea != rootArea && instruction != 0) {
            // A slot of 0 means the instruction stores no map, so one is computed for it on the
            // spot. A stored word of -1 means not yet computed: compute fills it in and it is read
            // again, and if it is still -1 it counts as no references.
            int slot = mapSlot(Memories.intMemory[instruction >> 2]);
            ReferencesMap referencesMap = slot == 0 || Memories.intMemory[instruction + slot >> 2] == -1 ? new ReferencesMap(this, methodArea) : null;
            if (slot == 0) map = referencesMap.computeFor(instruction);
            else {
                if (referencesMap != null) referencesMap.compute();
                map = Memories.intMemory[instruction + slot >> 2];
                if (map == -1) map = 0;
            }
            if (referencesMap != null) referencesMap.dispose();
        }
        int firstHostSlot = Memories.intMemory[basePointer + 40 >> 2];
        // From firstHostSlot upward the host bits replace the stored map. With map 0b1011, first
        // host slot 2 and host bits 0b0100 the result is (0b1011 & 0b11) | 0b0100 = 0b0111.
        if (firstHostSlot >= 0) map = map & (1 << firstHostSlot) - 1 | Memories.intMemory[basePointer + 36 >> 2];
        // Masking to 32 bits keeps bit 31 from sign-extending into the long.
        return map & 0xffffffffL;
    }

    /**
     * The byte offset inside the instruction of its stored reference-map word, by instruction
     * kind; 0 when the instruction stores none.
     */
    private static int mapSlot(int opcode) {
        switch (opcode) {
        case 172:   // ireturn
        case 173:   // lreturn
        case 174:   // freturn
        case 175:   // dreturn
        case 176:   // areturn
        case 177:   // return
        case 194:   // monitorenter
            return 4;
        case 178:   // getstatic
        case 258:   // getstatic of a long or double
        case 263:   // getstatic of a reference
            return 16;
        case 179:   // putstatic
        case 259:   // putstatic of a long or double
        case 275:   // putstatic of a reference
            return 36;
        case 182:   // invokevirtual
        case 183:   // invokespecial
        case 184:   // invokestatic
        case 185:   // invokeinterface
        case 197:   // multianewarray
            return 12;
        case 187:   // new
        case 188:   // newarray
        case 189:   // anewarray
            return 8;
        default:    // the branches with a thread check
            // 227–237 and 268–273 are the branch forms with a thread check, the same ranges run
            // tests before yielding.
            return opcode >= 227 && opcode <= 237 || opcode >= 268 && opcode <= 273 ? 8 : 0;
        }
    }

    public static boolean isCastableTo(int object, int typeId) {
        // Null can be cast to anything; for a non-null object, a negative id (a base type) never
        // matches.
        return object == 0 || typeId >= 0 && isInstance(object, NativeInterface.getTypeFromIdOrNull(typeId));
    }

    private static boolean isInstance(int object, Type type) {
        // The class id comes from the object's header word.
        return type != null && NativeInterface.getTypeFromId(Memories.intMemory[object + ObjectSP.OFFSET_clazz >> 2]).checkcast(type);
    }

    /** A static ()V method of the runtime library that throws the linkage error (TransfertByteCodeHelper.manageNotLinkedMethod). */
    public static MethodInfo GetErrorMethod(Loader loader) {
        // The helper type and its method are found by name; a missing type or method, or a method
        // that is not static, is fatal. runtimeMethodAddr is called on the method before it is
        // returned.
        Type type = loader.lookForAnyTypeNamed(loader.symbols.getStringIndex(IceteaStringSupport.internString("com/is2t/s3/LinkErrors")), true);
        MethodInfo method = type == null ? null : type.lookForMethod(loader.symbols.getStringIndex(IceteaStringSupport.internString("throwLinkageError")), InternalSymbols._V);
        if (method == null || !method.isStatic()) throw FatalError.FatalError;
        loader.runtimeMethodAddr(method);
        return method;
    }

    // ---------------------------------------------------------------- exceptions
    public void throwNewAndThrow(Loader classLoader, iceTea.lang.String className, int message) { throwNew(classLoader, className, message); }

    /** Creates className(String message) and leaves it pending. */
    public void throwNew(Loader classLoader, iceTea.lang.String className, int message) {
        // The message is pushed as a reference so it stays visible to the collector while
        // construct runs; construct pops it as the constructor argument.
        pushObject(message);
        construct(classLoader, symbols().getStringIndex(className), classLoader.string_V());
    }

    public void throwOutOfMemoryError() {
        // The running method's loader is tried first, then the kernel loader; if neither has an
        // error object the VM stops.
        int error = getLoader().getOutOfMemoryError();
        if (error == 0) error = S3.INSTANCE.kernelLoader.getOutOfMemoryError();
        if (error == 0) {
            NativeInterface.fatalError(IceteaStringSupport.internString("Out of memory"));
            throw FatalError.FatalError;
        }
        exceptionObject = error;
    }

    /** Pending := new className(argument) with its constructor descriptor; the single reference argument is already pushed. */
    private void construct(Loader classLoader, int className, int descriptor) {
        // Clearing first lets the lookups below report their own failure through exceptionObject,
        // which each later step tests.
        exceptionObject = 0;
        if (++throwDepth > 8) {
            NativeInterface.fatalError(IceteaStringSupport.internString("Recursive exception while creating an exception"));
            throw FatalError.FatalError;
        }
        try {
            // The given loader is tried first, then the kernel loader; a lookup that left an
            // exception pending stops the search.
            Type type = classLoader.lookForAnyTypeNamed(className, true);
            if (type == null && exceptionObject == 0) type = S3.INSTANCE.kernelLoader.lookForAnyTypeNamed(className, true);
            if (type == null && exceptionObject == 0) {
                S3Messages.errCannotLocate(className);
                throw FatalError.FatalError;
            }
            if (exceptionObject == 0 && type.needsInitialization()) classInitialize(type);
            int object = exceptionObject == 0 ? allocateObject((ist.s3.load.Class) type) : 0;
            // The argument is popped only after allocation, so it stayed on the stack, marked as a
            // reference, while a collection could run.
            int argument = popObject();
            if (object == 0) {
                if (exceptionObject == 0) throwOutOfMemoryError();
                return;
            }
            MethodInfo constructor = type.lookForMethod(InternalSymbols.init, descriptor);
            // The object is pushed once to hold the result, then again as the receiver along with
            // the argument; the constructor consumes those two, so the pop below gets the first
            // copy. With no matching constructor the object is returned uninitialized.
            pushObject(object);
            if (constructor != null) {
                pushObject(object);
                pushObject(argument);
                callMethod(constructor);
            }
            object = popObject();
            // If the constructor threw, its exception stays pending instead of the new object.
            if (exceptionObject == 0) exceptionObject = object;
        } finally {
            // Runs on every path, including the FatalError throws.
            throwDepth--;
        }
    }

    /** A call on an object of a stopped feature: the loader's dead-object exception (Loader.loadDeadObjectException). */
    private void throwDeadObject() {
        // Same pattern as construct, with the kernel loader's dead-object class and its
        // no-argument constructor.
        Loader kernelLoader = S3.INSTANCE.kernelLoader;
        classInitialize(kernelLoader.getDeadObjectClazz());
        int exception = exceptionObject == 0 ? allocateObject(kernelLoader.getDeadObjectClazz()) : 0;
        if (exception == 0) {
            if (exceptionObject == 0) throwOutOfMemoryError();
            return;
        }
        pushObject(exception);
        pushObject(exception);
        callMethod(kernelLoader.getDeadObjectInit());
        exception = popObject();
        if (exceptionObject == 0) exceptionObject = exception;
    }

    /** The Java name of a type: java.lang.String, [I, [Ljava.lang.String; */
    public static String typeName(Type type) {
        // "java/lang/String" becomes "java.lang.String"; an array uses its descriptor, so
        // "[Ljava/lang/String;" becomes "[Ljava.lang.String;".
        return S3.INSTANCE.symbols.string(type.isArray() ? ((ArrayS3) type).descriptor() : type.name()).replace('/', '.');
    }

    // ---------------------------------------------------------------- class initialization (JVMS 5.5)
    public void classInitialize(Type type) {
        while (type.initState == 1 && type.initThread != this) S3Scheduler.sleep(this, 1); // being initialized by another thread
        // After the wait, a type in state 1 can only be initializing on this thread (a recursive
        // request), which returns at once, as does a finished type.
        if (!type.needsInitialization() || type.initState == 1) return; // being initialized by this thread
        Loader currentLoader = getLoader();
        // A type whose initializer failed gives NoClassDefFoundError on every later attempt.
        if (type.initState == 3) {
            NativeInterface.throwNew(this, "java/lang/NoClassDefFoundError", "Could not initialize class " + typeName(type));
            return;
        }
        // Marked before the superclass and <clinit> run, so recursive requests from that code
        // return at once.
        type.initState = 1;
        type.initThread = this;
        // Interfaces do not initialize their superclass. A failing superclass leaves an exception
        // pending, which skips <clinit> and marks this type erroneous.
        if (!type.isInterface() && type.superclass != null) classInitialize(type.superclass);
        if (exceptionObject == 0) {
            if (clinitName == 0) clinitName = symbols().getStringIndex(IceteaStringSupport.internString("<clinit>"));
            // Only the type's own <clinit> is looked up, never an inherited one.
            MethodInfo clinit = NativeInterface.getMethodLocally(type, clinitName, InternalSymbols._V);
            if (clinit != null) callMethod(clinit);
        }
        if (exceptionObject == 0) {
            type.initState = 2;
            return;
        }
        type.initState = 3;
        pushObject(exceptionObject); // kept on the stack while Error is looked up
        exceptionObject = 0;
        // An Error is rethrown as it is; any other throwable is wrapped in
        // ExceptionInInitializerError(Throwable), and construct pops the pushed original as its
        // argument.
        Type errorType = currentLoader.lookForAnyTypeNamed(currentLoader.langError(), true);
        if (isInstance(Memories.intMemory[(int) sp >> 2], errorType)) exceptionObject = popObject();
        else {
            if (throwableArgumentDescriptor == 0) throwableArgumentDescriptor = symbols().getStringIndex(IceteaStringSupport.internString("(Ljava/lang/Throwable;)V"));
            construct(currentLoader, currentLoader.langExceptionInInitializerError(), throwableArgumentDescriptor);
        }
    }

    // ---------------------------------------------------------------- calls
    /** Runs method to completion on the arguments pushed by the caller; the result is left pushed, an uncaught exception pending. */
    public void callMethod(MethodInfo method) {
        // Natives finish inside enter; only a new Java frame needs run, which uses that frame as
        // its entry and so returns when it does.
        if (exceptionObject == 0 && enter(method)) run((int) bp);
    }

    /** Invokes method on the arguments at the top of the stack: runs a native, or pushes the frame of a Java method (true). */
    private boolean enter(MethodInfo method) {
        // The method area holds flags at +0, the locals count at +4, the operand stack size in
        // words at +8, the handler table at +16 and the declaring type id at +20; code starts at
        // +40.
        int methodArea = (int) method.addr;
        int flags = Memories.intMemory[methodArea >> 2];
        // A static call initializes its class first; a failed initialization leaves the call
        // undone with the exception pending.
        if (method.isStatic() && method.type.needsInitialization()) {
            classInitialize(method.type);
            if (exceptionObject != 0) return false;
        }
        if ((flags & Classfile.AccNative) != 0) {
            // A native whose word at +0x38 is still -1 is resolved through the loader on first
            // use.
            if (Memories.intMemory[methodArea + 0x38 >> 2] == -1) method.type.loader.runtimeMethodAddr(method);
            method.type.loader.invokeNative(Memories.intMemory[methodArea + 0x34 >> 2], Memories.intMemory[methodArea + 0x38 >> 2], this);
            return false;
        }
        if ((flags & Classfile.AccAbstract) != 0) {
            NativeInterface.throwNew(this, "java/lang/AbstractMethodError", typeName(method.type) + "." + symbols().toString(method.name) + symbols().toString(method.descriptor));
            return false;
        }
        // Bytecode is transferred to internal code on the first call. If that fails, maxLocals is
        // restored in both the MethodInfo and the area, so a later call starts from the same
        // value.
        if (!method.transferred) {
            int maxLocals = method.maxLocals;
            new TransfertByteCodeHelper(this).transferBytecodesFrom(method);
            if (exceptionObject != 0) { // a linkage error: the method stays untransferred
                method.maxLocals = maxLocals;
                Memories.intMemory[methodArea + 4 >> 2] = maxLocals;
                return false;
            }
            method.transferred = true;
        }
        int nbArguments = method.nbArguments;
        // The pushed arguments become the callee's first locals in place. With sp 2000 and 3
        // arguments, locals start at 1992; with 5 locals the new bp is 2012.
        int localsPointer = (int) sp - 4 * nbArguments + 4;
        int localsCount = Memories.intMemory[methodArea + 4 >> 2];
        int newBasePointer = localsPointer + 4 * localsCount;
        // The frame needs a 48-byte header and 4 bytes per operand-stack word above the locals;
        // the limit is the end of the stack, minus the reserve unless the overflow error itself is
        // being built.
        if (newBasePointer + 48 + 4 * Memories.intMemory[methodArea + 8 >> 2] > stack + STACK_SIZE - (inOverflow ? 0 : STACK_RESERVE)) {
            if (inOverflow) {
                NativeInterface.fatalError(IceteaStringSupport.internString("Stack overflow"));
                throw FatalError.FatalError;
            }
            inOverflow = true;
            NativeInterface.throwNew(this, "java/lang/StackOverflowError", null);
            inOverflow = false;
            return false;
        }
        int slotIndex = localsPointer - (int) bp - 44 >> 2; // the arguments now belong to the callee: forget their host reference bits
        // Bits for the argument slots and everything above them are cleared; lower slots keep
        // theirs.
        if (slotIndex >= 0 && slotIndex < 32) Memories.intMemory[(int) bp + 36 >> 2] &= (1 << slotIndex) - 1;
        // Locals past the arguments are cleared before the frame is used.
        Memories.memclear(0, localsPointer + 4 * nbArguments, 4 * (localsCount - nbArguments));
        // Caller bp at +4, caller ip at +12, method area at +24, an empty alloca chain and no host
        // references; the operand stack starts at +44 as in the stub frame.
        Memories.setLong(newBasePointer + 4, bp);
        Memories.setLong(newBasePointer + 12, ip);
        Memories.setLong(newBasePointer + 24, methodArea);
        Memories.intMemory[newBasePointer + 32 >> 2] = 0;
        Memories.intMemory[newBasePointer + 36 >> 2] = 0;
        Memories.intMemory[newBasePointer + 40 >> 2] = -1;
        bp = newBasePointer;
        sp = newBasePointer + 40;
        ip = methodArea + 40;
        // The monitor is taken on the receiver (local 0), or on the Class object for a static
        // method.
        if ((flags & Classfile.AccSynchronized) != 0) monitorenter__List_s3_allocator_ObjectSP_2(synchronizedObject(methodArea, localsPointer));
        return true;
    }

    private static int synchronizedObject(int methodArea, int localsPointer) {
        return (Memories.intMemory[methodArea >> 2] & Classfile.AccStatic) != 0 ? NativeInterface.getTypeFromId(Memories.intMemory[methodArea + 20 >> 2]).reifiedJavaType()
                : Memories.intMemory[localsPointer >> 2];
    }

    /** Pops the top frame (its arguments too); true if it was the frame entryFrame. */
    private boolean leave(int entryFrame) {
        int basePointer = (int) bp;
        int methodArea = (int) Memories.getLong(basePointer + 24);
        // The locals start is recomputed from the locals count; sp goes just below it, so the
        // arguments are dropped together with the frame.
        int localsPointer = basePointer - 4 * Memories.intMemory[methodArea + 4 >> 2];
        // The monitor taken in enter is released on both normal return and unwinding.
        if ((Memories.intMemory[methodArea >> 2] & Classfile.AccSynchronized) != 0) monitorexit__List_s3_allocator_ObjectSP_2(synchronizedObject(methodArea, localsPointer));
        sp = localsPointer - 4;
        ip = Memories.getLong(basePointer + 12);
        bp = Memories.getLong(basePointer + 4);
        return basePointer == entryFrame;
    }

    private boolean badArrayAccess(int array, int index) {
        // The length sits at array + 72 and the elements start at + 76; on failure the exception
        // is left pending and true is returned.
        if (array == 0) NativeInterface.throwNew(this, "java/lang/NullPointerException", null);
        else if (index < 0 || index >= Memories.intMemory[array + 72 >> 2])
            NativeInterface.throwNew(this, "java/lang/ArrayIndexOutOfBoundsException", "Index " + index + " out of bounds for length " + Memories.intMemory[array + 72 >> 2]);
        else return false;
        return true;
    }

    private int newArray(Type arrayType, int length) {
        // A null array type means the lookup failed; unless it left its own exception, this is
        // reported as OutOfMemoryError.
        if (arrayType == null) {
            if (exceptionObject == 0) throwOutOfMemoryError();
            return 0;
        }
        if (length < 0) {
            NativeInterface.throwNew(this, "java/lang/NegativeArraySizeException", String.valueOf(length));
            return 0;
        }
        int array = NativeInterface.newArray(arrayType, length, Allocator.HEAP_AREA);
        if (array == 0 && exceptionObject == 0) throwOutOfMemoryError();
        return array;
    }

    /** multianewarray: the lengths from the address counts up; the arrays under construction are kept on the stack (pushObject). */
    private int newMultiArray(ArrayS3 arrayType, int counts, int dimensions) {
        // counts points at the length of the current dimension and each level reads the next word.
        // new int[2][3] builds one array of 2 and then two arrays of 3.
        int length = Memories.intMemory[counts >> 2];
        int array = newArray(arrayType, length);
        if (array == 0 || dimensions == 1) return array;
        ArrayS3 subArrayType = (ArrayS3) NativeInterface.getTypeFromId(arrayType.elementsTypeId);
        // The outer array stays on the stack as a reference while its sub-arrays are allocated.
        pushObject(array);
        for (int index = 0; index < length; index++) {
            int subArray = newMultiArray(subArrayType, counts + 4, dimensions - 1);
            if (subArray == 0) {
                popObject();
                return 0;
            }
            // The outer array is read back from its stack slot, not from the local, since the
            // stack copy is the one the collector sees.
            Memories.intMemory[Memories.intMemory[(int) sp >> 2] + 76 + 4 * index >> 2] = subArray;
        }
        return popObject();
    }

    private static int branchTarget(boolean condition, int instructionPointer, int opcode) {
        // A taken branch jumps to the absolute address at +4; otherwise it steps over the
        // instruction, 12 bytes for opcodes above 200 and 8 bytes otherwise.
        return condition ? Memories.intMemory[instructionPointer + 4 >> 2] : instructionPointer + (opcode > 200 ? 12 : 8);
    }

    /** dup family: the count top words copied depth words down. */
    private static void duplicate(int stackPointer, int count, int depth) {
        // The top count+depth words move up by count, then the moved top count words are copied
        // into the gap. For dup_x1 on [a, b] this gives [b, a, b].
        int top = stackPointer >> 2;
        for (int index = 0; index < count + depth; index++) Memories.intMemory[top + count - index] = Memories.intMemory[top - index];
        for (int index = 0; index < count; index++) Memories.intMemory[top - count - depth + 1 + index] = Memories.intMemory[top + 1 + index];
    }

    private static float toFloat(int bits) { return Float.intBitsToFloat(bits); }
    private static int floatBits(float value) { return Float.floatToRawIntBits(value); }
    private static double toDouble(long bits) { return Double.longBitsToDouble(bits); }
    private static long doubleBits(double value) { return Double.doubleToRawLongBits(value); }

    /**
     * Float opcodes work on raw bits. For fcmpl and fcmpg every comparison is false when one side
     * is NaN, so the last branch gives -1 for fcmpl and 1 for fcmpg. ixor is the default.
     */
    private static int intOperation(int opcode, int value1, int value2) {
        switch (opcode) {
        case 96:    // iadd
            return value1 + value2;
        case 100:   // isub
            return value1 - value2;
        case 104:   // imul
            return value1 * value2;
        case 108:   // idiv
            return value1 / value2;
        case 112:   // irem
            return value1 % value2;
        case 120:   // ishl
            return value1 << value2;
        case 122:   // ishr
            return value1 >> value2;
        case 124:   // iushr
            return value1 >>> value2;
        case 126:   // iand
            return value1 & value2;
        case 128:   // ior
            return value1 | value2;
        case 98:    // fadd
            return floatBits(toFloat(value1) + toFloat(value2));
        case 102:   // fsub
            return floatBits(toFloat(value1) - toFloat(value2));
        case 106:   // fmul
            return floatBits(toFloat(value1) * toFloat(value2));
        case 110:   // fdiv
            return floatBits(toFloat(value1) / toFloat(value2));
        case 114:   // frem
            return floatBits(toFloat(value1) % toFloat(value2));
        case 149:   // fcmpl
        case 150:   // fcmpg
            return toFloat(value1) > toFloat(value2) ? 1 : toFloat(value1) == toFloat(value2) ? 0 : toFloat(value1) < toFloat(value2) ? -1 : opcode == 150 ? 1 : -1;
        default:    // ixor
            return value1 ^ value2;
        }
    }

    /**
     * Long.compare gives lcmp its sign; for dcmpl and dcmpg a NaN gives 1 only for dcmpg (152).
     */
    private static long longOperation(int opcode, long value1, long value2) {
        switch (opcode) {
        case 97:    // ladd
            return value1 + value2;
        case 101:   // lsub
            return value1 - value2;
        case 105:   // lmul
            return value1 * value2;
        case 109:   // ldiv
            return value1 / value2;
        case 113:   // lrem
            return value1 % value2;
        case 127:   // land
            return value1 & value2;
        case 129:   // lor
            return value1 | value2;
        case 131:   // lxor
            return value1 ^ value2;
        case 99:    // dadd
            return doubleBits(toDouble(value1) + toDouble(value2));
        case 103:   // dsub
            return doubleBits(toDouble(value1) - toDouble(value2));
        case 107:   // dmul
            return doubleBits(toDouble(value1) * toDouble(value2));
        case 111:   // ddiv
            return doubleBits(toDouble(value1) / toDouble(value2));
        case 115:   // drem
            return doubleBits(toDouble(value1) % toDouble(value2));
        case 148:   // lcmp
            return Long.compare(value1, value2);
        default:    // dcmpl, dcmpg
            return toDouble(value1) > toDouble(value2) ? 1 : toDouble(value1) == toDouble(value2) ? 0 : toDouble(value1) < toDouble(value2) ? -1 : opcode == 152 ? 1 : -1;
        }
    }

    // ---------------------------------------------------------------- the engine (internal code)
    /** Runs until the frame entryFrame returns (result pushed) or an exception leaves it (pending). */
    private void run(int entryFrame) {
        // The outer loop reloads the frame's registers from the fields each time the top frame
        // changes. The inner loop keeps them in locals and stores ip and sp back before each
        // instruction, so calls made from an instruction see the current state.
        frame:
        for (;;) {
            int basePointer = (int) bp;
            int stackPointer = (int) sp;
            int instructionPointer = (int) ip;
            int methodArea = (int) Memories.getLong(basePointer + 24);
            int localsPointer = basePointer - 4 * Memories.intMemory[methodArea + 4 >> 2];
            // The loader of the running method's declaring type; newarray uses it.
            Loader methodLoader = NativeInterface.getTypeFromId(Memories.intMemory[methodArea + 20 >> 2]).loader;
            for (;;) {
                if (exceptionObject != 0) { // unwind: handler table of this frame, else pop it
                    // The table is a count word followed by 28-byte entries: start at +0, end at
                    // +8, handler at +16, catch type id at +24. An entry matches when ip lies in
                    // [start, end) and the exception is an instance of its type.
                    int handlerTable = Memories.intMemory[methodArea + 16 >> 2];
                    int handlerAddress = 0;
                    int handlerCount = handlerTable == 0 ? 0 : Memories.intMemory[handlerTable >> 2];
                    for (int handlerIndex = 0; handlerIndex < handlerCount && handlerAddress == 0; handlerIndex++) {
                        int handlerEntry = handlerTable + 4 + 28 * handlerIndex;
                        if (Memories.getLong(handlerEntry) <= instructionPointer && instructionPointer < Memories.getLong(handlerEntry + 8)
                                && isInstance(exceptionObject, NativeInterface.getTypeFromIdOrNull(Memories.intMemory[handlerEntry + 24 >> 2])))
                            handlerAddress = (int) Memories.getLong(handlerEntry + 16);
                    }
                    // With no handler the frame is popped; popping the entry frame returns to the
                    // host with the exception still pending.
                    if (handlerAddress == 0) {
                        if (leave(entryFrame)) return;
                        continue frame;
                    }
                    // The handler starts with only the exception on the operand stack and no host
                    // reference bits.
                    stackPointer = basePointer + 44;
                    Memories.intMemory[stackPointer >> 2] = exceptionObject;
                    exceptionObject = 0;
                    Memories.intMemory[basePointer + 36 >> 2] = 0;
                    Memories.intMemory[basePointer + 40 >> 2] = -1;
                    instructionPointer = handlerAddress;
                }
                // Stored before the instruction, so a collection or a nested call during it sees
                // this frame's real ip and sp.
                ip = instructionPointer;
                sp = stackPointer;
                int opcode = Memories.intMemory[instructionPointer >> 2];
                // quantum drops on every instruction, but the thread yields only at a branch with
                // a thread check or an invoke, and only when the entry frame's caller is the stub
                // frame at stack + 16.
                if (--quantum < 0 && (opcode >= 227 && opcode <= 237 || opcode >= 268 && opcode <= 273 || opcode >= 182 && opcode <= 185)
                        && Memories.intMemory[entryFrame + 4 >> 2] == stack + 16)
                    S3Scheduler.yieldCpu(this); // a thread check of the outermost run (no host monitor held)
                switch (opcode) {
                case 0:     // nop
                    instructionPointer += 4;
                    continue;
                case 1:     // aconst_null
                    stackPointer += 4;
                    Memories.intMemory[stackPointer >> 2] = 0;
                    instructionPointer += 4;
                    continue;
                case 2:     // iconst_m1
                case 3:     // iconst_0
                case 4:     // iconst_1
                case 5:     // iconst_2
                case 6:     // iconst_3
                case 7:     // iconst_4
                case 8:     // iconst_5
                    stackPointer += 4;
                    // iconst_m1 is opcode 2, so opcode - 3 gives -1 through 5.
                    Memories.intMemory[stackPointer >> 2] = opcode - 3;
                    instructionPointer += 4;
                    continue;
                case 9:     // lconst_0
                case 10:    // lconst_1
                    // The long fills the two slots above the top.
                    Memories.setLong(stackPointer + 4, opcode - 9);
                    stackPointer += 8;
                    instructionPointer += 4;
                    continue;
                case 11:    // fconst_0
                case 12:    // fconst_1
                case 13:    // fconst_2
                    stackPointer += 4;
                    Memories.intMemory[stackPointer >> 2] = floatBits(opcode - 11);
                    instructionPointer += 4;
                    continue;
                case 14:    // dconst_0
                case 15:    // dconst_1
                    Memories.setLong(stackPointer + 4, doubleBits(opcode - 14));
                    stackPointer += 8;
                    instructionPointer += 4;
                    continue;
                case 16:    // bipush
                case 17:    // sipush
                case 18:    // ldc
                case 19:    // ldc_w
                case 266:   // ldc of a String
                case 267:   // ldc_w of a String
                    stackPointer += 4;
                    // The constant's value, or its String object, was stored in the operand word
                    // when the code was transferred.
                    Memories.intMemory[stackPointer >> 2] = Memories.intMemory[instructionPointer + 4 >> 2];
                    instructionPointer += 8;
                    continue;
                case 276:   // ldc of a Class
                case 277:   // ldc_w of a Class
                    stackPointer += 4;
                    // The operand is the address of a slot holding the Class object; reading
                    // through it at run time picks up the current mirror.
                    Memories.intMemory[stackPointer >> 2] = Memories.intMemory[Memories.intMemory[instructionPointer + 4 >> 2] >> 2];
                    instructionPointer += 8;
                    continue;
                case 20:    // ldc2_w
                    Memories.setLong(stackPointer + 4, Memories.getLong(instructionPointer + 4));
                    stackPointer += 8;
                    instructionPointer += 12;
                    continue;
                case 21:    // iload
                case 23:    // fload
                case 25:    // aload
                    stackPointer += 4;
                    // The local index at +4 is scaled by 4 from the start of the locals.
                    Memories.intMemory[stackPointer >> 2] = Memories.intMemory[localsPointer + 4 * Memories.intMemory[instructionPointer + 4 >> 2] >> 2];
                    instructionPointer += 8;
                    continue;
                case 22:    // lload
                case 24:    // dload
                {
                    // A two-word local is copied word by word into the two slots above the top.
                    int localWord = localsPointer + 4 * Memories.intMemory[instructionPointer + 4 >> 2] >> 2;
                    Memories.intMemory[stackPointer + 4 >> 2] = Memories.intMemory[localWord];
                    stackPointer += 8;
                    Memories.intMemory[stackPointer >> 2] = Memories.intMemory[localWord + 1];
                    instructionPointer += 8;
                    continue;
                }
                case 26:    // iload_0
                case 27:    // iload_1
                case 28:    // iload_2
                case 29:    // iload_3
                    stackPointer += 4;
                    Memories.intMemory[stackPointer >> 2] = Memories.intMemory[(localsPointer >> 2) + opcode - 26];
                    instructionPointer += 4;
                    continue;
                case 34:    // fload_0
                case 35:    // fload_1
                case 36:    // fload_2
                case 37:    // fload_3
                    stackPointer += 4;
                    Memories.intMemory[stackPointer >> 2] = Memories.intMemory[(localsPointer >> 2) + opcode - 34];
                    instructionPointer += 4;
                    continue;
                case 42:    // aload_0
                case 43:    // aload_1
                case 44:    // aload_2
                case 45:    // aload_3
                    stackPointer += 4;
                    Memories.intMemory[stackPointer >> 2] = Memories.intMemory[(localsPointer >> 2) + opcode - 42];
                    instructionPointer += 4;
                    continue;
                case 30:    // lload_0
                case 31:    // lload_1
                case 32:    // lload_2
                case 33:    // lload_3
                case 38:    // dload_0
                case 39:    // dload_1
                case 40:    // dload_2
                case 41:    // dload_3
                {
                    // lload_n (30–33) and dload_n (38–41) share the code: dload_2 is 40, and (40 -
                    // 30) % 8 = 2.
                    int localWord = (localsPointer >> 2) + (opcode - 30) % 8;
                    Memories.intMemory[stackPointer + 4 >> 2] = Memories.intMemory[localWord];
                    stackPointer += 8;
                    Memories.intMemory[stackPointer >> 2] = Memories.intMemory[localWord + 1];
                    instructionPointer += 4;
                    continue;
                }
                case 54:    // istore
                case 56:    // fstore
                    // The top value goes to the local indexed at +4.
                    Memories.intMemory[localsPointer + 4 * Memories.intMemory[instructionPointer + 4 >> 2] >> 2] = Memories.intMemory[stackPointer >> 2];
                    stackPointer -= 4;
                    instructionPointer += 16;
                    continue;
                case 58:    // astore
                    Memories.intMemory[localsPointer + 4 * Memories.intMemory[instructionPointer + 4 >> 2] >> 2] = Memories.intMemory[stackPointer >> 2];
                    stackPointer -= 4;
                    instructionPointer += 8;
                    continue;
                case 55:    // lstore
                case 57:    // dstore
                {
                    int localWord = localsPointer + 4 * Memories.intMemory[instructionPointer + 4 >> 2] >> 2;
                    // The word below the top goes to the lower local and the top to the next one.
                    Memories.intMemory[localWord] = Memories.intMemory[stackPointer - 4 >> 2];
                    Memories.intMemory[localWord + 1] = Memories.intMemory[stackPointer >> 2];
                    stackPointer -= 8;
                    instructionPointer += 16;
                    continue;
                }
                case 59:    // istore_0
                case 60:    // istore_1
                case 61:    // istore_2
                case 62:    // istore_3
                    Memories.intMemory[(localsPointer >> 2) + opcode - 59] = Memories.intMemory[stackPointer >> 2];
                    stackPointer -= 4;
                    instructionPointer += 12;
                    continue;
                case 67:    // fstore_0
                case 68:    // fstore_1
                case 69:    // fstore_2
                case 70:    // fstore_3
                    Memories.intMemory[(localsPointer >> 2) + opcode - 67] = Memories.intMemory[stackPointer >> 2];
                    stackPointer -= 4;
                    instructionPointer += 12;
                    continue;
                case 75:    // astore_0
                case 76:    // astore_1
                case 77:    // astore_2
                case 78:    // astore_3
                    Memories.intMemory[(localsPointer >> 2) + opcode - 75] = Memories.intMemory[stackPointer >> 2];
                    stackPointer -= 4;
                    instructionPointer += 4;
                    continue;
                case 63:    // lstore_0
                case 64:    // lstore_1
                case 65:    // lstore_2
                case 66:    // lstore_3
                case 71:    // dstore_0
                case 72:    // dstore_1
                case 73:    // dstore_2
                case 74:    // dstore_3
                {
                    // As for the loads: dstore_3 is 74, and (74 - 63) % 8 = 3.
                    int localWord = (localsPointer >> 2) + (opcode - 63) % 8;
                    Memories.intMemory[localWord] = Memories.intMemory[stackPointer - 4 >> 2];
                    Memories.intMemory[localWord + 1] = Memories.intMemory[stackPointer >> 2];
                    stackPointer -= 8;
                    instructionPointer += 12;
                    continue;
                }
                case 46:    // iaload
                case 47:    // laload
                case 48:    // faload
                case 49:    // daload
                case 50:    // aaload
                case 51:    // baload
                case 52:    // caload
                case 53:    // saload
                {
                    // On a null array or a bad index the exception is left pending, and continue
                    // lets the unwinding at the loop head handle it.
                    int index = Memories.intMemory[stackPointer >> 2];
                    int array = Memories.intMemory[stackPointer - 4 >> 2];
                    if (badArrayAccess(array, index)) continue;
                    int elements = array + 76;
                    // A two-word element replaces the array and index slots, so sp does not move.
                    if (opcode == 47 || opcode == 49) {
                        Memories.intMemory[stackPointer - 4 >> 2] = Memories.intMemory[elements + 8 * index >> 2];
                        Memories.intMemory[stackPointer >> 2] = Memories.intMemory[elements + 8 * index + 4 >> 2];
                        instructionPointer += 4;
                        continue;
                    }
                    stackPointer -= 4;
                    // byte and short elements are sign-extended and char elements zero-extended to
                    // an int.
                    Memories.intMemory[stackPointer >> 2] = opcode == 51 ? Memories.byteMemory[elements + index]
                            : opcode == 52 ? Memories.getChar(elements + 2 * index)
                            : opcode == 53 ? Memories.getShort(elements + 2 * index)
                            : Memories.intMemory[elements + 4 * index >> 2];
                    instructionPointer += 4;
                    continue;
                }
                case 79:    // iastore
                case 81:    // fastore
                case 83:    // aastore
                case 84:    // bastore
                case 85:    // castore
                case 86:    // sastore
                {
                    int value = Memories.intMemory[stackPointer >> 2];
                    int index = Memories.intMemory[stackPointer - 4 >> 2];
                    int array = Memories.intMemory[stackPointer - 8 >> 2];
                    if (badArrayAccess(array, index)) continue;
                    // A non-null value must be an instance of the array's element type.
                    if (opcode == 83 && value != 0 && !isInstance(value, NativeInterface.getTypeFromId(((ArrayS3) NativeInterface.typeOf(array)).elementsTypeId))) {
                        NativeInterface.throwNew(this, "java/lang/ArrayStoreException", typeName(NativeInterface.typeOf(value)));
                        continue;
                    }
                    int elements = array + 76;
                    if (opcode == 84) Memories.byteMemory[elements + index] = (byte) value;
                    else if (opcode >= 85) Memories.setChar(elements + 2 * index, (char) value);
                    else Memories.intMemory[elements + 4 * index >> 2] = value;
                    // Value, index and array are popped: three slots.
                    stackPointer -= 12;
                    instructionPointer += 4;
                    continue;
                }
                case 80:    // lastore
                case 82:    // dastore
                {
                    // The long value fills the top two slots, with the index below it and the
                    // array below that.
                    int index = Memories.intMemory[stackPointer - 8 >> 2];
                    int array = Memories.intMemory[stackPointer - 12 >> 2];
                    if (badArrayAccess(array, index)) continue;
                    Memories.setLong(array + 76 + 8 * index, Memories.getLong(stackPointer - 4));
                    stackPointer -= 16;
                    instructionPointer += 4;
                    continue;
                }
                case 87:    // pop
                    stackPointer -= 4;
                    instructionPointer += 4;
                    continue;
                case 88:    // pop2
                    stackPointer -= 8;
                    instructionPointer += 4;
                    continue;
                case 89:    // dup
                case 90:    // dup_x1
                case 91:    // dup_x2
                    // The depth is opcode - 89: 0 for dup, 1 for dup_x1, 2 for dup_x2; the dup2
                    // forms use opcode - 92.
                    duplicate(stackPointer, 1, opcode - 89);
                    stackPointer += 4;
                    instructionPointer += 4;
                    continue;
                case 92:    // dup2
                case 93:    // dup2_x1
                case 94:    // dup2_x2
                    duplicate(stackPointer, 2, opcode - 92);
                    stackPointer += 8;
                    instructionPointer += 4;
                    continue;
                case 95:    // swap
                {
                    int top = Memories.intMemory[stackPointer >> 2];
                    Memories.intMemory[stackPointer >> 2] = Memories.intMemory[stackPointer - 4 >> 2];
                    Memories.intMemory[stackPointer - 4 >> 2] = top;
                    instructionPointer += 4;
                    continue;
                }
                case 108:   // idiv
                case 112:   // irem
                    // A zero divisor throws; otherwise control falls through into the shared int
                    // arithmetic.
                    if (Memories.intMemory[stackPointer >> 2] == 0) {
                        NativeInterface.throwNew(this, "java/lang/ArithmeticException", "/ by zero");
                        continue;
                    }
                case 96:    // iadd
                case 100:   // isub
                case 104:   // imul
                case 120:   // ishl
                case 122:   // ishr
                case 124:   // iushr
                case 126:   // iand
                case 128:   // ior
                case 130:   // ixor
                    Memories.intMemory[stackPointer - 4 >> 2] = intOperation(opcode, Memories.intMemory[stackPointer - 4 >> 2], Memories.intMemory[stackPointer >> 2]);
                    stackPointer -= 4;
                    instructionPointer += 8;
                    continue;
                case 98:    // fadd
                case 102:   // fsub
                case 106:   // fmul
                case 110:   // fdiv
                case 114:   // frem
                case 149:   // fcmpl
                case 150:   // fcmpg
                    Memories.intMemory[stackPointer - 4 >> 2] = intOperation(opcode, Memories.intMemory[stackPointer - 4 >> 2], Memories.intMemory[stackPointer >> 2]);
                    stackPointer -= 4;
                    instructionPointer += 4;
                    continue;
                case 109:   // ldiv
                case 113:   // lrem
                    // The long divisor occupies the top two slots.
                    if (Memories.getLong(stackPointer - 4) == 0) {
                        NativeInterface.throwNew(this, "java/lang/ArithmeticException", "/ by zero");
                        continue;
                    }
                case 97:    // ladd
                case 101:   // lsub
                case 105:   // lmul
                case 127:   // land
                case 129:   // lor
                case 131:   // lxor
                case 99:    // dadd
                case 103:   // dsub
                case 107:   // dmul
                case 111:   // ddiv
                case 115:   // drem
                    // The first operand starts at sp - 12 and the second at sp - 4; the result
                    // replaces the first, and one long is popped.
                    Memories.setLong(stackPointer - 12, longOperation(opcode, Memories.getLong(stackPointer - 12), Memories.getLong(stackPointer - 4)));
                    stackPointer -= 8;
                    instructionPointer += 4;
                    continue;
                case 148:   // lcmp
                case 151:   // dcmpl
                case 152:   // dcmpg
                    // The int result replaces the first operand's low slot; three words are
                    // popped.
                    Memories.intMemory[stackPointer - 12 >> 2] = (int) longOperation(opcode, Memories.getLong(stackPointer - 12), Memories.getLong(stackPointer - 4));
                    stackPointer -= 12;
                    instructionPointer += 4;
                    continue;
                case 121:   // lshl
                case 123:   // lshr
                case 125:   // lushr
                {
                    // The int shift count is on top with the long beneath it; by the language
                    // rules only the low 6 bits of the count are used.
                    long value = Memories.getLong(stackPointer - 8);
                    int shift = Memories.intMemory[stackPointer >> 2];
                    Memories.setLong(stackPointer - 8, opcode == 121 ? value << shift : opcode == 123 ? value >> shift : value >>> shift);
                    stackPointer -= 4;
                    instructionPointer += 4;
                    continue;
                }
                case 116:   // ineg
                    Memories.intMemory[stackPointer >> 2] = -Memories.intMemory[stackPointer >> 2];
                    instructionPointer += 8;
                    continue;
                case 117:   // lneg
                    Memories.setLong(stackPointer - 4, -Memories.getLong(stackPointer - 4));
                    instructionPointer += 4;
                    continue;
                case 118:   // fneg
                    Memories.intMemory[stackPointer >> 2] = floatBits(-toFloat(Memories.intMemory[stackPointer >> 2]));
                    instructionPointer += 4;
                    continue;
                case 119:   // dneg
                    Memories.setLong(stackPointer - 4, doubleBits(-toDouble(Memories.getLong(stackPointer - 4))));
                    instructionPointer += 4;
                    continue;
                case 132:   // iinc
                    // The local index is at +4 and the increment at +8.
                    Memories.intMemory[localsPointer + 4 * Memories.intMemory[instructionPointer + 4 >> 2] >> 2] += Memories.intMemory[instructionPointer + 8 >> 2];
                    instructionPointer += 20;
                    continue;
                case 133:   // i2l
                    // The int widens in place into two slots, so sp grows by one.
                    Memories.setLong(stackPointer, Memories.intMemory[stackPointer >> 2]);
                    stackPointer += 4;
                    instructionPointer += 4;
                    continue;
                case 134:   // i2f
                    Memories.intMemory[stackPointer >> 2] = floatBits(Memories.intMemory[stackPointer >> 2]);
                    instructionPointer += 4;
                    continue;
                case 135:   // i2d
                    Memories.setLong(stackPointer, doubleBits(Memories.intMemory[stackPointer >> 2]));
                    stackPointer += 4;
                    instructionPointer += 4;
                    continue;
                case 136:   // l2i
                    Memories.intMemory[stackPointer - 4 >> 2] = (int) Memories.getLong(stackPointer - 4);
                    stackPointer -= 4;
                    instructionPointer += 4;
                    continue;
                case 137:   // l2f
                    // The long is narrowed to one slot by Java conversion.
                    Memories.intMemory[stackPointer - 4 >> 2] = floatBits(Memories.getLong(stackPointer - 4));
                    stackPointer -= 4;
                    instructionPointer += 4;
                    continue;
                case 138:   // l2d
                    Memories.setLong(stackPointer - 4, doubleBits(Memories.getLong(stackPointer - 4)));
                    instructionPointer += 4;
                    continue;
                case 139:   // f2i
                    // Java casts send NaN to 0 and clamp values outside the int range.
                    Memories.intMemory[stackPointer >> 2] = (int) toFloat(Memories.intMemory[stackPointer >> 2]);
                    instructionPointer += 4;
                    continue;
                case 140:   // f2l
                    Memories.setLong(stackPointer, (long) toFloat(Memories.intMemory[stackPointer >> 2]));
                    stackPointer += 4;
                    instructionPointer += 4;
                    continue;
                case 141:   // f2d
                    Memories.setLong(stackPointer, doubleBits(toFloat(Memories.intMemory[stackPointer >> 2])));
                    stackPointer += 4;
                    instructionPointer += 4;
                    continue;
                case 142:   // d2i
                    Memories.intMemory[stackPointer - 4 >> 2] = (int) toDouble(Memories.getLong(stackPointer - 4));
                    stackPointer -= 4;
                    instructionPointer += 4;
                    continue;
                case 143:   // d2l
                    Memories.setLong(stackPointer - 4, (long) toDouble(Memories.getLong(stackPointer - 4)));
                    instructionPointer += 4;
                    continue;
                case 144:   // d2f
                    Memories.intMemory[stackPointer - 4 >> 2] = floatBits((float) toDouble(Memories.getLong(stackPointer - 4)));
                    stackPointer -= 4;
                    instructionPointer += 4;
                    continue;
                case 145:   // i2b
                    Memories.intMemory[stackPointer >> 2] = (byte) Memories.intMemory[stackPointer >> 2];
                    instructionPointer += 4;
                    continue;
                case 146:   // i2c
                    Memories.intMemory[stackPointer >> 2] = (char) Memories.intMemory[stackPointer >> 2];
                    instructionPointer += 4;
                    continue;
                case 147:   // i2s
                    Memories.intMemory[stackPointer >> 2] = (short) Memories.intMemory[stackPointer >> 2];
                    instructionPointer += 4;
                    continue;
                case 153:   // ifeq
                case 269:   // ifeq with a thread check
                    // The condition is tested on the top word, which is popped whichever way the
                    // branch goes.
                    instructionPointer = branchTarget(Memories.intMemory[stackPointer >> 2] == 0, instructionPointer, opcode);
                    stackPointer -= 4;
                    continue;
                case 154:   // ifne
                case 271:   // ifne with a thread check
                    instructionPointer = branchTarget(Memories.intMemory[stackPointer >> 2] != 0, instructionPointer, opcode);
                    stackPointer -= 4;
                    continue;
                case 155:   // iflt
                case 272:   // iflt with a thread check
                    instructionPointer = branchTarget(Memories.intMemory[stackPointer >> 2] < 0, instructionPointer, opcode);
                    stackPointer -= 4;
                    continue;
                case 156:   // ifge
                case 273:   // ifge with a thread check
                    instructionPointer = branchTarget(Memories.intMemory[stackPointer >> 2] >= 0, instructionPointer, opcode);
                    stackPointer -= 4;
                    continue;
                case 157:   // ifgt
                case 227:   // ifgt with a thread check
                    instructionPointer = branchTarget(Memories.intMemory[stackPointer >> 2] > 0, instructionPointer, opcode);
                    stackPointer -= 4;
                    continue;
                case 158:   // ifle
                case 228:   // ifle with a thread check
                    instructionPointer = branchTarget(Memories.intMemory[stackPointer >> 2] <= 0, instructionPointer, opcode);
                    stackPointer -= 4;
                    continue;
                case 198:   // ifnull
                case 268:   // ifnull with a thread check
                    instructionPointer = branchTarget(Memories.intMemory[stackPointer >> 2] == 0, instructionPointer, opcode);
                    stackPointer -= 4;
                    continue;
                case 199:   // ifnonnull
                case 270:   // ifnonnull with a thread check
                    instructionPointer = branchTarget(Memories.intMemory[stackPointer >> 2] != 0, instructionPointer, opcode);
                    stackPointer -= 4;
                    continue;
                case 159:   // if_icmpeq
                case 230:   // if_icmpeq with a thread check
                case 165:   // if_acmpeq
                case 229:   // if_acmpeq with a thread check
                    instructionPointer = branchTarget(Memories.intMemory[stackPointer - 4 >> 2] == Memories.intMemory[stackPointer >> 2], instructionPointer, opcode);
                    stackPointer -= 8;
                    continue;
                case 160:   // if_icmpne
                case 232:   // if_icmpne with a thread check
                case 166:   // if_acmpne
                case 231:   // if_acmpne with a thread check
                    instructionPointer = branchTarget(Memories.intMemory[stackPointer - 4 >> 2] != Memories.intMemory[stackPointer >> 2], instructionPointer, opcode);
                    stackPointer -= 8;
                    continue;
                case 161:   // if_icmplt
                case 233:   // if_icmplt with a thread check
                    instructionPointer = branchTarget(Memories.intMemory[stackPointer - 4 >> 2] < Memories.intMemory[stackPointer >> 2], instructionPointer, opcode);
                    stackPointer -= 8;
                    continue;
                case 162:   // if_icmpge
                case 234:   // if_icmpge with a thread check
                    instructionPointer = branchTarget(Memories.intMemory[stackPointer - 4 >> 2] >= Memories.intMemory[stackPointer >> 2], instructionPointer, opcode);
                    stackPointer -= 8;
                    continue;
                case 163:   // if_icmpgt
                case 235:   // if_icmpgt with a thread check
                    instructionPointer = branchTarget(Memories.intMemory[stackPointer - 4 >> 2] > Memories.intMemory[stackPointer >> 2], instructionPointer, opcode);
                    stackPointer -= 8;
                    continue;
                case 164:   // if_icmple
                case 236:   // if_icmple with a thread check
                    instructionPointer = branchTarget(Memories.intMemory[stackPointer - 4 >> 2] <= Memories.intMemory[stackPointer >> 2], instructionPointer, opcode);
                    stackPointer -= 8;
                    continue;
                case 167:   // goto (and goto_w)
                case 237:   // goto with a thread check
                    // The absolute target is at +4, with no condition.
                    instructionPointer = Memories.intMemory[instructionPointer + 4 >> 2];
                    continue;
                case 168:   // jsr
                    stackPointer += 4;
                    // The pushed return address is the next instruction, ip + 8; ret later jumps
                    // to it from the local indexed at +4.
                    Memories.intMemory[stackPointer >> 2] = instructionPointer + 8;
                    instructionPointer = Memories.intMemory[instructionPointer + 4 >> 2];
                    continue;
                case 169:   // ret
                    instructionPointer = Memories.intMemory[localsPointer + 4 * Memories.intMemory[instructionPointer + 4 >> 2] >> 2];
                    continue;
                case 170:   // tableswitch
                {
                    // Operands: default at +4, low at +8, high at +12, targets from +16. Long
                    // arithmetic keeps key - low from wrapping. With key 5, low 3 and high 10 the
                    // index is 2 and the target word is at +24.
                    long caseIndex = (long) Memories.intMemory[stackPointer >> 2] - Memories.intMemory[instructionPointer + 8 >> 2];
                    stackPointer -= 4;
                    instructionPointer = caseIndex >= 0 && caseIndex <= (long) Memories.intMemory[instructionPointer + 12 >> 2] - Memories.intMemory[instructionPointer + 8 >> 2]
                            ? Memories.intMemory[instructionPointer + 16 + 4 * (int) caseIndex >> 2] : Memories.intMemory[instructionPointer + 4 >> 2];
                    continue;
                }
                case 171:   // lookupswitch
                {
                    int key = Memories.intMemory[stackPointer >> 2];
                    stackPointer -= 4;
                    // Operands: default at +4, pair count at +8, keys from +12, then the targets
                    // in the same order; the keys are searched linearly.
                    int pairCount = Memories.intMemory[instructionPointer + 8 >> 2];
                    int pairIndex = 0;
                    while (pairIndex < pairCount && Memories.intMemory[instructionPointer + 12 + 4 * pairIndex >> 2] != key) pairIndex++;
                    instructionPointer = pairIndex < pairCount ? Memories.intMemory[instructionPointer + 12 + 4 * pairCount + 4 * pairIndex >> 2]
                            : Memories.intMemory[instructionPointer + 4 >> 2];
                    continue;
                }
                case 172:   // ireturn
                case 173:   // lreturn
                case 174:   // freturn
                case 175:   // dreturn
                case 176:   // areturn
                case 177:   // return
                {
                    // 0 for void, 1 for an int or float, 2 for a long or double, 3 for a
                    // reference.
                    int resultKind = opcode == 177 ? 0 : opcode == 173 || opcode == 175 ? 2 : opcode == 176 ? 3 : 1;
                    // Read before leave moves sp.
                    long result = resultKind == 2 ? Memories.getLong(stackPointer - 4) : Memories.intMemory[stackPointer >> 2];
                    // At the entry frame the result goes back through push or pushObject, so a
                    // reference result is marked for the collector.
                    if (leave(entryFrame)) {
                        if (resultKind == 1) push((int) result);
                        else if (resultKind == 2) push(result);
                        else if (resultKind == 3) pushObject((int) result);
                        return;
                    }
                    // Otherwise the result is copied onto the caller's stack and the caller's ip
                    // steps over its 16-byte invoke instruction.
                    int callerStackPointer = (int) sp;
                    if (resultKind == 2) {
                        Memories.setLong(callerStackPointer + 4, result);
                        sp = callerStackPointer + 8;
                    } else if (resultKind != 0) {
                        Memories.intMemory[callerStackPointer + 4 >> 2] = (int) result;
                        sp = callerStackPointer + 4;
                    }
                    ip += 16;
                    continue frame;
                }
                case 178:   // getstatic
                case 258:   // getstatic of a long or double
                case 263:   // getstatic of a reference
                case 179:   // putstatic
                case 259:   // putstatic of a long or double
                case 275:   // putstatic of a reference
                {
                    // Operands: declaring type id at +4, field address at +8. Putters also have a
                    // range-check flag at +16 with bounds from +20 (int at +20 and +24, long at
                    // +20 and +28). Getters are 20 bytes long and putters 40.
                    Type type = NativeInterface.getTypeFromId(Memories.intMemory[instructionPointer + 4 >> 2]);
                    // The first static access initializes the class; a failure unwinds before the
                    // field is touched.
                    if (type.needsInitialization()) {
                        classInitialize(type);
                        if (exceptionObject != 0) continue;
                    }
                    int fieldAddress = Memories.intMemory[instructionPointer + 8 >> 2];
                    if (opcode == 258) {
                        Memories.setLong(stackPointer + 4, Memories.getLong(fieldAddress));
                        stackPointer += 8;
                        instructionPointer += 20;
                        continue;
                    }
                    if (opcode == 178 || opcode == 263) {
                        stackPointer += 4;
                        Memories.intMemory[stackPointer >> 2] = Memories.intMemory[fieldAddress >> 2];
                        instructionPointer += 20;
                        continue;
                    }
                    // The range check runs only when the flag word is 1.
                    if (Memories.intMemory[instructionPointer + 16 >> 2] == 1 && (opcode == 259
                            ? Memories.getLong(stackPointer - 4) < Memories.getLong(instructionPointer + 20)
                                    || Memories.getLong(stackPointer - 4) > Memories.getLong(instructionPointer + 28)
                            : Memories.intMemory[stackPointer >> 2] < Memories.intMemory[instructionPointer + 20 >> 2]
                                    || Memories.intMemory[stackPointer >> 2] > Memories.intMemory[instructionPointer + 24 >> 2])) {
                        NativeInterface.throwNew(this, "java/lang/IllegalArgumentException", "value out of range");
                        continue;
                    }
                    if (opcode == 259) {
                        Memories.setLong(fieldAddress, Memories.getLong(stackPointer - 4));
                        stackPointer -= 8;
                    } else {
                        Memories.intMemory[fieldAddress >> 2] = Memories.intMemory[stackPointer >> 2];
                        stackPointer -= 4;
                    }
                    instructionPointer += 40;
                    continue;
                }
                case 180:   // getfield
                case 262:   // getfield of a reference
                case 260:   // getfield of a long or double
                {
                    int object = Memories.intMemory[stackPointer >> 2];
                    if (object == 0) {
                        NativeInterface.throwNew(this, "java/lang/NullPointerException", null);
                        continue;
                    }
                    // The operand at +4 is the field's offset from the object's start.
                    int fieldAddress = object + Memories.intMemory[instructionPointer + 4 >> 2];
                    if (opcode == 260) {
                        // A long replaces the object slot and adds one more.
                        Memories.setLong(stackPointer, Memories.getLong(fieldAddress));
                        stackPointer += 4;
                    } else {
                        Memories.intMemory[stackPointer >> 2] = Memories.intMemory[fieldAddress >> 2];
                    }
                    instructionPointer += 8;
                    continue;
                }
                case 181:   // putfield
                case 274:   // putfield of a reference
                case 256:   // putfield with a range check
                case 261:   // putfield of a long or double
                case 257:   // putfield of a long or double with a range check
                {
                    // The object lies below the value, which takes one word or two.
                    boolean twoWords = opcode == 261 || opcode == 257;
                    int object = Memories.intMemory[stackPointer - (twoWords ? 8 : 4) >> 2];
                    if (object == 0) {
                        NativeInterface.throwNew(this, "java/lang/NullPointerException", null);
                        continue;
                    }
                    // The range-checked forms hold their bounds at +8 and +12 for an int, or +8
                    // and +16 for a long.
                    if (opcode == 256 && (Memories.intMemory[stackPointer >> 2] < Memories.intMemory[instructionPointer + 8 >> 2]
                                    || Memories.intMemory[stackPointer >> 2] > Memories.intMemory[instructionPointer + 12 >> 2])
                            || opcode == 257 && (Memories.getLong(stackPointer - 4) < Memories.getLong(instructionPointer + 8)
                                    || Memories.getLong(stackPointer - 4) > Memories.getLong(instructionPointer + 16))) {
                        NativeInterface.throwNew(this, "java/lang/IllegalArgumentException", "value out of range");
                        continue;
                    }
                    int fieldAddress = object + Memories.intMemory[instructionPointer + 4 >> 2];
                    if (twoWords) {
                        Memories.setLong(fieldAddress, Memories.getLong(stackPointer - 4));
                        stackPointer -= 12;
                    } else {
                        Memories.intMemory[fieldAddress >> 2] = Memories.intMemory[stackPointer >> 2];
                        stackPointer -= 8;
                    }
                    instructionPointer += 24;
                    continue;
                }
                case 182:   // invokevirtual
                case 183:   // invokespecial
                case 184:   // invokestatic
                case 185:   // invokeinterface
                { // +4: method area of the resolved method
                    // The operand is the method area of the resolved method, mapped back to its
                    // MethodInfo.
                    MethodInfo method = MethodInfo.at(Memories.intMemory[instructionPointer + 4 >> 2]);
                    if (opcode != 184) {
                        // The receiver is the first argument slot, since nbArguments counts it.
                        int receiver = Memories.intMemory[stackPointer - 4 * method.nbArguments + 4 >> 2];
                        if (receiver == 0) {
                            NativeInterface.throwNew(this, "java/lang/NullPointerException", null);
                            continue;
                        }
                        if (ObjectSP.isDeadService(receiver)) {
                            throwDeadObject();
                            continue;
                        }
                        // invokespecial calls the resolved method as it is; virtual and interface
                        // calls dispatch on the receiver's runtime type.
                        if (opcode != 183) {
                            Type receiverType = NativeInterface.typeOf(receiver);
                            if (opcode == 185 && !receiverType.checkcast(method.type)) {
                                NativeInterface.throwNew(this, "java/lang/IncompatibleClassChangeError",
                                        "Class " + typeName(receiverType) + " does not implement the requested interface " + typeName(method.type));
                                continue;
                            }
                            MethodInfo[] vtable = receiverType.vtable;
                            MethodInfo target = null;
                            // The vtable offset sits in the top 11 bits of the word at +8:
                            // 0x00A00000 >>> 21 = 5.
                            int vtableOffset = Memories.intMemory[instructionPointer + 8 >> 2] >>> 21;
                            if (opcode == 182 && vtable != null && vtableOffset < vtable.length) target = vtable[vtableOffset];
                            // Only invokevirtual tries the vtable, and a hit still has to match
                            // name and descriptor; anything else falls back to a full lookup.
                            if (target == null || target.name != method.name || target.descriptor != method.descriptor)
                                target = receiverType.lookForMethod(method.name, method.descriptor);
                            if (target == null || target.isAbstract()) {
                                NativeInterface.throwNew(this, "java/lang/AbstractMethodError", typeName(receiverType) + "." + symbols().toString(method.name));
                                continue;
                            }
                            method = target;
                        }
                    }
                    // A Java callee gets its own frame, so the outer loop restarts on it.
                    if (enter(method)) continue frame;
                    stackPointer = (int) sp; // a native popped its arguments and pushed its result
                    // The native has returned, so the host reference bits it left are cleared.
                    Memories.intMemory[basePointer + 36 >> 2] = 0;
                    Memories.intMemory[basePointer + 40 >> 2] = -1;
                    // On an exception ip stays on the invoke, so this frame's handler ranges are
                    // checked against it.
                    if (exceptionObject == 0) instructionPointer += 16;
                    continue;
                }
                case 187:   // new
                {
                    Type type = NativeInterface.getTypeFromId(Memories.intMemory[instructionPointer + 4 >> 2]);
                    if (type.needsInitialization()) {
                        classInitialize(type);
                        if (exceptionObject != 0) continue;
                    }
                    int object = allocateObject((ist.s3.load.Class) type);
                    if (object == 0) {
                        if (exceptionObject == 0) throwOutOfMemoryError();
                        continue;
                    }
                    stackPointer += 4;
                    Memories.intMemory[stackPointer >> 2] = object;
                    // The 12-byte new instruction is skipped only after the object has been
                    // pushed.
                    instructionPointer += 12;
                    continue;
                }
                case 188:   // newarray (+4: base type id)
                case 189:   // anewarray (+4: component type id)
                {
                    int elementsTypeId = Memories.intMemory[instructionPointer + 4 >> 2];
                    // A base type's array class comes from the running method's loader; an object
                    // array's comes from the component type's own loader. The new array replaces
                    // the length on the stack.
                    int array = newArray(opcode == 188 ? methodLoader.lookForArrayClass(elementsTypeId)
                            : NativeInterface.getTypeFromId(elementsTypeId).loader.lookForArrayClass(elementsTypeId), Memories.intMemory[stackPointer >> 2]);
                    if (array == 0) continue;
                    Memories.intMemory[stackPointer >> 2] = array;
                    instructionPointer += 12;
                    continue;
                }
                case 197:   // multianewarray
                {
                    // The dimension count is at +8 and the array class id at +4. Every length is
                    // checked for a negative value before anything is allocated, starting from the
                    // top of the stack.
                    int dimensions = Memories.intMemory[instructionPointer + 8 >> 2];
                    int dimension = 0;
                    while (dimension < dimensions && Memories.intMemory[stackPointer - 4 * dimension >> 2] >= 0) dimension++;
                    if (dimension < dimensions) {
                        NativeInterface.throwNew(this, "java/lang/NegativeArraySizeException", String.valueOf(Memories.intMemory[stackPointer - 4 * dimension >> 2]));
                        continue;
                    }
                    // The lengths start at sp - 4 * dimensions + 4, the first dimension, which is
                    // the deepest on the stack.
                    int array = newMultiArray((ArrayS3) NativeInterface.getTypeFromId(Memories.intMemory[instructionPointer + 4 >> 2]), stackPointer - 4 * dimensions + 4, dimensions);
                    // newMultiArray used pushObject and popObject, so the host bits it left are
                    // cleared.
                    Memories.intMemory[basePointer + 36 >> 2] = 0;
                    Memories.intMemory[basePointer + 40 >> 2] = -1;
                    if (array == 0) continue;
                    // For 2 dimensions sp drops by 4 and the array replaces the first length.
                    stackPointer -= 4 * dimensions - 4;
                    Memories.intMemory[stackPointer >> 2] = array;
                    instructionPointer += 16;
                    continue;
                }
                case 190:   // arraylength
                {
                    int array = Memories.intMemory[stackPointer >> 2];
                    if (array == 0) {
                        NativeInterface.throwNew(this, "java/lang/NullPointerException", null);
                        continue;
                    }
                    Memories.intMemory[stackPointer >> 2] = Memories.intMemory[array + 72 >> 2];
                    instructionPointer += 4;
                    continue;
                }
                case 191:   // athrow
                {
                    // A null operand throws NullPointerException instead; either way, unwinding
                    // resets the stack to the handler's.
                    int exception = Memories.intMemory[stackPointer >> 2];
                    if (exception == 0) NativeInterface.throwNew(this, "java/lang/NullPointerException", null);
                    else exceptionObject = exception;
                    continue;
                }
                case 192:   // checkcast
                case 193:   // instanceof
                {
                    int object = Memories.intMemory[stackPointer >> 2];
                    Type type = NativeInterface.getTypeFromId(Memories.intMemory[instructionPointer + 4 >> 2]);
                    // null passes checkcast and gives 0 for instanceof.
                    boolean isOfType = object != 0 && isInstance(object, type);
                    if (opcode == 193) Memories.intMemory[stackPointer >> 2] = isOfType ? 1 : 0;
                    else if (object != 0 && !isOfType) {
                        NativeInterface.throwNew(this, "java/lang/ClassCastException", typeName(NativeInterface.typeOf(object)) + " cannot be cast to " + typeName(type));
                        continue;
                    }
                    instructionPointer += 8;
                    continue;
                }
                case 194:   // monitorenter
                case 195:   // monitorexit
                {
                    int object = Memories.intMemory[stackPointer >> 2];
                    if (object == 0) {
                        NativeInterface.throwNew(this, "java/lang/NullPointerException", null);
                        continue;
                    }
                    // monitorexit requires this thread to own the monitor; otherwise
                    // IllegalMonitorStateException is thrown.
                    if (opcode == 194) monitorenter__List_s3_allocator_ObjectSP_2(object);
                    else if (ownsMonitor(object)) monitorexit__List_s3_allocator_ObjectSP_2(object);
                    else {
                        NativeInterface.throwNew(this, "java/lang/IllegalMonitorStateException", null);
                        continue;
                    }
                    stackPointer -= 4;
                    instructionPointer += opcode == 194 ? 8 : 4;
                    continue;
                }
                default:
                    // An unknown opcode leaves an InternalError pending, which the next pass of
                    // the loop unwinds.
                    NativeInterface.throwNew(this, "java/lang/InternalError", "unsupported internal opcode " + opcode);
                }
            }
        }
    }
}
