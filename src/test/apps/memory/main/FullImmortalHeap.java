/*
 * Makes 996-byte arrays immortal until OutOfMemoryError. It then prepends nodes, each holding a
 * 996-byte array, to a list until the Java heap also throws OutOfMemoryError. After each phase it
 * checks that the free space left is below a small threshold. Clearing the list afterwards lets
 * the last allocation succeed and print 996.
 */
import ej.bon.Immortals;

/** Once the immortal heap is full, mortal data still fill the whole Java heap. */
public class FullImmortalHeap {
    static class Node {
        final byte[] data = new byte[996];
        final Node next;

        Node(Node next) {
            this.next = next;
        }
    }

    public static void main(String[] args) {
        try {
            while (true) {
                Immortals.setImmortal(new byte[996]);
            }
        } catch (OutOfMemoryError e) {
            System.out.println("immortal heap full: " + (Immortals.freeMemory() < 1072));
        }
        Runtime runtime = Runtime.getRuntime();
        Node list = null;
        try {
            while (true) {
                list = new Node(list);
            }
        } catch (OutOfMemoryError e) {
            // Free memory is read before list is cleared, while the whole list is still reachable.
            long free = runtime.freeMemory();
            list = null;
            System.out.println("Java heap full: " + (free < 1152));
        }
        System.out.println("goes on: " + new Node(null).data.length);
    }
}
