package unnamed;

final class ItemBuffer {
    private int capacity = 10;
    int size = 0;
    Entry[] items = null;

    public ItemBuffer(ScriptStream stream) {
        this.capacity = 10;
        this.items = new Entry[this.capacity];
        this.size = 0;
    }

    public final void add(Entry entry) {
        if (this.size >= this.capacity) {
            Entry[] newItems = new Entry[this.capacity + 5];
            for (int i = 0; i < this.capacity + 5; i++) {
                newItems[i] = i < this.size ? this.items[i] : null;
            }
            this.items = null;
            this.items = newItems;
            this.capacity += 5;
        }
        this.items[this.size++] = entry;
    }
}
