package ist.s3.allocator;

public class StringSP extends ObjectSP {
    public StringSP(int address) {
        super(address);
    }
    public static int setImmutable__List_s3_allocator_ObjectSP_2II(int a0, int a1, int a2) {
        throw new UnsupportedOperationException("StringSP.setImmutable__List_s3_allocator_ObjectSP_2II");
    }
}
