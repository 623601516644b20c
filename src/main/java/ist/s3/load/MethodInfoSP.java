package ist.s3.load;

import iceTea.lang.Memories;

/** The method runtime area (see MethodInfo.addr); the 2 local reference maps live at +24..+39. */
public class MethodInfoSP extends iceTea.lang.Object {
    public static void getLocalReferenceMap(int maddr, int maps) {
        Memories.setLong(maps, Memories.getLong(maddr + 24));
        Memories.setLong(maps + 8, Memories.getLong(maddr + 32));
    }

    public static void setLocalReferenceMap(int maddr, int maps) {
        Memories.setLong(maddr + 24, Memories.getLong(maps));
        Memories.setLong(maddr + 32, Memories.getLong(maps + 8));
    }
}
