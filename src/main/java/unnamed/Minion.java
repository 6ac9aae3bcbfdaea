package unnamed;

/*
 * A minion summoned by CombatEntity (action 6). It appears on one of the eight tiles around its
 * summoner and then fights like a plain monster; when beaten it leaves no loot and does not
 * respawn. Each minion counts itself in CombatEntity.minionCount while it stands, so the summoner
 * calls again only once they are gone.
 */
final class Minion extends Monster2 {

    public Minion(short x, short y, short code, byte species) {
        super(x, y, code, species, UnitDefinition.all[species].sprite, false);
        CombatEntity.minionCount++;
    }

    protected final boolean tryWalk(byte minDir, byte maxDir) {
        return super.tryWalk((byte) 1, (byte) 8);
    }

    public final void die() {
        this.setState((byte) 7);
        this.awardExperience();
        this.unregister();
    }

    protected final void unregister() {
        super.unregister();
        CombatEntity.minionCount--;
    }
}
