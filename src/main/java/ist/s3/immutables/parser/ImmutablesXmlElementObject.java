package ist.s3.immutables.parser;

public class ImmutablesXmlElementObject extends ImmutablesXmlTag {
    public int id;
    public int type;
    public int _private;
}
