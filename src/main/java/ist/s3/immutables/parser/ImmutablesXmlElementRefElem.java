/*
 * The <refElem> tag (kind 6) keeps only its ref attribute, or 0.
 */
package ist.s3.immutables.parser;

public class ImmutablesXmlElementRefElem extends ImmutablesXmlTag {
    public int ref;

    public ImmutablesXmlElementRefElem(int attributes) {
        super(6, attributes);
        ref = attribute(ATTR_REF);
    }
}
