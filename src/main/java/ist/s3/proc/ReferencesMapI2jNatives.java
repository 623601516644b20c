package ist.s3.proc;

/** Plain-Java side of ReferencesMap.analyseSafe: the recursive analysis (a StackOverflowError reaches ReferencesMap.compute). */
public class ReferencesMapI2jNatives extends iceTea.lang.Object {
    private final ReferencesMap map;

    public ReferencesMapI2jNatives(ReferencesMap map) {
        this.map = map;
    }

    public void analyseSafe(int opIndex, int stackPrevious, int stackPtrPrevious) {
        map.analyse(opIndex, stackPrevious, stackPtrPrevious);
    }
}
