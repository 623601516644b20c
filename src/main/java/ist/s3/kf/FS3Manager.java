package ist.s3.kf;

import iceTea.lang.Memories;

import ist.s3.S3;

/** Dynamic features: the bytes of a feature's jar, transferred in chunks, become a temporary jar file, then a Feature. */
public class FS3Manager extends iceTea.lang.Object {
    private final java.util.HashMap<Integer, java.io.ByteArrayOutputStream> transfers = new java.util.HashMap<>();
    private int last;

    public int openTransfer() {
        transfers.put(++last, new java.io.ByteArrayOutputStream());
        return last;
    }

    /** Appends length bytes of the host byte array bytes. */
    public void transfer(int transfer, int bytes, int length) {
        java.io.ByteArrayOutputStream out = transfers.get(transfer);
        if (out != null) {
            out.write(Memories.byteMemory, bytes, length);
        }
    }

    /** The installed feature's descriptor, or -1 if the bytes are not a feature. */
    public int closeTransfer(int transfer) {
        java.io.ByteArrayOutputStream out = transfers.remove(transfer);
        if (out == null) {
            return -1;
        }
        try {
            java.io.File jar = java.io.File.createTempFile("s3-feature", ".jar");
            jar.deleteOnExit();
            java.nio.file.Files.write(jar.toPath(), out.toByteArray());
            Feature feature = Feature.load(S3.INSTANCE, jar.getPath(), true);
            return feature == null ? -1 : feature.getIndex();
        } catch (java.io.IOException e) {
            return -1;
        }
    }
}
