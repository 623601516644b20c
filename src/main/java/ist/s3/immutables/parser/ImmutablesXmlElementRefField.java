/*
 * The <refField> tag (kind 10) keeps name, type and ref attributes, each a host char array or 0.
 */
package ist.s3.immutables.parser;

public class ImmutablesXmlElementRefField extends ImmutablesXmlTag {
    public int name;
    public int type;
    public int ref;

    public ImmutablesXmlElementRefField(int attributes) {
        super(10, attributes);
        name = attribute(ATTR_NAME);
        type = attribute(ATTR_TYPE);
        ref = attribute(ATTR_REF);
    }
}
