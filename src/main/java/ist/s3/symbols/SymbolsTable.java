package ist.s3.symbols;

public class SymbolsTable extends iceTea.lang.Object {
    public int getCharArrayIndex___3BII(int a0, int a1, int a2) {
        throw new UnsupportedOperationException("SymbolsTable.getCharArrayIndex___3BII");
    }
    public int getCharArrayIndex___3CII(int a0, int a1, int a2) {
        throw new UnsupportedOperationException("SymbolsTable.getCharArrayIndex___3CII");
    }
    public int getCharArrayIndex___3CIIZ(int a0, int a1, int a2, boolean a3) {
        throw new UnsupportedOperationException("SymbolsTable.getCharArrayIndex___3CIIZ");
    }
    public int getCharArrayIndex___3C(int a0) {
        throw new UnsupportedOperationException("SymbolsTable.getCharArrayIndex___3C");
    }
    public int getByteArrayIndex___3B(int a0) {
        throw new UnsupportedOperationException("SymbolsTable.getByteArrayIndex___3B");
    }
    public int charsLength(int a0) {
        throw new UnsupportedOperationException("SymbolsTable.charsLength");
    }
    public boolean isFirstChar(int a0, char a1) {
        throw new UnsupportedOperationException("SymbolsTable.isFirstChar");
    }
    public void bytes__I_3B(int a0, int a1) {
        throw new UnsupportedOperationException("SymbolsTable.bytes__I_3B");
    }
    public void chars__I_3C(int a0, int a1) {
        throw new UnsupportedOperationException("SymbolsTable.chars__I_3C");
    }
    public void chars__I_3CI(int a0, int a1, int a2) {
        throw new UnsupportedOperationException("SymbolsTable.chars__I_3CI");
    }
    public int chars(int a0) {
        throw new UnsupportedOperationException("SymbolsTable.chars");
    }
    public int fillCharBufferWithUtf8(int a0, int a1, int a2, int a3) {
        throw new UnsupportedOperationException("SymbolsTable.fillCharBufferWithUtf8");
    }
    public iceTea.lang.String toString(int a0) {
        throw new UnsupportedOperationException("SymbolsTable.toString");
    }
    public boolean isCharArrayIndex(int a0, int a1, int a2) {
        throw new UnsupportedOperationException("SymbolsTable.isCharArrayIndex");
    }
    public int getBuffer() {
        throw new UnsupportedOperationException("SymbolsTable.getBuffer");
    }
    public void releaseBuffer(int a0) {
        throw new UnsupportedOperationException("SymbolsTable.releaseBuffer");
    }
    public int getStringIndex(iceTea.lang.String a0) {
        throw new UnsupportedOperationException("SymbolsTable.getStringIndex");
    }
}
