package ist.s3.io.fs;

import ist.s3.load.FoundResourceListener;

public class FileSystem extends iceTea.lang.Object {
    public static char getPathSeparator() {
        throw new UnsupportedOperationException("FileSystem.getPathSeparator");
    }
    public static char getFileSeparator() {
        throw new UnsupportedOperationException("FileSystem.getFileSeparator");
    }
    public static boolean checkFileExistsInJarFile(int a0, int a1) {
        throw new UnsupportedOperationException("FileSystem.checkFileExistsInJarFile");
    }
    public static int lookupJarEntryInJarFile(int a0, int a1) {
        throw new UnsupportedOperationException("FileSystem.lookupJarEntryInJarFile");
    }
    public static void loadResources(int a0, boolean a1, int a2, FoundResourceListener a3) {
        throw new UnsupportedOperationException("FileSystem.loadResources");
    }
}
