package ist.s3.immutables.parser;

public interface ImmutablesXmlElementIds {

}
