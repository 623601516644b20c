/*
 * Compiles a sample class with the system Java compiler, parses it into a Classfile over a host
 * byte array, and reads back its name, superclass, interfaces, member counts and field names and
 * descriptors through a SymbolsTable. It then zeroes super_class in the bytes and parses again. A
 * second test checks SymbolsTable interning, lookup over a range of chars and UTF-8 decoding into
 * a char buffer.
 */
package ist.s3.load;

import static org.junit.jupiter.api.Assertions.*;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import ist.s3.symbols.SymbolsTable;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassfileTest {
    @TempDir
    Path dir;

    /**
     * JUnit creates a new test instance for each test method, so each test starts from a fresh
     * table.
     */
    private final SymbolsTable symbols = new SymbolsTable();

    /**
     * Copies the bytes into a new host array, then builds and initializes a Classfile over it;
     * each test disposes of it when done.
     */
    private Classfile load(byte[] bytes) {
        Classfile cf = new Classfile(IceteaRuntimeSupport.allocateArray(bytes), null);
        cf.initialize();
        return cf;
    }

    @Test
    void readsAClassCompiledByJavac() throws Exception {
        Path src = dir.resolve("p/Sample.java");
        Files.createDirectories(src.getParent());
        // The source has two interfaces, two fields (one with a non-ASCII name) and a lambda, for
        // which javac adds a synthetic method.
        Files.writeString(src, "package p; public class Sample implements Runnable, java.io.Serializable {"
                + " int caf\u00e9; long b; public void run() { Runnable r = () -> {}; } static int twice(int x) { return 2 * x; } }");
        // -encoding UTF-8 makes é compile the same on any platform; 0 is javac's success code.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-encoding", "UTF-8", "-d", dir.toString(), src.toString()));
        byte[] bytes = Files.readAllBytes(dir.resolve("p/Sample.class"));
        Classfile cf = load(bytes);
        assertEquals("p/Sample", symbols.string(cf.name(symbols)));
        assertEquals("java/lang/Object", symbols.string(cf.superclass(symbols)));
        assertFalse(cf.isInterface());
        assertEquals(2, cf.interfaces_count());
        // A zeroed host array of two 4-byte slots receives the interface name symbols.
        int names = IceteaRuntimeSupport.allocateArray(2, 4);
        cf.interfaceNames(names, symbols);
        // intMemory is indexed by byte address >> 2. Since + binds tighter than >>, names + 4 >> 2
        // is the second slot.
        assertEquals("java/lang/Runnable", symbols.string(Memories.intMemory[names >> 2]));
        assertEquals("java/io/Serializable", symbols.string(Memories.intMemory[names + 4 >> 2]));
        // fields and methods are host arrays whose element count is stored at address - 4.
        assertEquals(2, Memories.intMemory[cf.fields - 4 >> 2]);
        assertEquals(4, Memories.intMemory[cf.methods - 4 >> 2]); // <init>, run, twice, run's lambda
        // Each field entry is a position in the class bytes. Past the 2-byte access_flags, the
        // name index is at offset 2 and the descriptor index at offset 4, and the descriptor of
        // long is J.
        int firstField = Memories.intMemory[cf.fields >> 2];
        assertEquals("caf\u00e9", symbols.string(cf.getUtf8PointedBy(firstField, 2, symbols)));
        assertEquals("J", symbols.string(cf.getUtf8PointedBy(Memories.intMemory[cf.fields + 4 >> 2], 4, symbols)));
        cf.dispose();

        // super_class sits before interfaces_count, the interfaces and fields_count
        int superClassPos = firstField - 2 - 2 * 2 - 2 - 2;
        // A super_class index of 0 means no superclass; after reparsing, the superclass reads 0
        // while the name still resolves.
        bytes[superClassPos] = 0;
        bytes[superClassPos + 1] = 0;
        cf = load(bytes);
        assertEquals(0, cf.superclass(symbols));
        assertEquals("p/Sample", symbols.string(cf.name(symbols)));
        cf.dispose();
    }

    @Test
    void symbols() {
        assertEquals(0, symbols.intern(""));
        int a = symbols.intern("java/lang/Object");
        assertEquals(1, a);
        char[] text = "xjava/lang/Objecty".toCharArray();
        int chars = IceteaRuntimeSupport.allocateArray(text);
        // Chars from index 1 up to 17 (exclusive) spell "java/lang/Object" inside the x...y
        // padding, so the lookup finds the existing symbol.
        assertEquals(a, symbols.getCharArrayIndex___3CII(chars, 1, 17));
        // Chars 0 to 17 spell "xjava/lang/Object", which is not interned. With false the lookup
        // gives -1; with true the text is added as the next symbol, 2.
        assertEquals(-1, symbols.getCharArrayIndex___3CIIZ(chars, 0, 17, false));
        assertEquals(2, symbols.getCharArrayIndex___3CIIZ(chars, 0, 17, true));
        // The bytes are 'a', the two-byte UTF-8 form of é, and 0xFF, which never occurs in valid
        // UTF-8.
        int utf8 = IceteaRuntimeSupport.allocateArray(new byte[] { 'a', (byte) 0xC3, (byte) 0xA9, (byte) 0xFF });
        int buffer = symbols.getBuffer();
        // Bytes 0 up to 3 decode to two chars, 'a' and é; é sits at buffer + 2 because each char
        // takes two bytes. Including the 0xFF byte makes the decode return -1.
        assertEquals(2, symbols.fillCharBufferWithUtf8(buffer, utf8, 0, 3));
        assertEquals('\u00e9', Memories.getChar(buffer + 2));
        assertEquals(-1, symbols.fillCharBufferWithUtf8(buffer, utf8, 0, 4));
        symbols.releaseBuffer(buffer);
        assertEquals("java/lang/Object", symbols.toString(a).toString());
    }
}
