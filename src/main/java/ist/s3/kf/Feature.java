package ist.s3.kf;

import ist.s3.allocator.Allocator;
import ist.s3.load.Loader;

public class Feature extends Module {
    public Loader loader;
    public int entryPointName;
    public long getMemoryLimit() {
        throw new UnsupportedOperationException("Feature.getMemoryLimit");
    }
    public void setMemoryLimit(long a0) {
        throw new UnsupportedOperationException("Feature.setMemoryLimit");
    }
    public void gcScan(Allocator a0) {
        throw new UnsupportedOperationException("Feature.gcScan");
    }
    public void setJavaFeature(int a0) {
        throw new UnsupportedOperationException("Feature.setJavaFeature");
    }
    public void setState(int a0) {
        throw new UnsupportedOperationException("Feature.setState");
    }
    public int getState() {
        throw new UnsupportedOperationException("Feature.getState");
    }
    public void resetStatics() {
        throw new UnsupportedOperationException("Feature.resetStatics");
    }
    public int getCriticality() {
        throw new UnsupportedOperationException("Feature.getCriticality");
    }
    public void setCriticality(int a0) {
        throw new UnsupportedOperationException("Feature.setCriticality");
    }
    public Loader getLoader() {
        throw new UnsupportedOperationException("Feature.getLoader");
    }
}
