package ist.s3.immutables.parser;

/** Tag kinds (ImmutablesXmlTag.id) are the indexes in ELEMENTS; attributes are numbered as in ATTRIBUTES. */
public interface ImmutablesXmlElementIds {
    java.lang.String[] ELEMENTS = {"immutables", "importObject", "null", "class", "string", "array", "refElem", "elem", "objectAlias", "object", "refField", "field"};
    java.lang.String[] ATTRIBUTES = {"id", "type", "value", "name", "ref", "length", "loader", "private"};
    int ATTR_ID = 0, ATTR_TYPE = 1, ATTR_VALUE = 2, ATTR_NAME = 3, ATTR_REF = 4, ATTR_LENGTH = 5, ATTR_LOADER = 6, ATTR_PRIVATE = 7;
}
