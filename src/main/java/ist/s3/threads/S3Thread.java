/*
 * Holds one public flag, isWaitingForGC, which is false by default.
 */
package ist.s3.threads;

public class S3Thread extends iceTea.lang.Object {
    public boolean isWaitingForGC;
}
