package ist.s3.proc;

public class ReferencesMapI2jNatives extends iceTea.lang.Object {
    public ReferencesMapI2jNatives(ReferencesMap a0) {
    }
    public void analyseSafe(int a0, int a1, int a2) {
        throw new UnsupportedOperationException("ReferencesMapI2jNatives.analyseSafe");
    }
}
