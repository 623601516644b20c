/*
 * Two static fields hold the options manager and the message printer.
 */
package ist.s3;

public class S3ApplicationMode extends iceTea.lang.Object {
    public static S3OptionsManager optionsManager;
    public static S3Messages messages;
}
