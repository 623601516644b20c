/*
 * Loads and holds the types of one loader of the virtual machine, and owns that loader's interned
 * strings, properties, declared resources, required types and immutable objects. Class bytes are
 * found by walking the classpath entries in order, whether a directory or a jar.
 * loadTypeFromClassfile turns them into a type after resolving the superclass chain. Lookups by
 * name go through lookForTypeNamed and lookForAnyTypeNamed, which search the classes array before
 * loading anything. Every type id packs this loader's id in its top 8 bits and the type's index in
 * classes in its low 24, and class search and loading run under the shared
 * S3Scheduler.monitorLoading. bootstrap loads java/lang/Object first, then sets up the
 * interned-string storage and locates the core classes that later steps such as
 * initializeBootstrapClasses rely on.
 */
package ist.s3.load;

import iceTea.io.File;
import iceTea.io.FileInputStream;
import iceTea.lang.Array;
import iceTea.lang.Memories;
import iceTea.lang.SystemOut;
import iceTea.lang.support.IceteaRuntimeSupport;
import iceTea.lang.support.IceteaStringSupport;

import icetea.os.Monitor;

import ist.s3.FatalError;
import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.S3Properties;
import ist.s3.allocator.Allocator;
import ist.s3.allocator.ObjectSP;
import ist.s3.allocator.StringSP;
import ist.s3.io.fs.FileSystem;
import ist.s3.kf.Kernel;
import ist.s3.kf.Module;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.monitoring.logs.EventLogger;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;
import ist.tools.ArrayOfChars;
import ist.tools.IntToIntTable;

public abstract class Loader extends iceTea.lang.Object {
    /**
     * Id of the stack frame class located during bootstrap; s3StackFrameClass resolves it through
     * getTypeFromId, so it only names a type once bootstrap has run.
     */
    private int s3StackFrameId;

    /**
     * Int array of keys that addImmutable received with a null object and the private flag set; it
     * starts with zero elements and addNullImmutable grows it by one per key.
     */
    private int privateNullImmutables;

    /**
     * Keys registered with a null object and the private flag clear; kept apart from
     * privateNullImmutables so that isPrivateImmutable does not see them.
     */
    private int publicNullImmutables;

    /**
     * Key to object map written by addImmutable only when the private flag is set; each such key
     * is also written to publicImmutables.
     */
    private IntToIntTable privateImmutables;

    /**
     * Key to object map that receives every addImmutable call, including those with a null object,
     * which is stored as 0.
     */
    private IntToIntTable publicImmutables;

    /**
     * Fixed at construction; it chooses the printable name and whether option-given resources and
     * types are applied in loadExplicitPropertiesFromClasspathAndOption.
     */
    private final boolean isMainLoader;

    /**
     * Type names collected from *.types.list files and, for the main loader, from the options;
     * isRequiredTypeNoArray checks a dotted type name against it.
     */
    public S3Properties requiredTypes;

    /**
     * Resource names collected from *.resources.list files and, for the main loader, from the
     * options; loadResource and openResource give 0 for any name absent from it.
     */
    public S3Properties resources;

    /**
     * Write-once table: addConstant refuses a name that is already present.
     */
    private S3Properties constants;

    /**
     * First table getProperty consults, ahead of the options manager and defaultProperties;
     * addProperty fills it when overridesCommonProperties is true.
     */
    public S3Properties overriddenProperties;

    public S3Properties defaultProperties;

    /**
     * Cache for langStringType(), filled on its first successful lookup.
     */
    private Class langStringType;

    /**
     * No-argument constructor of the dead object exception class, set by loadDeadObjectException
     * during bootstrap.
     */
    private MethodInfo deadObjectInit;

    /**
     * Class declaring deadObjectInit, set together with it.
     */
    private Class deadObjectClazz;

    public boolean system;
    /**
     * Interned strings, indexed by the symbol of their characters.
     */
    private IntToIntTable internedStrings;

    /**
     * Bump pointer for interned String objects: it starts at internedStringsAddress(), moves
     * forward by the String instance size on each newInternedString and is never moved back.
     */
    public int allStringsPtr;

    /**
     * Number of chars the shared char array can hold, derived in
     * initializeCharsOfAllInternedStrings.
     */
    public int charsOfAllStringsCapacity;

    /**
     * Chars already used in the shared array; each new interned string gets the slice that starts
     * at the value this had before its chars were appended.
     */
    public int charsOfAllStringsLength;

    /**
     * Type id of the array type created in bootstrap for the underlying string format; it is
     * written into the header of the shared char array.
     */
    public int arrayOfUnderlyingStringFormatId;

    /**
     * Bytes per element of the underlying string format, 2 here; it turns byte sizes into char
     * counts.
     */
    public int underlyingStringFormatSize;

    /**
     * Element format passed to the array type and to NativeInterface when interned chars are
     * written; computeHashCode reads with the same value, -5.
     */
    public int underlyingStringFormat;

    /**
     * Entries built by setClasspath, in the order they appear in the path; null until set, which
     * dispose checks for. Every search stops at the first entry that has the name.
     */
    public ClasspathEntry[] classpath;

    public SymbolsTable symbols;

    public S3 vm;

    /**
     * Set in bootstrap to the id of java/lang/Object once its tag field checks out.
     */
    protected int rootClassId;

    /**
     * Counter shared by all loaders; each constructor takes its value and then increments it, so
     * loader ids follow creation order.
     */
    public static int NextLoaderId;

    public final int loaderId;

    /* Classes */

    public int classesPtr;

    /**
     * Types in order of addition; a type's index here is the low 24 bits of its id.
     */
    public Type[] classes;

    /**
     * Static, so shared by all loaders; each new Loader resets it from FileSystem and
     * setPathSeparator can replace it.
     */
    public static char PathSeparator;

    /**
     * Static like PathSeparator; it replaces FILE_SEPARATOR only when a directory path is built,
     * while jar entry names keep '/'.
     */
    public static char FileSeparator;

    /**
     * Instance allocated by initializeBootstrapClasses; copyOutOfMemoryError replaces it with the
     * address allocator.copy returns.
     */
    private int outOfMemoryError;

    public Class langOutOfMemoryErrorClass;

    /**
     * Type id of java/lang/Thread, -1 until bootstrap sets it.
     */
    private int langThreadId;

    /**
     * Type id of java/lang/Throwable, -1 until bootstrap sets it.
     */
    private int langThrowableId;

    private static final int IS2T_IMPL_TAG = 0x01001982;

    public static final int CommonLoaderJavaId = 0;

    /**
     * Element count of CLASSFILE_EXTENSION, 6, set by i2j_clinitCall.
     */
    public static int CLASSFILE_EXTENSION_LENGTH;

    /**
     * Byte array holding .class, set by i2j_clinitCall and appended by loadClassfile to internal
     * names.
     */
    public static int CLASSFILE_EXTENSION;

    /**
     * Initial capacity of classes and also the step by which nextClassIndex enlarges it.
     */
    public static final int DEFAULT_CLASSES_SIZE = 100;

    /**
     * Separator used inside internal names and jar entry names; replaced by FileSeparator only
     * when a directory path is built.
     */
    public static final char FILE_SEPARATOR = '/';

    public static final char PATH_SEPARATOR = ':';

    public byte __icetea__id__;

    /**
     * LoaderI2jNatives instance created on demand by i2j_nativesInstance; every resource method
     * delegates to it.
     */
    public Object i2j_nativesInstance;


    /**
     * Sets every table to empty and takes the next loader id. internedStringsAddress() is abstract
     * and is called here, so a subclass override runs before the subclass constructor body and
     * cannot rely on fields that body sets. The loader registers itself with vm as the last step,
     * after all its fields are set.
     */
    public Loader(S3 s3, boolean isMainLoader) {
        langThreadId = -1;
        langThrowableId = -1;
        vm = s3;
        this.isMainLoader = isMainLoader;
        symbols = vm.symbols;
        classes = new Type[DEFAULT_CLASSES_SIZE];
        classesPtr = -1;
        loaderId = NextLoaderId;
        NextLoaderId++;
        allStringsPtr = internedStringsAddress();
        internedStrings = new IntToIntTable();
        PathSeparator = FileSystem.getPathSeparator();
        FileSeparator = FileSystem.getFileSeparator();
        defaultProperties = new S3Properties();
        overriddenProperties = new S3Properties();
        resources = new S3Properties();
        requiredTypes = new S3Properties();
        constants = new S3Properties();
        publicImmutables = new IntToIntTable();
        privateImmutables = new IntToIntTable();
        // Zero-length arrays of 4-byte elements; addNullImmutable replaces them with copies one
        // element longer.
        publicNullImmutables = IceteaRuntimeSupport.allocateArray(0, 4);
        privateNullImmutables = IceteaRuntimeSupport.allocateArray(0, 4);
        underlyingStringFormat = -5;
        underlyingStringFormatSize = 2;
        vm.addLoader(this);
    }

    public int getRootClassId() {
        return rootClassId;
    }

    public int getLangThrowableId() {
        return langThrowableId;
    }

    public void setLangThrowableId(int id) {
        langThrowableId = id;
    }

    public int getLangThreadId() {
        return langThreadId;
    }

    public void setLangThreadId(int id) {
        langThreadId = id;
    }

    public Class getDeadObjectClazz() {
        return deadObjectClazz;
    }

    public void setDeadObjectClazz(Class clazz) {
        deadObjectClazz = clazz;
    }

    public MethodInfo getDeadObjectInit() {
        return deadObjectInit;
    }

    public void setDeadObjectInit(MethodInfo init) {
        deadObjectInit = init;
    }

    public boolean isMainLoader() {
        return isMainLoader;
    }

    public Loader getRootLoader() {
        return this;
    }

    /**
     * Appends type at the next free index and gives it an id that packs loaderId and that index;
     * e.g. loaderId 1 and index 3 give 0x01000003. Runs out of index space only through
     * nextClassIndex, which does not check the 24-bit limit itself.
     */
    public void addType(Type type) {
        int index = nextClassIndex();
        classes[index] = type;
        type.id = computeTypeId(loaderId, index);
    }

    /**
     * Releases the types newest first, then the classpath entries, the interned-string table and
     * the property tables, which are set to null after disposal. Native resources are released
     * last through disposeResources.
     */
    @Override
    public void dispose() {
        for (int i = classesPtr; i >= 0; i--) {
            classes[i].dispose();
        }
        IceteaRuntimeSupport.free(classes);
        if (classpath != null) {
            int i = classpath.length;
            while (--i >= 0) {
                classpath[i].dispose();
            }
            IceteaRuntimeSupport.free(classpath);
        }
        internedStrings.dispose();
        if (defaultProperties != null) {
            defaultProperties.dispose();
            defaultProperties = null;
        }
        if (overriddenProperties != null) {
            overriddenProperties.dispose();
            overriddenProperties = null;
        }
        if (resources != null) {
            resources.dispose();
            resources = null;
        }
        if (requiredTypes != null) {
            requiredTypes.dispose();
            requiredTypes = null;
        }

        disposeResources();
    }

    /**
     * Returns null when the id carries another loader's id or an index past classesPtr; e.g. id
     * 0x02000005 asked of loader 1 fails the first test, and index 7 with classesPtr 6 fails the
     * second.
     */
    public Type getTypeFromIdOrNull(int id) {
        if (getLoaderIdFrom(id) != loaderId) {
            return null;
        }
        int classIndex = getTypeIndexFrom(id);
        if (classIndex > classesPtr) {
            return null;
        }
        return classes[classIndex];
    }

    /**
     * Unlike getTypeFromIdOrNull, ignores the loader part of the id and checks no bounds, so the
     * caller must pass an id this loader issued.
     */
    public Type getTypeFromId(int id) {
        int classIndex = getTypeIndexFrom(id);
        return classes[classIndex];
    }

    /**
     * Looks up and prepares java/lang/String on first use; a failed lookup leaves the cache null,
     * so the next call tries again.
     */
    public Class langStringType() {
        if (langStringType == null) {
            langStringType = (Class) lookForAnyTypeNamed(langStringName(), true);
        }
        return langStringType;
    }

    /**
     * Needs langOutOfMemoryErrorClass and the Throwable and Thread ids set by bootstrap. The
     * OutOfMemoryError instance is allocated before any of the three class initializers runs.
     * Returns false at the first class whose initializer leaves an exception pending, after
     * reporting it; the classes after it are then not initialized.
     */
    public boolean initializeBootstrapClasses() {
        Allocator allocator = S3.INSTANCE.allocator;
        outOfMemoryError = allocator.allocateNotSafe(langOutOfMemoryErrorClass.size, langOutOfMemoryErrorClass.id);
        if (!initClass(getLangThrowableId())) {
            return false;
        }
        if (!initClass(langThreadId)) {
            return false;
        }
        if (!initClass(langOutOfMemoryErrorClass)) {
            return false;
        }
        return true;
    }

    /**
     * Resolves the id through NativeInterface rather than through this loader's own table.
     */
    private boolean initClass(int classId) {
        Type clazz = NativeInterface.getTypeFromId(classId);
        return initClass(clazz);
    }

    /**
     * Runs the class initializer on the current interpreter thread only when the type still needs
     * it; an exception pending afterwards marks the type invalid and gives false. A type that
     * needs no initialization always gives true.
     */
    private boolean initClass(Type clazz) {
        if (clazz.needsInitialization()) {
            Interpretor currentThread = S3Scheduler.currentThread();
            currentThread.classInitialize(clazz);
            if (currentThread.exceptionObject != 0) {
                S3Messages.invalidType(clazz);
                return false;
            }
        }
        return true;
    }

    public int getOutOfMemoryError() {
        return outOfMemoryError;
    }

    /**
     * Stores what allocator.copy returns, so the field keeps naming the instance when the
     * allocator moves it.
     */
    public void copyOutOfMemoryError() {
        outOfMemoryError = S3.INSTANCE.allocator.copy(outOfMemoryError);
    }

    /**
     * Creates the array type for the given element type id, with arraySuperclass() as superclass,
     * and verifies, links and initializes it at once. Returns null, with an OutOfMemoryError
     * pending, when this loader has no type index left. Arrays whose owner is the Kernel instance
     * are flagged as kernel API.
     */
    private Type defineArrayClass(int elementsId) {
        Interpretor currentThread = S3Scheduler.currentThread();
        if (!checkCanAddType(currentThread)) {
            return null;
        }
        Class superclass = arraySuperclass();
        ArrayS3 type = new ArrayS3(null, 0, superclass, this, elementsId);
        type.verificationPreparationAndLink(false);
        S3Scheduler.currentThread().classInitialize(type);
        if (type.owner == Kernel.getInstance()) {
            type.flagAsKernelApi();
        }
        return type;
    }

    /**
     * Looks for internalName with .class appended and wraps the bytes found; null when no
     * classpath entry has the file.
     */
    public Classfile loadClassfile(int internalName) {
        int bytes = loadFile___3BZ(internalName, true);
        if (bytes != 0) {
            return new Classfile(bytes, null);
        }
        return null;
    }

    /**
     * Looks for the file under its exact name, with no suffix added; 0 when not found.
     */
    public int loadFile___3B(int internalName) {
        return loadFile___3BZ(internalName, false);
    }

    /**
     * Searches the classpath entries in order and returns a new byte array with the whole content
     * of the first match, or 0 when none has it. Jar entries are looked up with the '/'-separated
     * name, directory entries with a copy whose separators are replaced by FileSeparator. The name
     * buffers are freed in the outer finally on every path, and the monitor is released in the
     * inner one.
     */
    private int loadFile___3BZ(int internalName, boolean addClassTerminaison) {
        // The word just before an array's data holds its element count; every such length read in
        // this file uses this form.
        int internalNameSize = Memories.intMemory[internalName - 4 >> 2];
        int externalNameSize = internalNameSize;
        if (addClassTerminaison) {
            externalNameSize += CLASSFILE_EXTENSION_LENGTH;
        }
        // Example: internal name a/B of 3 bytes with the suffix requested gives a 9-byte external
        // name a/B.class.
        int externalName = IceteaRuntimeSupport.allocateArrayNoInit(externalNameSize, 1);
        Array.copy8Bits(internalName, 0, externalName, 0, internalNameSize);
        if (addClassTerminaison) {
            Array.copy8Bits(CLASSFILE_EXTENSION, 0, externalName, internalNameSize, CLASSFILE_EXTENSION_LENGTH);
        }
        // case of a file separator different than the classpath file
        // separator
        int externalNameFS;
        if (FileSeparator != FILE_SEPARATOR) {
            externalNameFS = IceteaRuntimeSupport.allocateArrayNoInit(externalNameSize, 1);
            int i = externalNameSize;
            while (--i >= 0) {
                byte b = Memories.byteMemory[externalName + i * 1];
                if (b == FILE_SEPARATOR) {
                    Memories.byteMemory[externalNameFS + i * 1] = (byte) FileSeparator;
                } else {
                    Memories.byteMemory[externalNameFS + i * 1] = b;
                }
            }
        } else {
            externalNameFS = externalName;
        }
        try {
            // The whole classpath walk runs under monitorLoading, so the separators and classpath
            // it reads are not swapped midway by another loading thread.
            Monitor monitor = S3Scheduler.monitorLoading;
            monitor.enter();
            try {
                int classpathsLength = classpath.length;
                int bytes = 0;
                ClasspathEntry classpathEntry = null;
                int i = -1;
                while (++i < classpathsLength) {
                    classpathEntry = classpath[i];
                    int path = classpathEntry.path;
                    if (classpathEntry.isJar()) {
                        // Jar entry names use '/', so the unconverted externalName is passed here.
                        bytes = lookupFileFromJarEntryInJarFile(path, externalName);
                        if (bytes != 0) {
                            break;
                        }
                    } else {
                        int pathSize = Memories.intMemory[path - 4 >> 2];
                        int end = externalNameSize + pathSize;
                        // A separator is inserted only when the entry path is non-empty and does
                        // not already end with one; e.g. path bin and name a/B.class with
                        // FileSeparator '\' give bin\a\B.class, while path bin\ gives the same
                        // text with no doubled separator.
                        boolean needsFileSeparator = pathSize > 0 && Memories.byteMemory[path + (pathSize - 1) * 1] != FileSeparator;
                        if (needsFileSeparator) {
                            end++;
                        }
                        int fullname = IceteaRuntimeSupport.allocateArrayNoInit(end, 1);
                        Array.copy8Bits(path, 0, fullname, 0, pathSize);
                        // end is reused: first the full length for the allocation, then the write
                        // position of the name after the path and optional separator.
                        end = pathSize;
                        if (needsFileSeparator) {
                            Memories.byteMemory[fullname + pathSize * 1] = (byte) FileSeparator;
                            end++;
                        }
                        Array.copy8Bits(externalNameFS, 0, fullname, end, externalNameSize);
                        iceTea.lang.String fullnameAsString = new iceTea.lang.String(fullname, null);
                        File file = new File(fullnameAsString);
                        // A directory that has the searched name is skipped, and the search moves
                        // on to the next entry.
                        if (file.exists() && !file.isDirectory()) {
                            FileInputStream stream = new FileInputStream(fullnameAsString);
                            // available() gives the byte count to read; the loop keeps calling
                            // read until that many bytes have arrived, since one read may return
                            // fewer.
                            int slength = stream.available();
                            if (slength != -1) {
                                bytes = IceteaRuntimeSupport.allocateArray(slength, 1);
                                int nbRead = 0;
                                do {
                                    nbRead += stream.read___3BII(bytes, nbRead, slength - nbRead);
                                } while (nbRead < slength);
                                stream.close();
                            }
                            stream.dispose();
                        }
                        file.dispose();
                        IceteaRuntimeSupport.free(fullname);
                        fullnameAsString.dispose();
                    }
                    if (bytes != 0) {
                        break;
                    }
                }
                // The trace is printed only for a hit, naming the entry in which the search
                // stopped.
                if (bytes != 0) {
                    verboseLoad(true, classpathEntry, externalName);
                }
                return bytes;
            } finally {
                monitor.exit();
            }
        } finally {
            if (externalNameFS != externalName) {
                IceteaRuntimeSupport.free(externalNameFS);
            }
            IceteaRuntimeSupport.free(externalName);
        }
    }

    /**
     * Prints a trace line only when S3OptionsManager.verbose(3) holds; isLoaded chooses between
     * the Loading wording and the try wording.
     */
    private void verboseLoad(boolean isLoaded, ClasspathEntry classpathEntry, int externalName) {
        if (S3OptionsManager.verbose(3)) {
            int path = classpathEntry.path;
            iceTea.lang.String pathAsString = new iceTea.lang.String(path, null, 0, Memories.intMemory[path - 4 >> 2]);
            iceTea.lang.String entryAsString = new iceTea.lang.String(externalName, null, 0, Memories.intMemory[externalName - 4 >> 2]);
            SystemOut.printlnFree(new iceTea.lang.StringBuilder().append(IceteaStringSupport.internString("[")).append(getPrintableName()).append(IceteaStringSupport.internString("] ")).append(isLoaded ? IceteaStringSupport.internString("Loading ")
                    : IceteaStringSupport.internString("1 Try the load of ")).append(entryAsString).append(IceteaStringSupport.internString(" from ")).append(classpathEntry.isJar() ? IceteaStringSupport.internString("archive")
                    : IceteaStringSupport.internString("directory")).append(IceteaStringSupport.internString(" ")).append(pathAsString).toStringAndFree());
            entryAsString.dispose();
            pathAsString.dispose();
        }
    }

    /**
     * Returns the first classpath entry that has internalName as given, with no suffix added,
     * checking existence only; null when none has it. Names are built as in loadFile___3BZ, but
     * the buffers come from the current thread's alloca area marked by allocaPtr, and each return
     * passes that mark to i2j_return.
     */
    private ClasspathEntry findEntryInClasspath(int internalName) {
        int allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        int internalNameSize = Memories.intMemory[internalName - 4 >> 2];
        int externalNameSize = internalNameSize;
        int externalName = icetea.os.Thread.currentThread().allocateArrayNoInit(externalNameSize, 1);
        Array.copy8Bits(internalName, 0, externalName, 0, internalNameSize);
        // case of a file separator different than the classpath file
        // separator
        int externalNameFS;
        if (FileSeparator != FILE_SEPARATOR) {
            externalNameFS = icetea.os.Thread.currentThread().allocateArrayNoInit(externalNameSize, 1);
            int i = externalNameSize;
            while (--i >= 0) {
                byte b = Memories.byteMemory[externalName + i * 1];
                if (b == FILE_SEPARATOR) {
                    Memories.byteMemory[externalNameFS + i * 1] = (byte) FileSeparator;
                } else {
                    Memories.byteMemory[externalNameFS + i * 1] = b;
                }
            }
        } else {
            externalNameFS = externalName;
        }
        Monitor monitor = S3Scheduler.monitorLoading;
        monitor.enter();
        try {
            int classpathsLength = classpath.length;
            ClasspathEntry entryFound = null;
            int i = -1;
            while (++i < classpathsLength) {
                ClasspathEntry classpathEntry = classpath[i];
                int path = classpathEntry.path;
                if (classpathEntry.isJar()) {
                    if (FileSystem.checkFileExistsInJarFile(path, externalName)) {
                        entryFound = classpathEntry;
                        break;
                    }
                } else {
                    int pathSize = Memories.intMemory[path - 4 >> 2];
                    int end = externalNameSize + pathSize;
                    boolean needsFileSeparator = pathSize > 0 && Memories.byteMemory[path + (pathSize - 1) * 1] != FileSeparator;
                    if (needsFileSeparator) {
                        end++;
                    }
                    int fullname = icetea.os.Thread.currentThread().allocateArrayNoInit(end, 1);
                    Array.copy8Bits(path, 0, fullname, 0, pathSize);
                    end = pathSize;
                    if (needsFileSeparator) {
                        Memories.byteMemory[fullname + pathSize * 1] = (byte) FileSeparator;
                        end++;
                    }
                    Array.copy8Bits(externalNameFS, 0, fullname, end, externalNameSize);
                    iceTea.lang.String fullnameAsString = new iceTea.lang.String(fullname, null);
                    File file = new File(fullnameAsString);
                    if (file.exists() && !file.isDirectory()) {
                        entryFound = classpathEntry;
                        file.dispose();
                        fullnameAsString.dispose();
                        break;
                    }
                    file.dispose();
                    fullnameAsString.dispose();
                }
                if (entryFound != null) {
                    return (ClasspathEntry) IceteaRuntimeSupport.i2j_return(entryFound, allocaPtr);
                }
            }
            return (ClasspathEntry) IceteaRuntimeSupport.i2j_return(entryFound, allocaPtr);
        } finally {
            monitor.exit();
        }
    }

    /**
     * Loads a type from its name symbol without checking the types already present;
     * lookForTypeNamed does that check first. Symbol 0, an empty name or a name starting with '/'
     * give null without a search. subclasses carries the names of the classes being loaded down
     * the current superclass chain, passed on for the circularity check.
     */
    public Type loadType(int internalJavaName, int subclasses, boolean preparation) {
        Monitor monitor = S3Scheduler.monitorLoading;
        monitor.enter();
        try {
            if (internalJavaName == 0) {
                return null;
            }
            int length = symbols.charsLength(internalJavaName);
            if (length == 0) {
                return null;
            }
            // check if there is not a '/' first char
            if (symbols.isFirstChar(internalJavaName, '/')) {
                return null;
            }
            // The symbol is copied into a temporary byte array because the file search works on
            // byte arrays; the copy is freed as soon as the class bytes are read.
            int name = IceteaRuntimeSupport.allocateArray(length, 1);
            symbols.bytes__I_3B(internalJavaName, name);
            Classfile classfile = loadClassfile(name);
            IceteaRuntimeSupport.free(name);
            if (classfile == null) {
                return null;
            }
            Type type = loadTypeFromClassfile(classfile, subclasses, preparation);
            if (EventLogger.LogMemoryAllocation) {
                EventLogger.loadType(type);
            }
            return type;
        } finally {
            monitor.exit();
        }
    }

    /**
     * Builds a type from class bytes: resolves and checks the superclass, which may load it
     * recursively, creates an Interface or a Class, rejects an unsupported class version, loads
     * the interfaces and, when preparation is set, verifies, prepares and links the type. Each
     * failure leaves an exception pending on the current thread and returns null through
     * i2j_return.
     */
    public Type loadTypeFromClassfile(Classfile classfile, int subclasses, boolean preparation) {
        int allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        Monitor monitor = S3Scheduler.monitorLoading;
        monitor.enter();
        try {
            Interpretor currentThread = S3Scheduler.currentThread();
            if (!checkCanAddType(currentThread)) {
                return (Type) IceteaRuntimeSupport.i2j_return(allocaPtr);
            }
            classfile.initialize();
            if (currentThread.exceptionCheck()) {
                return (Type) IceteaRuntimeSupport.i2j_return(allocaPtr);
            }
            int superclassPtr = classfile.superclass(symbols);
            Type superclazz = null;
            int name = classfile.name(symbols);
            // subtyping would control circular dependencies
            if (name != langObjectName()) {
                // Finding this class's name among the names already being loaded means the chain
                // loops back. Example: for A extends B and B extends A, loading A passes a list
                // holding A on to B's load, which passes a list still holding A on to A's second
                // load, where the match raises ClassCircularityError.
                if (subclasses != 0) {
                    int nbSubclasses = Memories.intMemory[subclasses - 4 >> 2];
                    int i = nbSubclasses;
                    while (--i >= 0) {
                        if (Memories.intMemory[subclasses + i * 4 >> 2] == name) {
                            int nameLength = symbols.charsLength(name);
                            int nameChars = IceteaRuntimeSupport.allocateArrayNoInit(nameLength, 2);
                            symbols.chars__I_3C(name, nameChars);
                            currentThread.throwNew(this, IceteaStringSupport.internString("java/lang/ClassCircularityError"), NativeInterface.newString__List_s3_load_Loader_2_3C(
                                    this, nameChars));
                            IceteaRuntimeSupport.free(nameChars);
                            return (Type) IceteaRuntimeSupport.i2j_return(allocaPtr);
                        } else {
                            int tmp = icetea.os.Thread.currentThread().allocateArray(nbSubclasses + 1, 4);
                            Array.copy32Bits(subclasses, 0, tmp, 0, nbSubclasses);
                            subclasses = tmp;
                            Memories.intMemory[subclasses + nbSubclasses * 4 >> 2] = name;
                        }
                    }
                } else {
                    // First level of the chain: a one-element array holding this class's name,
                    // allocated in the thread's alloca area.
                    subclasses = icetea.os.Thread.currentThread().allocateArray(1, 4);
                    Memories.intMemory[subclasses + 0 >> 2] = name;
                }
                // Recursion point: lookForTypeNamed may load the superclass with the same
                // preparation flag and the extended chain.
                superclazz = lookForTypeNamed(superclassPtr, subclasses, preparation);
                if (currentThread.exceptionCheck()) {
                    return (Type) IceteaRuntimeSupport.i2j_return(allocaPtr);
                }
                // A missing superclass becomes a ClassNotFoundException whose message is the
                // superclass name as a Java string.
                if (superclazz == null) {
                    int superclassName = IceteaRuntimeSupport.allocateArray(symbols.charsLength(superclassPtr), 2);
                    symbols.chars__I_3C(superclassPtr, superclassName);
                    currentThread.throwNew(this, IceteaStringSupport.internString("java/lang/ClassNotFoundException"), NativeInterface.newString__List_s3_load_Loader_2_3C(
                            this, superclassName));
                    return (Type) IceteaRuntimeSupport.i2j_return(allocaPtr);
                }
                // A class may not extend an interface; this case raises
                // IncompatibleClassChangeError with the superclass name.
                if (superclazz.isInterface()) {
                    int superclassName = IceteaRuntimeSupport.allocateArray(symbols.charsLength(superclassPtr), 2);
                    symbols.chars__I_3C(superclassPtr, superclassName);
                    currentThread.throwNew(this, IceteaStringSupport.internString("java/lang/IncompatibleClassChangeError"), NativeInterface.newString__List_s3_load_Loader_2_3C(
                            this, superclassName));
                    return (Type) IceteaRuntimeSupport.i2j_return(allocaPtr);
                }
            }
            Type clazz;
            if (classfile.isInterface()) {
                clazz = new Interface(classfile, name, (Class) superclazz, this);
            } else {
                clazz = newClass(name, classfile, (Class) superclazz);
            }

            // The message gives the class file's major version, which the class file format keeps
            // as the u2 at byte offset 6. The name is rebuilt as package/simple, with no slash
            // when packageName() is symbol 0.
            if (clazz.isUnsupportedVersion()) {
                iceTea.lang.StringBuilder messageBuilder = new iceTea.lang.StringBuilder();
                iceTea.lang.String messageChunk = S3.INSTANCE.symbols.toString(clazz.packageName());
                messageBuilder.append(messageChunk);
                messageChunk.dispose();
                if (clazz.packageName() != 0) messageBuilder.append('/');
                messageChunk = S3.INSTANCE.symbols.toString(clazz.simpleName());
                messageBuilder.append(messageChunk);
                messageChunk.dispose();
                messageBuilder.append(IceteaStringSupport.internString(" has been compiled for a major version incompatible with MicroEJ: "));
                messageBuilder.append(clazz.classfile.u2(6));
                iceTea.lang.String message = messageBuilder.toStringAndFree();
                int javaString = NativeInterface.newString(this, message);
                message.dispose();

                currentThread.throwNew(this, IceteaStringSupport.internString("java/lang/UnsupportedClassVersionError"), javaString);
                clazz.name = 0; // not found again: the next lookup fails the same way
                return (Type) IceteaRuntimeSupport.i2j_return(allocaPtr);
            }

            // As for a bad version, a failed interface load clears the name, so typeNamedNoLoad
            // cannot match the half-built type by name.
            clazz.loadInterfaces();
            if (currentThread.exceptionCheck()) {
                clazz.name = 0;
                return (Type) IceteaRuntimeSupport.i2j_return(allocaPtr);
            }
            // Without preparation the type is returned unverified; lookForTypeNamed prepares it
            // later when a caller asks for preparation.
            if (preparation) {
                clazz.verificationPreparationAndLink(false);
                if (currentThread.exceptionCheck()) {
                    return (Type) IceteaRuntimeSupport.i2j_return(allocaPtr);
                }
            }
            return (Type) IceteaRuntimeSupport.i2j_return(clazz, allocaPtr);
        } finally {
            monitor.exit();
        }
    }

    /**
     * Wraps FileSystem.lookupJarEntryInJarFile with traces before the search and after a hit,
     * printed only when S3OptionsManager.verbose(3) holds; returns 0 when the entry is absent.
     */
    private int lookupFileFromJarEntryInJarFile(int jarFilePath, int name) {
        if (S3OptionsManager.verbose(3)) {
            iceTea.lang.String jarNameAsString = new iceTea.lang.String(jarFilePath, null, 0, Memories.intMemory[jarFilePath - 4 >> 2]);
            iceTea.lang.String entryName = new iceTea.lang.String(name, null, 0, Memories.intMemory[name - 4 >> 2]);
            SystemOut.printlnFree(new iceTea.lang.StringBuilder().append(IceteaStringSupport.internString("2 Try the load of ")).append(entryName).append(IceteaStringSupport.internString(" from archive ")).append(jarNameAsString)
                    .toStringAndFree());
            entryName.dispose();
            jarNameAsString.dispose();
        }
        int bytes = FileSystem.lookupJarEntryInJarFile(jarFilePath, name);
        if (S3OptionsManager.verbose(3)) {
            if (bytes != 0) {
                iceTea.lang.String jarNameAsString = new iceTea.lang.String(jarFilePath, null, 0, Memories.intMemory[jarFilePath - 4 >> 2]);
                iceTea.lang.String entryName = new iceTea.lang.String(name, null, 0, Memories.intMemory[name - 4 >> 2]);
                SystemOut.printlnFree(new iceTea.lang.StringBuilder().append(IceteaStringSupport.internString("Loading ")).append(jarNameAsString).append(IceteaStringSupport.internString("/")).append(entryName).toStringAndFree());
                entryName.dispose();
                jarNameAsString.dispose();
            }
        }
        return bytes;
    }

    /**
     * Looks up or loads a prepared type, but a failed lookup leaves no pending exception, so
     * callers only see null.
     */
    public Type existingTypeNamed(int typeName) {
        Type type = lookForAnyTypeNamed(typeName, true);
        if (type == null) {
            S3Scheduler.currentThread().exceptionClear();
        }
        return type;
    }

    /**
     * Names that do not start with '[' go straight to lookForTypeNamed. Array descriptors are
     * parsed: the count of leading '[' is the dimension, and the next char either selects a fixed
     * element id or, for any other letter, starts a reference name read up to the char before the
     * last one. The element array type is then wrapped once more for each extra dimension through
     * lookForArrayClass.
     */
    public Type lookForAnyTypeNamed(int typeName, boolean preparation) {
        Monitor monitor = S3Scheduler.monitorLoading;
        monitor.enter();
        try {
            if (!symbols.isFirstChar(typeName, '[')) {
                return lookForTypeNamed(typeName,0, preparation);
            }
            int length = symbols.charsLength(typeName);
            if (length == 0) {
                return null;
            }
            int chars = IceteaRuntimeSupport.allocateArrayNoInit(length, 2);
            symbols.chars__I_3C(typeName, chars);
            // Example: [[Ljava/lang/String; gives dim 2 and index 2; 'L' takes the default case,
            // java/lang/String is read from index 3 up to the ';', the array of String is found or
            // made, and one more wrap gives the two-dimensional array.
            int dim = 0;
            do {
                if (Memories.getChar(chars + dim * 2) != '[') {
                    int index = dim;
                    Type jt;
                    int typeChar = Memories.getChar(chars + index * 2);
                    int id;
                    switch (typeChar) {
                        case 'A':
                            id = -16;
                            break;
                        case 'B':
                            id = -8;
                            break;
                        case 'C':
                            id = -5;
                            break;
                        case 'D':
                            id = -7;
                            break;
                        case 'F':
                            id = -6;
                            break;
                        case 'I':
                            id = -10;
                            break;
                        case 'J':
                            id = -11;
                            break;
                        case 'O':
                            id = -14;
                            break;
                        case 'S':
                            id = -9;
                            break;
                        case 'U':
                            id = -15;
                            break;
                        case 'Y':
                            id = -13;
                            break;
                        case 'Z':
                            id = -4;
                            break;
                        default:
                            id = 0;
                            break;
                    }
                    // A letter with a fixed id must be the last char; [IX gives null.
                    if (id != 0) {
                        if (index != Memories.intMemory[chars - 4 >> 2] - 1) {
                            IceteaRuntimeSupport.free(chars);
                            return null;
                        }
                        jt = lookForArrayClass(id);
                    } else {
                        int eltsName = symbols.getCharArrayIndex___3CII(chars, index + 1, Memories.intMemory[chars - 4 >> 2] - 1);
                        jt = lookForAnyTypeNamed(eltsName, preparation);
                        if (jt == null) {
                            IceteaRuntimeSupport.free(chars);
                            return null;

                        }
                        jt = lookForArrayClass(jt.id);
                    }
                    // dim now counts the wraps still owed: with dim 1 the element array is
                    // returned at once, with dim 2 it is wrapped once.
                    do {
                        if (--dim <= 0) {
                            IceteaRuntimeSupport.free(chars);
                            return jt;
                        }
                        jt = lookForArrayClass(jt.id);
                    } while (jt != null);
                    IceteaRuntimeSupport.free(chars);
                    return null;
                }
            } while (++dim != length);
            return null;
        } finally {
            monitor.exit();
        }
    }

    /**
     * Returns the existing array type for elementsId or defines a new one; defined arrays are
     * verified, linked and initialized on creation.
     */
    public Type lookForArrayClass(int elementsId) {
        Monitor monitor = S3Scheduler.monitorLoading;
        monitor.enter();
        try {
            Type array = lookForArrayClassNoCreation(elementsId);
            if (array != null) {
                return array;
            }
            return defineArrayClass(elementsId);
        } finally {
            monitor.exit();
        }

    }

    /**
     * Linear scan from the newest type down, matching only array types by element type id; null
     * when none matches, and no type is created.
     */
    public Type lookForArrayClassNoCreation(int elementsId) {
        Monitor monitor = S3Scheduler.monitorLoading;
        monitor.enter();
        try {
            int i = classesPtr + 1;
            Type jt;
            do {
                if (--i < 0) {
                    return null;
                }
                jt = classes[i];
            } while (!jt.isArray() || ((ArrayS3) jt).elementsTypeId != elementsId);
            return jt;
        } finally {
            monitor.exit();
        }

    }

    /**
     * Returns an existing non-array type, first preparing it when preparation is requested and it
     * is not yet prepared, or else loads it through loadType with the caller's chain. null means
     * not found, possibly with an exception pending.
     */
    public Type lookForTypeNamed(int typeName,int subclasses, boolean preparation) {
        Monitor monitor = S3Scheduler.monitorLoading;
        monitor.enter();
        try {
            Type cl = typeNamedNoLoad(typeName);
            if (cl == null) {
                cl = loadType(typeName,subclasses, preparation);
            } else {
                if (!cl.isVerifiedAndPrepared() && preparation) {
                    cl.verificationPreparationAndLink(false);
                }
            }
            return cl;
        } finally {
            monitor.exit();
        }
    }

    /**
     * Finds the method whose code contains ip by testing every method of every type, newest type
     * first; types with no method array are skipped. The cost grows with the total method count.
     */
    public MethodInfo methodInfoWithIp(long ip) {
        Monitor monitor = S3Scheduler.monitorLoading;
        monitor.enter();
        try {
            int i = classesPtr + 1;
            classesLoop: while (--i >= 0) {
                Type jt = classes[i];
                MethodInfo[] ms = jt.methods;
                if (ms == null) {
                    continue;
                }
                int j = ms.length;
                do {
                    if (--j < 0) {
                        continue classesLoop;
                    }
                } while (!ms[j].containsIp(ip));
                return ms[j];
            }
            return null;
        } finally {
            monitor.exit();
        }
    }

    /**
     * Same search within one type, resolved through getTypeFromId, so classId must be an id of
     * this loader.
     */
    public MethodInfo methodInfoWithIp(int classId, long ip) {
        Monitor monitor = S3Scheduler.monitorLoading;
        monitor.enter();
        try {
            MethodInfo[] ms = getTypeFromId(classId).methods;
            if (ms == null) {
                return null;
            }
            int j = ms.length;
            do {
                if (--j < 0) {
                    return null;
                }
            } while (!ms[j].containsIp(ip));
            return ms[j];
        } finally {
            monitor.exit();
        }
    }

    /**
     * Splits the symbol's bytes on PathSeparator in two passes: the first counts non-empty
     * segments to size the array, the second copies each segment into its own byte array. Empty
     * segments from leading, trailing or doubled separators are dropped; e.g. :a::b: with ':'
     * gives the entries a and b.
     */
    public void setClasspath(int classpathsName) {
        int length = symbols.charsLength(classpathsName);
        int chars = IceteaRuntimeSupport.allocateArrayNoInit(length, 1);
        symbols.bytes__I_3B(classpathsName, chars);

        int size = 0;
        boolean previousIsSeparator = true;
        int i = -1;
        while (++i < length) {
            if (Memories.byteMemory[chars + i * 1] != PathSeparator) {
                if (previousIsSeparator) {
                    previousIsSeparator = false;
                    size++;
                }
            } else {
                previousIsSeparator = true;
            }
        }
        classpath = new ClasspathEntry[size];

        int index = -1;
        previousIsSeparator = true;
        int i1 = -1;
        while (++i1 < length) {
            if (Memories.byteMemory[chars + i1 * 1] != PathSeparator) {
                int j;
                for (j = i1; j < length && Memories.byteMemory[chars + j * 1] != PathSeparator; j++) {
                }
                int cpLength = j - i1;
                int cp = IceteaRuntimeSupport.allocateArrayNoInit(cpLength, 1);
                Array.copy8Bits(chars, i1, cp, 0, cpLength);
                classpath[++index] = new ClasspathEntry(cp, null);
                // i1 moves to the separator that ends the segment, and the loop's ++i1 steps over
                // it.
                i1 = j;
            }
        }
        IceteaRuntimeSupport.free(chars);
    }

    /**
     * A missing property, -1 from getProperty, is replaced by symbol 0 before the split.
     */
    public void setClasspathFromProperty(int propertyName) {
        int cp = getProperty(propertyName);
        if (cp == -1) {
            cp = 0;
        }
        setClasspath(cp);
    }

    /**
     * Fills resources first, then requiredTypes, each from list files on the classpath and, for
     * the main loader, from the options.
     */
    public void loadExplicitFilesAndOptions() {
        loadResources();
        loadRequiredTypes();
    }

    private void loadResources() {
        S3OptionsManager options = S3ApplicationMode.optionsManager;
        ParsedResourceFileListener listener = new ParsedResourceFileListener(resources);
        loadExplicitPropertiesFromClasspathAndOption(listener, IceteaStringSupport.internString(".resources.list"), options.resources);
    }

    private void loadRequiredTypes() {
        S3OptionsManager options = S3ApplicationMode.optionsManager;
        AbstractParsedPropertyToPropertiesListener listener = new ParsedTypeFileListener(requiredTypes);
        loadExplicitPropertiesFromClasspathAndOption(listener, IceteaStringSupport.internString(".types.list"), options.requiredTypes);
    }

    /**
     * Every classpath file with the given extension is parsed into the listener; then, for the
     * main loader only, each option string is fed as one whole property spanning its full length.
     */
    private void loadExplicitPropertiesFromClasspathAndOption(AbstractParsedPropertyToPropertiesListener parsedResourceListener, iceTea.lang.String cpExtension, int options) {
        parsePropertiesFiles(cpExtension, parsedResourceListener);
        if (isMainLoader() && options != 0) {
            int i = Memories.intMemory[options - 4 >> 2];
            while (--i >= 0) {
                int option = Memories.intMemory[options + i * 4 >> 2];
                parsedResourceListener.propertyParsed(this, option, 0, Memories.intMemory[option - 4 >> 2], 0, 0);
            }
        }
    }

    /**
     * Wraps propertyListener so that each classpath resource whose name matches the extension is
     * parsed as a property list; the byte filter made from the extension is freed after the scan.
     */
    public void parsePropertiesFiles(iceTea.lang.String extension, ParsedPropertyListFileListener propertyListener) {
        FoundResourceListener resourceListener = new PropertiesResourcesListener(this, propertyListener);
        int extensionFilter = extension.toByteArray();
        findAllClasspathResources(extensionFilter, resourceListener);
        IceteaRuntimeSupport.free(extensionFilter);
    }

    /**
     * Only a one-char value replaces the static FileSeparator, shared by all loaders; a value of
     * any other length leaves it unchanged.
     */
    public void setFileSeparator(int name) {
        int length = symbols.charsLength(name);
        if (length == 1) {
            int chars = IceteaRuntimeSupport.allocateArrayNoInit(length, 2);
            symbols.chars__I_3C(name, chars);
            FileSeparator = Memories.getChar(chars + 0 * 2);
            IceteaRuntimeSupport.free(chars);
        }
    }

    /**
     * Only a one-char value replaces the static PathSeparator, which setClasspath uses to split; a
     * value of any other length leaves it unchanged.
     */
    public void setPathSeparator(int name) {
        int length = symbols.charsLength(name);
        if (length == 1) {
            int chars = IceteaRuntimeSupport.allocateArrayNoInit(length, 2);
            symbols.chars__I_3C(name, chars);
            PathSeparator = Memories.getChar(chars + 0 * 2);
            IceteaRuntimeSupport.free(chars);
        }
    }

    /**
     * Scans from the newest type down for a non-array type whose name symbol equals typeName;
     * array types are never matched here. Returns null without loading.
     */
    public Type typeNamedNoLoad(int typeName) {
        Monitor monitor = S3Scheduler.monitorLoading;
        monitor.enter();
        try {
            Type[] classes = this.classes;
            int i = classesPtr + 1;
            Type jt;
            do {
                if (--i < 0) {
                    return null;
                }
                jt = classes[i];
            } while (jt.isArray() || jt.name() != typeName);
            return jt;
        } finally {
            monitor.exit();
        }
    }

    /**
     * For a native method, finds a natives pool that knows the method and writes that pool's
     * answer and the pool index into the words at offsets 0x34 and 0x38 of the method. When no
     * pool knows it, only the 0x38 word is set, to -1, the same value invokeNative answers with
     * UnsatisfiedLinkError. Abstract methods get -5000 in the 0x34 word. Returns method.addr in
     * every case.
     */
    public long runtimeMethodAddr(MethodInfo method) {
        if (method.isNative()) {
            int poolIndex = getPoolIndex(method);
            int result = getMethodAddr(method, poolIndex);
            if (result == -1 || poolIndex == -1) {
                if (S3OptionsManager.verbose(4)) {
                    S3Messages.unknownMethod(method);
                }
                Memories.intMemory[(int) method.addr + 0x38 >> 2] = -1;
            } else {
                Memories.intMemory[(int) method.addr + 0x34 >> 2] = result;
                Memories.intMemory[(int) method.addr + 0x38 >> 2] = poolIndex;
            }
        }
        if (method.isAbstract()) {
            Memories.intMemory[(int) method.addr + 0x34 >> 2] = -5000;
        }
        return method.addr;
    }

    /**
     * Dispatches to the pool at poolIndex; -1 raises UnsatisfiedLinkError on the current thread
     * instead.
     */
    public void invokeNative(int nativeId, int poolIndex, Interpretor interpretor) {
        if (poolIndex == -1) {
            S3Scheduler.currentThread().throwNew(interpretor.getLoader(), IceteaStringSupport.internString("java/lang/UnsatisfiedLinkError"), 0);
        } else {
            getNativesPool(poolIndex).invokeNative(nativeId, interpretor);
        }
    }

    /**
     * Returns -1 for an index outside 0 to getNativesPoolLength()-1, otherwise the pool's own
     * answer, which may also be -1.
     */
    public int getMethodAddr(MethodInfo method, int nativePoolIndex) {
        final int length = getNativesPoolLength();
        if (nativePoolIndex >= 0 && nativePoolIndex < length) {
            return getNativesPool(nativePoolIndex).addr(method);
        } else {
            return -1;
        }
    }

    /**
     * Searches the pools from the last index down and returns the first whose addr is not -1, so a
     * later pool wins over an earlier one for the same method.
     */
    public int getPoolIndex(MethodInfo method) {
        int i = getNativesPoolLength();
        while (--i >= 0) {
            if (getNativesPool(i).addr(method) != -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sum of the chars used in the shared char array and the bytes taken by interned String
     * objects since internedStringsAddress().
     */
    public int allocated() {
        int space = charsOfAllStringsLength;
        space += allStringsPtr - internedStringsAddress();
        return space;
    }

    /**
     * Writes the header of the shared char array at charsOfAllStringsAddress() and derives the
     * capacity from its size word, less 0x4c bytes, divided by underlyingStringFormatSize. For
     * example, a size of 1076 bytes with 2-byte elements gives (1076 - 76) / 2 = 500 chars.
     * arrayOfUnderlyingStringFormatId must be set first, as bootstrap does.
     */
    public void initializeCharsOfAllInternedStrings() {
        int allChars = charsOfAllStringsAddress();
        Memories.intMemory[allChars + ObjectSP.OFFSET_size >> 2] = getMaxCharSize();
        Memories.intMemory[allChars + ObjectSP.OFFSET_clazz >> 2] = arrayOfUnderlyingStringFormatId;
        Memories.intMemory[allChars + 72 >> 2] = getMaxCharSize() / underlyingStringFormatSize;
        ObjectSP.setImmutable__List_s3_allocator_ObjectSP_2II(allChars, 0, 0);
        charsOfAllStringsCapacity = (Memories.intMemory[charsOfAllStringsAddress() + ObjectSP.OFFSET_size >> 2] - 0x4c) / underlyingStringFormatSize;
    }

    /**
     * Address of the preallocated array that holds the chars of all interned strings.
     */
    public abstract int charsOfAllStringsAddress();

    /**
     * Start of the area where interned String objects are placed one after another.
     */
    public abstract int internedStringsAddress();

    /**
     * Size in bytes written into the shared char array's size word.
     */
    protected abstract int getMaxCharSize();

    /**
     * Byte budget of the interned String object area, checked by newInternedString.
     */
    protected abstract int getMaxStringSize();

    /**
     * Decodes lengthUtf8 UTF-8 bytes from start into a temporary char buffer and interns the
     * result. When the decoder reports -1, the result is 0 with nothing interned. The buffer is
     * freed in every case.
     */
    public int internedString___3BII(int utf8, int start, int lengthUtf8) {
        SymbolsTable symbols = this.symbols;
        int chars = IceteaRuntimeSupport.allocateArrayNoInit(lengthUtf8 * 3, 2);
        try {
            int length = symbols.fillCharBufferWithUtf8(chars, utf8, start, start + lengthUtf8);
            if (length == -1) {
                return 0;
            }
            return internedString___3CII(chars, 0, length);
        } finally {
            IceteaRuntimeSupport.free(chars);
        }
    }

    /**
     * Interns a run of chars keyed by the symbol of those chars, so equal text always gives the
     * same String address. A new string's chars are appended to the shared array and the new
     * object points at that slice. Returns 0 with an OutOfMemoryError pending when either the char
     * array or the object area is full.
     */
    public int internedString___3CII(int s, int start, int length) {
        int id = symbols.getCharArrayIndex___3CII(s, start, start + length);
        int addr = internedStrings.at(id);
        if (addr != 0) {
            return addr;
        }
        int allChars = charsOfAllStringsAddress();
        int allCharsLength = charsOfAllStringsLength;
        // The test uses >=, so the sum may not reach the capacity: with capacity 500 and 495 used,
        // a 5-char string is refused.
        if ((allCharsLength + length) >= charsOfAllStringsCapacity) {
            if (S3OptionsManager.verbose(1)) {
                S3ApplicationMode.messages.printS3Message(8);
            }
            S3Scheduler.currentThread().throwOutOfMemoryError();
            return 0;
        }
        int underlyingStringFormat = this.underlyingStringFormat;
        int i = -1;
        while (++i < length) {
            NativeInterface.putIntValueIntoArrayAtIndex(allChars, allCharsLength + i, underlyingStringFormat, Memories.getChar(s + (start + i) * 2));
        }
        charsOfAllStringsLength += length;
        addr = newInternedString(allChars, allCharsLength, length);
        internedStrings.atPut(id, addr);
        return addr;
    }

    /**
     * Places a String object at allStringsPtr, writes the char array, offset and length words that
     * computeHashCode reads, marks it immutable and moves the pointer forward by the String
     * instance size. The end-of-area test compares values from S3Memories.securePtr as longs.
     * Returns 0 when String cannot be found or the area is full.
     */
    private int newInternedString(int chars, int offset, int length) {
        Class clazzString = langStringType();
        if (S3Scheduler.currentThread().exceptionCheck()) {
            return 0;
        }
        long allStringsStartAddressLong = S3Memories.securePtr(internedStringsAddress());
        long allStringsPtrLong = S3Memories.securePtr(allStringsPtr);
        if ((allStringsPtrLong + clazzString.size) > (allStringsStartAddressLong + getMaxStringSize())) {
            if (S3OptionsManager.verbose(1)) {
                S3ApplicationMode.messages.printS3Message(8);
            }
            S3Scheduler.currentThread().throwOutOfMemoryError();
            return 0;
        }
        int objString = allStringsPtr;
        Allocator.resetObjectHeader(objString);
        int newStringSP = objString;
        ObjectSP.init(newStringSP, clazzString.size, clazzString.id);
        Memories.intMemory[newStringSP + 72 >> 2] = chars;
        Memories.intMemory[newStringSP + 0x4c >> 2] = offset;
        Memories.intMemory[newStringSP + 0x50 >> 2] = length;
        StringSP.setImmutable__List_s3_allocator_ObjectSP_2II(newStringSP, 0, 0);
        allStringsPtr += clazzString.size;
        return objString;
    }

    /**
     * Visits each classpath entry in order and passes those that loadResourcesFromClasspathEntry
     * accepts to FileSystem.loadResources, along with the entry's directory flag.
     */
    private void findAllClasspathResources(int extensionFilter, FoundResourceListener listener) {
        int classpathLength = classpath.length;
        int i = -1;
        while (++i < classpathLength) {
            ClasspathEntry cpEntry = classpath[i];
            if (loadResourcesFromClasspathEntry(cpEntry)) {
                FileSystem.loadResources(cpEntry.path, cpEntry.isDirectory(), extensionFilter, listener);
            }
        }
    }

    /**
     * Hook that accepts every entry; a subclass override can keep entries out of resource
     * scanning.
     */
    protected boolean loadResourcesFromClasspathEntry(ClasspathEntry cpEntry) {
        return true;
    }

    /**
     * Hash of an interned String over its slice of the char array, using the recurrence h = 31 * h
     * + c. For example, ab gives 97 * 31 + 98 = 3105, and an empty slice gives 0. It reads with
     * format -5, the value the constructor assigns to underlyingStringFormat.
     */
    public static int computeHashCode(int stringSP) {
        int chars = Memories.intMemory[stringSP + 72 >> 2];
        int length = Memories.intMemory[stringSP + 0x50 >> 2];
        int offset = Memories.intMemory[stringSP + 0x4c >> 2];
        int hash = 0;
        int stop = offset + length;
        int i = offset - 1;
        while (++i < stop) {
            int c = NativeInterface.getIntValueFromArrayAtIndex(chars, i, -5);
            hash = 31 * hash + c;
        }
        return hash;
    }

    /**
     * Only names declared in the resources table are loaded; an undeclared name gives 0 even when
     * the file exists, with a hint printed when S3OptionsManager.verbose(3) holds and a classpath
     * entry has it. Declared names are read whole through loadFile___3B.
     */
    public int loadResource(int resourceName) {
        int resourceSymbol = symbols.getByteArrayIndex___3B(resourceName);
        if (resources.getProperty(resourceSymbol) == -1) {
            if (S3OptionsManager.verbose(3)) {
                if (findEntryInClasspath(resourceName) != null) {
                    SystemOut.print(IceteaStringSupport.internString("Resource "));
                    SystemOut.print___3B(resourceName);
                    SystemOut.println(IceteaStringSupport.internString(" has been found in the classpath, but it must be explicitly declared in a *.resources.list file in order to be loaded."));
                }
            }
            return 0;
        }
        return loadFile___3B(resourceName);
    }

    public boolean ownsResource(int resourceSymbol) {
        return resources.getProperty(resourceSymbol) != -1;
    }

    /**
     * Finds the class and its own no-argument void constructor; if either is missing, the error is
     * reported and FatalError is thrown.
     */
    protected void loadDeadObjectException(int classname) {
        Type clazz = NativeInterface.findClass(this, classname);
        if (clazz == null) {
            S3Messages.errCannotLocate(classname);
            throw FatalError.FatalError;
        }
        MethodInfo m = NativeInterface.getMethodLocally(clazz, InternalSymbols.init, InternalSymbols._V);
        if (m == null) {
            S3Messages.errWrongType(classname);
            throw FatalError.FatalError;
        }
        setDeadObjectClazz((Class) clazz);
        setDeadObjectInit(m);
    }

    /**
     * Moves classesPtr forward and enlarges classes by DEFAULT_CLASSES_SIZE when it is full: with
     * 100 slots, index 100 leads to a 200-slot array holding a copy of the first 100 entries.
     */
    private int nextClassIndex() {
        if (++classesPtr >= classes.length) {
            Type[] oldClasses = classes;
            Type[] newClasses = new Type[classesPtr + DEFAULT_CLASSES_SIZE];
            System.arraycopy(oldClasses, 0, newClasses, 0, classesPtr);
            classes = newClasses;
            IceteaRuntimeSupport.free(oldClasses);
        }
        return classesPtr;
    }

    /**
     * The next index must fit the 24 bits a type id keeps for it; index 0x01000000 fails, leaving
     * an OutOfMemoryError pending on currentThread and printing message 13 when
     * S3OptionsManager.verbose(1) holds.
     */
    protected boolean checkCanAddType(Interpretor currentThread) {
        int nextIndex = classesPtr + 1;
        boolean canAddType = (nextIndex & 0x00FFFFFF) == nextIndex;
        if (!canAddType) {
            if (S3OptionsManager.verbose(1)) {
                S3ApplicationMode.messages.printS3Message(13);
            }
            currentThread.throwOutOfMemoryError();
        }
        return canAddType;
    }

    /**
     * Top 8 bits of a type id; the unsigned shift keeps loader ids from 128 to 255 positive.
     */
    public static int getLoaderIdFrom(int id) {
        return id >>> 24;
    }

    /**
     * Low 24 bits of a type id, the index into the owning loader's classes.
     */
    public static int getTypeIndexFrom(int id) {
        return id & 0x00FFFFFF;
    }

    protected static int computeTypeId(int loaderId, int typeIndex) {
        return (loaderId << 24) | typeIndex;
    }

    /**
     * Id of index 0, the slot langObjectClass() reads as java/lang/Object.
     */
    public int getRootTypeId() {
        return computeTypeId(loaderId, 0);
    }

    public abstract NativesPool getNativesPool(int poolIndex);

    public abstract int getNativesPoolLength();

    /**
     * Sends the pair to overriddenProperties, read before the options, or to defaultProperties,
     * read after them.
     */
    public void addProperty(int name, int value, boolean overridesCommonProperties) {
        if (overridesCommonProperties) {
            overriddenProperties.addProperty(name, value);
        } else {
            defaultProperties.addProperty(name, value);
        }
    }

    /**
     * The first definition wins: a second call for the same name returns false and keeps the old
     * value.
     */
    public boolean addConstant(int name, int value) {
        if (constants.getProperty(name) != -1) {
            return false;
        }
        constants.addProperty(name, value);
        return true;
    }

    public int getConstant(int name) {
        return constants.getProperty(name);
    }

    /**
     * Lookup order is overriddenProperties, then the options manager, then defaultProperties; -1
     * from all three means absent.
     */
    public int getProperty(int name) {
        int value = overriddenProperties.getProperty(name);
        if (value != -1) {
            return value;
        }
        value = S3ApplicationMode.optionsManager.getProperty(name);
        if (value != -1) {
            return value;
        }
        return defaultProperties.getProperty(name);
    }



    /**
     * Arrays of a base type always count as required; other arrays defer to their element type,
     * recursively for nested arrays.
     */
    public final boolean isRequiredType(Type jt) {
        if (jt.isArray()) {
            if (jt.isArrayOfBaseType()) {
                return true;
            }
            return isRequiredType(((ArrayS3) jt).elementsType());
        } else {
            return isRequiredTypeNoArray(jt);
        }
    }

    /**
     * Converts a copy of the internal name to dotted form and checks it against requiredTypes; a
     * -1 symbol lookup answers false without consulting the table. The copy is freed in every
     * case.
     */
    protected boolean isRequiredTypeNoArray(Type jt) {
        int name;
        name = symbols.chars(jt.name);
        try {
            ArrayOfChars.hardReplace(name, '/', '.');
            int typeSymbol = symbols.getCharArrayIndex___3CIIZ(name, 0, Memories.intMemory[name - 4 >> 2], false);
            if (typeSymbol == -1) {
                return false;
            }
            return requiredTypes.getProperty(typeSymbol) != -1;
        } finally {
            IceteaRuntimeSupport.free(name);
        }
    }

    /**
     * True only when the chars form an existing symbol that has an interned string; the
     * isCharArrayIndex test comes first, so unknown text is rejected before the index lookup.
     */
    public boolean isInternString(int s) {
        if (!symbols.isCharArrayIndex(s, 0, Memories.intMemory[s - 4 >> 2])) {
            return false;
        }
        int id = symbols.getCharArrayIndex___3CII(s, 0, Memories.intMemory[s - 4 >> 2]);
        return internedStrings.at(id) != 0;
    }

    /**
     * Returns the address of the interned string registered for the given
     * symbol, or 0 when there is none.
     */
    public int getInternString(int id) {
        int addr = internedStrings.at(id);
        if (addr == 0) {
            return 0;
        }
        return addr;
    }

    /** @return 0 when no string found */
    public int getInternStringAddress(int id) {
        return internedStrings.at(id);
    }

    /**
     * A null object is recorded in one of the null-key arrays; a non-null object gets its owner
     * from getObjectOwner, -1 in its immutable UID word and the immortal mark. Every key goes into
     * publicImmutables, and private ones go into privateImmutables as well.
     */
    public void addImmutable(int key, int object, boolean isS3SPImmutable) {
        if (object == 0) {
            addNullImmutable(key, isS3SPImmutable);
        } else {
            int objectSP = object;
            ObjectSP.setOwner(objectSP, getObjectOwner(object));
            Memories.intMemory[objectSP + ObjectSP.OFFSET_immutableUID >> 2] = -1;
            Memories.intMemory[objectSP + ObjectSP.OFFSET_immortalUID >> 2] = ObjectSP.MARKED_IMMORTAL;
        }
        publicImmutables.atPut(key, object);
        if (isS3SPImmutable) {
            privateImmutables.atPut(key, object);
        }

    }

    /**
     * For an instance of java/lang/Class, the owner is that of the type whose id sits in the
     * object's word at offset 72; any other object belongs to the feature of this loader.
     */
    private Module getObjectOwner(int object) {
        Type type = NativeInterface.getTypeFromId(Memories.intMemory[object + ObjectSP.OFFSET_clazz >> 2]);
        if (type.name == JavaSymbols.JavaLangClass) {
            return NativeInterface.getTypeFromId(Memories.intMemory[object + 72 >> 2]).owner;
        }
        return S3.INSTANCE.getFeatureByLoader(this);
    }

    public int getImmutable(int id) {
        return publicImmutables.at(id);
    }

    /**
     * Element count of the key array of publicImmutables.
     */
    public int getImmutableNbKeys() {
        return Memories.intMemory[publicImmutables.keys() - 4 >> 2];
    }

    public int getImmutableKeys() {
        return publicImmutables.keys();
    }

    /**
     * A key counts as defined when it is in either null-key array or maps to a non-zero object.
     */
    public boolean isImmutableDefined(int key) {
        return isNullImmutable(key, true) || isNullImmutable(key, false) || (publicImmutables.at(key) != 0);
    }

    /**
     * Private means listed in the private null-key array or mapped in privateImmutables.
     */
    public boolean isPrivateImmutable(int key) {
        return isNullImmutable(key, true) || (privateImmutables.at(key) != 0);
    }

    /**
     * Makes the chosen key array one element longer: copy, append the key, free the old array. A
     * repeated key is appended again.
     */
    private void addNullImmutable(int key, boolean isS3SPImmutable) {
        int array = isS3SPImmutable ? privateNullImmutables : publicNullImmutables;
        int nbElements = Memories.intMemory[array - 4 >> 2];
        int newArray = IceteaRuntimeSupport.allocateArray(nbElements + 1, 4);
        Array.copy32Bits(array, 0, newArray, 0, nbElements);
        Memories.intMemory[newArray + nbElements * 4 >> 2] = key;
        IceteaRuntimeSupport.free(array);
        if (isS3SPImmutable) {
            privateNullImmutables = newArray;
        } else {
            publicNullImmutables = newArray;
        }
    }

    private boolean isNullImmutable(int key, boolean isS3SPImmutable) {
        int keys = isS3SPImmutable ? privateNullImmutables : publicNullImmutables;
        for (int i = 0; i < Memories.intMemory[keys - 4 >> 2]; i++) {
            if (key == Memories.intMemory[keys + i * 4 >> 2]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums the size words of the objects mapped in publicImmutables.
     */
    public int getImmutablesSize() {
        int keys = publicImmutables.keys();
        int size = 0;
        for (int i = 0; i < Memories.intMemory[keys - 4 >> 2]; i++) {
            int object = publicImmutables.at(Memories.intMemory[keys + i * 4 >> 2]);
            size += Memories.intMemory[object + ObjectSP.OFFSET_size >> 2];
        }
        return size;
    }

    /**
     * Stores allocator.copy's result back for every immutable in both tables, so they name the
     * objects' current addresses after a collection; an object kept in both tables is passed to
     * copy once for each table.
     */
    public void gcScan(Allocator allocator) {
        int publicKeys = publicImmutables.keys();
        for (int i = 0; i < Memories.intMemory[publicKeys - 4 >> 2]; i++) {
            int key = Memories.intMemory[publicKeys + i * 4 >> 2];
            int value = publicImmutables.at(key);
            publicImmutables.atPut(key, allocator.copy(value));
        }
        int privateKeys = privateImmutables.keys();
        for (int i = 0; i < Memories.intMemory[privateKeys - 4 >> 2]; i++) {
            int key = Memories.intMemory[privateKeys + i * 4 >> 2];
            int value = privateImmutables.at(key);
            privateImmutables.atPut(key, allocator.copy(value));
        }
    }

    /**
     * Label used in verbose traces, main or intern depending on isMainLoader.
     */
    public iceTea.lang.String getPrintableName() {
        if (isMainLoader) {
            return IceteaStringSupport.internString("main");
        } else {
            return IceteaStringSupport.internString("intern");
        }
    }

    /**
     * Interns a string through its byte array, which is freed afterwards whatever the result.
     */
    public int internedString(iceTea.lang.String string) {
        int bytes = string.toByteArray();
        try {
            return internedString___3BII(bytes, 0, Memories.intMemory[bytes - 4 >> 2]);
        } finally {
            IceteaRuntimeSupport.free(bytes);
        }
    }

    public int langObjectName() {
        return JavaSymbols.JavaLangObject;
    }

    public int langThrowableName() {
        return JavaSymbols.JavaLangThrowable;
    }

    public int langClassName() {
        return JavaSymbols.JavaLangClass;
    }

    public int langThreadName() {
        return JavaSymbols.JavaLangThread;
    }

    public int langStringName() {
        return JavaSymbols.JavaLangString;
    }

    public int langCloneableName() {
        return JavaSymbols.JavaLangCloneable;
    }

    public int ioSerializableName() {
        return JavaSymbols.JavaIoSerializable;
    }

    public int langThreadDeathName() {
        return JavaSymbols.JavaLangThreadDeath;
    }

    public int ioFileDescriptorName() {
        return JavaSymbols.ComIs2tS3IoFileDescriptor;
    }

    public int hierarchyRootName() {
        return JavaSymbols.JavaLangObject;
    }

    /**
     * Reads the output stream class property in dotted form and turns it into an internal-name
     * symbol; e.g. a.b.Out becomes a/b/Out. A missing property falls back to symbol 0. The symbol
     * table's shared buffer is released before the symbol is returned.
     */
    public int outputStreamName() {
        int ostream = getProperty(InternalSymbols.javaOutputStream);
        if (ostream == -1) {
            ostream = 0;
        }
        SymbolsTable symbols = this.symbols;
        int buffer = symbols.getBuffer();
        int length = symbols.charsLength(ostream);
        symbols.chars__I_3CI(ostream, buffer, length);
        int i = length;
        while (--i >= 0) {
            if (Memories.getChar(buffer + i * 2) == '.') {
                Memories.setChar(buffer + i * 2, '/');
            }
        }
        int indexInSymbols = symbols.getCharArrayIndex___3CII(buffer, 0, length);
        symbols.releaseBuffer(buffer);
        return indexInSymbols;
    }

    public int langExceptionInInitializerError() {
        return JavaSymbols.JavaLangExceptionInInitializerError;
    }

    public int langError() {
        return JavaSymbols.JavaLangError;
    }

    public int arrayOfString_V() {
        return JavaSymbols.arrayOfString_V;
    }

    public int _OutputStream() {
        return JavaSymbols._OutputStream;
    }

    public int string_V() {
        return JavaSymbols.String_V;
    }

    /**
     * Every array type created here uses java/lang/Object as its superclass.
     */
    public Class arraySuperclass() {
        return langObjectClass();
    }

    /**
     * Relies on java/lang/Object occupying index 0 of classes once bootstrap has run.
     */
    public Class langObjectClass() {
        return (Class) classes[0];
    }

    public Class s3StackFrameClass() {
        return (Class) getTypeFromId(s3StackFrameId);
    }

    /**
     * Builds the internal name java/lang/Object byte by byte, loads and links that class, and
     * accepts it only when it declares exactly one field, named by the tag symbol and holding the
     * tag constant; any other shape reports a wrong type and throws FatalError. Then it creates
     * the string-format array type, sets up the shared char array, locates Throwable, Thread and
     * OutOfMemoryError, initializes String and the stack frame class, and loads the dead object
     * exception. A missing class is fatal.
     */
    public void bootstrap() {
        final int allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        int jlo = icetea.os.Thread.currentThread().allocateArray(16, 1);
        Memories.byteMemory[jlo + 0] = 'j';
        Memories.byteMemory[jlo + 1] = 'a';
        Memories.byteMemory[jlo + 2] = 'v';
        Memories.byteMemory[jlo + 3] = 'a';
        Memories.byteMemory[jlo + 4] = '/';
        Memories.byteMemory[jlo + 5] = 'l';
        Memories.byteMemory[jlo + 6] = 'a';
        Memories.byteMemory[jlo + 7] = 'n';
        Memories.byteMemory[jlo + 8] = 'g';
        Memories.byteMemory[jlo + 9] = '/';
        Memories.byteMemory[jlo + 10] = 'O';
        Memories.byteMemory[jlo + 11] = 'b';
        Memories.byteMemory[jlo + 12] = 'j';
        Memories.byteMemory[jlo + 13] = 'e';
        Memories.byteMemory[jlo + 14] = 'c';
        Memories.byteMemory[jlo + 15] = 't';

        Classfile classfile = loadClassfile(jlo);
        if (classfile == null) {
            S3Messages.cannotLocate(jlo);
            throw FatalError.FatalError;
        }
        classfile.initialize();
        Class jloClass = new Class(classfile, JavaSymbols.JavaLangObject, null, this);
        langObjectClass().verificationPreparationAndLink(false);
        FieldInfo[] fields = jloClass.fields;
        if (fields.length == 1) {
            FieldInfo fi = fields[0];
            if (fi.name == JavaSymbols.IS2T_IMPL_TAG) {
                int constant = Memories.intMemory[(int) (fi.addr) >> 2];
                if (constant == IS2T_IMPL_TAG) {
                    rootClassId = jloClass.id;
                    // Stored before initializeCharsOfAllInternedStrings, which writes this id into
                    // the shared array header.
                    ArrayS3 arrayType = new ArrayS3(null, 0, langObjectClass(), this, underlyingStringFormat);
                    arrayOfUnderlyingStringFormatId = arrayType.id;
                    initializeCharsOfAllInternedStrings();
                    arrayType.verificationPreparationAndLink(false);
                    Type throwable = NativeInterface.findClass(this, JavaSymbols.JavaLangThrowable);
                    if (throwable == null) {
                        S3Messages.errCannotLocate(JavaSymbols.JavaLangThrowable);
                        throw FatalError.FatalError;
                    }
                    setLangThrowableId(throwable.id);
                    Type langThreadClass = NativeInterface.findClass(this, JavaSymbols.JavaLangThread);
                    if (langThreadClass == null) {
                        S3Messages.errCannotLocate(JavaSymbols.JavaLangThread);
                        throw FatalError.FatalError;
                    }
                    setLangThreadId(langThreadClass.id);
                    Class langOutOfMemoryErrorClass = (Class) NativeInterface.findClass(this, JavaSymbols.JavaLangOutOfMemoryError);
                    if (langOutOfMemoryErrorClass == null) {
                        S3Messages.errCannotLocate(JavaSymbols.JavaLangOutOfMemoryError);
                        throw FatalError.FatalError;
                    }
                    this.langOutOfMemoryErrorClass=langOutOfMemoryErrorClass;
                    Class langStringClass = (Class) lookForAnyTypeNamed(JavaSymbols.JavaLangString, true);
                    if (langStringClass == null) {
                        S3Messages.errCannotLocate(JavaSymbols.JavaLangString);
                        throw FatalError.FatalError;
                    }
                    S3Scheduler.currentThread().classInitialize(langStringClass);
                    Type stackFrameType = NativeInterface.findClass(this, JavaSymbols.ComIs2tReflectStackFrame);
                    if (stackFrameType == null) {
                        S3Messages.errCannotLocate(JavaSymbols.ComIs2tReflectStackFrame);
                        throw FatalError.FatalError;
                    }
                    // The stack frame type must be a class, not an interface or array, since
                    // s3StackFrameClass casts it to Class.
                    if (!stackFrameType.isClass()) {
                        S3Messages.errWrongType(JavaSymbols.ComIs2tReflectStackFrame);
                        throw FatalError.FatalError;
                    }
                    s3StackFrameId = stackFrameType.id;
                    S3Scheduler.currentThread().classInitialize(stackFrameType);
                    loadDeadObjectException(JavaSymbols.JavaLangDeadObjectException);
                    // Alloca objects made since entry, including the name buffer, are freed here
                    // on success; every failure path ends in FatalError instead.
                    icetea.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
                    return;
                }
            }
        }
        S3Messages.errWrongType(JavaSymbols.JavaLangObject);
        throw FatalError.FatalError;
    }

    /**
     * Creates the Class while holding monitorLoading.
     */
    private Class newClass(int name, Classfile classfile, Class superclazz) {
        Monitor monitor = S3Scheduler.monitorLoading;
        monitor.enter();
        try {
            return new Class(classfile, name, superclazz, this);
        } finally {
            monitor.exit();
        }
    }

    /**
     * Unlike loadResource, this first requires some classpath entry to have the name and then
     * requires it to be declared; either failure gives 0. The returned handle comes from the
     * natives instance, opened in the entry found.
     */
    public int openResource(int resourceName) {
        ClasspathEntry cpEntry = findEntryInClasspath(resourceName);
        if (cpEntry == null) {
            return 0;
        }
        int resourceSymbol = symbols.getByteArrayIndex___3B(resourceName);
        if (resources.getProperty(resourceSymbol) == -1) {
            if (S3OptionsManager.verbose(3)) {
                SystemOut.print(IceteaStringSupport.internString("Resource "));
                SystemOut.print___3B(resourceName);
                SystemOut.println(IceteaStringSupport.internString(" has been found in the classpath, but it must be explicitly declared in a *.resources.list file in order to be loaded."));
            }
            return 0;
        }
        return openResourceNative(cpEntry, resourceName);
    }

    /**
     * Each resource call from here down is passed to the LoaderI2jNatives instance of this loader.
     */
    public int openResourceNative(ClasspathEntry entry, int resourceName) {
        return ((LoaderI2jNatives)i2j_nativesInstance()).openResourceNative(entry, resourceName);
    }

    public int availableResource(int handle) {
        return ((LoaderI2jNatives)i2j_nativesInstance()).availableResource(handle);
    }

    public boolean ownsResourceHandle(int handle) {
        return ((LoaderI2jNatives)i2j_nativesInstance()).ownsResourceHandle(handle);
    }

    public int readResource(int handle ) {
        return ((LoaderI2jNatives)i2j_nativesInstance()).readResource(handle);
    }

    public int readResourceBuffer(int handle, int buffer, int bufferLength) {
        return ((LoaderI2jNatives)i2j_nativesInstance()).readResourceBuffer(handle, buffer, bufferLength);
    }

    public void closeResource(int handle) {
        ((LoaderI2jNatives)i2j_nativesInstance()).closeResource(handle);
    }

    public void markResource(int handle, int readLimit) {
        ((LoaderI2jNatives)i2j_nativesInstance()).markResource(handle, readLimit);
    }

    public int resetResource(int handle) {
        return ((LoaderI2jNatives)i2j_nativesInstance()).resetResource(handle);
    }

    /**
     * Called as the last step of dispose.
     */
    public void disposeResources() {
        ((LoaderI2jNatives)i2j_nativesInstance()).disposeResources();
    }

    /**
     * Sets the .class suffix bytes and their count, 6; loadClassfile appends these bytes to every
     * internal name.
     */
    public static void i2j_clinitCall() {
        CLASSFILE_EXTENSION = IceteaRuntimeSupport.allocateArray(new byte[] { '.', 'c', 'l', 'a', 's','s' });
        CLASSFILE_EXTENSION_LENGTH = Memories.intMemory[CLASSFILE_EXTENSION - 4 >> 2];
    }

    /**
     * Creates the LoaderI2jNatives bound to this loader on first use and returns that same
     * instance afterwards.
     */
    public Object i2j_nativesInstance() {
        if (i2j_nativesInstance == null) {
            i2j_nativesInstance = new LoaderI2jNatives(this);
        }
        return i2j_nativesInstance;
    }
}
