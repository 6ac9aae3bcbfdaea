/*
 * A bag of items: the hero's bags, the stash containers and the shop lists. Items sit in a compact
 * list (index 0 .. size()-1, at most capacity entries). Equipment (Coin) never stacks; any other
 * item stacks with the same kind and variant up to 99.
 */
package unnamed;

import java.util.Vector;

public final class CardSource {
    public static final int STACK_LIMIT = 99;

    public final byte capacity;
    private final Vector items;

    public CardSource(byte capacity) {
        this.capacity = capacity;
        this.items = new Vector(capacity < 0 ? 0 : capacity);
    }

    public final int size() {
        return items.size();
    }

    public final Item itemAt(int index) {
        if (index < 0 || index >= items.size()) return null;
        return (Item)items.elementAt(index);
    }

    public final int indexOf(Item item) {
        return item == null ? -1 : items.indexOf(item);
    }

    public final void clear() {
        items.removeAllElements();
    }

    /**
     * Adds count of the item and returns how many went in (0 when none). The given object itself is
     * stored when it opens a new entry; further equipment copies are made with Item.create.
     */
    public final int add(Item item, int count) {
        if (item == null || count <= 0) return 0;
        int added = 0;
        if (item instanceof Coin) {
            Item next = item;
            while (added < count && items.size() < capacity && next != null) {
                next.count = 1;
                items.addElement(next);
                added++;
                next = added < count ? Item.create(item.kind, item.variant) : null;
            }
            return added;
        }
        for (int i = 0; i < items.size() && added < count; i++) {
            Item held = (Item)items.elementAt(i);
            if (held == item) continue;
            if (stacks(held, item.kind, item.variant) && held.count < STACK_LIMIT) {
                int n = Math.min(STACK_LIMIT - held.count, count - added);
                held.addCount(n);
                added += n;
            }
        }
        boolean usedGiven = indexOf(item) >= 0;
        while (added < count && items.size() < capacity) {
            Item entry = usedGiven ? Item.create(item.kind, item.variant) : item;
            if (entry == null) break;
            usedGiven = true;
            int n = Math.min(STACK_LIMIT, count - added);
            entry.count = (byte)n;
            items.addElement(entry);
            added += n;
        }
        return added;
    }

    /** True when all count items of this kind and variant fit. */
    public final boolean canAdd(int kind, int variant, int count) {
        int room = 0;
        if (kind < 0 || kind > 15) {
            for (int i = 0; i < items.size(); i++) {
                Item held = (Item)items.elementAt(i);
                if (stacks(held, kind, variant)) room += STACK_LIMIT - held.count;
            }
            room += (capacity - items.size()) * STACK_LIMIT;
        } else {
            room = capacity - items.size();
        }
        return room >= count;
    }

    public final int countOf(int kind, int variant) {
        return lookupCount(kind, variant, false);
    }

    /** Total count of this kind and variant; with freeOnly, worn equipment is left out. */
    public final int lookupCount(int kind, int variant, boolean freeOnly) {
        int total = 0;
        for (int i = 0; i < items.size(); i++) {
            Item held = (Item)items.elementAt(i);
            if (held.kind == kind && held.variant == variant) {
                if (freeOnly && held.hasSlot()) continue;
                total += held.count;
            }
        }
        return total;
    }

    /** Removes the whole entry at index. */
    public final void removeAt(int index) {
        if (index >= 0 && index < items.size()) items.removeElementAt(index);
    }

    /** Takes count from the entry at index, dropping it when it runs out. */
    public final void remove(int index, int count) {
        Item held = itemAt(index);
        if (held == null) return;
        if (held.count <= count) items.removeElementAt(index);
        else held.addCount(-count);
    }

    /** Takes up to count of this kind and variant, unworn items first; returns how many were taken. */
    public final int remove(int kind, int variant, int count) {
        int taken = 0;
        for (int pass = 0; pass < 2 && taken < count; pass++) {
            for (int i = items.size() - 1; i >= 0 && taken < count; i--) {
                Item held = (Item)items.elementAt(i);
                if (held.kind != kind || held.variant != variant) continue;
                if (pass == 0 && held.hasSlot()) continue;
                if (pass == 1 && !held.hasSlot()) continue;
                int n = Math.min(held.count, count - taken);
                // a worn piece is taken off the hero before it leaves the bag
                if (pass == 1 && CardRegistry.hero != null) CardRegistry.hero.unequip((Coin)held);
                if (pass == 1) ((Coin)held).slot = -1;
                remove(i, n);
                taken += n;
            }
        }
        return taken;
    }

    /** One byte per place: its index when occupied, -1 when free. */
    public final byte[] slotIndices() {
        byte[] slots = new byte[capacity < 0 ? 0 : capacity];
        for (int i = 0; i < slots.length; i++) slots[i] = (byte)(i < items.size() ? i : -1);
        return slots;
    }

    /** For each of the seven equipment slots, the index of the item worn there, -1 for none. */
    public final byte[] getAll() {
        byte[] worn = new byte[]{-1, -1, -1, -1, -1, -1, -1};
        for (int i = 0; i < items.size(); i++) {
            Item held = (Item)items.elementAt(i);
            if (held instanceof Coin) {
                byte s = ((Coin)held).slot;
                if (s >= 0 && s < 7) worn[s] = (byte)i;
            }
        }
        return worn;
    }

    /**
     * Indices of the equipment of kind (or altKind, -1 for none) that a hero of this level can
     * wear; with freeOnly, items worn in any slot are left out. Null when there is none.
     */
    public final byte[] build(int kind, int altKind, boolean freeOnly, int level) {
        byte[] found = new byte[items.size()];
        int n = 0;
        for (int i = 0; i < items.size(); i++) {
            Item held = (Item)items.elementAt(i);
            if (!(held instanceof Coin)) continue;
            Coin coin = (Coin)held;
            if (coin.kind != kind && (altKind < 0 || coin.kind != altKind)) continue;
            if (coin.level > level) continue;
            if (freeOnly && coin.slot >= 0) continue;
            found[n++] = (byte)i;
        }
        if (n == 0) return null;
        byte[] result = new byte[n];
        System.arraycopy(found, 0, result, 0, n);
        return result;
    }

    private static boolean stacks(Item held, int kind, int variant) {
        return !(held instanceof Coin) && held.kind == kind && held.variant == variant;
    }
}
