package unnamed;

final class Summon extends Monster2 {

    public Summon(short creationFloor, short creationOther, short z, byte creationType) {
        super(creationFloor, creationOther, z, creationType, UnitDefinition.all[creationType].sprite, false);
        // anim
        state = 1;
        // init
        cooldown = -1;
        hitFrame = animSet.getFrameCount((byte)0);
    }

    public final void setState(byte state) {
        if (state == 6 || state == 7)
        super.setState(state);
    }

    public final void tickStun() {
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
        cooldown = hitFrame - hitFrame * getHealth() / getMaxHealth() - 1;
    }

    protected final void playAnimation(int x, int y) {
        switch (state) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            animSet.draw((byte)0, (byte)1, cooldown, x, y);
            break;
        case 6:
            super.playAnimation(x, y);
            break;
        default:
            break;
        }
    }

    final void queueDelayed(byte ticks, int night) {}

    final void queueTimed(byte night, byte queue, int value) {}

    final boolean queueFlagFor(byte attackIdx, int updateCounter) {
        return true;
    }

    final boolean queueFlag(byte ticks) {
        return true;
    }
}
