/*
 * One test checks the simulator's diagnostics for the Diag app. First a separate JVM runs it in a
 * temporary directory with -inspectHeap and -eventLog, and the test reads the event log and the
 * heap dump written there. Then S3.run is called reflectively in this JVM, and the S3.INSTANCE
 * state it leaves behind is used to print the object inspector for Diag.root and to log an
 * immortal mark. The second part relies on S3.INSTANCE keeping the loader, symbols and allocator
 * of that run.
 */
package ist.s3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iceTea.lang.Memories;
import ist.s3.load.FieldInfo;
import ist.s3.load.Type;
import ist.s3.monitoring.logs.EventLogger;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiagnosticsTest {
    @Test
    void heapDumpEventLogAndInspector(@TempDir Path tmp) throws Exception {
        String cp = AppRunner.RUNTIME + File.pathSeparator + AppRunner.compile("diagnostics", "main");
        // The child's working directory is tmp, so the relative events.log and the heap dump land
        // there; inheritIO sends its output to the test's console.
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                Paths.get("target/classes").toAbsolutePath().toString(), "ist.s3.S3", "-inspectHeap", "-eventLog", "events.log",
                "-cp", cp, "Diag").directory(tmp.toFile()).inheritIO().start();
        assertEquals(0, p.waitFor());
        List<String> log = Files.readAllLines(tmp.resolve("events.log"));
        assertTrue(log.containsAll(List.of("load Diag", "array main [Ljava/lang/Object; 2", "array main [I 2")), log::toString);
        assertEquals(2, log.stream().filter("object main Diag"::equals).count(), log::toString);
        // The line right after the int array's allocation must be a gc entry with a number.
        assertTrue(log.get(log.indexOf("array main [I 2") + 1).matches("gc \\d+"), log::toString);
        // dump: address type size references...
        Map<String, String[]> dump = new HashMap<>();
        // Each dump line is keyed by its first word, the address; a later line with the same
        // address replaces an earlier one.
        for (String line : Files.readAllLines(tmp.resolve("s3-heap-1.dump"))) dump.put(line.split(" ")[0], line.split(" "));
        // With address, type and size first, a six-word Diag line carries three references at
        // indices 3 to 5, which the next line follows.
        String[] root = dump.values().stream().filter(l -> l[1].equals("Diag") && l.length == 6).findFirst().get();
        String[] items = dump.get(root[5]), next = dump.get(root[3]);
        // next must be a 96-byte Diag and items an 84-byte Object array.
        assertEquals(List.of("Diag", "96", "[Ljava/lang/Object;", "84"), List.of(next[1], next[2], items[1], items[2]));
        // items' first reference must be next, and its second must lead to an 84-byte int array.
        assertEquals(List.of(next[0], "[I", "84"), List.of(items[3], dump.get(items[4])[1], dump.get(items[4])[2]));
        // in process: the inspector on Diag.root, an immortal mark in the log
        Method run = S3.class.getDeclaredMethod("run", String[].class);
        run.setAccessible(true);
        assertEquals(0, run.invoke(null, (Object) new String[] {"-cp", cp, "Diag"}));
        Type diag = S3.INSTANCE.kernelLoader.existingTypeNamed(S3.INSTANCE.symbols.intern("Diag"));
        FieldInfo f = Arrays.stream(diag.fields).filter(x -> S3.INSTANCE.symbols.string(x.name).equals("root")).findFirst().get();
        // f.addr is a byte address; the shift by 2 turns it into an int index, so addr 64 reads
        // intMemory[16], the reference stored in root.
        int object = Memories.intMemory[(int) f.addr >> 2];
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The inspector prints to System.out, so its output is redirected into bytes, and finally
        // restores the stream even if printing throws.
        System.setOut(new PrintStream(bytes, true));
        try {
            S3.INSTANCE.allocator.printObjectInspector(object);
        } finally {
            System.setOut(out);
        }
        String text = bytes.toString();
        for (String s : new String[] {"Root #1: Object #1", "#1 Diag @" + object + " (96 bytes)\n  value = 1\n  big = 1099511627776\n  next = #2 Diag\n  name = #3 java/lang/String\n  items = #4 [Ljava/lang/Object;",
                "#3 java/lang/String @", "\"one\"", "#4 [Ljava/lang/Object; @", "length = 2\n  [0] = #2 Diag\n  [1] = #", "length = 2\n  [0] = 7\n  [1] = 8"}) {
            assertTrue(text.contains(s), s + " in\n" + text);
        }
        EventLogger.open(tmp.resolve("immortal.log").toString());
        // After the mark, three EventLogger flags are set to false before the file is read.
        S3.INSTANCE.allocator.markImmortal(object);
        EventLogger.LogMemoryAllocation = EventLogger.NeedAllocationInfo = EventLogger.LogSystem = false;
        // The file must hold exactly one line: the mark with the object's address and type name.
        assertEquals(List.of("immortal " + object + " Diag"), Files.readAllLines(tmp.resolve("immortal.log")));
    }
}
