package unnamed;

/*
 * A squad turret (spawn codes 106-108/129-131) that stands at its post in the squad arena. Each
 * time its pause (the species idle pose, at least 20 ticks) has run out it plays its attack, and
 * at the middle frame of it a ground strike falls on the hero's position.
 */
final class SkillUnit extends Creature {

    public SkillUnit(short x, short y, short code, byte species) {
        super(x, y, code, species, UnitDefinition.all[species].sprite);
        this.codeDelays = new byte[] { (byte) Math.max(this.restTicks, 20) };
        this.frameIndex = 0;
        this.setDirection((byte) 2);
        this.setState((byte) 1);
    }

    protected final void engage() {
        if (this.moveTimer > 0 || this.pathing || this.world == null || this.world.isDone())
            return;
        this.setState((byte) 3);
    }

    /**
     * Row 2 while attacking, row 0 otherwise.
     */
    protected final void updateFrame() {
        this.frame = (byte) (this.state == 3 ? 2 : 0);
        this.sprite = this.animSet.getFrameCount(this.frame);
    }

    protected final boolean handleKey(int step) {
        return step == (this.hitFrame >> 1);
    }

    protected final void damageNearby() {
        new Monster((byte) 13, this.world.posX, this.world.posY, this.animSet, (byte) 4, true, this,
                this.getAgility(), (byte) 0, (byte) 1);
    }
}
