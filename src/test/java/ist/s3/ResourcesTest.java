/*
 * Checks that resources and types load only when declared. It runs the resources app from its
 * compiled directory and then from a jar of that directory, and runs it again with -resources and
 * -types options. OUT is a template whose two %s slots differ between these runs. A last test
 * inspects /proc of the live simulator to check that closing a resource read from a jar leaves no
 * descriptor open on the jar.
 */
package ist.s3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

/** Resources declared in *.resources.list / -resources, types declared in *.types.list / -types. */
class ResourcesTest {
    /**
     * String.format fills the first %s with false or true and the second with what the app prints
     * for the undeclared type.
     */
    static final String OUT = "11: 115 51 32\n8 [resource] -1 0\n8 8 [resource]\n%s\nDeclared created [I\n%s\n";

    @Test
    void resourcesAndTypesFromDirectoryAndJar() throws Exception {
        String expected = String.format(OUT, false, "ClassNotFoundException Undeclared");
        AppRunner.Result r = AppRunner.runApp("resources", "Main");
        assertEquals(expected, r.out);
        assertEquals(0, r.status);
        // The classpath is given by hand: the runtime first, then a jar of the compiled main
        // folder, joined by the platform path separator. The output must equal the directory run
        // exactly.
        r = AppRunner.run("-cp", AppRunner.RUNTIME + File.pathSeparator + jar(AppRunner.compile("resources", "main")), "Main");
        assertEquals(expected, r.out);
        assertEquals(0, r.status);
    }

    @Test
    void declaredByOptions() throws Exception {
        // Declaring Undeclared through -types changes the second slot from "ClassNotFoundException
        // Undeclared" to the bare name, and the first slot becomes true.
        AppRunner.Result r = AppRunner.runApp("resources", "Main", "-resources", "x.txt,/data/other.txt", "-types", "Undeclared,y.Z");
        assertEquals(String.format(OUT, true, "Undeclared"), r.out);
    }

    @Test
    void undeclaredMissingAndClosed() throws Exception {
        AppRunner.Result r = AppRunner.runApp("resources", "Errors", "-verbose", "3");
        // -verbose 3 adds lines tagged [main]. They are dropped so that only the app's own lines
        // are compared, in order.
        List<String> lines = Stream.of(r.out.split("\n")).filter(l -> !l.startsWith("[main]")).collect(Collectors.toList());
        assertEquals(List.of("missing null",
                "Resource data/other.txt has been found in the classpath, but it must be explicitly declared in a *.resources.list file in order to be loaded.",
                "undeclared null", "ClassNotFoundException Nope", "ClassNotFoundException [LUndeclared;", "found [LDeclared;",
                "IndexOutOfBoundsException", "closed -1 0", "IOException reset failed"), lines);
        assertEquals(0, r.status);
    }

    /** Closing a resource read from a jar closes the jar: the running simulator holds no file of it any more. */
    @Test
    void closedJarResourceReleasesTheJar() throws Exception {
        Path jar = jar(AppRunner.compile("resources", "main")).toPath();
        // The process is started but not awaited, because the check needs it still alive after it
        // prints "closed".
        Process p = AppRunner.simulator("-cp", AppRunner.RUNTIME + File.pathSeparator + jar, "Closed").start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // Reading the first line blocks until the app has closed its resource.
            assertEquals("closed", out.readLine());
            // Each entry of /proc/<pid>/fd is a symbolic link to an open file, so this check only
            // works on Linux. No link may point to the jar.
            try (Stream<Path> fds = Files.list(Paths.get("/proc/" + p.pid() + "/fd"))) {
                assertEquals(0, fds.filter(fd -> isLinkTo(fd, jar)).count());
            }
        } finally {
            // The process is destroyed in finally, so it does not outlive the test when an
            // assertion fails.
            p.destroy();
        }
    }

    private static boolean isLinkTo(Path link, Path target) {
        try {
            // An entry that vanishes between listing and reading, or is not a link, throws
            // IOException and counts as not the jar.
            return Files.readSymbolicLink(link).equals(target);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** A jar of every file of dir. */
    private static File jar(Path dir) throws Exception {
        // The jar is placed beside dir, not inside it, so Files.walk does not pick it up.
        File jar = dir.resolveSibling("resources.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> files = Files.walk(dir)) {
            // Files.walk also yields the folder and its subfolders, so only regular files become
            // entries. Casting the stream to an Iterable lets the loop body throw the checked
            // exceptions of putNextEntry and write.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names are relative to dir and always use '/'. For example, data\other.txt
                // on Windows becomes data/other.txt.
                out.putNextEntry(new JarEntry(dir.relativize(f).toString().replace(File.separatorChar, '/')));
                out.write(Files.readAllBytes(f));
            }
        }
        return jar;
    }
}
