/*
 * Growable list of ByteStream entries: it starts with room for 10 and gains 5 slots whenever an
 * add finds it full.
 */
package unnamed;

final class ItemBuffer {
    private int capacity = 10;
    int size = 0;
    ByteStream[] items = null;

    public ItemBuffer(ScriptStream stream) {
        this.capacity = 10;
        this.items = new ByteStream[this.capacity];
        this.size = 0;
    }

    public final void add(ByteStream entry) {
        // For example, the 11th add builds a 15-slot array, copies the 10 existing entries and
        // leaves the rest null.
        if (this.size >= this.capacity) {
            ByteStream[] newItems = new ByteStream[this.capacity + 5];
            for (int i = 0; i < this.capacity + 5; i++) {
                newItems[i] = i < this.size ? this.items[i] : null;
            }
            this.items = newItems;
            this.capacity += 5;
        }
        this.items[this.size++] = entry;
    }
}
