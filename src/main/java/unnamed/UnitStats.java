package unnamed;

import java.util.Vector;
import rpg.Audio;
import rpg.Dice;
import rpg.EncodedStrings;

abstract class UnitStats implements EncodedStrings {
    // parent hero
    protected Hero owner;
    private byte[] statData;
    // attributes
    private short[] maxValues;
    private short[] baseValues;

    public abstract boolean isReady(byte slot);
    public abstract boolean canAfford(byte slot, int cost);
    public abstract boolean isAvailable(byte slot);
    protected abstract byte getTier();
    protected abstract void setState(byte slot);

    UnitStats(Hero owner) {
        this.owner = owner;
    }

    // load stat data
    public final void load(byte idx) {
        byte[] buffer = Audio.loadResource("/hero/hsd1");
        int offset = 0;
        for (int n = 0; n < idx; ++n)
        offset += 56;
        int idx2 = 0;
        statData = new byte[24];
        maxValues = new short[6];
        baseValues = new short[6];
        for (int slotIdx = 0; slotIdx < 8; ++slotIdx) {
            System.arraycopy(buffer, offset, statData, idx2, 3);
            idx2 += 3;
            if (slotIdx < 6) {
                maxValues[slotIdx] = Dice.readShort(buffer, offset + 3);
                baseValues[slotIdx] = Dice.readShort(buffer, offset + 5);
            }
            offset += 7;
        }
    }

    public final int getBaseValue(byte slot) {
        int idx;
        if ((idx = slot - 4) >= 0)
        if (idx < 6)
        return baseValues[idx];
        return 0;
    }

    public final int getMaxValue(byte slot) {
        int idx;
        if ((idx = slot - 4) >= 0)
        if (idx < 6)
        return maxValues[idx];
        return 0;
    }

    protected final int computeStat(byte slot) {
        return calcRatio(CardRegistry.hero.getSkillCounter(slot), (slot - 4) * 3);
    }

    protected final int calcValue(byte slot, int amount, boolean additive) {
        // get the idx point
        int idx = (slot - 4) * 3;
        byte[] data;
        // caching
        byte[] values = data = statData;
        int multiplier = CardRegistry.hero.getSkillCounter(slot);
        // data scales linearly with slot value
        int value = values[idx] + values[idx + 1] * multiplier;
        if (additive)
        value = value + amount;
        else
        value = value * amount;
        value = value / data[idx + 2];
        return value;
    }

    private final int calcRatio(int multiplier, int idx) {
        // caching
        byte[] values = statData;
        // data scales linearly with slot value
        int value = values[idx] + values[idx + 1] * multiplier;
        value = value / values[idx + 2];
        return value;
    }

    protected final int calcTotal(byte slot, boolean flag) {
        int total = calcValue(slot, owner.getAttack(flag), false);
        total += owner.getDamageRoll(flag);
        return total;
    }

    protected final boolean hasWeapon() {
        if (owner.getEquipment((byte)3) != null) return true;
        return false;
    }

    protected final boolean hasArmor() {
        if (owner.getEquipment((byte)5) != null) return true;
        return false;
    }

    public byte getLimit() {
        int value = calcRatio(CardRegistry.hero.getSkillCounter((byte)10), 18);
        if (value > 4) value = 4;
        return (byte)value;
    }

    protected final void perform(byte event) {
        if (Hero.comboIndex > 0 && event < 4) {
            Sound.play(Hero.comboIndex);
        } else
        setState(event);
        Hero.comboIndex = -1;
    }

    // attack every target the owner collects for the slot
    protected final boolean activateAll(byte slot, byte dir, int value, boolean notify, boolean ignoreCombo, boolean critical) {
        boolean anyActivated = false;
        Vector v = null;
        if ((v = owner.collectTargets(slot)) == null) return false;
        int size = v.size();
        for (int n = 0; n < size; n = n + 1) {
            Monster2 monster = null;
            if ((monster = (Monster2)v.elementAt(n)) == null) continue;
            if (monster.attackPlayer(owner, dir, -1, notify, owner.direction, getTier(), ignoreCombo, true, false))
            anyActivated = true;
        }
        return anyActivated;
    }
}
