package ist.s3.kf;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;

/** The principal (signer) of a module: nothing signs modules here, so it is the module's name and five empty fields. */
public class FakePrincipal extends iceTea.lang.Object {
    /** Host int array of 6 host char arrays (or 0). */
    public int data;

    public static FakePrincipal build(Module module) {
        if (module.principal == null) {
            FakePrincipal p = new FakePrincipal();
            p.data = IceteaRuntimeSupport.allocateArray(6, 4);
            Memories.intMemory[p.data >> 2] = module.getName();
            module.principal = p;
        }
        return module.principal;
    }
}
