/*
 * The <field> tag (kind 11) keeps name, value and type attributes, each a host char array or 0
 * when absent.
 */
package ist.s3.immutables.parser;

public class ImmutablesXmlElementField extends ImmutablesXmlTag {
    public int name;
    public int value;
    public int type;

    public ImmutablesXmlElementField(int attributes) {
        super(11, attributes);
        name = attribute(ATTR_NAME);
        value = attribute(ATTR_VALUE);
        type = attribute(ATTR_TYPE);
    }
}
