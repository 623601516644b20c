/*
 * Runs programs of the memory app under chosen -heap and -immortal sizes and checks their output
 * line by line, plus a zero exit status. Counts that vary from run to run are matched with regular
 * expressions. assertRun does the running and the checks, and returns the output so a test can
 * check more.
 */
package ist.s3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertLinesMatch;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

class MemoryTest {
    /**
     * assertLinesMatch takes each expected string either as an exact line or as a regular
     * expression, so \\d+ accepts any count. The whole output is the failure message. Splitting on
     * \n leaves no trailing empty line, because String.split drops trailing empty strings.
     */
    private static String assertRun(String main, List<String> lines, String... options) throws Exception {
        AppRunner.Result r = AppRunner.runApp("memory", main, options);
        assertLinesMatch(lines, List.of(r.out.split("\n")), r.out);
        // The status is checked after the lines, so a failing run reports its output first.
        assertEquals(0, r.status);
        return r.out;
    }

    @Test
    void liveDataSurviveTenHeapsOfGarbage() throws Exception {
        String out = assertRun("Churn", List.of("before: list -2269472955808834676, tree 915432748538",
                "after: list -2269472955808834676, tree 915432748538", "collections: \\d+"), "-heap", "400000");
        // The collection count is the last space-separated word, since the collections line is
        // expected last. For example, "...collections: 12\n" yields "12\n", and trim strips the
        // newline before parsing.
        assertTrue(Integer.parseInt(out.substring(out.lastIndexOf(' ') + 1).trim()) >= 10, out);
    }

    @Test
    void rootsOfEveryKindAndForwarding() throws Exception {
        assertRun("Roots", List.of("operand stacks: 81985529216487909", "frames: 1275", "reused local: 9 true",
                "statics: s1 8 true true 81985529216486895 2.25", "monitor: true, thread: true", "arrays: 211945",
                "pinned: 149333324000 null 10000"), "-heap", "100000");
    }

    @Test
    void weakReferencesClearedSoftOnesBeforeOutOfMemory() throws Exception {
        assertRun("References", List.of("before: true null", "weak: null null true interned", "soft: 1000",
                "enqueued: true false true null", "woken: true null", "out of memory: null"), "-heap", "100000");
    }

    @Test
    void outOfMemoryCaughtThenGoesOn() throws Exception {
        // Both rounds must fill the heap and then recover after gc, which shows an
        // OutOfMemoryError leaves the program able to go on.
        assertRun("OutOfMemory", List.of("round 1: full after \\d+ arrays, same count true, same error true", "free after gc: true",
                "round 2: full after \\d+ arrays, same count true, same error true", "free after gc: true",
                "larger than the heap: java.lang.OutOfMemoryError", "goes on: 42 100000"), "-heap", "100000");
    }

    @Test
    void immortalsKeptAndTheirHeapEnforced() throws Exception {
        assertRun("Immortal", List.of("immortal: true true false", "sizes: 200000 476 476", "kept: 55",
                "immortal heap full after 186, free 132", "no second error: true false"), "-heap", "100000", "-immortal", "200000");
    }

    @Test
    void fullImmortalHeapLeavesTheWholeJavaHeap() throws Exception {
        List<String> lines = List.of("immortal heap full: true", "Java heap full: true", "goes on: 996");
        assertRun("FullImmortalHeap", lines);
        // The same expected lines must come out with default sizes and with an immortal size much
        // larger than the Java heap.
        assertRun("FullImmortalHeap", lines, "-heap", "300000", "-immortal", "9000000");
    }
}
