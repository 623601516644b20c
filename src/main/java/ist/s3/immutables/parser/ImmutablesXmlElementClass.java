package ist.s3.immutables.parser;

public class ImmutablesXmlElementClass extends ImmutablesXmlTag {
    public int id;
    public int type;
    public int loader;
    public int _private;
}
