package ist.s3.kf;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaStringSupport;

import ist.s3.S3;
import ist.s3.S3Properties;
import ist.s3.allocator.Allocator;
import ist.s3.allocator.ObjectSP;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.load.ClasspathLoader;
import ist.s3.load.FieldInfo;
import ist.s3.load.Loader;
import ist.s3.load.Type;
import ist.s3.microjvm.MemorySimulation;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.SymbolsTable;

/**
 * A feature: its own loader over its class path (a directory or a jar) holding a *.kf file (name=, version=,
 * entryPoint=). Index (= descriptor) = its place in S3.features + 1. States: 1 INSTALLED, 2 STARTED, 3 STOPPED, 4 UNINSTALLED.
 */
public class Feature extends Module {
    public Loader loader;
    public int entryPointName;
    public boolean dynamic;
    private int state = 1, criticality = 5, nameSymbol;
    private long memoryLimit = -1;

    /** Static features, one per class path (-features): false (after a message) if one is not a feature. */
    public static boolean loadStatic(S3 vm, java.lang.String[] classpaths) {
        vm.features = new Feature[0];
        for (java.lang.String cp : classpaths) {
            if (load(vm, cp, false) == null) {
                return false;
            }
        }
        return true;
    }

    /** The feature of a class path, added to S3.features; null (after a message) if its *.kf gives no name or entry point. */
    public static Feature load(S3 vm, java.lang.String classpath, boolean dynamic) {
        SymbolsTable symbols = vm.symbols;
        Feature f = new Feature();
        f.index = vm.features.length + 1;
        f.dynamic = dynamic;
        vm.features = java.util.Arrays.copyOf(vm.features, f.index);
        vm.features[f.index - 1] = f;
        Loader l = f.loader = new ClasspathLoader(vm, false);
        l.setClasspath(symbols.intern(classpath));
        l.loadExplicitFilesAndOptions();
        S3Properties kf = new S3Properties();
        l.parsePropertiesFiles(IceteaStringSupport.internString(".kf"), ClasspathLoader.listener(kf, false));
        int name = kf.getProperty(symbols.intern("name")), version = kf.getProperty(symbols.intern("version"));
        int entryPoint = kf.getProperty(symbols.intern("entryPoint"));
        if (name <= 0 || entryPoint <= 0) {
            System.err.println("S3: not a feature (no *.kf file with a name and an entryPoint): " + classpath);
            vm.features = java.util.Arrays.copyOf(vm.features, f.index - 1);
            return null;
        }
        f.nameSymbol = name;
        f.name = symbols.chars(name);
        f.version = symbols.chars(version < 0 ? 0 : version);
        f.entryPointName = symbols.intern(symbols.string(entryPoint).replace('.', '/'));
        return f;
    }

    /** The index of the feature named by a host char array, or -1. */
    public static int indexByName(int name) {
        Feature[] features = S3.INSTANCE.features;
        int symbol = S3.INSTANCE.symbols.getCharArrayIndex___3C(name);
        for (int i = features == null ? 0 : features.length; --i >= 0;) {
            if (features[i].nameSymbol == symbol && features[i].state != 4) {
                return features[i].index;
            }
        }
        return -1;
    }

    public long getMemoryLimit() {
        return memoryLimit < 0 ? MemorySimulation.getMaxHeap() : memoryLimit;
    }

    public void setMemoryLimit(long size) {
        memoryLimit = size;
    }

    public void gcScan(Allocator allocator) {
        javaModule = allocator.copy(javaModule);
    }

    public void setJavaFeature(int javaFeature) {
        javaModule = javaFeature;
    }

    /** Stopped (3): the objects it owns are dead, except java.lang.Class objects (its types stay loaded). */
    public void setState(int state) {
        this.state = state;
        if (state != 3) {
            return;
        }
        Allocator allocator = S3.INSTANCE.allocator;
        for (int o = allocator.toSpace, size; o < allocator.free && (size = Memories.intMemory[o >> 2]) > 0; o += size + 3 & ~3) {
            if (ObjectSP.getOwner(o) == this && NativeInterface.typeOf(o).name != JavaSymbols.JavaLangClass) {
                ObjectSP.markDeadService(o);
            }
        }
    }

    public int getState() {
        return state;
    }

    /** Its statics back to their initial values (0, or their ConstantValue) and its classes to be initialized again. */
    public void resetStatics() {
        for (int i = loader.classesPtr; i >= 0; i--) {
            Type t = loader.classes[i];
            FieldInfo[] fields = t.fields;
            for (int j = fields == null ? 0 : fields.length; --j >= 0;) {
                if (fields[j].isStatic() && fields[j].constantValue == 0 && fields[j].addr != 0) {
                    Memories.memclear(0, (int) fields[j].addr, 4 * fields[j].category);
                }
            }
            if (!t.isArray()) {
                t.initState = 0;
            }
        }
    }

    public int getCriticality() {
        return criticality;
    }

    public void setCriticality(int criticality) {
        this.criticality = criticality;
    }

    public Loader getLoader() {
        return loader;
    }
}
