package ist.s3.load;

public class ClasspathEntry extends iceTea.lang.Object {
    public int path;
    public ClasspathEntry(int a0, java.lang.Object a1) {
    }
    public boolean isJar() {
        throw new UnsupportedOperationException("ClasspathEntry.isJar");
    }
    public boolean isDirectory() {
        throw new UnsupportedOperationException("ClasspathEntry.isDirectory");
    }
}
