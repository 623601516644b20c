package ist.s3.immutables;

import ist.s3.immutables.parser.ImmutablesXmlElementArray;
import ist.s3.immutables.parser.ImmutablesXmlElementClass;
import ist.s3.immutables.parser.ImmutablesXmlElementImportObject;
import ist.s3.immutables.parser.ImmutablesXmlElementNull;
import ist.s3.immutables.parser.ImmutablesXmlElementObject;
import ist.s3.immutables.parser.ImmutablesXmlElementObjectAlias;
import ist.s3.immutables.parser.ImmutablesXmlElementString;
import ist.s3.load.Type;

/** Phase 1: creates the objects, arrays, strings, nulls and classes with their literal values, declares the imports and aliases. */
public class ObjectGenerator extends ImmutablesXmlGenerator {
    private final ImmutablesFileInfo file;

    public ObjectGenerator(ImmutablesFileInfo file) {
        this.file = file;
    }

    public void generateObject(ImmutablesXmlElementObject tag) {
        file.addObject(tag);
    }

    /**
     * A class is both a type alias (for this file) and the immutable java.lang.Class object of the type; an
     * alias of a class is recorded as the class's own name, so that an alias of it works too.
     */
    public void generateClass(ImmutablesXmlElementClass tag) {
        file.addTypeAlias(tag);
        Type type = file.getTypeFromCharArray(tag.type, tag);
        if (!type.isArray()) {
            file.alias.atPut(file.symbols.getCharArrayIndex___3C(tag.id), type.name());
        }
        file.addClass(tag);
    }

    public void generateString(ImmutablesXmlElementString tag) {
        file.addString(tag);
    }

    public void generateNull(ImmutablesXmlElementNull tag) {
        file.addNull(tag);
    }

    public void generateImportObject(ImmutablesXmlElementImportObject tag) {
        file.addObjectImport(tag);
    }

    public void generateObjectAlias(ImmutablesXmlElementObjectAlias tag) {
        file.addObjectAlias(tag);
    }

    public void generateArray(ImmutablesXmlElementArray tag) {
        file.addArray(tag);
    }
}
