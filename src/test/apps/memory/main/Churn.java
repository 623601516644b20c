/** Builds a linked list and a tree, churns through ten times the heap in garbage, checks its data survived. */
public class Churn {
    static class Node {
        Node next, left, right;
        int value;

        Node(int value) {
            this.value = value;
        }
    }

    static Node list;

    /**
     * Builds a complete binary tree with children numbered 2v and 2v+1, so tree(1, 9) makes 2^10 -
     * 1 = 1023 nodes valued 1 to 1023.
     */
    static Node tree(int value, int depth) {
        Node n = new Node(value);
        if (depth > 0) {
            n.left = tree(2 * value, depth - 1);
            n.right = tree(2 * value + 1, depth - 1);
        }
        return n;
    }

    /**
     * A single routine hashes both shapes: it walks next links and recurses into left and right,
     * so the values printed before and after the churn can be compared.
     */
    static long checksum(Node n) {
        long sum = 0;
        for (; n != null; n = n.next) {
            sum = sum * 31 + n.value + 3 * checksum(n.left) + 7 * checksum(n.right);
        }
        return sum;
    }

    public static void main(String[] args) {
        for (int i = 0; i < 1000; i++) {
            Node n = new Node(i);
            // Each node is prepended, so the list runs from 999 down to 0.
            n.next = list;
            list = n;
        }
        Node tree = tree(1, 9);
        System.out.println("before: list " + checksum(list) + ", tree " + checksum(tree));
        Runtime runtime = Runtime.getRuntime();
        long heap = runtime.totalMemory(), churned = 0, free = runtime.freeMemory();
        int collections = 0;
        // Allocates 1000-byte arrays that become garbage at once, until ten times the current
        // totalMemory has passed through.
        while (churned < 10 * heap) {
            byte[] garbage = new byte[1000];
            churned += garbage.length;
            long f = runtime.freeMemory();
            // A rise in free memory between two allocations is counted as a collection; a
            // collection that leaves free memory lower than before is not counted.
            if (f > free) {
                collections++;
            }
            free = f;
        }
        System.out.println("after: list " + checksum(list) + ", tree " + checksum(tree));
        System.out.println("collections: " + collections);
    }
}
