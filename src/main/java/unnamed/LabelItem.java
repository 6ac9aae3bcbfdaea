package unnamed;

final class LabelItem extends NamedValue {
    private int mode;
    private int index = 0;
    private final int[] scale = new int[]{1, 2, 3};
    private byte[][] labels = new byte[][]{"[A]".getBytes(), "[a]".getBytes(), "[1]".getBytes()};

    public LabelItem(int index) {
        super("");
        this.index = index;
        this.mode = 0;
    }

    public final String getName() {
        return super.getName();
    }

    public final boolean onKey(int key, int action) {
        if (key == -6) {
            this.mode = (this.mode + 1) % this.scale.length;
        }

        return true;
    }

    public final byte[] getLabel() {
        return this.labels[this.mode];
    }
}
