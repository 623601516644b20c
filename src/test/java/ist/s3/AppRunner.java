/*
 * Test helper that builds small applications with the host's javac against the classes in
 * target/runtime-classes and runs them in a separate JVM on ist.s3.S3. compile writes the classes
 * and copies the non-Java resources into target/test-apps. simulator builds the java command, and
 * run executes it, capturing stdout and stderr together in a temporary file. runApp chains compile
 * and run for a suite's main directory, and each Result carries the exit status and the whole
 * output.
 */
package ist.s3;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/** Compiles a test application of src/test/apps/<suite> against the runtime library and runs it on the simulator. */
public final class AppRunner {
    /**
     * Passed as -bootclasspath, so apps compile against these classes instead of the host's
     * platform classes; it also comes first on every simulator class path built here.
     */
    public static final Path RUNTIME = Paths.get("target/runtime-classes").toAbsolutePath();

    public static final class Result {
        public final int status;
        public final String out;

        Result(int status, String out) {
            this.status = status;
            this.out = out;
        }
    }

    /** Compiles the .java files of src/test/apps/<suite>/<dir> (and the class path given) into target/test-apps/<suite>/<dir>, copying the other files there. */
    public static Path compile(String suite, String dir, String... classpath) throws Exception {
        // Java 7 is the default -source and -target.
        return compile(7, suite, dir, classpath);
    }

    /** The same, compiled for another Java version (-source and -target). */
    public static Path compile(int version, String suite, String dir, String... classpath) throws Exception {
        Path src = Paths.get("src/test/apps", suite, dir);
        Path out = Paths.get("target/test-apps", suite, dir).toAbsolutePath();
        Files.createDirectories(out);
        // -Xlint:-options silences javac's warning about an old -source/-target, and -nowarn hides
        // the other warnings.
        List<String> args = new ArrayList<>(List.of("-nowarn", "-source", "" + version, "-target", "" + version, "-Xlint:-options",
                "-bootclasspath", RUNTIME.toString(), "-d", out.toString()));
        if (classpath.length > 0) {
            args.add("-cp");
            args.add(String.join(File.pathSeparator, classpath));
        }
        try (Stream<Path> files = Files.walk(src)) {
            // Every .java file below src, in any subdirectory, goes into one javac call, so files
            // of one directory may refer to each other.
            args.addAll(files.filter(p -> p.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList()));
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // Null streams let javac print its diagnostics to the host's standard error; a nonzero
        // result means some file failed to compile.
        if (javac.run(null, null, null, args.toArray(new String[0])) != 0) {
            throw new IllegalStateException("cannot compile " + src);
        }
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files.filter(p -> Files.isRegularFile(p) && !p.toString().endsWith(".java"))::iterator) {
                // Resources keep their relative path: src/a/b.txt becomes out/a/b.txt, next to the
                // compiled classes.
                Files.createDirectories(out.resolve(src.relativize(f)).getParent());
                Files.copy(f, out.resolve(src.relativize(f)), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return out;
    }

    /** Starts the simulator: java ist.s3.S3 <args>. */
    public static ProcessBuilder simulator(String... args) {
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", Paths.get("target/classes").toAbsolutePath().toString(), "ist.s3.S3"));
        cmd.addAll(List.of(args));
        // stderr is merged into stdout, so one file captures both in the order written.
        return new ProcessBuilder(cmd).redirectErrorStream(true);
    }

    /** Runs the simulator; stdout and stderr together. */
    public static Result run(String... args) throws Exception {
        File out = File.createTempFile("s3-run", ".out");
        Process p = simulator(args).redirectOutput(out).start();
        // Closing stdin gives the simulator end of input at once, so a read does not block.
        p.getOutputStream().close();
        // After 120 s the process is killed and awaited, so exitValue below never throws for a
        // running process.
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly().waitFor();
        }
        byte[] bytes = Files.readAllBytes(out.toPath());
        out.delete();
        // ISO-8859-1 maps each byte to exactly one char, so no byte sequence fails to decode.
        return new Result(p.exitValue(), new String(bytes, StandardCharsets.ISO_8859_1));
    }

    /** Compiles src/test/apps/<suite>/main and runs <main> with the runtime and that directory on the class path. */
    public static Result runApp(String suite, String main, String... options) throws Exception {
        Path dir = compile(suite, "main");
        List<String> args = new ArrayList<>(List.of(options));
        // Options go before -cp and the main class; the runtime comes first on the class path,
        // then the compiled app.
        args.addAll(List.of("-cp", RUNTIME + File.pathSeparator + dir, main));
        return run(args.toArray(new String[0]));
    }
}
