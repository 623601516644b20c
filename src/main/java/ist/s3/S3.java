package ist.s3;

import icetea.os.Monitor;
import ist.s3.allocator.Allocator;
import ist.s3.debug.breakpoint.Breakpoint;
import ist.s3.kf.Feature;
import ist.s3.kf.Kernel;
import ist.s3.kf.Module;
import ist.s3.load.Loader;
import ist.s3.proc.Interpretor;
import ist.s3.symbols.SymbolsTable;

public class S3 extends iceTea.lang.Object {
    public static S3 INSTANCE;
    public Allocator allocator;
    public SymbolsTable symbols;
    public Loader kernelLoader;
    public Loader[] allLoaders;
    public Feature[] features;
    public boolean isKfEnabled;
    public Kernel kernel;
    public int staticsBottomPtr;
    public ist.s3.NativeResourceManager nativeResourceManager;
    public ist.s3.kf.FS3Manager fs3Manager;
    public Monitor featuresMonitor;
    public void addLoader(Loader a0) {
        throw new UnsupportedOperationException("S3.addLoader");
    }
    public Feature getFeatureByLoader(Loader a0) {
        throw new UnsupportedOperationException("S3.getFeatureByLoader");
    }
    public Module getModuleByIndex(int a0) {
        throw new UnsupportedOperationException("S3.getModuleByIndex");
    }
    public Breakpoint breakpointStepsOrNormalAt(long a0, Interpretor a1) {
        throw new UnsupportedOperationException("S3.breakpointStepsOrNormalAt");
    }
    public static int fromByteArrayToCharArray(int a0) {
        throw new UnsupportedOperationException("S3.fromByteArrayToCharArray");
    }
    public Feature getFeatureFromJavaFeature(int a0) {
        throw new UnsupportedOperationException("S3.getFeatureFromJavaFeature");
    }
    public boolean unloadDynamicFeature(Feature a0) {
        throw new UnsupportedOperationException("S3.unloadDynamicFeature");
    }
    public Feature getNextStoppedFeatureToUpdate() {
        throw new UnsupportedOperationException("S3.getNextStoppedFeatureToUpdate");
    }
}
