package unnamed;

/*
 * A read cursor over a window [start, end) of a shared byte buffer. The script tables keep one
 * decoded buffer each; every queued sub-script is a ByteStream copied from the table's stream and
 * narrowed to its own range, so all of them share the same bytes. Values are big-endian.
 */
public final class ByteStream {
    private byte[] buffer;
    private int start;
    private int end;
    private int position;

    public ByteStream(byte[] buffer, int start, int end) {
        this.buffer = buffer;
        this.start = start;
        this.end = end;
        this.position = start;
    }

    public static final ByteStream copyOf(ByteStream other) {
        ByteStream copy = new ByteStream(other.buffer, other.start, other.end);
        copy.position = other.position;
        return copy;
    }

    public final void setRange(int from, int to) {
        this.start = from;
        this.end = to;
        this.position = from;
    }

    public final boolean isAtEnd() {
        return this.position >= this.end;
    }

    public final byte readByte() {
        return this.buffer[this.position++];
    }

    public final short readShort() {
        int hi = this.buffer[this.position++] & 255;
        int lo = this.buffer[this.position++] & 255;
        return (short) (hi << 8 | lo);
    }

    public final int readInt() {
        int value = 0;
        for (int i = 0; i < 4; ++i)
            value = value << 8 | this.buffer[this.position++] & 255;
        return value;
    }

    public final void readBytes(byte[] dest, int count) {
        System.arraycopy(this.buffer, this.position, dest, 0, count);
        this.position += count;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int pos) {
        this.position = pos;
    }
}
