/*
 * Runs a timed blast unit. It starts in state 8 and counts stun ticks down from 50. At zero it
 * drops its health to 0 and switches to state 6. Each state picks an animation row, and the drawn
 * frame follows cooldown. onHalt deals its area hit on frame 1 and returns to state 1 once the
 * animation finishes. die moves it to state 7 and takes it off the board.
 */
package unnamed;

final class Blast extends Monster2 {
    // stat data
    public static byte spawnSpecies = 0;
    public static short spawnCode = 0;
    // timing
    private int lifeTicks = 0;
    // animation row and its frame count (copied into animRow/hitFrame), the drawn frame and layer,
    // and the animation set (set before the first setState, so no initializers)
    private byte animId, facing;
    private int frameCount, frame;
    private AnimationSet anims;

    public Blast(short x, short y, AnimationSet anims) {
        super(x, y, spawnCode, spawnSpecies, anims, true);
        setState((byte)8);
        lifeTicks = 50;
    }

    protected final void tickStun() {
        lifeTicks--;
        // The equality test fires once, on the 50th call after construction; later ticks only push
        // lifeTicks further below zero.
        if (lifeTicks == 0) {
            health = 0;
            setState((byte)6);
        }
        super.tickStun();
    }

    protected final void setState(byte state) {
        anims = animSet;
        super.setState(state);
    }

    protected final void updateAnimFrame() {
        // State 3 shows row 11, state 6 row 13, state 8 row 10, and any other state row 12.
        switch (state) {
        case 3:
            animId = 11;
            break;
        case 6:
            animId = 13;
            break;
        case 8:
            animId = 10;
            break;
        default:
            animId = 12;
            break;
        }
        frameCount = anims.getFrameCount(animId);
        animRow = animId;
        hitFrame = frameCount;
    }

    protected final void playAnimation(int x, int y) {
        frame = cooldown;
        facing = direction;
        // Only row 12 is drawn with the facing as its layer; every other row uses layer 1.
        anims.draw(animId, animId == 12 ? facing : (byte)1, frame, x, y);
    }

    protected final void onHalt() {
        frame = cooldown;
        // The area hit lands once, when the cooldown-driven frame is 1, not on every halted tick.
        if (frame == 1)
        attackArea(DirectionTables.offsets, getAgility(), true);
        if (isFinished())
        setState((byte)1);
    }

    public final void die() {
        setState((byte)7);
        CardRegistry.board.remove(this);
    }
}
