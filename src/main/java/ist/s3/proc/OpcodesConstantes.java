package ist.s3.proc;

public class OpcodesConstantes extends iceTea.lang.Object {
    public static int externalOperandSize(int a0) {
        throw new UnsupportedOperationException("OpcodesConstantes.externalOperandSize");
    }
}
