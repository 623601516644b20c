package ist.s3;

import ist.s3.load.MethodInfo;
import ist.s3.load.Type;

public class S3Messages extends iceTea.lang.Object {
    public void printS3Message(int a0) {
        throw new UnsupportedOperationException("S3Messages.printS3Message");
    }
    public static void invalidType(Type a0) {
        throw new UnsupportedOperationException("S3Messages.invalidType");
    }
    public static void unknownMethod(MethodInfo a0) {
        throw new UnsupportedOperationException("S3Messages.unknownMethod");
    }
    public static void errCannotLocate(int a0) {
        throw new UnsupportedOperationException("S3Messages.errCannotLocate");
    }
    public static void errWrongType(int a0) {
        throw new UnsupportedOperationException("S3Messages.errWrongType");
    }
    public static void cannotLocate(int a0) {
        throw new UnsupportedOperationException("S3Messages.cannotLocate");
    }
    public static void printMethod(MethodInfo a0) {
        throw new UnsupportedOperationException("S3Messages.printMethod");
    }
    public static void printInternName(int a0) {
        throw new UnsupportedOperationException("S3Messages.printInternName");
    }
    public static void stackOverflowError(MethodInfo a0) {
        throw new UnsupportedOperationException("S3Messages.stackOverflowError");
    }
    public static void print(iceTea.lang.String a0) {
        throw new UnsupportedOperationException("S3Messages.print");
    }
    public static void print(long a0) {
        throw new UnsupportedOperationException("S3Messages.print");
    }
    public static void print(int a0) {
        throw new UnsupportedOperationException("S3Messages.print");
    }
    public static void print(char a0) {
        throw new UnsupportedOperationException("S3Messages.print");
    }
    public static void println() {
        throw new UnsupportedOperationException("S3Messages.println");
    }
    public static void println(iceTea.lang.String a0) {
        throw new UnsupportedOperationException("S3Messages.println");
    }
    public static void printlnFree(iceTea.lang.String a0) {
        throw new UnsupportedOperationException("S3Messages.printlnFree");
    }
    public static void errFree(iceTea.lang.String a0) {
        throw new UnsupportedOperationException("S3Messages.errFree");
    }
    public static void errlnFree(iceTea.lang.String a0) {
        throw new UnsupportedOperationException("S3Messages.errlnFree");
    }
}
