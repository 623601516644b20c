package kernel;

/** A kernel interface that features implement, shared (kernel.si.list) and kernel API (kernel.api.list). */
public interface Service {
    String ping();

    String contexts();

    /**
     * Implementations allocate this many arrays of 1000 bytes each.
     */
    String fill(int kilobytes);
}
