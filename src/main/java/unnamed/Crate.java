/*
 * A recipe (kind 18) that reads six ingredient bytes, then two result bytes, after its base
 * fields, and returns the offset just past them.
 */
package unnamed;

public final class Crate
extends Recipe {
    public Crate(byte kind, byte variant) {
        super(kind, variant);
    }

    protected final int parse(byte[] data, int offset) {
        offset = super.parse(data, offset);
        System.arraycopy(data, offset, this.ingredients, 0, 6);
        offset += 6;
        System.arraycopy(data, offset, this.result, 0, 2);
        offset += 2;
        return offset;
    }
}
