/*
 * Tests the simulator's Kernel & Features mode with the kf apps. build compiles the kernel, then
 * the static feature against it, then a dynamic feature whose files it packs into feature2.jar
 * inside the kernel's output directory. run adds -features only when given a value and starts a
 * kernel class with the runtime and the kernel on the class path. Each test then compares output
 * and status.
 */
package ist.s3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Kernel & Features: the kernel of src/test/apps/kf/main, its static feature First (feature) and Second (dynamic, a jar resource). */
class KernelFeaturesTest {
    /**
     * Prefix of the message printed for a -features entry that is not a feature; errorPaths
     * matches it with and without the path that follows.
     */
    static final String NOT_A_FEATURE = "S3: not a feature (no *.kf file with a name and an entryPoint): ";
    static Path kernel, feature;

    @BeforeAll
    static void build() throws Exception {
        kernel = AppRunner.compile("kf", "main");
        feature = AppRunner.compile("kf", "feature", kernel.toString());
        Path dynamic = AppRunner.compile("kf", "dynamic", kernel.toString());
        // Try-with-resources closes the walk and then the jar, and closing the jar writes its
        // directory, so the jar is complete before any test runs.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(kernel.resolve("feature2.jar").toFile()));
                Stream<Path> files = Files.walk(dynamic)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names use '/' whatever the host separator, so a\b.class becomes a/b.class
                // on Windows.
                out.putNextEntry(new JarEntry(dynamic.relativize(f).toString().replace(File.separatorChar, '/')));
                out.write(Files.readAllBytes(f));
            }
        }
    }

    static AppRunner.Result run(String main, String features) throws Exception {
        List<String> args = new ArrayList<>();
        // null means no -features option; an empty string still passes the option with an empty
        // value.
        if (features != null) {
            args.addAll(List.of("-features", features));
        }
        args.addAll(List.of("-cp", AppRunner.RUNTIME + File.pathSeparator + kernel, "kernel." + main));
        return AppRunner.run(args.toArray(new String[0]));
    }

    @Test
    void kernelWithStaticAndDynamicFeatures() throws Exception {
        AppRunner.Result r = run("Main", feature.toString());
        assertEquals(String.join("\n", "Kernel 1 First 1.2 1", "First started 1", "2", "Kernel First Kernel First:First/Kernel", "First First 2",
                "kernel.ServiceProxy pong pong true true false", "hello from First", "true 40000 OutOfMemoryError filled", "true true true 100000",
                "First stopped", "3", "DeadObjectException", "First started 1", "2", "Second 2.0 1 2", "Second started", "Second stopped", "4 1\n"), r.out);
        assertEquals(0, r.status);
    }

    @Test
    void errorPaths() throws Exception {
        // A comma joins the good feature directory and the bad one in a single -features value.
        AppRunner.Result r = run("Errors", feature + "," + Paths.get("src/test/apps/kf/bad").toAbsolutePath());
        // Lines starting with 'S3: ' or 'Cannot find' come from the simulator and are dropped, so
        // the app's own lines compare in order; the next assertion checks two of them separately.
        List<String> out = Stream.of(r.out.split("\n")).filter(l -> !l.startsWith("S3: ") && !l.startsWith("Cannot find")).collect(Collectors.toList());
        assertEquals(List.of("stop not started", "start Bad no entry point", "First started 1", "start not installed", "clone IllegalAccessError",
                "bind no shared interface java.lang.CharSequence", "setMemoryLimit IllegalArgumentException false", "install not a feature",
                "First stopped", "uninstall not an installed dynamic feature 1"), out);
        assertTrue(r.out.contains("Cannot find feature entry point class nowhere/Entry\n") && r.out.contains(NOT_A_FEATURE), r.out);
        assertEquals(0, r.status);
        // Naming the kernel directory itself as a feature makes the start fail with status 1, and
        // the not-a-feature message is the only output.
        r = run("Off", kernel.toString());
        assertEquals(NOT_A_FEATURE + kernel + "\n", r.out);
        assertEquals(1, r.status);
    }

    @Test
    void kernelAndFeaturesOff() throws Exception {
        AppRunner.Result r = run("Off", null);
        assertEquals("Kernel 0 Kernel Kernel true true\nKernel & Features is off\njava.lang.RuntimeException\n", r.out);
        assertEquals(0, r.status);
    }

    @Test
    void collectionsInsideCloneAndBind() throws Exception {
        // Here an empty -features value and -heap 300000 come before the class path, and the app's
        // output must be exactly two lines.
        AppRunner.Result r = AppRunner.run("-heap", "300000", "-features", "", "-cp", AppRunner.RUNTIME + File.pathSeparator + kernel, "kernel.Moved");
        assertEquals("20000 7\n0\n", r.out);
        assertEquals(0, r.status);
    }
}
