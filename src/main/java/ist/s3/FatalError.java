package ist.s3;

/** Stops the simulator (exit status 1) once the cause has been printed. */
public class FatalError extends RuntimeException {
    public static FatalError FatalError = new FatalError();

    private FatalError() {
        super("S3 fatal error", null, false, false);
    }
}
