package ist.s3.immutables.errors;

import ist.s3.immutables.ImmutablesFileInfo;
import ist.s3.immutables.parser.ImmutablesXmlTag;

public class ImmutablesErrors extends iceTea.lang.Object {
    public static void errorDuplicateAlias(int a0, ImmutablesFileInfo a1, ImmutablesXmlTag a2) {
        throw new UnsupportedOperationException("ImmutablesErrors.errorDuplicateAlias");
    }
    public static void errorDuplicateId(int a0, ImmutablesFileInfo a1, ImmutablesXmlTag a2) {
        throw new UnsupportedOperationException("ImmutablesErrors.errorDuplicateId");
    }
    public static void errorInvalidArrayLength(int a0, ImmutablesFileInfo a1, ImmutablesXmlTag a2) {
        throw new UnsupportedOperationException("ImmutablesErrors.errorInvalidArrayLength");
    }
    public static void errorArrayExpected(int a0, ImmutablesFileInfo a1, ImmutablesXmlTag a2) {
        throw new UnsupportedOperationException("ImmutablesErrors.errorArrayExpected");
    }
    public static void errorInvalidArrayValue(int a0, ImmutablesFileInfo a1, ImmutablesXmlTag a2) {
        throw new UnsupportedOperationException("ImmutablesErrors.errorInvalidArrayValue");
    }
    public static void errorUnknownType(int a0, ImmutablesFileInfo a1, ImmutablesXmlTag a2) {
        throw new UnsupportedOperationException("ImmutablesErrors.errorUnknownType");
    }
    public static void errorNotArrayExpected(int a0, ImmutablesFileInfo a1, ImmutablesXmlTag a2) {
        throw new UnsupportedOperationException("ImmutablesErrors.errorNotArrayExpected");
    }
    public static void errorNotAbstractClassExpected(int a0, ImmutablesFileInfo a1, ImmutablesXmlTag a2) {
        throw new UnsupportedOperationException("ImmutablesErrors.errorNotAbstractClassExpected");
    }
    public static void errorUnknownField(int a0, ImmutablesFileInfo a1, ImmutablesXmlTag a2) {
        throw new UnsupportedOperationException("ImmutablesErrors.errorUnknownField");
    }
    public static void errorInvalidValueForField(int a0, ImmutablesFileInfo a1, ImmutablesXmlTag a2) {
        throw new UnsupportedOperationException("ImmutablesErrors.errorInvalidValueForField");
    }
    public static void errorInvalidTypeAt(int a0, int a1, ImmutablesFileInfo a2, ImmutablesXmlTag a3) {
        throw new UnsupportedOperationException("ImmutablesErrors.errorInvalidTypeAt");
    }
    public static void errorUnknownIdAt(int a0, int a1, ImmutablesFileInfo a2, ImmutablesXmlTag a3) {
        throw new UnsupportedOperationException("ImmutablesErrors.errorUnknownIdAt");
    }
    public static void errorOutOfMemoryErrorTooManyInternStrings(ImmutablesFileInfo a0, ImmutablesXmlTag a1) {
        throw new UnsupportedOperationException("ImmutablesErrors.errorOutOfMemoryErrorTooManyInternStrings");
    }
}
