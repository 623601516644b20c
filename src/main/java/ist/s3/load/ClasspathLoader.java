/*
 * Resolves types from a class path, either as the kernel's own loader or as a feature loader that
 * consults vm.kernelLoader first. For a feature loader, named type lookups, java.lang.Object,
 * string interning and arrays of base or kernel types go to the kernel loader. Named lookups fall
 * back to the superclass only when the kernel yields nothing. loadExplicitFilesAndOptions reads
 * the .api.list and .si.list files into two property tables, and addType consults them to flag
 * each added type.
 */
package ist.s3.load;

import iceTea.lang.support.IceteaStringSupport;

import ist.s3.S3;
import ist.s3.S3Memories;
import ist.s3.S3Properties;
import ist.s3.kf.Kernel;
import ist.s3.kf.KfNativesPool;
import ist.s3.lang.java.JavaNativesPool;
import ist.s3.threads.S3Scheduler;

/**
 * Loads from its class path: the kernel loader (isMainLoader; its interned strings live in the S3Memories areas) or a
 * feature's loader, which finds the kernel's types (and interns strings) through the kernel loader first.
 * Kernel API types (kernel loader) and shared interfaces are named by the *.api.list and *.si.list files of the class path.
 */
public class ClasspathLoader extends Loader {
    /**
     * Index 0 is the JavaNativesPool and index 1 the KfNativesPool; any other poolIndex throws
     * ArrayIndexOutOfBoundsException.
     */
    private final NativesPool[] nativesPools = { new JavaNativesPool(), new KfNativesPool() };
    private final S3Properties api = new S3Properties(), sharedInterfaces = new S3Properties();

    public ClasspathLoader(S3 s3, boolean isMainLoader) {
        super(s3, isMainLoader);
        if (!isMainLoader) {
            // A feature loader reuses the kernel loader's Throwable type id, so s3.kernelLoader
            // must be set before a non-main loader is built.
            setLangThrowableId(s3.kernelLoader.getLangThrowableId());
        }
    }

    /** Adds each entry of a property list file to properties (type names in internal form if types). */
    public static ParsedPropertyListFileListener listener(S3Properties properties, final boolean types) {
        return new AbstractParsedPropertyToPropertiesListener(properties) {
            protected java.lang.String normalize(java.lang.String key) {
                // Example: with types true, the key java.lang.String becomes java/lang/String, the
                // internal form in which addType looks names up.
                return types ? key.replace('.', '/') : key;
            }
        };
    }

    public void loadExplicitFilesAndOptions() {
        super.loadExplicitFilesAndOptions();
        if (isMainLoader()) {
            // Only the kernel loader reads the API list, while every loader reads the
            // shared-interface list.
            parsePropertiesFiles(IceteaStringSupport.internString(".api.list"), listener(api, true));
        }
        parsePropertiesFiles(IceteaStringSupport.internString(".si.list"), listener(sharedInterfaces, true));
    }

    public void addType(Type type) {
        super.addType(type);
        // getProperty gives -1 for an unlisted name, and a listed type is flagged only when its
        // owner is the kernel module.
        if (api.getProperty(type.name) != -1 && type.owner == Kernel.getInstance()) {
            type.flagAsKernelApi();
        }
        // Set on every add: a listed class still gets false, since only interfaces qualify.
        type.sharedInterface = type.isInterface() && sharedInterfaces.getProperty(type.name) != -1;
    }

    private Loader kernel() {
        return isMainLoader() ? null : vm.kernelLoader;
    }

    public Type typeNamedNoLoad(int name) {
        Type type = kernel() == null ? null : kernel().typeNamedNoLoad(name);
        return type != null ? type : super.typeNamedNoLoad(name);
    }

    public Type loadType(int name, int subclasses, boolean preparation) {
        Type type = kernel() == null ? null : kernel().loadType(name, subclasses, preparation);
        // If the kernel lookup left an exception pending on the current thread, its null result is
        // returned without searching this loader's own class path.
        return type != null || S3Scheduler.currentThread().exceptionCheck() ? type : super.loadType(name, subclasses, preparation);
    }

    public Type lookForArrayClass(int elementsId) {
        // Negative ids are base types; these and element types from the kernel loader get their
        // array class from the kernel loader's tables.
        boolean kernelElements = elementsId < 0 || getLoaderIdFrom(elementsId) == vm.kernelLoader.loaderId;
        return kernel() != null && kernelElements ? kernel().lookForArrayClass(elementsId) : super.lookForArrayClass(elementsId);
    }

    public Class langObjectClass() {
        return kernel() == null ? super.langObjectClass() : kernel().langObjectClass();
    }

    public int internedString___3CII(int s, int start, int length) {
        return kernel() == null ? super.internedString___3CII(s, start, length) : kernel().internedString___3CII(s, start, length);
    }

    /**
     * Kernel and feature instances alike report the same S3Memories string areas and sizes.
     */
    public int charsOfAllStringsAddress() {
        return S3Memories.CharsOfAllStrings;
    }

    public int internedStringsAddress() {
        return S3Memories.InternedStrings;
    }

    protected int getMaxCharSize() {
        return S3Memories.CharsOfAllStringsSize;
    }

    protected int getMaxStringSize() {
        return S3Memories.InternedStringsSize;
    }

    public NativesPool getNativesPool(int poolIndex) {
        return nativesPools[poolIndex];
    }

    public int getNativesPoolLength() {
        return nativesPools.length;
    }
}
