package unnamed;

/*
 * A minion summoned by CombatEntity (action 6). It appears on one of the eight tiles around its
 * summoner and then fights like a plain monster; when beaten it leaves no loot and does not
 * respawn.
 */
final class Minion extends Monster2 {

    public Minion(short x, short y, short code, byte species) {
        super(x, y, code, species, UnitDefinition.all[species].sprite, false);
    }

    protected final boolean tryWalk(byte from, byte to) {
        return super.tryWalk((byte) 1, (byte) 8);
    }

    public final void die() {
        this.setState((byte) 7);
        this.awardExperience();
        this.unregister();
    }
}
