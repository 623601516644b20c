/*
 * Each ParseType holds the state of one parse. parseType must run first: it strips trailing "[]"
 * pairs into dimensions, checks the characters and keeps a copy in typeName. The replace methods
 * let a caller substitute another name or a primitive, and getS3TypeNameIndex then builds and
 * interns the slash-separated name. typeName is allocated here and released by dispose.
 */
package ist.s3.tool;

import iceTea.lang.Array;
import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import ist.s3.symbols.SymbolsTable;

/**
 * A type written as in Java ("int[]", "java.lang.String", "com.x.Point[][]" or an alias name): parseType
 * splits it into the element type name (typeName, a host char array) and the dimensions;
 * getS3TypeNameIndex gives the symbol of the S3 name ("com/x/Point", "[I", "[[Lcom/x/Point;").
 */
public class ParseType extends iceTea.lang.Object {
    private static final java.lang.String BaseTypes = "ZCFDBSIJ";
    private static final java.lang.String[] BaseTypeNames = {"boolean", "char", "float", "double", "byte", "short", "int", "long"};
    public int typeName;
    private final SymbolsTable symbols;
    private java.lang.String name;
    private char baseType;
    private int dimensions;

    public ParseType(SymbolsTable symbols) {
        this.symbols = symbols;
    }

    public boolean parseType(int chars) {
        int end = Memories.intMemory[chars - 4 >> 2];
        // Each trailing "[]" adds one dimension; "int [ ]" is not recognized, and its blanks then
        // fail the character check.
        while (end >= 2 && Memories.getChar(chars + (end - 1) * 2) == ']' && Memories.getChar(chars + (end - 2) * 2) == '[') {
            end -= 2;
            dimensions++;
        }
        char[] c = new char[end];
        for (int i = 0; i < end; i++) {
            c[i] = Memories.getChar(chars + i * 2);
            if (!Character.isJavaIdentifierPart(c[i]) && c[i] != '.' && c[i] != '/') {
                return false;
            }
        }
        if (end == 0) {
            return false;
        }
        name = new java.lang.String(c);
        typeName = IceteaRuntimeSupport.allocateArrayNoInit(end, 2);
        Array.copy16Bits(chars, 0, typeName, 0, end);
        int base = java.util.Arrays.asList(BaseTypeNames).indexOf(name);
        // A primitive name without dimensions keeps baseType 0, so the plain name "int" is
        // interned; with dimensions it becomes a letter, so "int[][]" gives "[[I".
        if (base >= 0 && dimensions > 0) {
            baseType = BaseTypes.charAt(base);
        }
        return true;
    }

    public void replaceTypeNameByBaseType(int baseTypeId, int dimensions) {
        // baseTypeId counts down from -4 in BaseTypes order: -4 gives 'Z', -10 'I' and -11 'J'.
        // The letter is used only when the total number of dimensions is above zero.
        baseType = BaseTypes.charAt(-4 - baseTypeId);
        this.dimensions += dimensions;
    }

    public void replaceTypeName(int nameSymbol, int dimensions) {
        name = symbols.string(nameSymbol);
        // Clearing baseType lets a class name replace a primitive element set earlier.
        baseType = 0;
        this.dimensions += dimensions;
    }

    public int getS3TypeNameIndex() {
        java.lang.String s = name.replace('.', '/');
        if (dimensions > 0) {
            s = baseType != 0 ? java.lang.String.valueOf(baseType) : "L" + s + ";";
            for (int i = 0; i < dimensions; i++) {
                s = "[" + s;
            }
        }
        return symbols.intern(s);
    }

    @Override
    public void dispose() {
        if (typeName != 0) {
            IceteaRuntimeSupport.free(typeName);
            typeName = 0;
        }
    }
}
