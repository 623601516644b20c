/*
 * Calls FileSystem directly on files in a JUnit temporary folder, passing paths and names as host
 * byte arrays made by bytes. It checks lookup and existence of jar entries. It also checks that
 * loadResources hands each key and value of matching list files, in a jar and in a folder tree, to
 * a listener.
 */
package ist.s3.io.fs;

import static org.junit.jupiter.api.Assertions.*;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import iceTea.lang.support.IceteaStringSupport;
import ist.s3.load.PropertiesResourcesListener;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemTest {
    @TempDir
    Path dir;

    /**
     * Encodes the text as UTF-8 into a new host byte array and returns that array's address.
     */
    private static int bytes(String s) {
        return IceteaRuntimeSupport.allocateArray(s.getBytes(StandardCharsets.UTF_8));
    }

    private int jar() throws Exception {
        Path jar = dir.resolve("t.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("a/b.txt"));
            out.write("hello".getBytes());
            out.putNextEntry(new JarEntry("x.resources.list"));
            // The list holds a comment, a blank line, a key with spaces around it and a CRLF-ended
            // key=value line. The expected calls reduce these to "/com/a.png" with an empty value
            // and to k with v.
            out.write("# comment\n\n /com/a.png \nk = v\r\n".getBytes());
        }
        // Returns the jar's path, not its contents, as a host byte array.
        return bytes(jar.toString());
    }

    @Test
    void looksUpJarEntries() throws Exception {
        int jar = jar();
        // A found entry comes back as a host byte array of its contents; a missing one comes back
        // as 0.
        int found = FileSystem.lookupJarEntryInJarFile(jar, bytes("a/b.txt"));
        assertNotEquals(0, found);
        assertEquals("hello", IceteaStringSupport.toStringFromBytes(found));
        assertEquals(0, FileSystem.lookupJarEntryInJarFile(jar, bytes("a/c.txt")));
        assertTrue(FileSystem.checkFileExistsInJarFile(jar, bytes("a/b.txt")));
        // Names must match in full: b.txt does not match a/b.txt.
        assertFalse(FileSystem.checkFileExistsInJarFile(jar, bytes("b.txt")));
    }

    @Test
    void parsesPropertyListsOfJarsAndDirectories() throws Exception {
        Files.createDirectories(dir.resolve("d/sub"));
        Files.writeString(dir.resolve("d/sub/y.resources.list"), "z.txt");
        Files.writeString(dir.resolve("d/other.list"), "no");
        List<String> seen = new ArrayList<>();
        // The listener gets a base address plus start and end offsets of the key and value. Each
        // string is cut from byteMemory with length end minus start.
        PropertiesResourcesListener listener = new PropertiesResourcesListener(null, (loader, b, ks, ke, vs, ve) -> seen.add(
                new String(Memories.byteMemory, b + ks, ke - ks) + "|" + new String(Memories.byteMemory, b + vs, ve - vs)));
        int ext = bytes(".resources.list");
        FileSystem.loadResources(jar(), false, ext, listener);
        // false loads from the jar, true from folder d. y.resources.list in sub is read, but
        // other.list has the wrong ending.
        FileSystem.loadResources(bytes(dir.resolve("d").toString()), true, ext, listener);
        // The jar's two entries come first, then z.txt from the folder.
        assertEquals(List.of("/com/a.png|", "k|v", "z.txt|"), seen);
    }
}
