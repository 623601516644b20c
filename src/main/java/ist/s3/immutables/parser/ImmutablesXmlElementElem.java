/*
 * The <elem> tag (kind 7) keeps its value attribute, or 0.
 */
package ist.s3.immutables.parser;

public class ImmutablesXmlElementElem extends ImmutablesXmlTag {
    public int value;

    public ImmutablesXmlElementElem(int attributes) {
        super(7, attributes);
        value = attribute(ATTR_VALUE);
    }
}
