/*
 * Answers file questions for the runtime with the host java.io, java.nio.file and jar APIs,
 * turning host byte-array paths into strings through IceteaStringSupport. Entry contents come back
 * as new host byte arrays made by toHostBytes. loadResources first reads every matching file into
 * memory and only then hands each one to the listener in turn.
 */
package ist.s3.io.fs;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import iceTea.lang.support.IceteaStringSupport;

import ist.s3.load.FoundResourceListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** The host file system; paths and entry names are host byte arrays. */
public class FileSystem extends iceTea.lang.Object {
    public static char getPathSeparator() {
        return File.pathSeparatorChar;
    }

    public static char getFileSeparator() {
        return File.separatorChar;
    }

    /**
     * True only for an existing entry that is not a directory; an archive that cannot be opened
     * counts as having no such entry.
     */
    public static boolean checkFileExistsInJarFile(int jarPath, int entryName) {
        try (JarFile jar = new JarFile(IceteaStringSupport.toStringFromBytes(jarPath))) {
            JarEntry e = jar.getJarEntry(IceteaStringSupport.toStringFromBytes(entryName));
            return e != null && !e.isDirectory();
        } catch (IOException e) {
            return false;
        }
    }

    /** A new host byte array holding the entry's bytes, or 0 when there is no such entry. */
    public static int lookupJarEntryInJarFile(int jarPath, int entryName) {
        try (JarFile jar = new JarFile(IceteaStringSupport.toStringFromBytes(jarPath))) {
            JarEntry e = jar.getJarEntry(IceteaStringSupport.toStringFromBytes(entryName));
            if (e == null || e.isDirectory()) {
                return 0;
            }
            try (InputStream in = jar.getInputStream(e)) {
                // The caller owns the new array.
                return toHostBytes(in.readAllBytes());
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Allocates without initialising because every byte is overwritten at once; p is used directly
     * as the index into byteMemory.
     */
    private static int toHostBytes(byte[] b) {
        int p = IceteaRuntimeSupport.allocateArrayNoInit(b.length, 1);
        System.arraycopy(b, 0, Memories.byteMemory, p, b.length);
        return p;
    }

    /**
     * Gives listener the content of every file of a class-path entry (a directory, searched recursively, or an
     * archive) whose name ends with extensionFilter (a host byte array; 0 = every file). Missing entries are skipped.
     */
    public static void loadResources(int path, boolean isDirectory, int extensionFilter, FoundResourceListener listener) {
        String p = IceteaStringSupport.toStringFromBytes(path);
        // With no filter the suffix is empty, and every name ends with it.
        String ext = extensionFilter == 0 ? "" : IceteaStringSupport.toStringFromBytes(extensionFilter);
        ArrayList<byte[]> found = new ArrayList<>();
        try {
            if (isDirectory) {
                try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(new File(p).toPath())) {
                    // Sorting the walked paths gives the listener a stable order; the start
                    // directory is walked too, but only regular files are kept.
                    for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files.sorted()::iterator) {
                        if (f.getFileName().toString().endsWith(ext) && Files.isRegularFile(f)) found.add(Files.readAllBytes(f));
                    }
                }
            } else if (new File(p).isFile()) {
                try (JarFile jar = new JarFile(p)) {
                    for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                        JarEntry e = en.nextElement();
                        if (!e.isDirectory() && e.getName().endsWith(ext)) {
                            try (InputStream in = jar.getInputStream(e)) {
                                found.add(in.readAllBytes());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // the files read before the failure are still given
        }
        // Each copy is freed as soon as its listener call returns, even when it throws, so the
        // listener must not keep the address.
        for (byte[] b : found) {
            int content = toHostBytes(b);
            try {
                listener.resourceFound(content);
            } finally {
                IceteaRuntimeSupport.free(content);
            }
        }
    }
}
