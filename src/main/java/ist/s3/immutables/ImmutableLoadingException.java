package ist.s3.immutables;

/** Thrown once an immutables error has been printed; the start catches it and exits with status 1. */
public class ImmutableLoadingException extends RuntimeException {
    public static ImmutableLoadingException LoadingAbort = new ImmutableLoadingException();

    private ImmutableLoadingException() {
        super("loading of the immutables aborted", null, false, false);
    }
}
