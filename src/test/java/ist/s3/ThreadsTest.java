/*
 * Runs programs of the threads app and compares their whole output exactly, so each thread's lines
 * must come out in one fixed order. The expected uncaught-exception traces carry source line
 * numbers of the app, so moving those lines in Threads.java or ThreadErrors.java changes the
 * expected text. The status is 0, except 1 where main itself throws.
 */
package ist.s3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Java threads and monitors on the simulator (green threads). */
class ThreadsTest {
    @Test
    void counterProducerConsumerSleepersUncaughtClassInit() throws Exception {
        AppRunner.Result r = AppRunner.runApp("threads", "Threads");
        // The trace for thread "bad" is followed by "good goes on", so an uncaught exception ends
        // only its own thread.
        assertEquals("counter=80000 block=80000 expected=80000\n"
                + "took 1\ntook 2\ntook 3\ntook 4\ntook 5\nsum 15\nconsumer alive: false\n"
                + "sleeper100 woke\nsleeper200 woke\nsleeper300 woke\n"
                + "Exception in thread \"bad\" java.lang.IllegalStateException: boom\n\tat Threads$4.run(Threads.java:75)\n"
                + "good goes on\ninitialized 42\nmain saw 42\nmain ends\n", r.out);
        assertEquals(0, r.status);
    }

    @Test
    void errorPathsDaemonAndUncaughtInMain() throws Exception {
        AppRunner.Result r = AppRunner.runApp("threads", "ThreadErrors");
        // Main's trace comes before "late ends after main": another thread still runs after main
        // throws, and the status becomes 1.
        assertEquals("wait: java.lang.IllegalMonitorStateException\nnotify: java.lang.IllegalMonitorStateException\n"
                + "notifyAll in another monitor: java.lang.IllegalMonitorStateException\n"
                + "negative wait: java.lang.IllegalArgumentException\nnegative sleep: java.lang.IllegalArgumentException\n"
                + "second start: java.lang.IllegalThreadStateException\nwait(100) timed out: true\n"
                + "daemon alive after join(50): true\n"
                + "Exception in thread \"main\" java.lang.IllegalStateException: main fails\n\tat ThreadErrors.main(ThreadErrors.java:87)\n"
                + "late ends after main\n", r.out);
        assertEquals(1, r.status);
    }

    @Test
    void collectionsWhileThreadsRunSleepWaitAndBlock() throws Exception {
        // Each "intact" line reports a thread in a different state (allocating, sleeping, waiting,
        // blocked) across collections on a 200000 heap.
        AppRunner.Result r = AppRunner.runApp("threads", "Churn", "-heap", "200000");
        assertEquals("allocator0 intact: true\nallocator1 intact: true\nallocator2 intact: true\nsleeper intact: true\n"
                + "waiter intact: true\nblocked intact: true\nblocked in method intact: true\nmain intact: true\n"
                + "collected: true\n", r.out);
        assertEquals(0, r.status);
    }

    @Test
    void moreThan64ThreadsAliveThenNoStackLeft() throws Exception {
        AppRunner.Result r = AppRunner.runApp("threads", "ManyThreads");
        // Starting a thread is expected to fail with OutOfMemoryError once no stack is left, after
        // more than 64 were alive at once, and the program still goes on.
        assertEquals("start: java.lang.OutOfMemoryError\nmore than 64 alive at once: true\n"
                + "setDaemon: java.lang.IllegalThreadStateException\nagain runs\n", r.out);
        assertEquals(0, r.status);
    }
}
