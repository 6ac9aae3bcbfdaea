/*
 * The hero's book of abilities, shared by every class. Abilities 0 to 3 are passive and add to
 * the hero's stats while learned; abilities 4 to 7 are cast from the action queue (action codes
 * 100 and up) and put a timed effect on the hero: weapon blessing (effects 31 then 32), armour
 * blessing (33 then 34), barrier (41, a damage shield) and counter (44, heals on hits). A cast
 * keeps the book active until the hero's cast animation ends (Hero state 10 calls stop).
 */
package unnamed;

final class AbilityBook {
    private static final byte COUNT = 8;
    private static final short[] COOLDOWNS = { 0, 0, 0, 0, 400, 400, 500, 300 };
    private static int[] cooldowns = new int[COUNT];

    private final Hero owner;
    private byte[] levels;
    private int[] bonus;
    private boolean active;
    private boolean learning;

    AbilityBook(Hero owner) {
        this.owner = owner;
    }

    void init() {
        levels = new byte[COUNT];
        for (int i = 0; i < COUNT; ++i) {
            levels[i] = -1;
            cooldowns[i] = 0;
        }
        bonus = new int[8];
        active = false;
    }

    /** Starts a batch of learn calls; bonuses are summed once in finish. */
    void prepare() {
        learning = true;
    }

    void learn(int id) {
        if (id < 0 || id >= COUNT) return;
        if (levels[id] < 0) levels[id] = 1;
        else if (levels[id] < 10) ++levels[id];
        if (!learning) refresh();
    }

    void finish() {
        learning = false;
        refresh();
    }

    /** Sums the passive bonuses of the learned abilities. */
    void refresh() {
        for (int i = 0; i < bonus.length; ++i) bonus[i] = 0;
        int lvl;
        if ((lvl = levels[0]) > 0) bonus[0] += 3 * lvl;
        if ((lvl = levels[1]) > 0) {
            bonus[1] += 2 * lvl;
            bonus[4] += lvl;
        }
        if ((lvl = levels[2]) > 0) {
            bonus[2] += 10 * lvl;
            bonus[3] += lvl;
        }
        if ((lvl = levels[3]) > 0) {
            bonus[5] += lvl >> 1;
            bonus[7] += 2 * lvl;
        }
    }

    void setActive(boolean active) {
        this.active = active;
    }

    boolean hasActive() {
        return active;
    }

    void stop() {
        active = false;
    }

    /** Per tick in the running world: cooldowns count down. */
    void tick() {
        for (int i = 0; i < COUNT; ++i) {
            if (cooldowns[i] > 0) --cooldowns[i];
        }
    }

    /** A marked foe (effect 39) speeds the cooldowns for the first 100 ticks of the mark. */
    static void tickCooldown(int elapsed) {
        if (elapsed > 100) return;
        for (int i = 0; i < COUNT; ++i) {
            if (cooldowns[i] > 0) --cooldowns[i];
        }
    }

    /** Casts ability id; false when it is not learned, passive, cooling down or a cast is running. */
    boolean tryUseAbility(byte id) {
        if (id < 4 || id >= COUNT || levels[id] <= 0 || cooldowns[id] > 0 || active) return false;
        int lvl = levels[id];
        switch (id) {
            case 4:
                owner.queueTimed((byte) 31, (byte) 1, 10);
                break;
            case 5:
                owner.queueTimed((byte) 33, (byte) 2, 10);
                break;
            case 6:
                owner.damageShield = 50 + 25 * lvl;
                owner.queueTimed((byte) 41, (byte) 10, -1);
                break;
            default:
                owner.counterReady = true;
                owner.queueTimed((byte) 44, (byte) 10, 150 + 10 * lvl);
                break;
        }
        cooldowns[id] = COOLDOWNS[id];
        owner.setState((byte) 10);
        active = true;
        return true;
    }

    /** Passive bonus: 0 defence, 1 attack power, 2 health, 3 regeneration, 4 weapon roll, 5 skill level. */
    int getBonus(byte kind) {
        return bonus[kind];
    }

    /** Percentage bonus of kind applied to a base value (kind 7: attributes). */
    int statBonus(byte kind, int base) {
        return base * bonus[kind] / 100;
    }

    /** Buff of a running blessing: 1 crit rate (weapon), 2 evade rate (armour). */
    int getBuffValue(byte kind) {
        int lvl = levels[kind == 1 ? 4 : 5];
        return lvl > 0 ? 5 + 2 * lvl : 0;
    }

    /** Length in ticks of a blessing: 1 weapon, 2 armour. */
    int getDuration(byte kind) {
        int lvl = levels[kind == 1 ? 4 : 5];
        return 100 + 20 * (lvl > 0 ? lvl : 0);
    }

    int getCounterHeal(int amount) {
        int lvl = levels[7];
        return amount * (20 + 5 * (lvl > 0 ? lvl : 0)) / 100;
    }

    /** A finishing blow kills a foe that is not a boss at a fifth of its health or less. */
    boolean canFinish(Monster2 target) {
        return !(target instanceof Creature) && target.health * 5 <= target.getMaxHealth();
    }

        /** Spells hit harder while the weapon blessing lasts. */
    boolean isEmpowered() {
        return !owner.isQueueFree((byte) 32);
    }
}
