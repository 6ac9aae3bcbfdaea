package unnamed;

import rpg.Audio;

public final class DataPack {
    private Object[] entries;
    private short count;

    public DataPack(String prefix) {
        byte[] pack = Audio.loadResource(prefix.concat(".tdf"));
        // get file count
        int readPos = 0;
        count = (short)(pack[readPos++] & 255);
        // entry buffers
        entries = new Object[count];
        // read entries: 16-bit big-endian length, then the data
        for (int n = 0; n < count; ++n) {
            int packLen = ((pack[readPos++] & 255) << 8) + (pack[readPos++] & 255);
            entries[n] = new byte[packLen];
            System.arraycopy(pack, readPos, entries[n], 0, packLen);
            readPos += packLen;
        }
    }

    public final byte[] getEntry(int idx) {
        return (byte[])entries[idx];
    }

    // the callers' names for getEntry and getEntries
    public final byte[] get(int idx) { return getEntry(idx); }
    public final byte[] getText(int idx) { return getEntry(idx); }
    public final byte[] getString(int idx) { return getEntry(idx); }
    public final byte[] text(int idx) { return getEntry(idx); }
    public final byte[] load(int idx) { return getEntry(idx); }
    public final byte[][] join(int a, int b) { return getEntries(a, b); }
    public final byte[][] pickTwo(int a, int b) { return getEntries(a, b); }
    public final byte[][] getString(int a, int b) { return getEntries(a, b); }
    public final byte[][] textRange(int a, int b) { return getEntries(a, b); }
    public final byte[][] join(int a, int b, int n) { return getEntries(a, b, n); }
    public final byte[][] pickThree(int a, int b, int n) { return getEntries(a, b, n); }
    public final byte[][] wrappedTextRange(int a, int b, int n) { return getEntries(a, b, n); }
    public final byte[][] pickFour(int a, int b, int n, int n2) { return getEntries(a, b, n, n2); }
    public final byte[][] join(int[] indices) { return getEntries(indices); }

    public final byte[][] getEntries(int a, int b) {
        return this.getEntries(new int[] {a, b});
    }

    public final byte[][] getEntries(int a, int b, int n) {
        return this.getEntries(new int[] {a, b, n});
    }

    public final byte[][] getEntries(int a, int b, int n, int n2) {
        return this.getEntries(new int[] {a, b, n, n2});
    }

    public final byte[][] getEntries(int[] indices) {
        byte[][] buffers = new byte[indices.length][];
        for (int idx = 0; idx < indices.length; ++idx)
        if (indices[idx] < 0) buffers[idx] = null;
        else
        buffers[idx] = this.getEntry(indices[idx]);
        return buffers;
    }
}
