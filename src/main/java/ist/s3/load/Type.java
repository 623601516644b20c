/*
 * Abstract base of the loaded types; subclasses answer isClass, isInterface and isArray. The
 * constructor registers the type with its loader and builds a FieldInfo and a MethodInfo for each
 * classfile entry. verificationPreparationAndLink then prepares the superclass first, lays out the
 * instance, gives statics their storage, prepares methods and builds the vtable, which the
 * interpreter indexes by MethodInfo.vtableOffset. The lookups (checkcast, lookForMethod,
 * lookForField) walk the superclass chain and the interfaces array, so loadInterfaces must run
 * before they can see any interface. The java.lang.Class mirror is created lazily in a
 * statics-area slot.
 */
package ist.s3.load;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import iceTea.lang.support.IceteaStringSupport;

import ist.s3.S3;
import ist.s3.kf.Feature;
import ist.s3.kf.Kernel;
import ist.s3.kf.Module;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;

public abstract class Type extends iceTea.lang.Object {
    /**
     * Attribute names as bytes; the constructor turns them into symbols once, so FieldInfo and
     * MethodInfo compare attribute names by symbol id.
     */
    private static final byte[] CODE = { 'C', 'o', 'd', 'e' };
    private static final byte[] CONSTANT_VALUE = { 'C', 'o', 'n', 's', 't', 'a', 'n', 't', 'V', 'a', 'l', 'u', 'e' };
    /**
     * Key for the loader and NativeInterface id lookups; also stored in the Class mirror at offset
     * 72 by reifiedJavaType.
     */
    public int id;
    /**
     * Symbol of the slash-separated internal name; splitName cuts it at the last '/'.
     */
    public int name;
    /**
     * The feature owning the loader, or the kernel when no feature owns it.
     */
    public Module owner;
    /**
     * Null for types without a classfile: fields and methods then stay null, accessFlag reports
     * public final, and loadInterfaces yields no interfaces.
     */
    public Classfile classfile;
    public MethodInfo[] methods;
    public FieldInfo[] fields;
    public Loader loader;
    public Type superclass;
    /**
     * Null until loadInterfaces runs, which is why every walk over it tests for null.
     */
    public Interface[] interfaces;
    public boolean isExposedByKernelApi;
    public boolean sharedInterface;
    /** Virtual methods, index = MethodInfo.vtableOffset. */
    public MethodInfo[] vtable;
    /** 0 not initialized, 1 being initialized (by initThread), 2 done, 3 erroneous. */
    public int initState;
    /**
     * The thread running <clinit> while initState is 1; Interpretor.classInitialize makes other
     * threads sleep until the state changes.
     */
    public Object initThread;
    /**
     * Set on entry to linking, not at its end, so re-entrant calls through a supertype cycle or a
     * repeated call return at once.
     */
    private boolean prepared;
    /**
     * Cached package symbol; -1 means not computed yet.
     */
    private int packageName = -1;
    /**
     * Address of the statics-area slot for the Class mirror; 0 until reifiedJavaType first runs.
     */
    private int reifiedSlot;

    protected Type(Classfile cf, int name, Type superclass, Loader loader) {
        classfile = cf;
        this.name = name;
        this.superclass = superclass;
        this.loader = loader;
        Feature f = S3.INSTANCE.getFeatureByLoader(loader);
        owner = f != null ? f : Kernel.getInstance();
        // Registration comes before fields and methods are built, so the type is known to its
        // loader even when cf is null and the constructor returns early.
        loader.addType(this);
        if (cf == null) {
            return;
        }
        SymbolsTable symbols = loader.symbols;
        // cf.fields is a host int array of field positions in the classfile; its length is the
        // word just before it (a - 4).
        int a = cf.fields;
        fields = new FieldInfo[Memories.intMemory[a - 4 >> 2]];
        // The ConstantValue symbol is resolved once and handed to each FieldInfo, which keeps the
        // constant-pool index of that attribute.
        int sym = symbol(symbols, CONSTANT_VALUE);
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new FieldInfo(this, Memories.intMemory[a + i * 4 >> 2], sym);
        }
        a = cf.methods;
        methods = new MethodInfo[Memories.intMemory[a - 4 >> 2]];
        // Same scheme for methods with the Code attribute symbol.
        sym = symbol(symbols, CODE);
        for (int i = 0; i < methods.length; i++) {
            methods[i] = new MethodInfo(this, Memories.intMemory[a + i * 4 >> 2], sym);
        }
    }

    /**
     * Copies the bytes into a temporary host array, interns them through the symbol table and
     * frees the buffer; the result is the symbol id.
     */
    private static int symbol(SymbolsTable symbols, byte[] bytes) {
        int b = IceteaRuntimeSupport.allocateArray(bytes);
        int s = symbols.getCharArrayIndex___3BII(b, 0, bytes.length);
        IceteaRuntimeSupport.free(b);
        return s;
    }

    /**
     * cpEntryToRawdata holds one 4-byte word per constant-pool index giving where that entry
     * starts in rawdata; for index 5 the word at cpEntryToRawdata + 20 is read. Callers then read
     * the tag at the returned offset.
     */
    static int cpEntry(Classfile cf, int index) {
        return Memories.intMemory[cf.cpEntryToRawdata + index * 4 >> 2];
    }

    /** JVM access rules for a member of declaring type owner with the given flags, seen from the type from. */
    static boolean isAccessible(int flags, Type owner, Type from) {
        // Checks run in order: public or the same type always passes, private then always fails,
        // same runtime package passes, and only then does protected need a subtype relation.
        if ((flags & Classfile.AccPublic) != 0 || owner == from) {
            return true;
        }
        if ((flags & Classfile.AccPrivate) != 0) {
            return false;
        }
        // A runtime package is a loader plus a package name; equal package symbols under different
        // loaders do not grant access.
        if (owner.loader == from.loader && owner.packageName() == from.packageName()) {
            return true;
        }
        return (flags & Classfile.AccProtected) != 0 && from.checkcast(owner);
    }

    /**
     * The type's own loader is asked first, then the global id table.
     */
    Type typeFromId(int typeId) {
        Type t = loader.getTypeFromIdOrNull(typeId);
        return t != null ? t : NativeInterface.getTypeFromId(typeId);
    }

    public int name() {
        return name;
    }

    public boolean needsInitialization() {
        // True for states 0, 1 and 3; Interpretor.classInitialize tells apart the thread doing the
        // initialization and the erroneous case.
        return initState != 2;
    }

    public boolean isInterface() {
        return false;
    }

    public boolean isArray() {
        return false;
    }

    public boolean isArrayOfBaseType() {
        return false;
    }

    public boolean isClass() {
        return false;
    }

    public boolean isAbstract() {
        return (accessFlag() & Classfile.AccAbstract) != 0;
    }

    public boolean isUnsupportedVersion() {
        // Offset 6 of a classfile holds the major version (after the 4-byte magic and 2-byte
        // minor); a type without a classfile is never reported unsupported.
        return classfile != null && classfile.u2(6) > Classfile.JAVA_7_MAJOR;
    }

    public int packageName() {
        if (packageName == -1) {
            packageName = splitName(true);
        }
        return packageName;
    }

    public int simpleName() {
        return splitName(false);
    }

    /**
     * Scans backwards for the last '/'. For "java/lang/String" (length 16) the slash is at 9,
     * giving package chars 0..9 "java/lang" and simple name chars 10..16 "String". With no slash i
     * ends at -1, the package range is 0..0 and the simple name is the whole name.
     */
    private int splitName(boolean pkg) {
        SymbolsTable symbols = loader.symbols;
        int chars = symbols.chars(name);
        int length = Memories.intMemory[chars - 4 >> 2];
        int i = length;
        while (--i >= 0 && Memories.getChar(chars + i * 2) != '/') {
        }
        int result = pkg ? symbols.getCharArrayIndex___3CII(chars, 0, i < 0 ? 0 : i) : symbols.getCharArrayIndex___3CII(chars, i + 1, length);
        // symbols.chars hands back a host char array owned by the caller, so it is freed once the
        // result is interned.
        IceteaRuntimeSupport.free(chars);
        return result;
    }

    public int accessFlag() {
        return classfile == null ? Classfile.AccPublic | Classfile.AccFinal : classfile.accessFlag;
    }

    public void loadInterfaces() {
        // Each interface name is resolved through this type's loader; the first one that is
        // missing or is not an interface stops the loop, leaves interfaces empty and, unless an
        // exception is already pending, throws ClassNotFoundException or
        // IncompatibleClassChangeError with that name.
        int n = classfile == null ? 0 : classfile.interfaces_count();
        Interface[] is = new Interface[n];
        interfaces = is;
        if (n == 0) {
            return;
        }
        // Host int array of n interface-name symbols, filled by the classfile and freed on every
        // path after the loop.
        int names = IceteaRuntimeSupport.allocateArray(n, 4);
        classfile.interfaceNames(names, loader.symbols);
        Interpretor thread = S3Scheduler.currentThread();
        for (int i = 0; i < n; i++) {
            int interfaceName = Memories.intMemory[names + i * 4 >> 2];
            Type t = loader.lookForTypeNamed(interfaceName, 0, false);
            if (t == null || !t.isInterface()) {
                // A partly filled array is dropped so later lookups never meet null entries.
                interfaces = new Interface[0];
                if (!thread.exceptionCheck()) {
                    int chars = loader.symbols.chars(interfaceName);
                    thread.throwNew(loader, IceteaStringSupport.internString(t == null ? "java/lang/ClassNotFoundException" : "java/lang/IncompatibleClassChangeError"),
                            NativeInterface.newString__List_s3_load_Loader_2_3C(loader, chars));
                    IceteaRuntimeSupport.free(chars);
                }
                break;
            }
            is[i] = (Interface) t;
        }
        IceteaRuntimeSupport.free(names);
    }

    /** Layout, statics (ConstantValue applied), method areas with their IP tables, vtable. Idempotent. */
    public void verificationPreparationAndLink(boolean verify) {
        // The flag is set before recursing, so a type reached again through its supertypes is not
        // prepared twice.
        if (prepared) {
            return;
        }
        prepared = true;
        // The superclass is prepared first because its vtable is copied at the vtable step below.
        if (superclass != null) {
            superclass.verificationPreparationAndLink(verify);
        }
        layout();
        // Interfaces are prepared after layout, and only if loadInterfaces has already run.
        if (interfaces != null) {
            for (int i = 0; i < interfaces.length; i++) {
                interfaces[i].verificationPreparationAndLink(verify);
            }
        }
        if (fields != null) {
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].isStatic()) {
                    fields[i].prepareStatic();
                }
            }
        }
        if (methods != null) {
            for (int i = 0; i < methods.length; i++) {
                methods[i].prepare();
            }
        }
        // The vtable starts from the superclass's vtable; a type with no superclass starts empty.
        // Types other than classes keep that array as it is.
        MethodInfo[] v = superclass == null ? new MethodInfo[0] : superclass.vtable;
        if (isClass()) {
            // A plain copy, so overriding an inherited slot below never writes into the
            // superclass's vtable.
            v = append(v, null, 0);
            for (int i = 0; i < methods.length; i++) {
                MethodInfo m = methods[i];
                // Only instance, non-private methods other than <init> get slots; static and
                // private methods and constructors are never dispatched through the vtable.
                if ((m.accessFlags & (Classfile.AccStatic | Classfile.AccPrivate)) == 0 && m.name != InternalSymbols.init) {
                    // An override reuses the inherited slot; a new method gets the next one. With
                    // superclass slots [toString, hashCode], a class declaring hashCode and run
                    // gives hashCode slot 1 and run slot 2.
                    int slot = slot(v, m);
                    if (slot < 0) {
                        v = append(v, m, slot = v.length);
                    } else {
                        v[slot] = m;
                    }
                    m.vtableOffset = slot;
                }
            }
            // Interface methods come after the class's own methods, so anything already declared
            // or inherited keeps its slot.
            v = addMirandas(v, this);
        }
        vtable = v;
    }

    /** A copy of v with m at index, grown if index == v.length (m null: plain copy). */
    private static MethodInfo[] append(MethodInfo[] v, MethodInfo m, int index) {
        // m == null yields a copy of the same length; otherwise the copy grows by one for m at
        // index.
        MethodInfo[] r = new MethodInfo[m == null ? v.length : v.length + 1];
        System.arraycopy(v, 0, r, 0, v.length);
        if (m != null) {
            r[index] = m;
        }
        return r;
    }

    private static int slot(MethodInfo[] v, MethodInfo m) {
        // Searches from the end and returns the last entry with the same name and descriptor
        // symbols, or -1 when there is none.
        int i = v.length;
        while (--i >= 0 && (v[i].name != m.name || v[i].descriptor != m.descriptor)) {
        }
        return i;
    }

    /** Interface methods a class does not implement get a slot of their own (e.g. in abstract classes). */
    private static MethodInfo[] addMirandas(MethodInfo[] v, Type t) {
        Interface[] is = t.interfaces;
        // Each direct interface is handled, then its superinterfaces recursively; static interface
        // methods are skipped, and the slot test against the growing v stops a method reached
        // twice from being added twice.
        for (int i = 0; is != null && i < is.length; i++) {
            MethodInfo[] ms = is[i].methods;
            for (int j = 0; ms != null && j < ms.length; j++) {
                if (!ms[j].isStatic() && slot(v, ms[j]) < 0) {
                    v = append(v, ms[j].miranda(v.length), v.length);
                }
            }
            v = addMirandas(v, is[i]);
        }
        return v;
    }

    /** Instance layout (classes only). */
    void layout() {
    }

    public boolean isVerifiedAndPrepared() {
        // True from the moment linking starts, not only once it has finished.
        return prepared;
    }

    public void link() {
        verificationPreparationAndLink(false);
    }

    /** JVM assignability of this type to other. */
    public boolean checkcast(Type other) {
        // A null target never matches; the same type always does.
        if (other == this || other == null) {
            return other == this;
        }
        // Array to array only: negative element ids (base types) must be equal, otherwise the
        // element types are compared recursively. String[] to Object[] compares String with
        // Object; int[] to long[] compares two different negative ids and fails.
        if (other.isArray()) {
            if (!isArray()) {
                return false;
            }
            int a = ((ArrayS3) this).elementsTypeId;
            int b = ((ArrayS3) other).elementsTypeId;
            if (a < 0 || b < 0) {
                return a == b;
            }
            return typeFromId(a).checkcast(typeFromId(b));
        }
        if (other.isInterface()) {
            if (isArray()) {
                // An array is assignable only to the Cloneable and Serializable interfaces,
                // compared by the loader's name symbols.
                return other.name == loader.langCloneableName() || other.name == loader.ioSerializableName();
            }
            // Any interface of this type or of a superclass passes if checkcast succeeds on it,
            // which includes the interface itself.
            for (Type t = this; t != null; t = t.superclass) {
                for (int i = 0; t.interfaces != null && i < t.interfaces.length; i++) {
                    if (t.interfaces[i].checkcast(other)) {
                        return true;
                    }
                }
            }
            return false;
        }
        // A class target is matched only along the superclass chain; the type itself was handled
        // at the start.
        for (Type t = superclass; t != null; t = t.superclass) {
            if (t == other) {
                return true;
            }
        }
        return false;
    }

    public int getInstanceSize() {
        return 0;
    }

    /** This type and its superclasses, then the vtable (interface methods of abstract classes), then superinterfaces. */
    public MethodInfo lookForMethod(int name, int descriptor) {
        // Declared methods come first, static and private ones included, from this type up the
        // superclass chain.
        for (Type t = this; t != null; t = t.superclass) {
            MethodInfo[] ms = t.methods;
            for (int i = 0; ms != null && i < ms.length; i++) {
                if (ms[i].name == name && ms[i].descriptor == descriptor) {
                    return ms[i];
                }
            }
        }
        // Only classes consult the vtable, and only once linking has built it; this is where
        // interface methods added as Miranda slots are found.
        for (int i = 0; isClass() && vtable != null && i < vtable.length; i++) {
            if (vtable[i].name == name && vtable[i].descriptor == descriptor) {
                return vtable[i];
            }
        }
        // Last, the superinterfaces of every class in the chain are searched depth-first.
        for (Type t = this; t != null; t = t.superclass) {
            for (int i = 0; t.interfaces != null && i < t.interfaces.length; i++) {
                MethodInfo m = t.interfaces[i].lookForMethod(name, descriptor);
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }

    /** JVMS field resolution: declared here, then superinterfaces, then superclasses. */
    public FieldInfo lookForField(int name, int descriptor) {
        // A field declared here wins; then each direct interface is searched recursively, then the
        // superclass.
        for (int i = 0; fields != null && i < fields.length; i++) {
            if (fields[i].name == name && fields[i].descriptor == descriptor) {
                return fields[i];
            }
        }
        for (int i = 0; interfaces != null && i < interfaces.length; i++) {
            FieldInfo f = interfaces[i].lookForField(name, descriptor);
            if (f != null) {
                return f;
            }
        }
        return superclass == null ? null : superclass.lookForField(name, descriptor);
    }

    public FieldInfo lookForInstanceFieldFromName(int name) {
        // Static fields are skipped; the first match from the most derived type hides the same
        // name in superclasses.
        for (Type t = this; t != null; t = t.superclass) {
            for (int i = 0; t.fields != null && i < t.fields.length; i++) {
                if (t.fields[i].name == name && !t.fields[i].isStatic()) {
                    return t.fields[i];
                }
            }
        }
        return null;
    }

    /** The statics-area slot holding this type's java.lang.Class object (created if needed). */
    public int reifiedJavaTypePtr() {
        reifiedJavaType();
        return reifiedSlot;
    }

    public int reifiedJavaType() {
        // The slot is taken once by bumping staticsBottomPtr by 4 and zeroing it, so the
        // collector, which scans the statics area, sees the mirror.
        if (reifiedSlot == 0) {
            reifiedSlot = S3.INSTANCE.staticsBottomPtr += 4;
            Memories.intMemory[reifiedSlot >> 2] = 0;
        }
        int object = Memories.intMemory[reifiedSlot >> 2];
        // If java.lang.Class cannot be found or the allocation fails, 0 is returned and nothing is
        // cached, so the next call tries again.
        if (object == 0) {
            Type jlc = S3.INSTANCE.kernelLoader.lookForAnyTypeNamed(JavaSymbols.JavaLangClass, true);
            if (jlc == null) {
                return 0;
            }
            object = S3.INSTANCE.allocator.allocateObject(((Class) jlc).size, jlc.id);
            if (object != 0) {
                Memories.intMemory[object + 72 >> 2] = id;
                Memories.intMemory[reifiedSlot >> 2] = object;
            }
        }
        return object;
    }

    public int getReifiedJavaType() {
        return reifiedJavaType();
    }

    /** Instance fields of this type and its superclasses (a new array). */
    public FieldInfo[] getFields() {
        // Two passes: count the instance fields, then fill from the end. For A{a1, a2} extends
        // B{b}, n is 3 and the result is [b, a2, a1]: superclass fields come first, and each
        // type's own fields are reversed.
        int n = 0;
        for (Type t = this; t != null; t = t.superclass) {
            for (int i = 0; t.fields != null && i < t.fields.length; i++) {
                n += t.fields[i].isStatic() ? 0 : 1;
            }
        }
        FieldInfo[] result = new FieldInfo[n];
        for (Type t = this; t != null; t = t.superclass) {
            for (int i = 0; t.fields != null && i < t.fields.length; i++) {
                if (!t.fields[i].isStatic()) {
                    result[--n] = t.fields[i];
                }
            }
        }
        return result;
    }

    /** An interface named by a *.si.list file of its loader's class path (ClasspathLoader). */
    public boolean isSharedInterface() {
        return sharedInterface;
    }

    /** A shared interface feature can see: its own or the kernel's. */
    public boolean isSharedInterfaceOf(Feature feature) {
        return sharedInterface && (owner == feature || owner == Kernel.getInstance());
    }

    /** Every interface this type implements or extends, directly or not. */
    public Interface[] getSuperInterfaces() {
        // LinkedHashSet removes interfaces reached by several paths and keeps the order they were
        // first met; addInterfaces recurses only into an interface it has just added.
        java.util.LinkedHashSet<Interface> all = new java.util.LinkedHashSet<>();
        for (Type t = this; t != null; t = t.superclass) {
            addInterfaces(t.interfaces, all);
        }
        return all.toArray(new Interface[0]);
    }

    private static void addInterfaces(Interface[] interfaces, java.util.Set<Interface> all) {
        for (int i = 0; interfaces != null && i < interfaces.length; i++) {
            if (all.add(interfaces[i])) {
                addInterfaces(interfaces[i].interfaces, all);
            }
        }
    }

    public void flagAsKernelApi() {
        isExposedByKernelApi = true;
    }

    /** JDWP tag of a descriptor: its first character ('L' 76, '[' 91, base letters their code). */
    public static int getJdwpTag(Loader loader, int descriptor) {
        int chars = loader.symbols.chars(descriptor);
        // An empty descriptor gives 0.
        int tag = Memories.intMemory[chars - 4 >> 2] > 0 ? Memories.getChar(chars) : 0;
        IceteaRuntimeSupport.free(chars);
        return tag;
    }
}
