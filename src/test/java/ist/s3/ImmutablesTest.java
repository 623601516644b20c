/*
 * Runs the immutables app on the simulator. One test compares its whole output and its status
 * exactly. The other builds a temporary directory for each broken XML case and checks that the
 * start stops with status 1 and a single line naming the file, the line and the problem.
 */
package ist.s3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class ImmutablesTest {
    @Test
    void objectsArraysAliasesAndImportsReadById() throws Exception {
        // Output must match exactly, including the newline that ends the last line.
        AppRunner.Result r = AppRunner.runApp("immutables", "Main");
        assertEquals("origin 16 -2 Origine & co 123456789012 Z true -1 -300\n"
                + "origin.next 7 hidden next.next==null true\n"
                + "d*2 true f true\n"
                + "values 5 2 5\n"
                + "primes 5 2 11\n"
                + "names alpha beta true true\n"
                + "greeting Hello immutables same true\n"
                + "class true\n"
                + "points 2 true 7\n"
                + "alias true\n"
                + "p3 3 33 4 any true\n"
                + "longs -1 4294967296 chars ok bytes -128 127 bools truefalse\n"
                + "hidden: NoSuchElementException hidden\n"
                + "nothing: NoSuchElementException\n", r.out);
        assertEquals(0, r.status);
    }

    @Test
    void brokenFilesStopTheStart() throws Exception {
        Path app = AppRunner.compile("immutables", "main");
        String[][] cases = {
            {"<object id=\"o\" type=\"com.x.Nope\"/>", "<object> id \"o\": unknown type 'com.x.Nope'"},
            {"<object id=\"o\" type=\"com.x.Point\"><field name=\"nope\" value=\"1\"/></object>", "<field> id \"o\": unknown field 'nope'"},
            {"<string id=\"s\" value=\"a\"/><string id=\"s\" value=\"b\"/>", "<string> id \"s\": duplicate id 's'"},
            {"<object id=\"o\" type=\"com.x.Point\"><field name=\"x\" value=\"1.5\"/></object>", "<field> id \"o\": invalid value '1.5' for field 'x'"},
        };
        for (String[] c : cases) {
            Path dir = Files.createTempDirectory("broken");
            // The list file names e.xml; the directory comes last on the class path, after the
            // compiled app.
            Files.writeString(dir.resolve("e.immutables.list"), "e.xml\n");
            Files.writeString(dir.resolve("e.xml"), "<immutables>" + c[0] + "</immutables>");
            AppRunner.Result r = AppRunner.run("-cp", AppRunner.RUNTIME + File.pathSeparator + app + File.pathSeparator + dir, "Main");
            // Output is compared whole, so the error must be the only thing printed.
            assertEquals("S3: immutables file e.xml, line 1, " + c[1] + "\n", r.out);
            assertEquals(1, r.status);
        }
    }
}
