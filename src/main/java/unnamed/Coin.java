/*
 * An equipment item (kinds 0 to 15, built by Item.create). After the base fields its record holds
 * tier, required level, set id, the damage range, the crit bonus, the armour value, six socket
 * bytes and a list of stat bonuses. The equipped slot and the sockets are saved with the item.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Coin extends Item {
    /** Equipment slot 0..6 the hero wears it in, -1 when it is not worn. */
    public byte slot = -1;
    /** Rarity 0..3 (the colour of its name). */
    public byte tier;
    /** Hero level needed to wear it. */
    public byte level;
    /** Set id for the set bonus, -1 for none. */
    public byte setId = -1;
    public short minDamage, maxDamage;
    public byte critBonus;
    public short armorValue;
    /**
     * Sockets: -3 ends the list, -2 is a closed socket, -1 an open empty one, and a value of 0 or
     * more is the variant of the kind-17 card set in it.
     */
    public final byte[] slots = new byte[]{-3, -3, -3, -3, -3, -3};
    private final byte[] stats = new byte[16];
    private byte[] cardBonus = null;
    private byte[] cardKey = null;

    public Coin(byte kind, byte variant) {
        super(kind, variant);
    }

    protected final int parse(byte[] data, int offset) {
        offset = super.parse(data, offset);
        tier = data[offset++];
        level = data[offset++];
        setId = data[offset++];
        minDamage = (short)(((data[offset] & 255) << 8) | (data[offset + 1] & 255)); offset += 2;
        maxDamage = (short)(((data[offset] & 255) << 8) | (data[offset + 1] & 255)); offset += 2;
        critBonus = data[offset++];
        armorValue = (short)(((data[offset] & 255) << 8) | (data[offset + 1] & 255)); offset += 2;
        System.arraycopy(data, offset, slots, 0, 6);
        offset += 6;
        byte n = data[offset++];
        for (int i = 0; i < n; i++) {
            byte stat = data[offset++];
            stats[stat] += data[offset++];
        }
        return offset;
    }

    protected final DataOutputStream write(DataOutputStream stream) throws IOException {
        super.write(stream);
        stream.writeByte(slot);
        stream.write(slots, 0, 6);
        return stream;
    }

    protected final void read(DataInputStream stream) throws IOException {
        super.read(stream);
        slot = stream.readByte();
        stream.readFully(slots, 0, 6);
    }

    /** Number of sockets, open or closed: the entries before the first -3. */
    public final int getSlotCount() {
        int n = 0;
        while (n < slots.length && slots[n] != -3) n++;
        return n;
    }

    /** The bonus this item gives to a hero stat, counting the cards set in its sockets. */
    public final int getStat(int stat) {
        if (stat < 0 || stat >= stats.length) return 0;
        return stats[stat] + socketBonus()[stat];
    }

    // Each card raises the stat named by its last byte by its value; rebuilt when the sockets change.
    private byte[] socketBonus() {
        if (cardBonus == null || cardKey == null || !same(cardKey, slots)) {
            byte[] bonus = new byte[16];
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] < 0) continue;
                Item card = Item.create((byte)17, slots[i]);
                if (card instanceof ByteRecordReader) {
                    byte stat = ((ByteRecordReader)card).bonusStat;
                    if (stat >= 0 && stat < 16) bonus[stat] += card.value;
                }
            }
            cardKey = new byte[6];
            System.arraycopy(slots, 0, cardKey, 0, 6);
            cardBonus = bonus;
        }
        return cardBonus;
    }

    private static boolean same(byte[] a, byte[] b) {
        for (int i = 0; i < 6; i++) if (a[i] != b[i]) return false;
        return true;
    }
}
