package ist.s3.immutables;

import ist.s3.immutables.parser.ImmutablesXmlElementArray;
import ist.s3.immutables.parser.ImmutablesXmlElementClass;
import ist.s3.immutables.parser.ImmutablesXmlElementImportObject;
import ist.s3.immutables.parser.ImmutablesXmlElementNull;
import ist.s3.immutables.parser.ImmutablesXmlElementObject;
import ist.s3.immutables.parser.ImmutablesXmlElementObjectAlias;
import ist.s3.immutables.parser.ImmutablesXmlElementString;

public interface ImmutablesXmlGenerator {
    void generateObject(ImmutablesXmlElementObject a0);
    void generateClass(ImmutablesXmlElementClass a0);
    void generateString(ImmutablesXmlElementString a0);
    void generateNull(ImmutablesXmlElementNull a0);
    void generateImportObject(ImmutablesXmlElementImportObject a0);
    void generateObjectAlias(ImmutablesXmlElementObjectAlias a0);
    void generateArray(ImmutablesXmlElementArray a0);
}
