package ist.s3;

public class FatalError extends RuntimeException {
    public static FatalError FatalError;
}
