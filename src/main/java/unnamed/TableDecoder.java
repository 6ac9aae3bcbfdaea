package unnamed;

/*
 * Reads one table of a map's script package: [u8 count][count x u16 length][the entries' bytes].
 * The entries are copied into one buffer that the ByteStream "decoded" reads; entry i is the range
 * offsets[i] .. offsets[i + 1]. kind 1 is the event table (entry = event id), kind 2 the table of
 * sub-scripts that events queue.
 */
final class TableDecoder {
    int kind;
    int count;
    int[] offsets;
    ByteStream decoded;

    public TableDecoder(ScriptStream owner) {
    }

    public final int readTable(byte[] buffer, int offset, int kind) {
        this.kind = kind;
        this.count = buffer[offset++] & 255;
        this.offsets = new int[this.count + 1];
        for (int i = 0; i < this.count; ++i) {
            int length = (buffer[offset] & 255) << 8 | buffer[offset + 1] & 255;
            offset += 2;
            this.offsets[i + 1] = this.offsets[i] + length;
        }
        byte[] data = new byte[this.offsets[this.count]];
        System.arraycopy(buffer, offset, data, 0, data.length);
        this.decoded = new ByteStream(data, 0, data.length);
        return offset + data.length;
    }
}
