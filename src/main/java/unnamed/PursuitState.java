package unnamed;

import java.util.Vector;

/**
 * Companion-follow AI state.
 */
public final class PursuitState extends Monster2 {

    private Hero source = null;
    private short targetId = -1;
    // the copied defence, the kill-record code (-1: none) and the reach, as Monster2 gets them
    private short baseResistance, magic;
    private byte team;

    /**
     * Starts or redirects a pursuit flow.
     */
    public static final void begin(Hero hero, short targetId) {
        if (CardRegistry.partner != null) {
            PursuitState pursuit = CardRegistry.partner;
            pursuit.target = null;
            pursuit.applyState(pursuit.health);
            pursuit.setState((byte) 8);
            pursuit.targetId = targetId;
            return;
        }
        new PursuitState(hero, targetId);
    }

    private PursuitState(Hero source, short targetId) {
        super(source.posX, source.posY);
        this.source = source;
        this.attack = this.source.getLevel();
        this.maxHealth = this.health = this.source.getMaxStat((byte) 0);
        this.baseResistance = this.resistance = (short) this.source.defense;
        this.defense = this.baseResistance;
        this.damage = (short) this.source.getCurrentStat((byte) 1);
        this.magic = -1;
        this.team = 1;
        this.level = this.magic;
        this.stance = this.team;
        this.targetId = targetId;
        this.onScreen = true;
        this.target = null;
        this.animSet = rpg.Audio.companionAnim;
        this.idlePose = 3;
        this.baseSpeed = 2;
        if (tryWalk((byte) 1, (byte) 4)) {
            CardRegistry.entities.add(this);
            CardRegistry.partner = this;
        }
    }

    /**
     * A re-summoned companion gets health back.
     */
    private void applyState(int amount) {
        heal(amount);
    }

    protected final boolean tryWalk(byte type, byte kind) {
        super.moveTimer = 0;
        if (super.wander((short) ((Entity) source).tileX, (short) ((Entity) source).tileY, type, kind)) {
            super.setState((byte) 8);
            return true;
        }
        super.setState((byte) 7);
        return false;
    }

    public final void moveTo(int rx, int ry) {
        int i = rx + super.posX + super.width;
        int j = ry + super.posY + super.height + 1;
        if (super.knockback > 0) {
            super.knockback--;
            if (super.knockback % 2 == 0) {
                i += rpg.EncodedStrings.DIR_X[super.knockDir] << 1;
                j += rpg.EncodedStrings.DIR_Y[super.knockDir] << 1;
            }
        }
        if (i >= -16 && j >= 0 && i <= GameScreen.screenWidth + 16
                && j <= GameScreen.screenHeight + 32) {
            super.onScreen = true;
            super.drawIndicator(i, j, false);
            super.animSet.draw(super.animRow,
                    super.animRow == 4 ? (byte) 1 : super.direction, super.cooldown, i, j);
            super.updateQueued(i, j, true);
            super.updatePending(i, j);
        } else {
            super.onScreen = false;
        }
    }

    protected final void setState(byte type) {
        if (type != 4) {
            super.setState(type);
        }
    }

    protected final void updateAnimFrame() {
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
        targetId--;
        if (targetId < 0 && super.state != 6 && super.state != 7) {
            super.setState((byte) 6);
            return;
        }
        if (super.onScreen) {
            if (super.distanceTo((Entity) source) <= 6 || super.rowDistance(source) <= 6) {
                super.tickStun();
                return;
            }
        }
        super.target = null;
        super.removeFromGrid();
        if (!tryWalk((byte) 1, (byte) 8)) {
            targetId = 0;
        }
    }

    protected final void onHalt() {
        if (super.isFinished()) {
            super.startTimer(0);
        }
    }

    protected final void performAction() {
        if (super.target == super.findTarget(super.direction, super.target)) {
            super.attackTarget(super.target, getAgility(), super.direction);
        }
    }

    protected final void returnHome() {
        super.startTimer((int) super.idlePose);
    }

    protected final void findTarget() {
        chooseTarget();
    }

    /**
     * Picks a random monster among the units around it (never another companion).
     */
    private void chooseTarget() {
        Unit unit = null;
        Vector vector = super.findNeighbors((byte) 4);
        while (vector.size() > 0) {
            int index = ((0xff & Unit.random.nextInt())) % vector.size();
            Entity candidate;
            if ((candidate = (Entity) vector.elementAt(index)) instanceof Monster2
                    && !(candidate instanceof PursuitState)) {
                unit = (Unit) candidate;
                break;
            }
            vector.removeElementAt(index);
        }
        if (unit != null && super.isNear((Unit) unit)) {
            super.target = unit;
        }
    }

    public final byte getLevel() {
        return this.source.getLevel();
    }

    public final int getScore() {
        return this.source.getScore();
    }

    public final int getDerivedStat(byte extra) {
        return this.source.getDerivedStat(extra);
    }

    public final boolean rollHit(Unit attacker) {
        return this.source.rollHit(attacker);
    }

    protected final boolean isTriggerFrame(int jobType) {
        if (jobType == 1 || jobType == 4) {
            return true;
        }
        return false;
    }

    public final void die() {
        this.source = null;
        targetId = -1;
        super.setState((byte) 7);
        CardRegistry.partner = null;
        CardRegistry.entities.remove(this);
    }

    protected final void act() {
        if (super.target == null || super.distanceTo((Unit) super.target) > 1) {
            byte dirType = super.direction;
            for (int l = 0; l < 4; l++) {
                Entity found;
                if ((found = super.findTarget(dirType, null)) != null) {
                    if (found instanceof Monster2) {
                        super.target = (Unit) found;
                        super.setDirection(dirType);
                        super.setState((byte) 3);
                        return;
                    }
                }
                dirType = rpg.EncodedStrings.DIR_LEFT[dirType];
            }
        }
        super.act();
    }

    protected final boolean isTargetInRange(Entity target) {
        if (target == null) {
            super.target = null;
            return false;
        }
        if (target instanceof Unit && ((Unit) target).state == 7) {
            super.target = null;
            return false;
        }
        if (target instanceof Monster2) {
            for (byte dir = 1; dir <= 4; dir++) {
                Entity genericEntity = super.findTarget(dir, target);
                if (genericEntity == target) {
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
        int attackValue = super.cooldown == 4 ? this.source.getAttack(true) : this.source.getAttack(false);
        if (!this.source.defenseDown && super.slowed) {
            return (short) ((attackValue << 2) / 5);
        }
        return (short) attackValue;
    }
}
