package unnamed;

/*
 * One of the two guards of the two-guard boss (Hero2; spawn code 120). It registers itself with
 * the boss, which fires its projectiles through the guards. A guard never leaves its post: it
 * only turns to a hero standing right next to it and strikes him, then rests for its idle pose.
 * It leaves the board with the boss (Hero2.unregister) or when it is beaten.
 */
final class GuardianMonster extends Creature {

    public GuardianMonster(short x, short y, short code, byte species) {
        super(x, y, code, species, UnitDefinition.all[species].sprite);
        Hero2.registerGuard(this);
        this.codeDelays = new byte[] { (byte) Math.max(this.restTicks, 10) };
        this.frameIndex = 0;
        this.setDirection((byte) 2);
        this.setState((byte) 1);
    }

    protected final void engage() {
        if (this.moveTimer > 0 || this.world == null || this.world.isDone())
            return;
        int dx = this.world.tileX - this.tileX, dy = this.world.tileY - this.tileY;
        if (Math.abs(dx) + Math.abs(dy) != 1)
            return;
        this.setDirection((byte) (dx < 0 ? 3 : dx > 0 ? 4 : dy < 0 ? 1 : 2));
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
        if (this.world == this.findTarget(this.direction, this.world))
            this.attackTarget(this.world, this.getAgility(), this.direction);
    }
}
