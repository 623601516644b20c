package ist.s3.immutables;

import ist.s3.immutables.parser.ImmutablesXmlElementObject;
import ist.s3.immutables.parser.ImmutablesXmlElementClass;
import ist.s3.immutables.parser.ImmutablesXmlElementString;
import ist.s3.immutables.parser.ImmutablesXmlElementNull;
import ist.s3.immutables.parser.ImmutablesXmlElementImportObject;
import ist.s3.immutables.parser.ImmutablesXmlElementObjectAlias;
import ist.s3.immutables.parser.ImmutablesXmlElementArray;

public class ObjectGenerator extends iceTea.lang.Object implements ImmutablesXmlGenerator {
    public ObjectGenerator(ImmutablesFileInfo a0) {
    }
    public void generateObject(ImmutablesXmlElementObject a0) {
        throw new UnsupportedOperationException("generateObject");
    }
    public void generateClass(ImmutablesXmlElementClass a0) {
        throw new UnsupportedOperationException("generateClass");
    }
    public void generateString(ImmutablesXmlElementString a0) {
        throw new UnsupportedOperationException("generateString");
    }
    public void generateNull(ImmutablesXmlElementNull a0) {
        throw new UnsupportedOperationException("generateNull");
    }
    public void generateImportObject(ImmutablesXmlElementImportObject a0) {
        throw new UnsupportedOperationException("generateImportObject");
    }
    public void generateObjectAlias(ImmutablesXmlElementObjectAlias a0) {
        throw new UnsupportedOperationException("generateObjectAlias");
    }
    public void generateArray(ImmutablesXmlElementArray a0) {
        throw new UnsupportedOperationException("generateArray");
    }
}
