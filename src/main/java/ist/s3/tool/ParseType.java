package ist.s3.tool;

import ist.s3.symbols.SymbolsTable;

public class ParseType extends iceTea.lang.Object {
    public int typeName;
    public ParseType(SymbolsTable a0) {
    }
    public boolean parseType(int a0) {
        throw new UnsupportedOperationException("ParseType.parseType");
    }
    public void replaceTypeNameByBaseType(int a0, int a1) {
        throw new UnsupportedOperationException("ParseType.replaceTypeNameByBaseType");
    }
    public void replaceTypeName(int a0, int a1) {
        throw new UnsupportedOperationException("ParseType.replaceTypeName");
    }
    public int getS3TypeNameIndex() {
        throw new UnsupportedOperationException("ParseType.getS3TypeNameIndex");
    }
}
