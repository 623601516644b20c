// Stand-in for the iceTea runtime's File (the real runtime is IS2T's and can't be had).
package iceTea.io;

public class File extends iceTea.lang.Object {
    private final java.io.File file;

    public File(iceTea.lang.String path) {
        file = new java.io.File(path.toString());
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }
}
