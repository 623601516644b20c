package ist.s3.lang.java;

/** Implemented by the natives pools (JavaNativesPool, KfNativesPool). */
public interface JavaNativesPoolConstants {
}
