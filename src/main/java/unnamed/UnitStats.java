/*
 * Holds one hero's skill stat tables from "/hero/hsd1". Each hero type takes 56 bytes, made of 8
 * records of 7 bytes. Each record gives three formula bytes (base, slope, divisor), and the first
 * 6 records also give a mana cost and a base value. The formulas compute (base + slope × skill
 * counter) / divisor. Skills 4 to 9 select cost and base-value slots 0 to 5. Subclasses supply
 * readiness, steps, availability, tier and state.
 */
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
    private short[] manaCosts;
    private short[] baseValues;

    public abstract boolean isReady(byte skill);
    public abstract boolean runStep(byte skill, int frame);
    public abstract boolean isAvailable(byte skill);
    protected abstract byte getTier();
    protected abstract void setState(byte skill);

    UnitStats(Hero owner) {
        this.owner = owner;
    }

    // load stat data
    public final void load(byte heroType) {
        byte[] buffer = Audio.loadResource("/hero/hsd1");
        int offset = 0;
        // Equals heroType × 56; type 2 starts at byte 112.
        for (int n = 0; n < heroType; ++n)
        offset += 56;
        int dataIndex = 0;
        statData = new byte[24];
        manaCosts = new short[6];
        baseValues = new short[6];
        // Bytes 0 to 2 of each record go into statData; bytes 3 to 4 and 5 to 6 are read as shorts
        // for the first 6 records only.
        for (int slotIdx = 0; slotIdx < 8; ++slotIdx) {
            System.arraycopy(buffer, offset, statData, dataIndex, 3);
            dataIndex += 3;
            if (slotIdx < 6) {
                manaCosts[slotIdx] = Dice.readShort(buffer, offset + 3);
                baseValues[slotIdx] = Dice.readShort(buffer, offset + 5);
            }
            offset += 7;
        }
    }

    public final int getBaseValue(byte skill) {
        int idx;
        // Only skills 4 to 9 have entries; every other skill returns 0.
        if ((idx = skill - 4) >= 0)
        if (idx < 6)
        return baseValues[idx];
        return 0;
    }

    public final int getManaCost(byte skill) {
        int idx;
        if ((idx = skill - 4) >= 0)
        if (idx < 6)
        return manaCosts[idx];
        return 0;
    }

    protected final int computeStat(byte skill) {
        return calcRatio(CardRegistry.hero.getSkillCounter(skill), (skill - 4) * 3);
    }

    protected final int calcValue(byte skill, int amount, boolean additive) {
        // get the idx point
        int idx = (skill - 4) * 3;
        // caching
        byte[] values = statData;
        int multiplier = CardRegistry.hero.getSkillCounter(skill);
        // data scales linearly with skill value
        int value = values[idx] + values[idx + 1] * multiplier;
        if (additive)
        value = value + amount;
        else
        value = value * amount;
        value = value / values[idx + 2];
        return value;
    }

    private final int calcRatio(int multiplier, int idx) {
        // caching
        byte[] values = statData;
        // data scales linearly with skill value
        int value = values[idx] + values[idx + 1] * multiplier;
        value = value / values[idx + 2];
        return value;
    }

    protected final int calcTotal(byte skill, boolean offHand) {
        // The attack is scaled by the skill formula; the damage roll is then added unscaled.
        int total = calcValue(skill, owner.getAttack(offHand), false);
        total += owner.getDamageRoll(offHand);
        return total;
    }

    protected final boolean hasWeapon() {
        if (owner.findCoin((byte)3) != null) return true;
        return false;
    }

    protected final boolean hasArmor() {
        if (owner.findCoin((byte)5) != null) return true;
        return false;
    }

    public byte getLimit() {
        // Uses record 6's formula with skill 10's counter and caps the result at 4.
        int value = calcRatio(CardRegistry.hero.getSkillCounter((byte)10), 18);
        if (value > 4) value = 4;
        return (byte)value;
    }

    protected final void perform(byte skill) {
        // A combo on a basic skill (below 4) plays the combo sound in place of the skill; the
        // combo index is reset either way.
        if (Hero.comboIndex > 0 && skill < 4) {
            Sound.play(Hero.comboIndex);
        } else
        setState(skill);
        Hero.comboIndex = -1;
    }

    // attack every target the owner collects for the pattern
    protected final boolean activateAll(byte pattern, byte skill, int value, boolean knockback, boolean offHand, boolean unused) {
        boolean anyActivated = false;
        Vector v = null;
        // A null list means nothing was hit. Null entries are skipped, and the result is true if
        // any attack succeeded.
        if ((v = owner.collectTargets(pattern)) == null) return false;
        int size = v.size();
        for (int n = 0; n < size; n = n + 1) {
            Monster2 monster = null;
            if ((monster = (Monster2)v.elementAt(n)) == null) continue;
            // Passes -1 as damage and the subclass's tier as the effect.
            if (monster.attackPlayer(owner, skill, -1, knockback, owner.direction, getTier(), offHand, true, false))
            anyActivated = true;
        }
        return anyActivated;
    }
}
