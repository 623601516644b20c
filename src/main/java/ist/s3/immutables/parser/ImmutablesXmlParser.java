/*
 * Turns the bytes of an immutables file into a tree of ImmutablesXmlTag objects linked through
 * parent, firstChild and nextBrother. parse makes one parser per file, and parseDocument scans the
 * markup in a single pass. name and lookup map element and attribute names to indexes, attributes
 * fills one host int array per tag, and decode turns each quoted value into a host char array. The
 * tables Allowed, Required and Parent, indexed by element kind, decide which attributes and which
 * nesting are accepted. Every syntax problem is reported with the current line through error and
 * ends parsing with a throw.
 */
package ist.s3.immutables.parser;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import ist.s3.immutables.ImmutableLoadingException;
import ist.s3.immutables.ImmutablesFileInfo;
import ist.s3.immutables.errors.ImmutablesErrors;

/**
 * Builds the tag tree of an immutables file: UTF-8 XML (declaration, comments and DOCTYPE skipped, no text
 * content, the five predefined entities and character references in attribute values).
 */
public class ImmutablesXmlParser extends iceTea.lang.Object implements ImmutablesXmlElementIds {
    /**
     * One bit per attribute index, from 1 << 0 to 1 << 7; the tables below combine them per
     * element kind.
     */
    private static final int I = 1, T = 2, V = 4, N = 8, R = 16, L = 32, LD = 64, P = 128;
    /** Per tag kind: allowed and required attributes (bit = 1 << attribute), kind of the parent (-1: none). */
    private static final int[] Allowed = {0, I, I | P, I | T | LD | P, I | V | P, I | T | L | P, R, V, I | R, I | T | P, N | T | R, N | V | T};
    /**
     * Each Required bit is also set in Allowed for the same kind, since attributes rejects an
     * attribute that is not allowed before the Required check runs.
     */
    private static final int[] Required = {0, I, I, I | T, I | V, I | T, R, V, I | R, I | T, N | R, N | V};
    /**
     * Kind 0 is the only root (-1). Kinds 6 and 7 may appear only directly inside kind 5, kinds 10
     * and 11 only inside kind 9, and every other kind only directly inside the root.
     */
    private static final int[] Parent = {-1, 0, 0, 0, 0, 0, 5, 5, 0, 0, 9, 9};
    /**
     * Same order as the replacement characters in decode, so entity k stands for the k-th of them;
     * e.g. amp at index 2 gives '&'.
     */
    private static final java.lang.String[] Entities = {"lt", "gt", "amp", "quot", "apos"};
    private final ImmutablesFileInfo file;
    private final int data;
    private final int end;
    private int pos;
    private int line = 1;

    private ImmutablesXmlParser(ImmutablesFileInfo file) {
        this.file = file;
        this.data = file.dataFileContent;
        // The int just before the content is used as its length in bytes, so at() returns -1 from
        // that index on and every scan stops at the end of the data.
        this.end = Memories.intMemory[data - 4 >> 2];
    }

    public static ImmutablesXmlTag parse(ImmutablesFileInfo file) {
        return new ImmutablesXmlParser(file).parseDocument();
    }

    /**
     * Reports the message with the current line first, then hands back the shared abort exception
     * so that callers can write throw error(...).
     */
    private ImmutableLoadingException error(java.lang.String message) {
        ImmutablesErrors.errorSyntax(file, line, message);
        return ImmutableLoadingException.LoadingAbort;
    }

    /**
     * Gives the unsigned byte, or -1 past the end; -1 never equals a character, so comparisons
     * fail there instead of reading beyond the data.
     */
    private int at(int i) {
        return i < end ? Memories.byteMemory[data + i] & 0xFF : -1;
    }

    /**
     * Compares from the last character back without moving pos; a string that would run past the
     * end fails because at() gives -1.
     */
    private boolean startsWith(java.lang.String s) {
        for (int i = s.length(); --i >= 0;) {
            if (at(pos + i) != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves over text that may hold newlines go through here, so line stays right for error
     * messages; the plain pos increments elsewhere skip only bytes known not to be newlines.
     */
    private void advance() {
        if (at(pos++) == '\n') {
            line++;
        }
    }

    /**
     * Leaves pos just after the first occurrence of s; reaching the end first is a syntax error,
     * e.g. a comment with no closing -->.
     */
    private void skipPast(java.lang.String s) {
        while (!startsWith(s)) {
            if (pos >= end) {
                throw error("unterminated markup, '" + s + "' expected");
            }
            advance();
        }
        pos += s.length();
    }

    /**
     * Any byte up to ' ' counts as blank, control bytes included.
     */
    private void skipBlanks() {
        while (pos < end && at(pos) <= ' ') {
            advance();
        }
    }

    private void expect(char c) {
        skipBlanks();
        if (at(pos) != c) {
            throw error("'" + c + "' expected");
        }
        pos++;
    }

    /**
     * Searches the names from the last one back and returns the index of the one equal to the host
     * bytes [start, stop), or -1; a length mismatch rules a name out before any byte is compared.
     */
    private static int lookup(int start, int stop, java.lang.String[] names) {
        for (int k = names.length; --k >= 0;) {
            java.lang.String n = names[k];
            int i = n.length();
            if (i == stop - start) {
                while (--i >= 0 && (Memories.byteMemory[start + i] & 0xFF) == n.charAt(i)) {
                }
                if (i < 0) {
                    return k;
                }
            }
        }
        return -1;
    }

    /**
     * Reads up to a blank, '/', '>', '=' or the end, and maps the bytes read to their index in
     * names; an unknown name is an error that quotes those bytes.
     */
    private int name(java.lang.String[] names, java.lang.String what) {
        int start = pos;
        while (pos < end && at(pos) > ' ' && at(pos) != '/' && at(pos) != '>' && at(pos) != '=') {
            pos++;
        }
        int k = lookup(data + start, data + pos, names);
        if (k < 0) {
            throw error("unknown " + what + " '" + new iceTea.lang.String(data, null, start, pos - start) + "'");
        }
        return k;
    }

    private ImmutablesXmlTag parseDocument() {
        ImmutablesXmlTag root = null;
        ImmutablesXmlTag current = null;
        ImmutablesXmlTag previous = null;
        // A UTF-8 byte order mark before the markup is skipped; each escaped character is compared
        // with one raw byte.
        if (startsWith("\u00EF\u00BB\u00BF")) {
            pos += 3;
        }
        while (true) {
            skipBlanks();
            if (pos >= end) {
                break;
            }
            // Declarations, comments and DOCTYPE-like markup are skipped whole; <!-- is tried
            // before the shorter <! so that a comment ends only at -->.
            if (startsWith("<?")) {
                skipPast("?>");
            } else if (startsWith("<!--")) {
                skipPast("-->");
            } else if (startsWith("<!")) {
                skipPast(">");
            } else if (startsWith("</")) {
                pos += 2;
                int kind = name(ELEMENTS, "element");
                expect('>');
                // A closing tag must name the element still open; e.g. </b> while <a> is open, or
                // any closing tag after the root has closed, is rejected.
                if (current == null || kind != current.id) {
                    throw error("unexpected </" + ELEMENTS[kind] + ">");
                }
                // The closed element becomes the previous sibling, so the next start tag at this
                // level is linked after it.
                previous = current;
                current = current.parent;
            } else if (at(pos) != '<') {
                throw error("unexpected text");
            } else {
                pos++;
                int tagLine = line;
                int kind = name(ELEMENTS, "element");
                // The expected parent is -1 before the root exists and -2 once it has closed, so
                // only kind 0 can open the document and nothing can follow it; inside an element,
                // that element's kind must equal Parent[kind].
                if (Parent[kind] != (current == null ? (root == null ? -1 : -2) : current.id)) {
                    throw error("unexpected <" + ELEMENTS[kind] + ">");
                }
                // attributes consumes the rest of the start tag up to > or />, which is why the
                // self-closing test below looks back at what it consumed.
                ImmutablesXmlTag tag = newTag(kind, attributes(kind));
                tag.line = tagLine;
                tag.parent = current;
                if (current == null) {
                    root = tag;
                } else if (previous == null) {
                    current.firstChild = tag;
                } else {
                    previous.nextBrother = tag;
                }
                // After /> the byte two places back is '/', so the tag is complete and becomes the
                // previous sibling; otherwise it becomes the open element, and its first child is
                // still to come.
                if (at(pos - 2) == '/') {
                    previous = tag;
                } else {
                    current = tag;
                    previous = null;
                }
            }
        }
        // An empty document, or one with an element still open, is rejected here.
        if (root == null || current != null) {
            throw error("unexpected end of file");
        }
        return root;
    }

    /**
     * Returns a host int array with one slot per attribute index, each holding 0 or the decoded
     * value, and leaves pos just after the closing > or />.
     */
    private int attributes(int kind) {
        int attributes = IceteaRuntimeSupport.allocateArray(ATTRIBUTES.length, 4);
        while (true) {
            skipBlanks();
            if (at(pos) == '>' || startsWith("/>")) {
                pos += at(pos) == '>' ? 1 : 2;
                break;
            }
            int a = name(ATTRIBUTES, "attribute");
            // The attribute must be allowed for this kind and not given before; a nonzero slot
            // means it is a duplicate.
            if ((Allowed[kind] & 1 << a) == 0 || Memories.intMemory[attributes + a * 4 >> 2] != 0) {
                throw error("unexpected attribute " + ATTRIBUTES[a] + " in <" + ELEMENTS[kind] + ">");
            }
            expect('=');
            skipBlanks();
            // Either quote may delimit the value, and the same quote must close it.
            int quote = at(pos++);
            if (quote != '"' && quote != '\'') {
                throw error("quote expected");
            }
            int start = pos;
            while (at(pos) != quote) {
                if (pos >= end) {
                    throw error("unterminated attribute value");
                }
                advance();
            }
            // Makes two passes over the same bytes: the first only counts chars (chars = 0) to
            // size the array, and the second fills it; pos++ then steps over the closing quote.
            int chars = IceteaRuntimeSupport.allocateArray(decode(start, pos, 0), 2);
            decode(start, pos++, chars);
            Memories.intMemory[attributes + a * 4 >> 2] = chars;
        }
        // Checked only after the whole tag has been read, so attributes may come in any order.
        for (int a = 0; a < ATTRIBUTES.length; a++) {
            if ((Required[kind] & 1 << a) != 0 && Memories.intMemory[attributes + a * 4 >> 2] == 0) {
                throw error("attribute " + ATTRIBUTES[a] + " missing in <" + ELEMENTS[kind] + ">");
            }
        }
        return attributes;
    }

    /** Decodes bytes [start, stop) into chars (when not 0); returns the number of chars. */
    private int decode(int start, int stop, int chars) {
        // Handles three cases per byte: a reference from & to ;, a UTF-8 lead byte with its
        // continuation bytes, or a plain byte taken as is. E.g. the bytes C3 A9 give 0xC3 & 0x1F =
        // 3, then 3 << 6 | 0x29 = 0xE9, one char.
        int n = 0;
        while (start < stop) {
            int c = at(start++);
            if (c == '&') {
                int semi = start;
                while (semi < stop && at(semi) != ';') {
                    semi++;
                }
                // The reference name lies between & and the first ; (or stop); named entities are
                // tried before numeric references.
                int k = lookup(data + start, data + semi, Entities);
                try {
                    // E.g. &lt; gives '<', &#65; gives 65 and &#x41; gives 0x41 (only a lowercase
                    // x); an unknown name, or digits Integer.parseInt rejects, end as -1.
                    c = k >= 0 ? "<>&\"'".charAt(k) : at(start) != '#' ? -1
                            : at(start + 1) == 'x' ? Integer.parseInt(new iceTea.lang.String(data, null, start + 2, semi - start - 2).toString(), 16)
                            : Integer.parseInt(new iceTea.lang.String(data, null, start + 1, semi - start - 1).toString());
                } catch (NumberFormatException e) {
                    c = -1;
                }
                // References above 0xFFFF are refused here, unlike multi-byte UTF-8 below, and a
                // reference with no ; before the end of the value is invalid.
                if (c < 0 || c > 0xFFFF || semi == stop) {
                    throw error("invalid entity");
                }
                start = semi + 1;
            } else if (c >= 0x80) {
                // The lead byte tells how many continuation bytes follow (3 from 0xF0, 2 from
                // 0xE0, otherwise 1) and how many of its low bits are kept; continuation bytes
                // past stop are not read.
                int extra = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : 1;
                c &= c >= 0xF0 ? 0x07 : c >= 0xE0 ? 0x0F : 0x1F;
                while (--extra >= 0 && start < stop) {
                    c = c << 6 | at(start++) & 0x3F;
                }
                if (c > 0xFFFF) { // a supplementary character: its high surrogate, then the low one below
                    if (chars != 0) {
                        Memories.setChar(chars + n * 2, Character.highSurrogate(c));
                    }
                    n++;
                    c = Character.lowSurrogate(c);
                }
            }
            if (chars != 0) {
                Memories.setChar(chars + n * 2, (char) c);
            }
            n++;
        }
        return n;
    }

    /**
     * Maps a kind to its element class; kind 0, the root, becomes a plain ImmutablesXmlTag with id
     * 0.
     */
    private static ImmutablesXmlTag newTag(int kind, int attributes) {
        switch (kind) {
            case 1:
                return new ImmutablesXmlElementImportObject(attributes);
            case 2:
                return new ImmutablesXmlElementNull(attributes);
            case 3:
                return new ImmutablesXmlElementClass(attributes);
            case 4:
                return new ImmutablesXmlElementString(attributes);
            case 5:
                return new ImmutablesXmlElementArray(attributes);
            case 6:
                return new ImmutablesXmlElementRefElem(attributes);
            case 7:
                return new ImmutablesXmlElementElem(attributes);
            case 8:
                return new ImmutablesXmlElementObjectAlias(attributes);
            case 9:
                return new ImmutablesXmlElementObject(attributes);
            case 10:
                return new ImmutablesXmlElementRefField(attributes);
            case 11:
                return new ImmutablesXmlElementField(attributes);
            default:
                return new ImmutablesXmlTag(0, attributes);
        }
    }
}
