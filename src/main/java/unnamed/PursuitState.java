package unnamed;

import java.util.Vector;

/**
 * Companion-follow AI state.
 */
public final class PursuitState extends Monster2 {

    private Hero source = null;
    private short targetId = -1;

    /**
     * Starts or redirects a pursuit flow.
     */
    public static final void begin(Hero hero, short targetId) {
        if (CardRegistry.pursuit != null) {
            PursuitState pursuit = CardRegistry.pursuit;
            pursuit.target = null;
            pursuit.applyState(pursuit.health);
            pursuit.setState((byte) 8);
            pursuit.targetId = targetId;
            return;
        }
        new PursuitState(hero, targetId);
    }

    private PursuitState(Hero source, short targetId) {
        super(source.baseX, source.baseY);
        this.source = source;
        this.attack = this.source.getSize();
        this.maxHealth = this.health = this.source.getMaxStat((byte) 0);
        this.baseResistance = this.resistance = (short) this.source.defense;
        this.damage = (short) this.source.getStat((byte) 1);
        this.magic = -1;
        this.team = 1;
        this.targetId = targetId;
        this.visible = true;
        this.target = null;
        this.animSet = rpg.Resources.companionAnim;
        this.idlePose = 3;
        this.baseSpeed = 2;
        if (tryWalk((byte) 1, (byte) 4)) {
            CardRegistry.entities.add(this);
            CardRegistry.pursuit = this;
        }
    }

    protected final boolean tryWalk(byte type, byte kind) {
        super.walkTimer = 0;
        if (super.wander((short) ((Entity) source).posX, (short) ((Entity) source).posY, (byte) 1, (byte) 4)) {
            super.setState((byte) 8);
            return true;
        }
        super.setState((byte) 7);
        return false;
    }

    public final void move(int rx, int ry) {
        int i = rx + super.baseX + super.spriteOffsetX;
        int j = ry + super.baseY + super.spriteOffsetY + 1;
        if (super.knockback > 0) {
            super.knockback--;
            if (super.knockback % 2 == 0) {
                i += rpg.GameData.encodedOffsetsT[super.knockDir] << 1;
                j += rpg.GameData.encodedOffsetsU[super.knockDir] << 1;
            }
        }
        if (i >= -16 && j >= 0 && i <= GameScreen.screenWidth + 16
                && j <= GameScreen.screenHeight + 32) {
            super.visible = true;
            super.drawEntity(i, j, false);
            super.animSet.draw(super.direction2,
                    super.direction2 == 4 ? (byte) 1 : super.direction, super.facing, i, j);
            super.drawShadow(i, j, true);
            super.drawHealthBar(i, j);
        } else {
            super.visible = false;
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
                super.direction2 = (byte) 2;
                break;

            case 3:
                super.direction2 = (byte) 6;
                break;

            case 6:
                super.direction2 = (byte) 4;
                break;

            case 8:
                super.direction2 = (byte) 16;
                break;

            default:
                super.direction2 = (byte) 0;
                break;
        }
        super.hitFrame = super.animSet.get(super.direction2);
    }

    public final void tickStun() {
        targetId--;
        if (targetId < 0 && super.state != 6 && super.state != 7) {
            super.setState((byte) 6);
            return;
        }
        if (super.visible) {
            if (super.rangeTo((Entity) source) <= 6 || super.pathDistance(source) <= 6) {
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
        if (super.isDone()) {
            super.finishAction(0);
        }
    }

    protected final void performAction() {
        if (super.target == super.findTarget(super.direction, super.target)) {
            super.attackTarget(super.target, getAgility(), super.direction);
        }
    }

    protected final void returnHome() {
        super.finishAction((int) super.idlePose);
    }

    protected final void chooseTarget() {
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

    public final byte getSize() {
        return this.source.getSize();
    }

    public final int getPriority() {
        return this.source.getPriority();
    }

    public final int getRange(byte extra) {
        return this.source.getRange(extra);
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
        CardRegistry.pursuit = null;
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
                dirType = rpg.GameData.encodedOffsetsY[dirType];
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
        return this.source.getEffectiveDefense();
    }

    public final short getAgility() {
        int attackValue = super.facing == 4 ? this.source.getAttack(true) : this.source.getAttack(false);
        if (!this.source.defenseDown && super.slowed) {
            return (short) ((attackValue << 2) / 5);
        }
        return (short) attackValue;
    }
}
