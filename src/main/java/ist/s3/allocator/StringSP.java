package ist.s3.allocator;

/** A java.lang.String object (chars +72, offset +76, length +80); setImmutable is ObjectSP's. */
public class StringSP extends ObjectSP {
    public StringSP(int address) {
        super(address);
    }
}
