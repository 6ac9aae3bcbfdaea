/*
 * Companion unit made from a Hero. It copies the hero's stats, stays near the hero and attacks
 * nearby monsters until its tick budget runs out. Only one companion exists at a time: begin
 * redirects the registered partner if there is one, or else builds a new one. A new one registers
 * itself on the board and as the partner only if it can be placed beside the hero. Level, score,
 * derived stats, hit rolls and attack values are all read from the source hero. die unregisters
 * the companion so that a later begin spawns a fresh one.
 */
package unnamed;

import java.util.Vector;

/**
 * Companion-follow AI state.
 */
public final class PursuitState extends Monster2 {

    private Hero source = null;
    /**
     * -1 until set from the duration; counted down once per tickStun and reset to -1 by die.
     */
    private short ticksLeft = -1;
    // the copied defence, the kill-record code (-1: none) and the reach, as Monster2 gets them
    private short baseResistance, recordCode;
    private byte reach;

    /**
     * Starts or redirects a pursuit flow.
     */
    public static final void begin(Hero hero, short duration) {
        // An existing partner is reused: its target is dropped, heal is called with its current
        // health, it goes to state 8 and it gets the new duration.
        if (CardRegistry.partner != null) {
            PursuitState pursuit = CardRegistry.partner;
            pursuit.target = null;
            pursuit.heal(pursuit.health);
            pursuit.setState((byte) 8);
            pursuit.ticksLeft = duration;
            return;
        }
        new PursuitState(hero, duration);
    }

    private PursuitState(Hero source, short duration) {
        super(source.posX, source.posY);
        this.source = source;
        // Attack is the hero's level, health is the hero's max stat 0 and damage is the hero's
        // current stat 1.
        this.attack = this.source.getLevel();
        this.maxHealth = this.health = this.source.getMaxStat((byte) 0);
        this.baseResistance = this.resistance = (short) this.source.defense;
        this.defense = this.baseResistance;
        this.damage = (short) this.source.getCurrentStat((byte) 1);
        this.recordCode = -1;
        this.reach = 1;
        this.level = this.recordCode;
        this.stance = this.reach;
        this.ticksLeft = duration;
        this.onScreen = true;
        this.target = null;
        this.animSet = rpg.Audio.companionAnim;
        this.restTicks = 3;
        this.baseSpeed = 2;
        // Registered only if placement near the hero succeeds; otherwise tryWalk leaves it in
        // state 7 and it is never added to the board.
        if (tryWalk((byte) 1, (byte) 4)) {
            CardRegistry.board.add(this);
            CardRegistry.partner = this;
        }
    }

    protected final boolean tryWalk(byte type, byte kind) {
        // Tries to place the unit near the source's tile, going to state 8 on success and state 7
        // on failure.
        super.moveTimer = 0;
        if (super.wander((short) source.tileX, (short) source.tileY, type, kind)) {
            super.setState((byte) 8);
            return true;
        }
        super.setState((byte) 7);
        return false;
    }

    public final void moveTo(int x, int y) {
        // The screen position is the camera offset plus position plus size. During knockback,
        // every even remaining count shifts the sprite by twice the knock direction, so counts 3 →
        // 2 shift it and 2 → 1 does not.
        int drawX = x + super.posX + super.width;
        int drawY = y + super.posY + super.height + 1;
        if (super.knockback > 0) {
            super.knockback--;
            if (super.knockback % 2 == 0) {
                drawX += rpg.EncodedStrings.DIR_X[super.knockDir] << 1;
                drawY += rpg.EncodedStrings.DIR_Y[super.knockDir] << 1;
            }
        }
        // Visible within 16 px beyond either side and 32 px below the screen; otherwise it is
        // marked off-screen, which makes tickStun pull it back to the hero.
        if (drawX >= -16 && drawY >= 0 && drawX <= GameScreen.screenWidth + 16
                && drawY <= GameScreen.screenHeight + 32) {
            super.onScreen = true;
            super.drawIndicator(drawX, drawY, false);
            super.animSet.draw(super.animRow,
                    super.animRow == 4 ? (byte) 1 : super.direction, super.cooldown, drawX, drawY);
            super.updateQueued(drawX, drawY, true);
            super.updatePending(drawX, drawY);
        } else {
            super.onScreen = false;
        }
    }

    protected final void setState(byte newState) {
        // Requests for state 4 are dropped here; the direct super.setState calls elsewhere in this
        // class bypass this filter.
        if (newState != 4) {
            super.setState(newState);
        }
    }

    protected final void updateAnimFrame() {
        // Maps states 2, 3, 6 and 8 to their animation rows and any other state to row 0. hitFrame
        // is then set to that row's frame count.
        switch (super.state) {
            case 2:
                super.animRow = (byte) 2;
                break;

            case 3:
                super.animRow = (byte) 6;
                break;

            case 6:
                super.animRow = (byte) 4;
                break;

            case 8:
                super.animRow = (byte) 16;
                break;

            default:
                super.animRow = (byte) 0;
                break;
        }
        super.hitFrame = super.animSet.getFrameCount(super.animRow);
    }

    public final void tickStun() {
        ticksLeft--;
        // Expires on the first tick after the counter drops below zero by moving to state 6,
        // unless it is already in state 6 or 7. With duration 0 that happens on the first tick.
        if (ticksLeft < 0 && super.state != 6 && super.state != 7) {
            super.setState((byte) 6);
            return;
        }
        if (super.onScreen) {
            // Within 6 of the hero by either measure it ticks normally. When it is off-screen or
            // farther away, it drops its target, leaves the grid and is placed beside the hero
            // again. If that placement fails, the counter is set to 0 so the next tick expires it.
            if (super.distanceTo(source) <= 6 || super.rowDistance(source) <= 6) {
                super.tickStun();
                return;
            }
        }
        super.target = null;
        super.removeFromGrid();
        if (!tryWalk((byte) 1, (byte) 8)) {
            ticksLeft = 0;
        }
    }

    protected final void onHalt() {
        if (super.isFinished()) {
            super.startTimer(0);
        }
    }

    protected final void performAction() {
        // Strikes only when a lookup in the facing direction returns the current target, using
        // getAgility as the strike value.
        if (super.target == super.findTarget(super.direction, super.target)) {
            super.attackTarget(super.target, getAgility(), super.direction);
        }
    }

    protected final void returnHome() {
        super.startTimer((int) super.restTicks);
    }

    protected final void findTarget() {
        chooseTarget();
    }

    /**
     * Picks a random monster among the units around it (never another companion).
     */
    private void chooseTarget() {
        Unit unit = null;
        Vector neighbors = super.findNeighbors((byte) 4);
        while (neighbors.size() > 0) {
            // The low 8 bits of nextInt give a non-negative index, taken modulo the list size.
            // Rejected units are removed, so the loop always ends.
            int index = ((0xff & Unit.random.nextInt())) % neighbors.size();
            Entity candidate;
            if ((candidate = (Entity) neighbors.elementAt(index)) instanceof Monster2
                    && !(candidate instanceof PursuitState)) {
                unit = (Unit) candidate;
                break;
            }
            neighbors.removeElementAt(index);
        }
        // The pick becomes the target only when it is near.
        if (unit != null && super.isNear(unit)) {
            super.target = unit;
        }
    }

    public final byte getLevel() {
        return this.source.getLevel();
    }

    public final int getScore() {
        return this.source.getScore();
    }

    public final int getDerivedStat(byte type) {
        return this.source.getDerivedStat(type);
    }

    public final boolean rollHit(Unit attacker) {
        return this.source.rollHit(attacker);
    }

    protected final boolean isTriggerFrame(int frame) {
        // Frames 1 and 4 are the trigger frames.
        if (frame == 1 || frame == 4) {
            return true;
        }
        return false;
    }

    public final void die() {
        this.source = null;
        ticksLeft = -1;
        super.setState((byte) 7);
        CardRegistry.partner = null;
        CardRegistry.board.remove(this);
    }

    protected final void act() {
        // Without a target, or with one more than 1 away, it looks in four directions. It starts
        // from its facing and turns left each time. The first monster found becomes the target,
        // the companion faces it and it goes to state 3.
        if (super.target == null || super.distanceTo(super.target) > 1) {
            byte dir = super.direction;
            for (int turn = 0; turn < 4; turn++) {
                Entity found;
                if ((found = super.findTarget(dir, null)) != null) {
                    if (found instanceof Monster2) {
                        super.target = (Unit) found;
                        super.setDirection(dir);
                        super.setState((byte) 3);
                        return;
                    }
                }
                dir = rpg.EncodedStrings.DIR_LEFT[dir];
            }
        }
        super.act();
    }

    protected final boolean isTargetInRange(Entity target) {
        if (target == null) {
            super.target = null;
            return false;
        }
        // A unit in state 7 is dropped as a target.
        if (target instanceof Unit && ((Unit) target).state == 7) {
            super.target = null;
            return false;
        }
        if (target instanceof Monster2) {
            // A monster counts as in range when a lookup in one of directions 1–4 returns it, and
            // the companion then turns that way.
            for (byte dir = 1; dir <= 4; dir++) {
                Entity found = super.findTarget(dir, target);
                if (found == target) {
                    super.setDirection(dir);
                    return true;
                }
            }
        }
        return super.isTargetInRange(target);
    }

    public final int getAttackPower() {
        return this.source.getDefense();
    }

    public final short getAgility() {
        // Cooldown 4 asks the hero for the true variant of its attack. When slowed, and the hero's
        // defenseDown is off, the value is scaled by 4/5, so 50 becomes 40.
        int attackValue = super.cooldown == 4 ? this.source.getAttack(true) : this.source.getAttack(false);
        if (!this.source.defenseDown && super.slowed) {
            return (short) ((attackValue << 2) / 5);
        }
        return (short) attackValue;
    }
}
