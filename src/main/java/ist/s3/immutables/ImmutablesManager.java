package ist.s3.immutables;

import ist.s3.load.Loader;

public class ImmutablesManager extends iceTea.lang.Object {
    public static ImmutablesManager getOrCreate(Loader a0) {
        throw new UnsupportedOperationException("ImmutablesManager.getOrCreate");
    }
    public int atPutOn(int a0, int a1, ImmutablesFileInfo a2, XmlTagWrapper a3, boolean a4) {
        throw new UnsupportedOperationException("ImmutablesManager.atPutOn");
    }
    public Loader getLoader() {
        throw new UnsupportedOperationException("ImmutablesManager.getLoader");
    }
    public boolean isPrivate(int a0) {
        throw new UnsupportedOperationException("ImmutablesManager.isPrivate");
    }
    public int at(int a0, ImmutablesFileInfo a1) {
        throw new UnsupportedOperationException("ImmutablesManager.at");
    }
    public void addImport(int a0, ImmutablesFileInfo a1) {
        throw new UnsupportedOperationException("ImmutablesManager.addImport");
    }
}
