/*
 * Formats immutables errors and prints each one to the host's standard error, counting them in
 * Count so that ImmutablesManager can abort once a phase has finished. print builds the line from
 * the file path, then the tag's line, element name and nearest id (or a bare line number). error
 * adds a simulated char array, quoted, to the message. Each public method picks the message and
 * which value to quote: its argument or an attribute of the tag.
 */
package ist.s3.immutables.errors;

import iceTea.lang.Memories;
import ist.s3.S3;
import ist.s3.allocator.ObjectSP;
import ist.s3.immutables.ImmutablesFileInfo;
import ist.s3.immutables.parser.ImmutablesXmlElementIds;
import ist.s3.immutables.parser.ImmutablesXmlTag;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;

/** Prints an error of an immutables file to the host's standard error: file, line, element, id, message. */
public class ImmutablesErrors extends iceTea.lang.Object implements ImmutablesXmlElementIds {
    /** Number of errors printed (some errors let the phase go on). */
    public static int Count;

    /**
     * Reads a simulated char array whose length word sits 4 bytes before the data, 2 bytes per
     * char; 0 gives the empty string.
     */
    private static java.lang.String chars(int chars) {
        char[] c = new char[chars == 0 ? 0 : Memories.intMemory[chars - 4 >> 2]];
        for (int i = 0; i < c.length; i++) {
            c[i] = Memories.getChar(chars + i * 2);
        }
        return new java.lang.String(c);
    }

    private static void print(ImmutablesFileInfo file, int line, ImmutablesXmlTag tag, java.lang.String message) {
        java.lang.StringBuilder s = new java.lang.StringBuilder("S3: immutables file ").append(file.pathname);
        if (tag != null) {
            // tag.id indexes ELEMENTS, so id 9 prints as "<object>".
            s.append(", line ").append(tag.line).append(", <").append(ELEMENTS[tag.id]).append('>');
            if (idOf(tag) != 0) {
                s.append(" id \"").append(chars(idOf(tag))).append('"');
            }
        } else if (line > 0) {
            s.append(", line ").append(line);
        }
        Count++;
        // Standard output is flushed first so that the error appears after earlier output on a
        // shared console.
        System.out.flush();
        System.err.println(s.append(": ").append(message));
    }

    private static void error(ImmutablesFileInfo file, ImmutablesXmlTag tag, java.lang.String message, int chars) {
        print(file, 0, tag, message + " '" + chars(chars) + "'");
    }

    /** The id attribute of the tag or of its nearest ancestor that has one; 0 when none. */
    private static int idOf(ImmutablesXmlTag tag) {
        // Climbs the parent chain until a tag has an id or the root is reached; the root's value
        // may be 0.
        while (tag.parent != null && tag.attribute(ATTR_ID) == 0) {
            tag = tag.parent;
        }
        return tag.attribute(ATTR_ID);
    }

    public static void errorSyntax(ImmutablesFileInfo file, int line, java.lang.String message) {
        print(file, line, null, message);
    }

    public static void errorFileNotFound(ImmutablesFileInfo file) {
        print(file, 0, null, "file not found on the class path");
    }

    public static void errorPendingException(ImmutablesFileInfo file) {
        int e = S3Scheduler.currentThread().exceptionObject;
        // Names the class of the current thread's pending exception, read through the class word
        // at OFFSET_clazz; with none pending, it says "an exception".
        print(file, 0, null, (e == 0 ? "an exception" : S3.INSTANCE.symbols.string(NativeInterface.getTypeFromId(Memories.intMemory[e + ObjectSP.OFFSET_clazz >> 2]).name)) + " was thrown while creating the immutables");
    }

    public static void errorDuplicateAlias(int alias, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
        error(file, tag, "duplicate alias", alias);
    }

    public static void errorDuplicateId(int id, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
        error(file, tag, "duplicate id", id);
    }

    public static void errorInvalidArrayLength(int id, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
        // Quotes the tag's length attribute, not the id argument; the next three errors likewise
        // quote the type attribute.
        error(file, tag, "the number of elements does not match the length", tag.attribute(ATTR_LENGTH));
    }

    public static void errorArrayExpected(int id, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
        error(file, tag, "array type expected, found", tag.attribute(ATTR_TYPE));
    }

    public static void errorInvalidArrayValue(int value, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
        error(file, tag, "invalid value for the array elements:", value);
    }

    public static void errorUnknownType(int type, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
        error(file, tag, "unknown type", type);
    }

    public static void errorNotArrayExpected(int id, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
        error(file, tag, "an object can't be of array type (use <array>):", tag.attribute(ATTR_TYPE));
    }

    public static void errorNotAbstractClassExpected(int id, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
        error(file, tag, "an object can't be of abstract type", tag.attribute(ATTR_TYPE));
    }

    public static void errorUnknownField(int name, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
        error(file, tag, "unknown field", name);
    }

    public static void errorInvalidValueForField(int name, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
        // Quotes the value attribute inside the message and the field name at the end, as in
        // "invalid value '12x' for field 'count'".
        error(file, tag, "invalid value '" + chars(tag.attribute(ATTR_VALUE)) + "' for field", name);
    }

    /** a and b: the id of the element and the name or id in question, in either order. */
    public static void errorInvalidTypeAt(int a, int b, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
        // Quotes whichever of a and b is not the element's own id: b when a matches it, a
        // otherwise.
        error(file, tag, "type mismatch for", chars(a).equals(chars(idOf(tag))) ? b : a);
    }

    public static void errorUnknownIdAt(int id, int ref, ImmutablesFileInfo file, ImmutablesXmlTag tag) {
        // Quotes ref, the id that was not found or is not visible from this file.
        error(file, tag, "unknown id (or private to another file)", ref);
    }

    public static void errorOutOfMemoryErrorTooManyInternStrings(ImmutablesFileInfo file, ImmutablesXmlTag tag) {
        // Quotes nothing; the tag still gives the line, element and id.
        print(file, 0, tag, "too many interned strings (the interned strings area is full)");
    }
}
