package ist.s3.immutables.parser;

public class ImmutablesXmlElementString extends ImmutablesXmlTag {
    public int id;
    public int value;
    public int _private;
}
