package ist.s3.immutables.parser;

public class ImmutablesXmlElementArray extends ImmutablesXmlTag {
    public int id;
    public int length;
    public int type;
    public int _private;
}
