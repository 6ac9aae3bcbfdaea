/*
 * Item record with one extra byte read after the base fields; bonusStat stays -1 until parse runs.
 */
package unnamed;

public final class ByteRecordReader extends Item {
    public byte bonusStat = -1;

    public ByteRecordReader(byte type, byte entry) {
        super(type, entry);
    }

    protected final int parse(byte[] data, int offset) {
        int pos = super.parse(data, offset);
        this.bonusStat = data[pos++];
        return pos;
    }
}
