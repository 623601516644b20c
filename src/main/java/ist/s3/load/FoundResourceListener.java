package ist.s3.load;

/** Told by FileSystem.loadResources of each file found on a class-path entry. */
public interface FoundResourceListener {
    /** content: host byte array of the file's bytes, freed by the caller after the call. */
    void resourceFound(int content);
}
