package ist.s3.immutables.parser;

public class ImmutablesXmlElementRefField extends ImmutablesXmlTag {
    public int name;
    public int type;
    public int ref;
}
