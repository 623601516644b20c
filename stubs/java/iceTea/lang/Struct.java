// Stand-in for the iceTea runtime's view of a structure in simulated memory (the real runtime is IS2T's and can't be had).
package iceTea.lang;

public class Struct {
    protected int i2j_startAddress;

    public Struct(int address) {
        i2j_startAddress = address;
    }

    public void i2j_toString(java.lang.StringBuilder sb) {
        sb.append(getClass().getSimpleName()).append('@').append(i2j_startAddress);
    }
}
