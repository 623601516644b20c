package ist.s3.kf;

public class FS3Manager extends iceTea.lang.Object {
    public int openTransfer() {
        throw new UnsupportedOperationException("FS3Manager.openTransfer");
    }
    public int closeTransfer(int a0) {
        throw new UnsupportedOperationException("FS3Manager.closeTransfer");
    }
    public void transfer(int a0, int a1, int a2) {
        throw new UnsupportedOperationException("FS3Manager.transfer");
    }
}
