/*
 * JUnit tests that run the bytecode apps on the simulator and compare their output line by line,
 * then their exit status, with fixed expectations. compile, run once before the tests, builds
 * lib-v1 and then main against it. check puts the runtime and main first on the class path and any
 * extra directories after them, which lets linkageErrors run main against lib-v2 instead. A
 * failure shows the whole output as its message.
 */
package ist.s3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertLinesMatch;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Applications of src/test/apps/bytecode/main; the expected outputs are what the host JVM prints for the same classes. */
class BytecodeTest {
    /**
     * Set once by compile before any test; check reads main, and linkageErrors reads lib.
     */
    private static Path lib, main;

    @BeforeAll
    static void compile() throws Exception {
        lib = AppRunner.compile("bytecode", "lib-v1");
        // main is compiled against lib-v1, but lib is not put on check's class path; a test that
        // needs library classes at run time passes a directory itself.
        main = AppRunner.compile("bytecode", "main", lib.toString());
    }

    /**
     * status is the expected exit code and expected the full output; extra class path entries
     * follow the runtime and main, so a class found in several entries comes from the earliest.
     */
    private static void check(String app, int status, String expected, String... classpath) throws Exception {
        List<String> cp = new ArrayList<>(List.of(AppRunner.RUNTIME.toString(), main.toString()));
        cp.addAll(List.of(classpath));
        AppRunner.Result r = AppRunner.run("-cp", String.join(File.pathSeparator, cp), app);
        // assertLinesMatch compares each line for equality first and then as a regular expression,
        // so lines holding regex characters still match when they are equal.
        assertLinesMatch(expected.lines(), r.out.lines(), r.out);
        // Output is checked before status, so a wrong run reports the differing lines first.
        assertEquals(status, r.status);
    }

    @Test
    void arithmetic() throws Exception {
        // A text block strips the common indentation and ends with a newline; lines() yields no
        // empty last line, so expected and actual line counts compare directly.
        check("Arith", 0, """
                int 4 10 -21 -2 1 -7 -2147483648 -2147483648 0
                bits 5 -1 -6 -6 -2 15 -2147483648
                compound 34262 5 6 34262 34262 2.5 2.5 3.5
                long 1099511627769 1099511627783 -7696581394432 -157073089682 2 -1099511627776 -9223372036854775808 9223372036854775807
                lbits 1099511627776 -7 -1099511627783 -14 -1 15 8589934592
                lcmp true false true false false
                float 1.25 1.75 -0.375 -6.0 0.0 -1.5 Infinity -Infinity NaN
                double 13.5 7.5 31.5 3.5 1.5 -10.5 Infinity true
                nan false false false true false false false true
                fcmp false true true true false
                i2x -3 7.0 -3.0 -56 A 4464 65535
                l2x 591751049 1.09951163E12 -7.0
                f2x -2 9223372036854775807 0.10000000149011612 0 2147483647
                d2x -2147483648 -2 Infinity 0 9223372036854775807
                idiv / by zero
                irem / by zero
                ldiv / by zero
                lrem / by zero
                fdiv0 NaN NaN
                """);
    }

    @Test
    void objectsAndStatics() throws Exception {
        // The order of the <clinit> lines is part of the expectation, so class initialization
        // order is checked along with the values.
        check("Objects", 0, """
                1125899906842625 1.875 3 true q 1 -600 0.625 1125899906842636 -2.0
                2 1125899906842624 pt null
                -1.5 42
                const 99
                no init 2 Lazy
                Parent.<clinit>
                Parent.p=1
                Heir.p=1
                RecB.b sees RecA.a=0
                RecA.a sees RecB.b=10
                RecA.a=11
                Child.<clinit>
                Child.c=2
                Child.touch
                c=2
                Impl.<clinit>
                Iface.V=7
                V=7
                Objects [I true [[Ljava.lang.String;
                """);
    }

    @Test
    void arrays() throws Exception {
        // Exception messages such as the index and length of an out-of-bounds access are compared
        // word for word, so the runtime's message format is part of the test.
        check("Arrays", 0, """
                false true 2
                -128 127 -1 65535 b -32768 -3
                4 -5 0 9223372036854775807 -2199023255552 0.0 1.5 0.30000000000000004 -0.0 xy
                3 4 9 3 null 7 [Ljava.lang.String; c0
                true false true true true true
                4 100 4
                AIOOBE Index 4 out of bounds for length 4
                AIOOBE Index -1 out of bounds for length 2
                AIOOBE Index 4 out of bounds for length 4
                NASE -1
                NASE -2
                NASE -3
                ASE java.lang.Integer
                ASE [Ljava.lang.Object;
                010123 nullpq true true
                ASE copy pp
                ASE copy types
                java.lang.ArrayIndexOutOfBoundsException
                NPE copy
                NPE length
                NPE store
                NPE load
                """);
    }

    @Test
    void stringsAndCalls() throws Exception {
        // Each exception line names only the class the app prints; the lines must still appear in
        // this exact order.
        check("Calls", 0, """
                true false true false true true true
                233 3 8364 0 3 56832
                19 sq/base19 sq/base34 34 base secret static base static base
                Cube2 true true true false false
                true true Cube2 -1 sq/base34
                107
                12 3105 el 2 3.25
                CCE java.lang.ClassCastException
                CCE java.lang.ClassCastException
                CCE java.lang.ClassCastException
                null cast null
                NPE virtual
                NPE interface
                NPE private
                NPE getfield
                ULE
                """);
    }

    @Test
    void switchesAndBackwardBranches() throws Exception {
        check("Switches", 0, """
                other,m1,zero,small,small,other,four,other,
                min,-1000,dflt,seven,dflt,big,max,dflt,
                11 10 1100 1000
                ABAaBB?
                -498430 159 -2 61023
                """);
    }

    @Test
    void exceptions() throws Exception {
        // Status 1: the app ends with an uncaught exception, and its stack trace, with a Caused by
        // section and '... 1 more', is part of the expected output; \t in the text block is a tab.
        check("Exceptions", 1, """
                1 2 -1 42 2 tf,inner-finally,outer-finally,inner-finally,outer-finally,inner-finally,outer-finally,
                deep 7 true
                loop 1717
                java.lang.Error: plain
                NPE monitor
                in sync
                relock
                sync method
                IMSE released
                NPE athrow
                EIIE java.lang.IllegalStateException: boom
                NCDFE Could not initialize class Boom
                MyError err
                NCDFE Could not initialize class ErrBoom
                re true
                uncaught next
                Exception in thread "main" java.lang.RuntimeException: wrapped
                \tat Exceptions.wrap(Exceptions.java:42)
                \tat Exceptions.main(Exceptions.java:74)
                Caused by: MyException: deep
                \tat Exceptions.deep(Exceptions.java:37)
                \tat Exceptions.deep(Exceptions.java:37)
                \tat Exceptions.deep(Exceptions.java:37)
                \tat Exceptions.wrap(Exceptions.java:40)
                \t... 1 more
                """);
    }

    /** An enum, for-each over an Iterable, try-with-resources and assert (src/test/apps/bytecode/lang7), Math's signed zeros and NaN, a relative resource name. */
    @Test
    void java7Constructs() throws Exception {
        // The lang7 directory is compiled during the test and appended to the class path after
        // main.
        check("Lang7", 0, """
                red RED RED 0 true true -1 true true
                body green GREEN 1 true false 0 false true
                other BLUE BLUE 2 true true 1 false true
                green BLUE
                No enum constant Lang7.Color.PINK
                item0,item1,item2,
                close b,close a,body suppressed b suppressed a
                in c,close c,
                assert skipped
                0.0 0.0 -0.0 -0.0 0.0 -0.0 NaN NaN 2.5 -2.5
                relative to pkg.Note
                """, AppRunner.compile("bytecode", "lang7").toString());
    }

    /** Linkage compiled against lib-v1 runs against lib-v2. A method's references are resolved when it is first invoked, so
     *  its caller catches the error. Unlike the host JVM: a missing class is a ClassNotFoundException (host: NoClassDefFoundError),
     *  a class compiled for Java 8 is refused, and an AbstractMethodError names the type and the method. */
    @Test
    void linkageErrors() throws Exception {
        // lib-v2 is compiled against circ's classes; only lib-v2 and the Java 8 classes join the
        // run class path.
        Path v2 = AppRunner.compile("bytecode", "lib-v2", AppRunner.compile("bytecode", "circ").toString());
        // REPLACE_EXISTING overwrites the CircB that compiling lib-v2 just wrote, so the run loads
        // lib-v1's CircB next to lib-v2's other classes.
        Files.copy(lib.resolve("lib/CircB.class"), v2.resolve("lib/CircB.class"), StandardCopyOption.REPLACE_EXISTING); // CircA <-> CircB
        // classImplemented, circularClass and newerClassVersion appear twice, so a second attempt
        // must report the same error class and message. java8 is compiled with -source and -target
        // 8, giving class files of major version 52, which the expected lines show refused.
        check("Linkage", 0, """
                noSuchMethod java.lang.NoSuchMethodError
                noSuchField java.lang.NoSuchFieldError
                staticBecameInstance java.lang.IncompatibleClassChangeError
                instanceBecameStatic java.lang.IncompatibleClassChangeError
                staticFieldBecameInstance java.lang.IncompatibleClassChangeError
                instanceFieldBecameStatic java.lang.IncompatibleClassChangeError
                classAsInterface java.lang.IncompatibleClassChangeError
                classImplemented java.lang.IncompatibleClassChangeError
                interfaceNotImplemented java.lang.IncompatibleClassChangeError
                interfaceAsSuperclass java.lang.IncompatibleClassChangeError
                privateMethod java.lang.IllegalAccessError
                nonPublicClass java.lang.IllegalAccessError
                finalFieldWritten java.lang.IllegalAccessError
                abstractMethod java.lang.AbstractMethodError: MyPlugin.ga
                abstractSuperCall java.lang.AbstractMethodError: lib/Concrete.h()I
                abstractInstantiated java.lang.InstantiationError
                missingClass java.lang.ClassNotFoundException
                circularClass java.lang.ClassCircularityError
                newerClassVersion java.lang.UnsupportedClassVersionError: lib/New8 has been compiled for a major version incompatible with MicroEJ: 52
                newerTopLevelClass java.lang.UnsupportedClassVersionError: Top8 has been compiled for a major version incompatible with MicroEJ: 52
                classImplemented java.lang.IncompatibleClassChangeError
                circularClass java.lang.ClassCircularityError
                newerClassVersion java.lang.UnsupportedClassVersionError: lib/New8 has been compiled for a major version incompatible with MicroEJ: 52
                """, v2.toString(), AppRunner.compile(8, "bytecode", "java8").toString());
    }
}
