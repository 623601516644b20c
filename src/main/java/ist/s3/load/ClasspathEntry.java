package ist.s3.load;

import iceTea.lang.support.IceteaRuntimeSupport;
import iceTea.lang.support.IceteaStringSupport;

/** A class-path entry: a directory, or a .jar/.zip archive. Owns its path (a host byte array). */
public class ClasspathEntry extends iceTea.lang.Object {
    public int path;

    public ClasspathEntry(int path, java.lang.Object ignored) {
        this.path = path;
    }

    public boolean isJar() {
        java.lang.String p = IceteaStringSupport.toStringFromBytes(path).toLowerCase();
        return p.endsWith(".jar") || p.endsWith(".zip");
    }

    public boolean isDirectory() {
        return new java.io.File(IceteaStringSupport.toStringFromBytes(path)).isDirectory();
    }

    @Override
    public void dispose() {
        IceteaRuntimeSupport.free(path);
        path = 0;
    }
}
