/*
 * The <string> tag (kind 4) keeps id, value and private attributes; the id field hides the
 * inherited kind field.
 */
package ist.s3.immutables.parser;

public class ImmutablesXmlElementString extends ImmutablesXmlTag {
    public int id;
    public int value;
    public int _private;

    public ImmutablesXmlElementString(int attributes) {
        super(4, attributes);
        id = attribute(ATTR_ID);
        value = attribute(ATTR_VALUE);
        _private = attribute(ATTR_PRIVATE);
    }
}
