package ist.s3.load;

public abstract class AbstractParsedPropertyToPropertiesListener extends iceTea.lang.Object implements ParsedPropertyListFileListener {
    public void propertyParsed(Loader a0, int a1, int a2, int a3, int a4, int a5) {
        throw new UnsupportedOperationException("AbstractParsedPropertyToPropertiesListener.propertyParsed");
    }
}
