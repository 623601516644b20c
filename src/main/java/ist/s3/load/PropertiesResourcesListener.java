package ist.s3.load;

public class PropertiesResourcesListener extends iceTea.lang.Object implements FoundResourceListener {
    public PropertiesResourcesListener(Loader a0, ParsedPropertyListFileListener a1) {
    }
}
