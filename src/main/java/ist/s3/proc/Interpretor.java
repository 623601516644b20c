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
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.MethodInfoSP;
import ist.s3.load.Type;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3InterpretedThread;
import ist.s3.threads.S3Scheduler;

/**
 * One Java thread. Frames (DESIGN 6): locals below bp, bp+4 caller bp, bp+12 caller ip, bp+24 method area,
 * bp+32 alloca chain, bp+36/bp+40 references pushed by host code since the last instruction (bits / first
 * slot, -1 = none: see dyn), operand stack from bp+44. The bottom frame of every thread is a stub
 * (area rootArea, caller bp 0) on which the host pushes the arguments of callMethod.
 */
public class Interpretor extends S3InterpretedThread {
    public static final int STACK_SIZE = 256 << 10, STACK_RESERVE = 64 << 10;
    public static int rootArea;
    private static int clinitName, throwableV;
    public int exceptionObject, externalException, applicationThread, stack, state;
    public boolean overflow, isOnBlockingOp;
    public long sp, bp, ip, lastGcIp;
    public final Loader loader;
    public iceTea.lang.String name;
    private int throwDepth;
    private boolean inOverflow;
    private long[] entered = new long[4];
    private int nEntered;

    public Interpretor(Loader loader) {
        this.loader = loader;
        name = IceteaStringSupport.internString(S3Scheduler.currentThread() == null ? "main" : "thread");
        if (rootArea == 0) {
            rootArea = IceteaRuntimeSupport.allocateArray(0x40, 1);
            MethodInfoSP.setLocalReferenceMap(rootArea, IceteaRuntimeSupport.allocateArray(2, 8));
        }
        stack = IceteaRuntimeSupport.allocateArray(STACK_SIZE, 1);
        int b = stack + 16;
        Memories.setLong(b + 24, rootArea);
        Memories.intMemory[b + 40 >> 2] = -1;
        bp = b;
        sp = b + 40;
        state = S3Scheduler.currentThread() == null ? 2 : 3;
        S3Scheduler.addThread(this);
    }

    // ---------------------------------------------------------------- host API
    public static int u1(int base, int pos) { return Memories.byteMemory[base + pos] & 0xff; }
    public static int s1(int base, int pos) { return Memories.byteMemory[base + pos]; }
    public static int u2(int base, int pos) { return u1(base, pos) << 8 | u1(base, pos + 1); }
    public static int s2(int base, int pos) { return (short) u2(base, pos); }
    public static int s4(int base, int pos) { return u2(base, pos) << 16 | u2(base, pos + 2); }

    public boolean exceptionCheck() { return exceptionObject != 0; }
    public void exceptionClear() { exceptionObject = 0; }
    public void clearPendingException() { exceptionObject = 0; }
    public SymbolsTable symbols() { return loader.symbols; }
    public int getState() { return state; }
    public boolean isAlive() { return state != 4; }
    public iceTea.lang.String getName() { return name; }
    public Module getCurrentContextOwner() { return Kernel.contextOwner(this); }
    /** Kernel.enter(): the frame that called it (the caller of the method calling the native) runs in the kernel's context. */
    public void kernelEnter() {
        if (nEntered == entered.length) entered = java.util.Arrays.copyOf(entered, 2 * nEntered);
        entered[nEntered++] = Memories.getLong((int) bp + 4);
    }
    public void kernelExit() { if (nEntered > 0) nEntered--; }
    public boolean kernelEntered(long frame) {
        while (nEntered > 0 && entered[nEntered - 1] > bp) nEntered--; // frames that returned without kernelExit
        for (int i = nEntered; --i >= 0;) if (entered[i] == frame) return true;
        return false;
    }
    public int getFeatureIndexByName(int name) { return Feature.indexByName(name); }
    /** A blocking operation gives the CPU up (state 6) and takes it back at its end (S3Scheduler). */
    public void blockingOperationOn() { isOnBlockingOp = true; S3Scheduler.release(this, 6); }
    public void blockingOperationOff() { S3Scheduler.acquire(this); isOnBlockingOp = false; }
    public int allocateObject(ist.s3.load.Class c) { return S3.INSTANCE.allocator.allocateObject(c.size, c.id); }

    /** The loader of the running method (the thread's loader in the stub frame). */
    public Loader getLoader() {
        int ma = (int) Memories.getLong((int) bp + 24);
        return ma == rootArea ? loader : NativeInterface.getTypeFromId(Memories.intMemory[ma + 20 >> 2]).loader;
    }

    // Operand stack of the top frame. Every push/pop also records whether the slot is a reference (dyn), so that
    // what host code (natives, start, throwNew) keeps there survives a garbage collection.
    public void push(int v) { int s = (int) sp + 4; Memories.intMemory[s >> 2] = v; dyn(s, false); sp = s; }
    public void pushObject(int v) { int s = (int) sp + 4; Memories.intMemory[s >> 2] = v; dyn(s, true); sp = s; }
    public void push(long v) { int s = (int) sp + 4; Memories.setLong(s, v); dyn(s, false); dyn(s + 4, false); sp = s + 4; }
    public int pop() { int s = (int) sp; dyn(s, false); sp = s - 4; return Memories.intMemory[s >> 2]; }
    public int popObject() { return pop(); }
    public long popLong() { int s = (int) sp; dyn(s, false); dyn(s - 4, false); sp = s - 8; return Memories.getLong(s - 4); }

    private void dyn(int slot, boolean ref) {
        int b = (int) bp, k = slot - b - 44 >> 2;
        if (k < 0 || k > 31) return;
        int base = Memories.intMemory[b + 40 >> 2];
        if (base < 0 || k < base) Memories.intMemory[b + 40 >> 2] = k;
        Memories.intMemory[b + 36 >> 2] = ref ? Memories.intMemory[b + 36 >> 2] | 1 << k : Memories.intMemory[b + 36 >> 2] & ~(1 << k);
    }

    /** Map of the operand stack of the frame at bpl stopped at ipl: the map ReferencesMap stored in the instruction (or computes), plus dyn. */
    public long referencenessAtOpcode(long ipl, long bpl) {
        int b = (int) bpl, ma = (int) Memories.getLong(b + 24), at = (int) ipl, map = 0;
        if (ma != rootArea && at != 0) {
            int slot = mapSlot(Memories.intMemory[at >> 2]);
            ReferencesMap rm = slot == 0 || Memories.intMemory[at + slot >> 2] == -1 ? new ReferencesMap(this, ma) : null;
            if (slot == 0) map = rm.computeFor(at);
            else {
                if (rm != null) rm.compute();
                map = Memories.intMemory[at + slot >> 2];
                if (map == -1) map = 0;
            }
            if (rm != null) rm.dispose();
        }
        int base = Memories.intMemory[b + 40 >> 2];
        if (base >= 0) map = map & (1 << base) - 1 | Memories.intMemory[b + 36 >> 2];
        return map & 0xffffffffL;
    }

    private static int mapSlot(int op) {
        switch (op) {
        case 172: case 173: case 174: case 175: case 176: case 177: case 194: return 4;
        case 178: case 258: case 263: return 16;
        case 179: case 259: case 275: return 36;
        case 182: case 183: case 184: case 185: case 197: return 12;
        case 187: case 188: case 189: return 8;
        default: return op >= 227 && op <= 237 || op >= 268 && op <= 273 ? 8 : 0;
        }
    }

    public static boolean isCastableTo(int obj, int typeId) {
        return obj == 0 || typeId >= 0 && isInstance(obj, NativeInterface.getTypeFromIdOrNull(typeId));
    }

    private static boolean isInstance(int obj, Type t) {
        return t != null && NativeInterface.getTypeFromId(Memories.intMemory[obj + 4 >> 2]).checkcast(t);
    }

    /** A static ()V method of the runtime library that throws the linkage error (TransfertByteCodeHelper.manageNotLinkedMethod). */
    public static MethodInfo GetErrorMethod(Loader l) {
        Type t = l.lookForAnyTypeNamed(l.symbols.getStringIndex(IceteaStringSupport.internString("com/is2t/s3/LinkErrors")), true);
        MethodInfo m = t == null ? null : t.lookForMethod(l.symbols.getStringIndex(IceteaStringSupport.internString("throwLinkageError")), InternalSymbols._V);
        if (m == null || !m.isStatic()) throw FatalError.FatalError;
        l.runtimeMethodAddr(m);
        return m;
    }

    // ---------------------------------------------------------------- exceptions
    public void throwNewAndThrow(Loader l, iceTea.lang.String className, int msg) { throwNew(l, className, msg); }

    /** Creates className(String msg) and leaves it pending. */
    public void throwNew(Loader l, iceTea.lang.String className, int msg) {
        pushObject(msg);
        construct(l, symbols().getStringIndex(className), l.string_V());
    }

    public void throwOutOfMemoryError() {
        int e = getLoader().getOutOfMemoryError();
        if (e == 0) e = S3.INSTANCE.kernelLoader.getOutOfMemoryError();
        if (e == 0) {
            NativeInterface.fatalError(IceteaStringSupport.internString("Out of memory"));
            throw FatalError.FatalError;
        }
        exceptionObject = e;
    }

    /** Pending := new cname(arg) with its constructor desc; the single reference argument is already pushed. */
    private void construct(Loader l, int cname, int desc) {
        exceptionObject = 0;
        if (++throwDepth > 8) {
            NativeInterface.fatalError(IceteaStringSupport.internString("Recursive exception while creating an exception"));
            throw FatalError.FatalError;
        }
        try {
            Type t = l.lookForAnyTypeNamed(cname, true);
            if (t == null && exceptionObject == 0) t = S3.INSTANCE.kernelLoader.lookForAnyTypeNamed(cname, true);
            if (t == null && exceptionObject == 0) {
                S3Messages.errCannotLocate(cname);
                throw FatalError.FatalError;
            }
            if (exceptionObject == 0 && t.needsInitialization()) classInitialize(t);
            int obj = exceptionObject == 0 ? allocateObject((ist.s3.load.Class) t) : 0;
            int arg = popObject();
            if (obj == 0) {
                if (exceptionObject == 0) throwOutOfMemoryError();
                return;
            }
            MethodInfo c = t.lookForMethod(InternalSymbols.init, desc);
            pushObject(obj);
            if (c != null) {
                pushObject(obj);
                pushObject(arg);
                callMethod(c);
            }
            obj = popObject();
            if (exceptionObject == 0) exceptionObject = obj;
        } finally {
            throwDepth--;
        }
    }

    /** A call on an object of a stopped feature: the loader's dead-object exception (Loader.loadDeadObjectException). */
    private void throwDeadObject() {
        Loader l = S3.INSTANCE.kernelLoader;
        classInitialize(l.getDeadObjectClazz());
        int e = exceptionObject == 0 ? allocateObject(l.getDeadObjectClazz()) : 0;
        if (e == 0) {
            if (exceptionObject == 0) throwOutOfMemoryError();
            return;
        }
        pushObject(e);
        pushObject(e);
        callMethod(l.getDeadObjectInit());
        e = popObject();
        if (exceptionObject == 0) exceptionObject = e;
    }

    private void thr(String className, String msg) {
        NativeInterface.throwNew(this, className, msg);
    }

    private String typeName(Type t) {
        return symbols().toString(t.isArray() ? ((ArrayS3) t).descriptor() : t.name()).toString().replace('/', '.');
    }


    // ---------------------------------------------------------------- class initialization (JVMS 5.5)
    public void classInitialize(Type t) {
        while (t.initState == 1 && t.initThread != this) S3Scheduler.sleep(this, 1); // being initialized by another thread
        if (!t.needsInitialization() || t.initState == 1) return; // being initialized by this thread
        Loader l = getLoader();
        if (t.initState == 3) {
            thr("java/lang/NoClassDefFoundError", "Could not initialize class " + typeName(t));
            return;
        }
        t.initState = 1;
        t.initThread = this;
        if (!t.isInterface() && t.superclass != null) classInitialize(t.superclass);
        if (exceptionObject == 0) {
            if (clinitName == 0) clinitName = symbols().getStringIndex(IceteaStringSupport.internString("<clinit>"));
            MethodInfo clinit = NativeInterface.getMethodLocally(t, clinitName, InternalSymbols._V);
            if (clinit != null) callMethod(clinit);
        }
        if (exceptionObject == 0) {
            t.initState = 2;
            return;
        }
        t.initState = 3;
        pushObject(exceptionObject); // kept on the stack while Error is looked up
        exceptionObject = 0;
        Type error = l.lookForAnyTypeNamed(l.langError(), true);
        if (isInstance(Memories.intMemory[(int) sp >> 2], error)) exceptionObject = popObject();
        else {
            if (throwableV == 0) throwableV = symbols().getStringIndex(IceteaStringSupport.internString("(Ljava/lang/Throwable;)V"));
            construct(l, l.langExceptionInInitializerError(), throwableV);
        }
    }

    // ---------------------------------------------------------------- calls
    /** Runs m to completion on the arguments pushed by the caller; the result is left pushed, an uncaught exception pending. */
    public void callMethod(MethodInfo m) {
        if (exceptionObject == 0 && enter(m)) run((int) bp);
    }

    /** Invokes m on the arguments at the top of the stack: runs a native, or pushes the frame of a Java method (true). */
    private boolean enter(MethodInfo m) {
        int[] M = Memories.intMemory;
        int ma = (int) m.addr, flags = M[ma >> 2];
        if (m.isStatic() && m.type.needsInitialization()) {
            classInitialize(m.type);
            if (exceptionObject != 0) return false;
        }
        if ((flags & 0x100) != 0) {
            if (M[ma + 0x38 >> 2] == -1) m.type.loader.runtimeMethodAddr(m);
            m.type.loader.invokeNative(M[ma + 0x34 >> 2], M[ma + 0x38 >> 2], this);
            return false;
        }
        if ((flags & 0x400) != 0) {
            thr("java/lang/AbstractMethodError", typeName(m.type) + "." + symbols().toString(m.name) + symbols().toString(m.descriptor));
            return false;
        }
        if (!m.transferred) {
            int ml = m.maxLocals;
            new TransfertByteCodeHelper(this).transferBytecodesFrom(m);
            if (exceptionObject != 0) { // a linkage error: the method stays untransferred
                m.maxLocals = ml;
                M[ma + 4 >> 2] = ml;
                return false;
            }
            m.transferred = true;
        }
        int nb = m.nbArguments, l0 = (int) sp - 4 * nb + 4, ml = M[ma + 4 >> 2], nbp = l0 + 4 * ml;
        if (nbp + 48 + 4 * M[ma + 8 >> 2] > stack + STACK_SIZE - (inOverflow ? 0 : STACK_RESERVE)) {
            if (inOverflow) {
                NativeInterface.fatalError(IceteaStringSupport.internString("Stack overflow"));
                throw FatalError.FatalError;
            }
            inOverflow = true;
            thr("java/lang/StackOverflowError", null);
            inOverflow = false;
            return false;
        }
        int k = l0 - (int) bp - 44 >> 2; // the arguments now belong to the callee: forget their dyn bits
        if (k >= 0 && k < 32) M[(int) bp + 36 >> 2] &= (1 << k) - 1;
        Memories.memclear(0, l0 + 4 * nb, 4 * (ml - nb));
        Memories.setLong(nbp + 4, bp);
        Memories.setLong(nbp + 12, ip);
        Memories.setLong(nbp + 24, ma);
        M[nbp + 32 >> 2] = 0;
        M[nbp + 36 >> 2] = 0;
        M[nbp + 40 >> 2] = -1;
        bp = nbp;
        sp = nbp + 40;
        ip = ma + 40;
        if ((flags & 0x20) != 0) monitorenter__List_s3_allocator_ObjectSP_2(syncObject(ma, l0));
        return true;
    }

    private static int syncObject(int ma, int l0) {
        return (Memories.intMemory[ma >> 2] & 8) != 0 ? NativeInterface.getTypeFromId(Memories.intMemory[ma + 20 >> 2]).reifiedJavaType() : Memories.intMemory[l0 >> 2];
    }

    /** Pops the top frame (its arguments too); true if it was the frame entry. */
    private boolean leave(int entry) {
        int b = (int) bp, ma = (int) Memories.getLong(b + 24), l0 = b - 4 * Memories.intMemory[ma + 4 >> 2];
        if ((Memories.intMemory[ma >> 2] & 0x20) != 0) monitorexit__List_s3_allocator_ObjectSP_2(syncObject(ma, l0));
        sp = l0 - 4;
        ip = Memories.getLong(b + 12);
        bp = Memories.getLong(b + 4);
        return b == entry;
    }

    private boolean badArray(int a, int i) {
        if (a == 0) thr("java/lang/NullPointerException", null);
        else if (i < 0 || i >= Memories.intMemory[a + 72 >> 2]) thr("java/lang/ArrayIndexOutOfBoundsException", "Index " + i + " out of bounds for length " + Memories.intMemory[a + 72 >> 2]);
        else return false;
        return true;
    }

    private int newArray(Type at, int n) {
        if (at == null) {
            if (exceptionObject == 0) throwOutOfMemoryError();
            return 0;
        }
        if (n < 0) {
            thr("java/lang/NegativeArraySizeException", String.valueOf(n));
            return 0;
        }
        int a = NativeInterface.newArray(at, n, Allocator.HEAP_AREA);
        if (a == 0 && exceptionObject == 0) throwOutOfMemoryError();
        return a;
    }

    /** multianewarray: counts from cnt up; the arrays under construction are kept on the stack (pushObject). */
    private int multiArray(ArrayS3 at, int cnt, int dims) {
        int n = Memories.intMemory[cnt >> 2], a = newArray(at, n);
        if (a == 0 || dims == 1) return a;
        ArrayS3 sub = (ArrayS3) NativeInterface.getTypeFromId(at.elementsTypeId);
        pushObject(a);
        for (int i = 0; i < n; i++) {
            int e = multiArray(sub, cnt + 4, dims - 1);
            if (e == 0) {
                popObject();
                return 0;
            }
            Memories.intMemory[Memories.intMemory[(int) sp >> 2] + 76 + 4 * i >> 2] = e;
        }
        return popObject();
    }

    private static int jmp(boolean c, int pc, int op) { return c ? Memories.intMemory[pc + 4 >> 2] : pc + (op > 200 ? 12 : 8); }

    /** dup family: the n top words copied x words down. */
    private static void dupx(int s, int n, int x) {
        int[] M = Memories.intMemory;
        int t = s >> 2;
        for (int i = 0; i < n + x; i++) M[t + n - i] = M[t - i];
        for (int i = 0; i < n; i++) M[t - n - x + 1 + i] = M[t + 1 + i];
    }

    private static float f(int v) { return Float.intBitsToFloat(v); }
    private static int fb(float v) { return Float.floatToRawIntBits(v); }
    private static double d(long v) { return Double.longBitsToDouble(v); }
    private static long db(double v) { return Double.doubleToRawLongBits(v); }

    private static int iop(int op, int a, int b) {
        switch (op) {
        case 96: return a + b;
        case 100: return a - b;
        case 104: return a * b;
        case 108: return a / b;
        case 112: return a % b;
        case 120: return a << b;
        case 122: return a >> b;
        case 124: return a >>> b;
        case 126: return a & b;
        case 128: return a | b;
        case 98: return fb(f(a) + f(b));
        case 102: return fb(f(a) - f(b));
        case 106: return fb(f(a) * f(b));
        case 110: return fb(f(a) / f(b));
        case 114: return fb(f(a) % f(b));
        case 149: case 150: return f(a) > f(b) ? 1 : f(a) == f(b) ? 0 : f(a) < f(b) ? -1 : op == 150 ? 1 : -1;
        default: return a ^ b;
        }
    }

    private static long lop(int op, long a, long b) {
        switch (op) {
        case 97: return a + b;
        case 101: return a - b;
        case 105: return a * b;
        case 109: return a / b;
        case 113: return a % b;
        case 127: return a & b;
        case 129: return a | b;
        case 131: return a ^ b;
        case 99: return db(d(a) + d(b));
        case 103: return db(d(a) - d(b));
        case 107: return db(d(a) * d(b));
        case 111: return db(d(a) / d(b));
        case 115: return db(d(a) % d(b));
        case 148: return Long.compare(a, b);
        default: return d(a) > d(b) ? 1 : d(a) == d(b) ? 0 : d(a) < d(b) ? -1 : op == 152 ? 1 : -1;
        }
    }

    // ---------------------------------------------------------------- the engine (internal code: FACTS 4)
    /** Runs until the frame entry returns (result pushed) or an exception leaves it (pending). */
    private void run(int entry) {
        int[] M = Memories.intMemory;
        byte[] B = Memories.byteMemory;
        frame:
        for (;;) {
            int bp = (int) this.bp, s = (int) sp, pc = (int) ip, ma = (int) Memories.getLong(bp + 24), lp = bp - 4 * M[ma + 4 >> 2];
            Loader ld = NativeInterface.getTypeFromId(M[ma + 20 >> 2]).loader;
            for (;;) {
                if (exceptionObject != 0) { // unwind: handler table (FACTS 3) of this frame, else pop it
                    int h = M[ma + 16 >> 2], to = 0;
                    for (int i = 0, n = h == 0 ? 0 : M[h >> 2]; i < n && to == 0; i++) {
                        int e = h + 4 + 28 * i;
                        if (Memories.getLong(e) <= pc && pc < Memories.getLong(e + 8) && isInstance(exceptionObject, NativeInterface.getTypeFromIdOrNull(M[e + 24 >> 2])))
                            to = (int) Memories.getLong(e + 16);
                    }
                    if (to == 0) {
                        if (leave(entry)) return;
                        continue frame;
                    }
                    s = bp + 44;
                    M[s >> 2] = exceptionObject;
                    exceptionObject = 0;
                    M[bp + 36 >> 2] = 0;
                    M[bp + 40 >> 2] = -1;
                    pc = to;
                }
                ip = pc;
                sp = s;
                int op = M[pc >> 2], a, b, i;
                if (--quantum < 0 && (op >= 227 && op <= 237 || op >= 268 && op <= 273 || op >= 182 && op <= 185) && M[entry + 4 >> 2] == stack + 16)
                    S3Scheduler.yieldCpu(this); // a thread check of the outermost run (no host monitor held)
                long v;
                switch (op) {
                case 0: pc += 4; continue;
                case 1: M[(s += 4) >> 2] = 0; pc += 4; continue;
                case 2: case 3: case 4: case 5: case 6: case 7: case 8: M[(s += 4) >> 2] = op - 3; pc += 4; continue;
                case 9: case 10: Memories.setLong(s + 4, op - 9); s += 8; pc += 4; continue;
                case 11: case 12: case 13: M[(s += 4) >> 2] = fb(op - 11); pc += 4; continue;
                case 14: case 15: Memories.setLong(s + 4, db(op - 14)); s += 8; pc += 4; continue;
                case 16: case 17: case 18: case 19: case 266: case 267: M[(s += 4) >> 2] = M[pc + 4 >> 2]; pc += 8; continue;
                case 276: case 277: M[(s += 4) >> 2] = M[M[pc + 4 >> 2] >> 2]; pc += 8; continue;
                case 20: Memories.setLong(s + 4, Memories.getLong(pc + 4)); s += 8; pc += 12; continue;
                case 21: case 23: case 25: M[(s += 4) >> 2] = M[lp + 4 * M[pc + 4 >> 2] >> 2]; pc += 8; continue;
                case 22: case 24: a = lp + 4 * M[pc + 4 >> 2] >> 2; M[s + 4 >> 2] = M[a]; M[(s += 8) >> 2] = M[a + 1]; pc += 8; continue;
                case 26: case 27: case 28: case 29: M[(s += 4) >> 2] = M[(lp >> 2) + op - 26]; pc += 4; continue;
                case 34: case 35: case 36: case 37: M[(s += 4) >> 2] = M[(lp >> 2) + op - 34]; pc += 4; continue;
                case 42: case 43: case 44: case 45: M[(s += 4) >> 2] = M[(lp >> 2) + op - 42]; pc += 4; continue;
                case 30: case 31: case 32: case 33: case 38: case 39: case 40: case 41:
                    a = (lp >> 2) + (op - 30) % 8; M[s + 4 >> 2] = M[a]; M[(s += 8) >> 2] = M[a + 1]; pc += 4; continue;
                case 54: case 56: M[lp + 4 * M[pc + 4 >> 2] >> 2] = M[s >> 2]; s -= 4; pc += 16; continue;
                case 58: M[lp + 4 * M[pc + 4 >> 2] >> 2] = M[s >> 2]; s -= 4; pc += 8; continue;
                case 55: case 57: a = lp + 4 * M[pc + 4 >> 2] >> 2; M[a] = M[s - 4 >> 2]; M[a + 1] = M[s >> 2]; s -= 8; pc += 16; continue;
                case 59: case 60: case 61: case 62: M[(lp >> 2) + op - 59] = M[s >> 2]; s -= 4; pc += 12; continue;
                case 67: case 68: case 69: case 70: M[(lp >> 2) + op - 67] = M[s >> 2]; s -= 4; pc += 12; continue;
                case 75: case 76: case 77: case 78: M[(lp >> 2) + op - 75] = M[s >> 2]; s -= 4; pc += 4; continue;
                case 63: case 64: case 65: case 66: case 71: case 72: case 73: case 74:
                    a = (lp >> 2) + (op - 63) % 8; M[a] = M[s - 4 >> 2]; M[a + 1] = M[s >> 2]; s -= 8; pc += 12; continue;
                case 46: case 48: case 50: case 47: case 49: case 51: case 52: case 53: // array loads
                    i = M[s >> 2]; a = M[s - 4 >> 2];
                    if (badArray(a, i)) continue;
                    a += 76;
                    if (op == 47 || op == 49) { M[s - 4 >> 2] = M[a + 8 * i >> 2]; M[s >> 2] = M[a + 8 * i + 4 >> 2]; pc += 4; continue; }
                    M[(s -= 4) >> 2] = op == 51 ? B[a + i] : op == 52 ? Memories.getChar(a + 2 * i) : op == 53 ? Memories.getShort(a + 2 * i) : M[a + 4 * i >> 2];
                    pc += 4; continue;
                case 79: case 81: case 83: case 84: case 85: case 86: // 1-word array stores
                    b = M[s >> 2]; i = M[s - 4 >> 2]; a = M[s - 8 >> 2];
                    if (badArray(a, i)) continue;
                    if (op == 83 && b != 0 && !isInstance(b, NativeInterface.getTypeFromId(((ArrayS3) NativeInterface.typeOf(a)).elementsTypeId))) {
                        thr("java/lang/ArrayStoreException", typeName(NativeInterface.typeOf(b)));
                        continue;
                    }
                    a += 76;
                    if (op == 84) B[a + i] = (byte) b;
                    else if (op >= 85) Memories.setChar(a + 2 * i, (char) b);
                    else M[a + 4 * i >> 2] = b;
                    s -= 12; pc += 4; continue;
                case 80: case 82:
                    i = M[s - 8 >> 2]; a = M[s - 12 >> 2];
                    if (badArray(a, i)) continue;
                    Memories.setLong(a + 76 + 8 * i, Memories.getLong(s - 4)); s -= 16; pc += 4; continue;
                case 87: s -= 4; pc += 4; continue;
                case 88: s -= 8; pc += 4; continue;
                case 89: case 90: case 91: dupx(s, 1, op - 89); s += 4; pc += 4; continue;
                case 92: case 93: case 94: dupx(s, 2, op - 92); s += 8; pc += 4; continue;
                case 95: a = M[s >> 2]; M[s >> 2] = M[s - 4 >> 2]; M[s - 4 >> 2] = a; pc += 4; continue;
                case 108: case 112:
                    if (M[s >> 2] == 0) { thr("java/lang/ArithmeticException", "/ by zero"); continue; }
                case 96: case 100: case 104: case 120: case 122: case 124: case 126: case 128: case 130:
                    M[s - 4 >> 2] = iop(op, M[s - 4 >> 2], M[s >> 2]); s -= 4; pc += 8; continue;
                case 98: case 102: case 106: case 110: case 114: case 149: case 150:
                    M[s - 4 >> 2] = iop(op, M[s - 4 >> 2], M[s >> 2]); s -= 4; pc += 4; continue;
                case 109: case 113:
                    if (Memories.getLong(s - 4) == 0) { thr("java/lang/ArithmeticException", "/ by zero"); continue; }
                case 97: case 101: case 105: case 127: case 129: case 131: case 99: case 103: case 107: case 111: case 115:
                    Memories.setLong(s - 12, lop(op, Memories.getLong(s - 12), Memories.getLong(s - 4))); s -= 8; pc += 4; continue;
                case 148: case 151: case 152:
                    M[s - 12 >> 2] = (int) lop(op, Memories.getLong(s - 12), Memories.getLong(s - 4)); s -= 12; pc += 4; continue;
                case 121: case 123: case 125:
                    v = Memories.getLong(s - 8); b = M[s >> 2];
                    Memories.setLong(s - 8, op == 121 ? v << b : op == 123 ? v >> b : v >>> b); s -= 4; pc += 4; continue;
                case 116: M[s >> 2] = -M[s >> 2]; pc += 8; continue;
                case 117: Memories.setLong(s - 4, -Memories.getLong(s - 4)); pc += 4; continue;
                case 118: M[s >> 2] = fb(-f(M[s >> 2])); pc += 4; continue;
                case 119: Memories.setLong(s - 4, db(-d(Memories.getLong(s - 4)))); pc += 4; continue;
                case 132: M[lp + 4 * M[pc + 4 >> 2] >> 2] += M[pc + 8 >> 2]; pc += 20; continue;
                case 133: Memories.setLong(s, M[s >> 2]); s += 4; pc += 4; continue;
                case 134: M[s >> 2] = fb(M[s >> 2]); pc += 4; continue;
                case 135: Memories.setLong(s, db(M[s >> 2])); s += 4; pc += 4; continue;
                case 136: M[s - 4 >> 2] = (int) Memories.getLong(s - 4); s -= 4; pc += 4; continue;
                case 137: M[s - 4 >> 2] = fb(Memories.getLong(s - 4)); s -= 4; pc += 4; continue;
                case 138: Memories.setLong(s - 4, db(Memories.getLong(s - 4))); pc += 4; continue;
                case 139: M[s >> 2] = (int) f(M[s >> 2]); pc += 4; continue;
                case 140: Memories.setLong(s, (long) f(M[s >> 2])); s += 4; pc += 4; continue;
                case 141: Memories.setLong(s, db(f(M[s >> 2]))); s += 4; pc += 4; continue;
                case 142: M[s - 4 >> 2] = (int) d(Memories.getLong(s - 4)); s -= 4; pc += 4; continue;
                case 143: Memories.setLong(s - 4, (long) d(Memories.getLong(s - 4))); pc += 4; continue;
                case 144: M[s - 4 >> 2] = fb((float) d(Memories.getLong(s - 4))); s -= 4; pc += 4; continue;
                case 145: M[s >> 2] = (byte) M[s >> 2]; pc += 4; continue;
                case 146: M[s >> 2] = (char) M[s >> 2]; pc += 4; continue;
                case 147: M[s >> 2] = (short) M[s >> 2]; pc += 4; continue;
                case 153: case 269: pc = jmp(M[s >> 2] == 0, pc, op); s -= 4; continue;
                case 154: case 271: pc = jmp(M[s >> 2] != 0, pc, op); s -= 4; continue;
                case 155: case 272: pc = jmp(M[s >> 2] < 0, pc, op); s -= 4; continue;
                case 156: case 273: pc = jmp(M[s >> 2] >= 0, pc, op); s -= 4; continue;
                case 157: case 227: pc = jmp(M[s >> 2] > 0, pc, op); s -= 4; continue;
                case 158: case 228: pc = jmp(M[s >> 2] <= 0, pc, op); s -= 4; continue;
                case 198: case 268: pc = jmp(M[s >> 2] == 0, pc, op); s -= 4; continue;
                case 199: case 270: pc = jmp(M[s >> 2] != 0, pc, op); s -= 4; continue;
                case 159: case 230: case 165: case 229: pc = jmp(M[s - 4 >> 2] == M[s >> 2], pc, op); s -= 8; continue;
                case 160: case 232: case 166: case 231: pc = jmp(M[s - 4 >> 2] != M[s >> 2], pc, op); s -= 8; continue;
                case 161: case 233: pc = jmp(M[s - 4 >> 2] < M[s >> 2], pc, op); s -= 8; continue;
                case 162: case 234: pc = jmp(M[s - 4 >> 2] >= M[s >> 2], pc, op); s -= 8; continue;
                case 163: case 235: pc = jmp(M[s - 4 >> 2] > M[s >> 2], pc, op); s -= 8; continue;
                case 164: case 236: pc = jmp(M[s - 4 >> 2] <= M[s >> 2], pc, op); s -= 8; continue;
                case 167: case 237: pc = M[pc + 4 >> 2]; continue;
                case 168: M[(s += 4) >> 2] = pc + 8; pc = M[pc + 4 >> 2]; continue;
                case 169: pc = M[lp + 4 * M[pc + 4 >> 2] >> 2]; continue;
                case 170:
                    v = (long) M[s >> 2] - M[pc + 8 >> 2]; s -= 4;
                    pc = v >= 0 && v <= (long) M[pc + 12 >> 2] - M[pc + 8 >> 2] ? M[pc + 16 + 4 * (int) v >> 2] : M[pc + 4 >> 2]; continue;
                case 171:
                    a = M[s >> 2]; s -= 4; b = M[pc + 8 >> 2];
                    for (i = 0; i < b && M[pc + 12 + 4 * i >> 2] != a; i++);
                    pc = i < b ? M[pc + 12 + 4 * b + 4 * i >> 2] : M[pc + 4 >> 2]; continue;
                case 172: case 173: case 174: case 175: case 176: case 177: {
                    int kind = op == 177 ? 0 : op == 173 || op == 175 ? 2 : op == 176 ? 3 : 1;
                    v = kind == 2 ? Memories.getLong(s - 4) : M[s >> 2];
                    if (leave(entry)) {
                        if (kind == 1) push((int) v);
                        else if (kind == 2) push(v);
                        else if (kind == 3) pushObject((int) v);
                        return;
                    }
                    a = (int) sp;
                    if (kind == 2) { Memories.setLong(a + 4, v); sp = a + 8; }
                    else if (kind != 0) { M[a + 4 >> 2] = (int) v; sp = a + 4; }
                    ip += 16;
                    continue frame;
                }
                case 178: case 258: case 263: case 179: case 259: case 275: { // get/putstatic
                    Type t = NativeInterface.getTypeFromId(M[pc + 4 >> 2]);
                    if (t.needsInitialization()) {
                        classInitialize(t);
                        if (exceptionObject != 0) continue;
                    }
                    a = M[pc + 8 >> 2];
                    if (op == 258) { Memories.setLong(s + 4, Memories.getLong(a)); s += 8; pc += 20; continue; }
                    if (op == 178 || op == 263) { M[(s += 4) >> 2] = M[a >> 2]; pc += 20; continue; }
                    if (M[pc + 16 >> 2] == 1 && (op == 259 ? Memories.getLong(s - 4) < Memories.getLong(pc + 20) || Memories.getLong(s - 4) > Memories.getLong(pc + 28)
                            : M[s >> 2] < M[pc + 20 >> 2] || M[s >> 2] > M[pc + 24 >> 2])) {
                        thr("java/lang/IllegalArgumentException", "value out of range");
                        continue;
                    }
                    if (op == 259) { Memories.setLong(a, Memories.getLong(s - 4)); s -= 8; }
                    else M[a >> 2] = M[(s -= 4) + 4 >> 2];
                    pc += 40; continue;
                }
                case 180: case 262: case 260: // getfield
                    a = M[s >> 2];
                    if (a == 0) { thr("java/lang/NullPointerException", null); continue; }
                    a += M[pc + 4 >> 2];
                    if (op == 260) { Memories.setLong(s, Memories.getLong(a)); s += 4; }
                    else M[s >> 2] = M[a >> 2];
                    pc += 8; continue;
                case 181: case 274: case 256: case 261: case 257: { // putfield
                    boolean two = op == 261 || op == 257;
                    a = M[s - (two ? 8 : 4) >> 2];
                    if (a == 0) { thr("java/lang/NullPointerException", null); continue; }
                    if (op == 256 && (M[s >> 2] < M[pc + 8 >> 2] || M[s >> 2] > M[pc + 12 >> 2])
                            || op == 257 && (Memories.getLong(s - 4) < Memories.getLong(pc + 8) || Memories.getLong(s - 4) > Memories.getLong(pc + 16))) {
                        thr("java/lang/IllegalArgumentException", "value out of range");
                        continue;
                    }
                    a += M[pc + 4 >> 2];
                    if (two) { Memories.setLong(a, Memories.getLong(s - 4)); s -= 12; }
                    else { M[a >> 2] = M[s >> 2]; s -= 8; }
                    pc += 24; continue;
                }
                case 182: case 183: case 184: case 185: { // invokes: +4 method area of the resolved method
                    MethodInfo m = MethodInfo.at(M[pc + 4 >> 2]);
                    if (op != 184) {
                        a = M[s - 4 * m.nbArguments + 4 >> 2];
                        if (a == 0) { thr("java/lang/NullPointerException", null); continue; }
                        if (ObjectSP.isDeadService(a)) { throwDeadObject(); continue; }
                        if (op != 183) {
                            Type rt = NativeInterface.typeOf(a);
                            if (op == 185 && !rt.checkcast(m.type)) {
                                thr("java/lang/IncompatibleClassChangeError", "Class " + typeName(rt) + " does not implement the requested interface " + typeName(m.type));
                                continue;
                            }
                            MethodInfo[] vt = rt.vtable;
                            MethodInfo t = null;
                            b = M[pc + 8 >> 2] >>> 21;
                            if (op == 182 && vt != null && b < vt.length) t = vt[b];
                            if (t == null || t.name != m.name || t.descriptor != m.descriptor) t = rt.lookForMethod(m.name, m.descriptor);
                            if (t == null || t.isAbstract()) {
                                thr("java/lang/AbstractMethodError", typeName(rt) + "." + symbols().toString(m.name));
                                continue;
                            }
                            m = t;
                        }
                    }
                    if (enter(m)) continue frame;
                    s = (int) sp; // a native popped its arguments and pushed its result
                    M[bp + 36 >> 2] = 0;
                    M[bp + 40 >> 2] = -1;
                    if (exceptionObject == 0) pc += 16;
                    continue;
                }
                case 187: { // new
                    Type t = NativeInterface.getTypeFromId(M[pc + 4 >> 2]);
                    if (t.needsInitialization()) {
                        classInitialize(t);
                        if (exceptionObject != 0) continue;
                    }
                    a = allocateObject((ist.s3.load.Class) t);
                    if (a == 0) {
                        if (exceptionObject == 0) throwOutOfMemoryError();
                        continue;
                    }
                    M[(s += 4) >> 2] = a; pc += 12; continue;
                }
                case 188: case 189: // newarray (base type id), anewarray (component type id)
                    b = M[pc + 4 >> 2];
                    a = newArray(op == 188 ? ld.lookForArrayClass(b) : NativeInterface.getTypeFromId(b).loader.lookForArrayClass(b), M[s >> 2]);
                    if (a == 0) continue;
                    M[s >> 2] = a; pc += 12; continue;
                case 197: // multianewarray
                    b = M[pc + 8 >> 2];
                    for (i = 0; i < b && M[s - 4 * i >> 2] >= 0; i++);
                    if (i < b) { thr("java/lang/NegativeArraySizeException", String.valueOf(M[s - 4 * i >> 2])); continue; }
                    a = multiArray((ArrayS3) NativeInterface.getTypeFromId(M[pc + 4 >> 2]), s - 4 * b + 4, b);
                    M[bp + 36 >> 2] = 0;
                    M[bp + 40 >> 2] = -1;
                    if (a == 0) continue;
                    M[(s -= 4 * b - 4) >> 2] = a; pc += 16; continue;
                case 190:
                    a = M[s >> 2];
                    if (a == 0) { thr("java/lang/NullPointerException", null); continue; }
                    M[s >> 2] = M[a + 72 >> 2]; pc += 4; continue;
                case 191:
                    a = M[s >> 2];
                    if (a == 0) thr("java/lang/NullPointerException", null);
                    else exceptionObject = a;
                    continue;
                case 192: case 193: { // checkcast, instanceof
                    a = M[s >> 2];
                    Type t = NativeInterface.getTypeFromId(M[pc + 4 >> 2]);
                    boolean ok = a != 0 && isInstance(a, t);
                    if (op == 193) M[s >> 2] = ok ? 1 : 0;
                    else if (a != 0 && !ok) {
                        thr("java/lang/ClassCastException", typeName(NativeInterface.typeOf(a)) + " cannot be cast to " + typeName(t));
                        continue;
                    }
                    pc += 8; continue;
                }
                case 194: case 195:
                    a = M[s >> 2];
                    if (a == 0) { thr("java/lang/NullPointerException", null); continue; }
                    if (op == 194) monitorenter__List_s3_allocator_ObjectSP_2(a);
                    else if (ownsMonitor(a)) monitorexit__List_s3_allocator_ObjectSP_2(a);
                    else { thr("java/lang/IllegalMonitorStateException", null); continue; }
                    s -= 4; pc += op == 194 ? 8 : 4; continue;
                default:
                    thr("java/lang/InternalError", "unsupported internal opcode " + op);
                }
            }
        }
    }
}
