/*
 * An item that reads six id bytes, then two flag bytes, after its base fields, and returns the
 * offset just past them.
 */
package unnamed;

public final class Crate
extends Recipe {
    public byte[] flags = new byte[]{-1, -1};
    public byte[] idBytes = new byte[]{-1, -1, -1, -1, -1, -1};

    public Crate(byte kind, byte variant) {
        super(kind, variant);
        contents = idBytes;
        code = flags;
    }

    protected final int parse(byte[] data, int offset) {
        offset = super.parse(data, offset);
        System.arraycopy(data, offset, this.idBytes, 0, 6);
        offset += 6;
        System.arraycopy(data, offset, this.flags, 0, 2);
        offset += 2;
        return offset;
    }
}
