/*
 * Keeps unit-type stats in a static table indexed by type, each entry parsed from a packed binary
 * record. init sizes the table, load fills one slot and may build an AnimationSet from resources,
 * and releaseAll drops the table together with several static instances held by other classes.
 * bodyIndices and spriteCodes are needed only while loading and are nulled at the end of load.
 */
package unnamed;

public final class UnitDefinition implements Updatable
{
    public static UnitDefinition[] all = null;

    AnimationSet sprite = null;
    byte[] nameBytes;
    private byte variant;
    byte level;
    private byte iconId;
    private byte[] bodyIndices = new byte[4], spriteCodes = new byte[6];
    byte speed, range, kindFlag;
    short hitPoints, mana, cooldown, goldValue, experienceValue, dropChance;
    boolean flying, boss, ranged;
    byte armor;
    public byte category;
    byte[] abilityData;
    byte tier, facing, lane, sortKey;
    boolean hidden;
    // the species names of the same stats, as the monster classes read them
    byte attack;
    short health, damage, defense, agility, resistance;

    /**
     * Must run before load. Any table already present is replaced.
     */
    public static final void init(int count) {
        all = new UnitDefinition[count];
    }

    /**
     * A record that fails the validity check leaves the slot null. The layout is a length-prefixed
     * name, three bytes, 4 body indices and 6 sprite codes. Stats follow, with shorts read through
     * Dice, then three flag bytes where 1 means true, armor, 24 ability bytes, four bytes,
     * and a final byte where 0 means hidden. For example, a 5-byte name puts speed at offset 19.
     */
    public static final void load(byte index, short offset, byte[] data, byte[] primaryFrames, byte[] altFrames) {
        byte[] raw;
        if (!rpg.Audio.isValid(raw = rpg.Audio.loadChunk(data, offset))) {
            all[index] = null;
            return;
        }

        UnitDefinition def = new UnitDefinition();
        byte nameLength = raw[0];
        def.nameBytes = new byte[nameLength];
        System.arraycopy(raw, 1, def.nameBytes, 0, nameLength);

        int i = nameLength+1;
        def.variant = raw[i++];
        def.level = raw[i++];
        def.attack = def.level;
        def.iconId = raw[i++];

        System.arraycopy(raw, i, def.bodyIndices, 0, 4);
        i += 4;
        System.arraycopy(raw, i, def.spriteCodes, 0, 6);
        i += 6;

        // All-zero codes become null, and loadIcons then returns without loading any frame sets.
        if (def.spriteCodes[0] == 0 && def.spriteCodes[1] == 0 && def.spriteCodes[2] == 0
            && def.spriteCodes[3] == 0 && def.spriteCodes[4] == 0 && def.spriteCodes[5] == 0)
            def.spriteCodes = null;

        def.speed = raw[i++];
        def.range = raw[i++];
        def.hitPoints = rpg.Dice.readShort(raw, i);
        def.health = def.hitPoints;
        i += 2;
        def.mana = rpg.Dice.readShort(raw, i);
        def.damage = def.mana;
        i += 2;
        def.cooldown = rpg.Dice.readShort(raw, i);
        def.defense = def.cooldown;
        i += 2;
        def.kindFlag = raw[i++];
        def.goldValue = rpg.Dice.readShort(raw, i);
        def.agility = def.goldValue;
        i += 2;
        def.experienceValue = rpg.Dice.readShort(raw, i);
        def.resistance = def.experienceValue;
        i += 2;
        def.dropChance = rpg.Dice.readShort(raw, i);
        i += 2;

        def.flying = raw[i++] == 1;
        def.boss = raw[i++] == 1;
        def.ranged = raw[i++] == 1;

        def.armor = raw[i++];
        def.abilityData = new byte[24];
        System.arraycopy(raw, i, def.abilityData, 0, 24);
        i += 24;

        def.tier = raw[i++];
        def.facing = raw[i++];
        def.lane = raw[i++];
        def.sortKey = raw[i++];
        // Level 5 units always get sortKey 0, whatever the record holds.
        if (def.level == 5)
            def.sortKey = 0;
        def.hidden = raw[i] == 0;
        all[index] = def;

        // A negative iconId means no sprite at all. Ids below 10 get a leading zero, so 7 becomes
        // "07", and variant 0 picks a different folder prefix from other variants.
        if (def.iconId >= 0) {
            def.sprite = new AnimationSet();
            byte[] iconBytes = rpg.Audio.loadResource(new StringBuffer()
                                                      .append(def.variant == 0 ? "/en/cif/h" : "/en/cif/a")
                                                      .append(def.iconId < 10 ? "0" : "")
                                                      .append(def.iconId).toString());
            def.sprite.load(iconBytes, true);
        }
        // loadIcons must run before bodyIndices and spriteCodes are nulled just below. tileTable
        // is cleared after the frames are loaded.
        if (def.sprite != null) {
            def.loadIcons(primaryFrames, altFrames);
            def.sprite.tileTable = null;
        }
        def.spriteCodes = null;
        def.bodyIndices = null;
    }

    /**
     * For each of the six slots with a nonzero code, builds a zero-padded resource name. For
     * variant 0 the name sits under a per-slot folder. Frames come from chunk bodyIndices[i]-1 of
     * the variant's data when that index is positive. Slots 4 and 5 have no body index, so they
     * always pass null frames.
     */
    private void loadIcons(byte[] primaryFrames, byte[] altFrames) {
        if (this.spriteCodes == null)
            return;
        byte[] source = this.variant == 0 ? primaryFrames : altFrames;
        for (int i = 0; i < 6; ++i) {
            if (this.spriteCodes[i] != 0) {
                String path = "/en/";
                if (this.variant == 0)
                    path = new StringBuffer().append(path).append(i).append("/").toString();
                String name = new StringBuffer().append(path).append(this.spriteCodes[i] < 10 ? "0" : "").append((int) this.spriteCodes[i]).toString();
                byte[] frames = null;
                if (i < this.bodyIndices.length && this.bodyIndices[i] > 0)
                    frames = rpg.Audio.loadChunk(source, this.bodyIndices[i]-1);
                this.sprite.loadFrames(i, name, frames);
            }
        }
    }

    /**
     * Clears the table, the static instances held by Hero2, Hero3 and PatrolUnit and the shared unit
     * data blobs, so load must
     * run again before any lookup.
     */
    public static final void releaseAll() {
        all = null;
        Hero2.instance = null;
        Hero2.guards = null;
        Hero3.instance = null;
        PatrolUnit.instance = null;
        Creature.releaseBossData();
        MovableUnit.releaseTables();
    }
}
