package rpg;

import java.util.Random;

/**
 * Byte-array helpers (joining, big-endian numbers) and random ranges.
 */
public final class Dice {
    private static final Random random = new Random();

    private Dice() {
    }

    /** Joins two byte arrays; a null part counts as empty. */
    public static byte[] concat(byte[] a, byte[] b) {
        if (a == null) a = new byte[0];
        if (b == null) b = new byte[0];
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** A random number from lo to hi, both included. */
    public static int roll(int lo, int hi) {
        return between(random, lo, hi);
    }

    /** A random number from lo to hi, both included, taken from the given generator. */
    public static int between(Random r, int lo, int hi) {
        if (hi < lo) {
            int t = lo;
            lo = hi;
            hi = t;
        }
        return lo + (r.nextInt() & 0x7fffffff) % (hi - lo + 1);
    }

    public static short readShort(byte[] b, int off) {
        return (short) (((b[off] & 255) << 8) | (b[off + 1] & 255));
    }

    public static int readInt(byte[] b, int off) {
        return ((b[off] & 255) << 24) | ((b[off + 1] & 255) << 16) | ((b[off + 2] & 255) << 8) | (b[off + 3] & 255);
    }

    public static long readLong(byte[] b, int off) {
        return ((long) readInt(b, off) << 32) | (readInt(b, off + 4) & 0xffffffffL);
    }

    public static void writeInt(int v, byte[] b, int off) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }

    public static void writeLong(long v, byte[] b, int off) {
        writeInt((int) (v >> 32), b, off);
        writeInt((int) v, b, off + 4);
    }
}
