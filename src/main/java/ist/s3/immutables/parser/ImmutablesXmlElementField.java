package ist.s3.immutables.parser;

public class ImmutablesXmlElementField extends ImmutablesXmlTag {
    public int name;
    public int value;
    public int type;
}
