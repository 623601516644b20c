/*
 * Keeps nodes reachable from many kinds of root and calls churn while they are live: static
 * fields, locals, operand stack values, arguments held across deep recursion, an object in use as
 * a monitor, nested arrays and a soft reference. After each churn it prints values and identity
 * checks derived from those nodes, so data lost or misplaced by a collection would show in the
 * output. shared is reached from many of these roots, so the == checks against it test that
 * references from different places still agree.
 */
import java.lang.ref.SoftReference;

/** Live data reached from every kind of root, checked after collections that moved it. */
public class Roots {
    static class Node {
        Node next;
        int value;

        Node(int value, Node next) {
            this.value = value;
            this.next = next;
        }
    }

    static Node shared = new Node(7, null);
    static Object[] statics = { "s" + 1, new Node(8, shared) };
    static int sink;

    /** Allocates bytes of garbage: several collections with a 100000-byte heap. */
    static void churn(int bytes) {
        // bytes / 100 sets the number of 24-byte arrays, so churn(300000) makes 3000 of them, each
        // garbage at once.
        for (int i = 0; i < bytes / 100; i++) {
            sink += new byte[24].length;
        }
    }

    static Node make(int value) {
        churn(300000);
        return new Node(value, shared);
    }

    static long mix(Node a, long l, Node b, double d, Node c) {
        // Sums the values and adds 1000 when all three nodes still share one next. In main that is
        // 3 + l + 4 + 2 + 5 + 1000, since (long) 2.25 is 2.
        return a.value + l + b.value + (long) d + c.value + (a.next == b.next && b.next == c.next ? 1000 : 0);
    }

    static int frames(int depth, Node n) {
        if (depth == 0) {
            churn(300000);
            return 0;
        }
        // Each level keeps n in its frame while the deeper call churns. frames(50, local) returns
        // local's 1 plus 50 + 49 + ... + 2, which is 1275.
        return frames(depth - 1, new Node(depth, n)) + n.value;
    }

    public static void main(String[] args) {
        long l = 0x123456789abcdefL;
        Node local = new Node(1, shared);
        double d = 2.25;
        // The Node(3) argument and l are evaluated before make(4) and make(5) run, so during those
        // collections they are held only as pending arguments.
        System.out.println("operand stacks: " + mix(new Node(3, shared), l, make(4), d, make(5)));
        System.out.println("frames: " + frames(50, local));
        {
            // The two blocks' variables have disjoint scopes, so one local slot can hold first
            // this int and then the Node reference of the next block.
            int reused = 12345;
            sink += reused;
        }
        {
            Node reused = new Node(9, local);
            churn(300000);
            System.out.println("reused local: " + reused.value + " " + (reused.next == local));
        }
        Node n8 = (Node) statics[1];
        System.out.println("statics: " + statics[0] + " " + n8.value + " " + (n8.next == shared) + " " + (local.next == shared) + " " + l + " " + d);
        Object lock = new Object();
        int hash = lock.hashCode();
        Thread thread = Thread.currentThread();
        // churn runs while lock's monitor is held, and hashCode must stay the same afterwards even
        // if the collection moved the object.
        synchronized (lock) {
            churn(300000);
            lock.notify();
        }
        System.out.println("monitor: " + (hash == lock.hashCode()) + ", thread: " + (thread == Thread.currentThread()));
        Node[][] grid = new Node[20][30];
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 30; j++) {
                // Cells where i + j is a multiple of 4 hold shared and count 1000 in the sum; the
                // others get fresh nodes valued i * j.
                grid[i][j] = (i + j) % 4 == 0 ? shared : new Node(i * j, null);
            }
        }
        churn(300000);
        long sum = 0;
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 30; j++) {
                sum += grid[i][j] == shared ? 1000 : grid[i][j].value;
            }
        }
        System.out.println("arrays: " + sum);
        grid = null;
        // ballast keeps 40000 bytes of ints live beside the 28000-byte soft referent and the
        // 16000-byte big, leaving little room for the clone.
        int[] ballast = new int[10000];
        SoftReference<int[]> cache = new SoftReference<int[]>(new int[7000]);
        int[] big = new int[4000];
        for (int i = 0; i < big.length; i++) {
            big[i] = i * 7;
        }
        int[] copy = big.clone(); // two collections: the second one clears the soft reference
        sum = 0;
        for (int i = 0; i < copy.length; i++) {
            // Each element, whose value is i * 7, is weighted by its 1-based position, so an
            // element copied out of place shows in the sum.
            sum += copy[i] * (long) (i + 1);
        }
        System.out.println("pinned: " + sum + " " + cache.get() + " " + ballast.length);
    }
}
