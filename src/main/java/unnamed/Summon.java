/*
 * Runs a summoned unit whose state changes are limited to states 6 and 7 and whose queue calls do
 * nothing. Until then its idle frame shows how much health is gone.
 */
package unnamed;

final class Summon extends Monster2 {

    public Summon(short x, short y, short code, byte species) {
        super(x, y, code, species, UnitDefinition.all[species].sprite, false);
        // anim
        state = 1;
        // init
        cooldown = -1;
        // The damage frame range is the length of row 0.
        hitFrame = animSet.getFrameCount((byte)0);
    }

    public final void setState(byte state) {
        // Every other requested state is ignored.
        if (state == 6 || state == 7)
        super.setState(state);
    }

    public final void tickStun() {
        // Only in state 6 does the frame advance and the death check run.
        if (state == 6)
        cooldown++;
        // update
        updateMotion();
        // death?
        if (state == 6)
        checkDead();
    }

    private void updateMotion() {
        processQueue();
    }

    protected final void awardExperience() {}

    protected final void takeDamage(Unit unit, int damage) {
        super.takeDamage(unit, damage);
        // With 8 frames and 30 of 40 health, 8 - 240/40 - 1 = 1. Full health gives -1, the
        // starting value, and zero health gives the last frame, 7.
        cooldown = hitFrame - hitFrame * getHealth() / getMaxHealth() - 1;
    }

    protected final void playAnimation(int x, int y) {
        switch (state) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            // Idle states draw row 0 at the damage frame; states 5 and 7 draw nothing.
            animSet.draw((byte)0, (byte)1, cooldown, x, y);
            break;
        case 6:
            super.playAnimation(x, y);
            break;
        default:
            break;
        }
    }

    final void queueDelayed(byte type, int delay) {}

    final void queueTimed(byte type, byte frame, int delay) {}

    final boolean queueFlagFor(byte type, int delay) {
        // Reports success without queueing anything.
        return true;
    }

    final boolean queueFlag(byte type) {
        return true;
    }
}
