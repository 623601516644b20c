/*
 * Boots the simulator and runs one application's main method, turning every outcome into an exit
 * status. main wraps run so that a FatalError becomes status 1. run prepares the core classes'
 * static state, the symbol table and the options, then reserves the simulated memory and creates
 * the single VM instance and its kernel loader. It then bootstraps the classes, loads the
 * immutables and the features, and wires System.out and System.err before it finds main and calls
 * it with a String[] of the arguments. Each failure that leaves a Java exception pending ends
 * through uncaught. The instance also finds features and modules by loader, by index or by
 * ej.kf.Feature object.
 */
package ist.s3;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;

import icetea.os.Monitor;

import ist.s3.allocator.Allocator;
import ist.s3.allocator.ObjectSP;
import ist.s3.debug.breakpoint.Breakpoint;
import ist.s3.immutables.ImmutableLoadingException;
import ist.s3.immutables.ImmutablesFileInfo;
import ist.s3.immutables.ImmutablesManager;
import ist.s3.kf.Feature;
import ist.s3.kf.Kernel;
import ist.s3.kf.Module;
import ist.s3.lang.java.JavaNativesPool;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.load.Classfile;
import ist.s3.load.ClasspathLoader;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.microjvm.MemorySimulation;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;

/** The simulator: java -jar s3.jar [options] -cp <class path> <MainClass> [args...] (README). */
public class S3 extends iceTea.lang.Object {
    /**
     * Set by run to the one VM it creates, so that code without a reference to it, such as the
     * heap dumper, can reach it.
     */
    public static S3 INSTANCE;
    public Allocator allocator;
    public SymbolsTable symbols;
    public Loader kernelLoader;
    /**
     * Null until the first addLoader call; each call replaces it with a copy that is one slot
     * longer.
     */
    public Loader[] allLoaders;
    /**
     * May hold null slots; getFeatureFromJavaFeature treats a descriptor d as features[d - 1].
     */
    public Feature[] features;
    public boolean isKfEnabled;
    public Kernel kernel;
    /**
     * Starts at the base of the statics area that S3Memories reserved.
     */
    public int staticsBottomPtr;
    public ist.s3.NativeResourceManager nativeResourceManager;
    public ist.s3.kf.FS3Manager fs3Manager;
    public Monitor featuresMonitor;
    /** The application's System.out is set: uncaught exceptions can print their own stack trace. */
    private boolean outputReady;

    public S3(SymbolsTable symbols) {
        this.symbols = symbols;
        staticsBottomPtr = S3Memories.Statics;
        allocator = new Allocator(this);
        // handle 1 stays taken: an immortal UID of 1 would read as MARKED_IMMORTAL (Allocator.getImmortalUID)
        allocator.handles.pinObject(S3Memories.Statics);
        kernel = Kernel.getInstance();
        nativeResourceManager = new NativeResourceManager();
        featuresMonitor = new Monitor();
        fs3Manager = new ist.s3.kf.FS3Manager();
    }

    public static void main(java.lang.String[] args) {
        int status;
        try {
            status = run(args);
        } catch (FatalError e) {
            status = 1;
        }
        // Flushed before exiting so that text still buffered in System.out is not lost.
        System.out.flush();
        iceTea.lang.System.exit(status);
    }

    /** Start-up, then the application's main; the exit status. */
    private static int run(java.lang.String[] args) {
        // The static initializers of these classes run explicitly here, before the symbol table,
        // options and loader are built.
        Classfile.i2j_clinitCall();
        Loader.i2j_clinitCall();
        Allocator.i2j_clinitCall();
        ObjectSP.i2j_clinitCall();
        ImmutablesFileInfo.i2j_clinitCall();
        SymbolsTable symbols = new SymbolsTable();
        JavaSymbols.register(symbols);
        InternalSymbols.register(symbols);
        S3OptionsManager options;
        try {
            // A bad command line throws IllegalArgumentException; its message and the usage text
            // are printed and the status is 1, before any memory is reserved.
            options = new S3OptionsManager(args, symbols);
        } catch (IllegalArgumentException e) {
            System.err.println("s3: " + e.getMessage() + "\n" + S3OptionsManager.USAGE);
            return 1;
        }
        S3ApplicationMode.optionsManager = options;
        S3ApplicationMode.messages = new S3Messages();
        // Must come before new S3, whose constructor reads S3Memories.Statics for staticsBottomPtr
        // and pins it.
        S3Memories.initialize(MemorySimulation.MaxHeap, MemorySimulation.MaxImmortal);
        S3 vm = INSTANCE = new S3(symbols);
        // The features are used exactly when the command line gave a features option.
        vm.isKfEnabled = options.features != null;
        Loader loader = vm.kernelLoader = new ClasspathLoader(vm, true);
        Interpretor thread = new Interpretor(loader);
        loader.setClasspathFromProperty(symbols.intern(S3OptionsManager.CLASSPATH));
        loader.addProperty(InternalSymbols.javaOutputStream, symbols.intern("com.is2t.s3.io.ConsoleOutputStream"), false);
        loader.loadExplicitFilesAndOptions();
        loader.bootstrap();
        // When nothing is pending, uncaught prints nothing and still returns 1.
        if (!loader.initializeBootstrapClasses() || JavaNativesPool.currentThread(thread) == 0) {
            return vm.uncaught(thread);
        }
        try {
            ImmutablesManager.getOrCreate(loader);
        } catch (ImmutableLoadingException e) {
            return 1;
        }
        if (vm.isKfEnabled && !Feature.loadStatic(vm, options.features)) {
            return 1;
        }
        // System.out and System.err: an instance of the output stream class, given to System.initialize
        int streamName = loader.outputStreamName(), systemName = JavaSymbols.JavaLangSystem;
        Type streamType = loader.lookForAnyTypeNamed(streamName, true), system = NativeInterface.findClass(loader, systemName);
        MethodInfo init = streamType == null ? null : NativeInterface.getMethodLocally(streamType, InternalSymbols.init, InternalSymbols._V);
        MethodInfo initialize = system == null ? null : NativeInterface.getMethodLocally(system, JavaSymbols.initialize, loader._OutputStream());
        // The message names the stream class when its no-argument constructor is missing, and
        // java/lang/System otherwise.
        if (init == null || initialize == null) {
            S3Messages.errCannotLocate(init == null ? streamName : systemName);
            return 1;
        }
        if (!initialized(thread, system)) {
            return vm.uncaught(thread);
        }
        // When construction yields 0, initialize is not called; any exception it left is reported
        // just below.
        int stream = JavaNativesPool.construct(thread, streamType, init, 0);
        if (stream != 0) {
            thread.pushObject(stream);
            thread.callMethod(initialize);
        }
        if (thread.exceptionCheck()) {
            return vm.uncaught(thread);
        }
        // From here on, uncaught may let the exception print itself through its own
        // printStackTrace.
        vm.outputReady = true;
        // the application
        Type mainClass = options.mainClass.indexOf('/') >= 0 ? null : loader.lookForAnyTypeNamed(symbols.intern(options.mainClass.replace('.', '/')), true);
        if (mainClass == null) {
            // The lookup itself may have thrown; that exception is reported in place of the
            // generic message.
            if (thread.exceptionCheck()) {
                return vm.uncaught(thread);
            }
            System.err.println("Error: Could not find or load main class " + options.mainClass);
            return 1;
        }
        MethodInfo main = NativeInterface.getMethodLocally(mainClass, symbols.intern("main"), loader.arrayOfString_V());
        // Only a static main(String[]) with a void return is accepted; the message follows the
        // wording of the standard launcher.
        if (main == null || !main.isStatic()) {
            System.err.println("Error: Main method not found in class " + options.mainClass + ", please define the main method as:\n   public static void main(String[] args)");
            return 1;
        }
        if (!initialized(thread, mainClass)) {
            return vm.uncaught(thread);
        }
        java.lang.String[] arguments = options.arguments;
        // The array is pinned while the strings are created, and its current address is fetched
        // through pinnedObject at every store, because each newString allocates in a heap that can
        // move objects.
        int pin = NativeInterface.pin(NativeInterface.newArray(loader, loader.langStringType().id, arguments.length, 0));
        for (int i = 0; i < arguments.length && !thread.exceptionCheck(); i++) {
            int argument = NativeInterface.newString(loader, arguments[i]);
            // Elements start 76 bytes into the array object, so element 2 is stored at array + 84;
            // the loop stops at the first pending exception.
            Memories.intMemory[(NativeInterface.pinnedObject(pin) + 76 >> 2) + i] = argument;
        }
        int argumentsArray = NativeInterface.getPinnedObjectAndRelease(pin);
        if (!thread.exceptionCheck()) {
            thread.pushObject(argumentsArray);
            thread.callMethod(main);
        }
        // The status is fixed when main returns: 0 unless an exception escaped. The later wait for
        // the other threads does not change it.
        int status = thread.exceptionCheck() ? vm.uncaught(thread) : 0;
        S3Scheduler.ends(thread);
        S3Scheduler.awaitThreads();
        return status;
    }

    /** Initializes type if needed; false if that threw. */
    private static boolean initialized(Interpretor thread, Type type) {
        // The result reads the thread's pending exception, so an exception already pending before
        // the call also gives false.
        if (type.needsInitialization()) {
            thread.classInitialize(type);
        }
        return !thread.exceptionCheck();
    }

    /** Prints the pending exception as the JVM does (its printStackTrace() once System.out is set); the exit status 1. */
    public int uncaught(Interpretor thread) {
        int exception = thread.exceptionObject;
        // The exception is taken and cleared first, so that printStackTrace can run on this same
        // thread; with none pending, the status is 1 and nothing is printed.
        thread.exceptionClear();
        if (exception == 0) {
            return 1;
        }
        // Host output is flushed first so that the header comes after everything the program
        // printed earlier.
        System.out.flush();
        System.out.print("Exception in thread \"" + thread.getName() + "\" ");
        Type type = NativeInterface.typeOf(exception);
        MethodInfo print = outputReady ? type.lookForMethod(symbols.intern("printStackTrace"), InternalSymbols._V) : null;
        if (print != null) {
            thread.pushObject(exception);
            thread.callMethod(print);
        }
        // Fallback when no printStackTrace is usable or it threw itself: the exception it threw is
        // cleared and only the class name is printed, so "java/lang/Error" prints as
        // "java.lang.Error".
        if (print == null || thread.exceptionCheck()) {
            thread.exceptionClear();
            System.out.println(symbols.string(type.name()).replace('/', '.'));
        }
        return 1;
    }

    public void addLoader(Loader loader) {
        // With allLoaders null, a one-slot array is made; otherwise a copy one slot longer, with
        // the new loader in the last slot.
        Loader[] loaders = allLoaders == null ? new Loader[1] : java.util.Arrays.copyOf(allLoaders, allLoaders.length + 1);
        loaders[loaders.length - 1] = loader;
        allLoaders = loaders;
    }

    public Feature getFeatureByLoader(Loader loader) {
        // Searched from the last slot to the first, skipping null slots; the first match found
        // from the end is returned.
        for (int i = features == null ? 0 : features.length; --i >= 0;) {
            if (features[i] != null && features[i].loader == loader) {
                return features[i];
            }
        }
        return null;
    }

    /** 0: the kernel; a feature's index otherwise; null for -1 (no owner). */
    public Module getModuleByIndex(int index) {
        // Index 0 always means the kernel; any other index is matched against getIndex, and an
        // unmatched index such as -1 gives null.
        if (index == 0) {
            return kernel;
        }
        for (int i = features == null ? 0 : features.length; --i >= 0;) {
            if (features[i] != null && features[i].getIndex() == index) {
                return features[i];
            }
        }
        return null;
    }

    /** No debugger is attached to this simulator: there is never a breakpoint. */
    public Breakpoint breakpointStepsOrNormalAt(long ip, Interpretor thread) {
        return null;
    }

    /** A new host char array holding the bytes of a host byte array (freed by the caller). */
    public static int fromByteArrayToCharArray(int bytes) {
        // The length word sits 4 bytes before the element data; each byte is zero-extended, so
        // byte 0xE9 becomes char U+00E9.
        int length = Memories.intMemory[bytes - 4 >> 2];
        int chars = IceteaRuntimeSupport.allocateArrayNoInit(length, 2);
        for (int i = length; --i >= 0;) {
            Memories.setChar(chars + 2 * i, (char) (Memories.byteMemory[bytes + i] & 0xFF));
        }
        return chars;
    }

    /** The feature of an ej.kf.Feature object: the one its descriptor (+80, a long) names. */
    public Feature getFeatureFromJavaFeature(int javaFeature) {
        long descriptor = javaFeature == 0 ? 0 : Memories.getLong(javaFeature + 80);
        // Descriptors are 1-based: 1 gives features[0]. A descriptor of 0 or less, one past the
        // array's length, a null object (read as 0) or no features all give null.
        return features != null && descriptor > 0 && descriptor <= features.length ? features[(int) descriptor - 1] : null;
    }

    /** An installed dynamic feature becomes uninstalled (its loader stays: dead objects may still use its types). */
    public boolean unloadDynamicFeature(Feature feature) {
        if (feature == null || !feature.dynamic || feature.getState() != 1) {
            return false;
        }
        feature.setState(4);
        return true;
    }

    /** A stopped feature the kernel has released (its ej.kf.Feature +92 word is 2), or null. */
    public Feature getNextStoppedFeatureToUpdate() {
        for (int i = 0; features != null && i < features.length; i++) {
            int javaFeature = features[i].getJavaModule();
            // Returns the first feature, in index order, whose state is 3 and whose Java object
            // holds the int 2 at +92.
            if (features[i].getState() == 3 && javaFeature != 0 && Memories.intMemory[javaFeature + 92 >> 2] == 2) {
                return features[i];
            }
        }
        return null;
    }
}
