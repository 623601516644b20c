package ist.s3.immutables;

public class ImmutableLoadingException extends RuntimeException {
    public static ImmutableLoadingException LoadingAbort;
}
