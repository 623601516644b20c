// Stand-in for the iceTea runtime's string builder (the real runtime is IS2T's and can't be had).
package iceTea.lang;

public class StringBuilder {
    private final java.lang.StringBuilder sb = new java.lang.StringBuilder();

    public StringBuilder append(String s) {
        sb.append(s);
        return this;
    }

    public StringBuilder append(char c) {
        sb.append(c);
        return this;
    }

    public StringBuilder append(int i) {
        sb.append(i);
        return this;
    }

    public String toStringAndFree() {
        String r = i2j_toString();
        sb.setLength(0);
        return r;
    }

    public String i2j_toString() {
        return new String(sb.toString());
    }
}
