package ist.s3.lang.java;

public interface JavaNativesPoolConstants {

}
