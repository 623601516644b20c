/*
 * Checks that the hello app runs from its compiled directory and from a jar holding only
 * Hello.class, and that an unknown main class ends with status 1 and its name in the output.
 */
package ist.s3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void helloFromDirectoryAndJar() throws Exception {
        AppRunner.Result r = AppRunner.runApp("hello", "Hello");
        assertEquals("Hello, world\nsum=5050\n", r.out);
        assertEquals(0, r.status);

        Path dir = AppRunner.compile("hello", "main");
        File jar = dir.resolveSibling("hello.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // Only Hello.class goes into the jar; the runtime comes from RUNTIME on the classpath.
            out.putNextEntry(new JarEntry("Hello.class"));
            out.write(Files.readAllBytes(dir.resolve("Hello.class")));
        }
        // -verbose 3 adds loading messages, so this run uses contains and endsWith instead of
        // equality, and also checks that Hello.class came from the archive.
        r = AppRunner.run("-verbose", "3", "-cp", AppRunner.RUNTIME + File.pathSeparator + jar, "Hello");
        assertTrue(r.out.contains("Hello, world\n") && r.out.endsWith("sum=5050\n"), r.out);
        assertTrue(r.out.contains("[main] Loading Hello.class from archive " + jar), r.out);
        assertEquals(0, r.status);
    }

    @Test
    void missingMainClass() throws Exception {
        AppRunner.Result r = AppRunner.run("-cp", AppRunner.RUNTIME.toString(), "NoSuchMain");
        assertTrue(r.out.contains("NoSuchMain"), r.out);
        assertEquals(1, r.status);
    }
}
