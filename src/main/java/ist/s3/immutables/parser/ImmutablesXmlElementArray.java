/*
 * The <array> tag (kind 5) copies its id, length, type and private attributes, each a host char
 * array or 0.
 */
package ist.s3.immutables.parser;

public class ImmutablesXmlElementArray extends ImmutablesXmlTag {
    public int id;
    public int length;
    public int type;
    public int _private;

    public ImmutablesXmlElementArray(int attributes) {
        super(5, attributes);
        id = attribute(ATTR_ID);
        length = attribute(ATTR_LENGTH);
        type = attribute(ATTR_TYPE);
        _private = attribute(ATTR_PRIVATE);
    }
}
