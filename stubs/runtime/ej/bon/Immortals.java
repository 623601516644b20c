// Runtime library stand-in for the simulator (the platform's own library can't be had).
package ej.bon;

/** Immortal objects: never moved nor collected, accounted in the immortal heap (-immortal). */
public class Immortals {
    private Immortals() {
    }

    /**
     * Turns o into an immortal object.
     * @return o
     * @throws OutOfMemoryError the first time the immortal heap is too small for o (o then stays mortal)
     */
    public static native Object setImmortal(Object o);

    public static native boolean isImmortal(Object o);

    /** The free size of the immortal heap, in bytes. */
    public static native long freeMemory();

    /** The size of the immortal heap, in bytes. */
    public static native long totalMemory();
}
