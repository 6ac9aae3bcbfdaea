/*
 * Loads "<prefix>.tdf" and splits it into byte-array entries. The file holds one unsigned count
 * byte, then for each entry a 16-bit big-endian length followed by that many bytes. The getEntries
 * overloads fetch several entries in one call.
 */
package unnamed;

import rpg.Audio;

public final class DataPack {
    private Object[] entries;
    private short count;

    public DataPack(String prefix) {
        byte[] pack = Audio.loadResource(prefix.concat(".tdf"));
        // get file count
        int readPos = 0;
        // Masking with 255 reads the byte unsigned, so at most 255 entries; a byte of -1 gives
        // 255.
        count = (short)(pack[readPos++] & 255);
        // entry buffers
        entries = new Object[count];
        // read entries: 16-bit big-endian length, then the data
        for (int n = 0; n < count; ++n) {
            // For example, length bytes 0x01 0x2C give 256 + 44 = 300.
            int packLen = ((pack[readPos++] & 255) << 8) + (pack[readPos++] & 255);
            entries[n] = new byte[packLen];
            System.arraycopy(pack, readPos, entries[n], 0, packLen);
            readPos += packLen;
        }
    }

    public final byte[] getEntry(int idx) {
        return (byte[])entries[idx];
    }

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
        // A negative index leaves a null slot in the result; an index at or past count throws from
        // the array access.
        for (int idx = 0; idx < indices.length; ++idx)
        if (indices[idx] < 0) buffers[idx] = null;
        else
        buffers[idx] = this.getEntry(indices[idx]);
        return buffers;
    }
}
