package unnamed;

/*
 * The partner of the escort monster Hero3 (spawn codes 110/112/114). It fights like any monster,
 * but once its partner (Hero3.instance, codes 111/113) runs for the goal it follows it. Hero3
 * waits at the goal until hasArrived() and then lets both leave the level with finish().
 * Codes 112/114 are the partnered ones and set instance.
 */
final class PatrolUnit extends Monster2 {
    public static PatrolUnit instance = null;

    public PatrolUnit(short x, short y, short code, byte species) {
        super(x, y, code, species, UnitDefinition.all[species].sprite, false);
        if (code == 112 || code == 114)
            instance = this;
    }

    protected final void engage() {
        Hero3 partner = Hero3.instance;
        if (this == instance && partner != null && partner.actionId != 0) {
            if (this.moveTimer > 0 || this.pathing)
                return;
            this.tryMove(partner, (byte) 1);
            return;
        }
        super.engage();
    }

    /**
     * True when it stands next to its partner, or when there is nobody left to wait for.
     */
    public final boolean hasArrived() {
        if (this.state == 7 || Hero3.instance == null)
            return true;
        return this.totalDistance(Hero3.instance) <= 2;
    }

    /**
     * Leaves the level: no loot, no experience, no kill record, no respawn.
     */
    public final void finish() {
        this.level = -1;
        this.setState((byte) 7);
        this.unregister();
    }
}
