/*
 * Runs the hero's battle actions 0–9 frame by frame. runStep is called each animation frame with
 * the action type and fires the effect only on that type's trigger frame from triggerFrames. Types
 * 0–3 go through activateAll and perform. Types 4, 6 and 8 toggle board stance slots and strike
 * the owner's target through tryUseSkill. Types 5, 7 and 9 act on the owner itself. setState plays
 * the matching sound after a successful trigger, and isReady and isAvailable gate which types the
 * owner may pick.
 */
package unnamed;

import rpg.Dice;

final class BattleActionHandler extends UnitStats {
    /**
     * Indexed by action type 0–9. For example, type 9 fires on frame 6, and types 4, 5, 6 and 8
     * fire on frame 0.
     */
    private final byte[] triggerFrames = {1, 2, 2, 1, 0, 0, 0, 2, 0, 6};
    /**
     * Only indexes 0–3 are read; the entry is passed to activateAll as the first argument.
     */
    private final byte[] patterns = {0, 0, 1, 0};

    BattleActionHandler(Hero owner) {
        super(owner);
    }

    /**
     * Returns false only when a triggered action fails to connect. Non-trigger frames and the
     * self-effect types return true.
     */
    public final boolean runStep(byte actionType, int frame) {
        boolean onTime = frame == this.triggerFrames[actionType];
        switch (actionType) {
            case 3:
                // Type 3 fires on frame 1 from the table and again on frame 3, then shares the
                // melee path below.
                if (frame == 3) {
                    onTime = true;
                }
                // falls through
            case 0:
            case 1:
            case 2:
                if (onTime) {
                    if (!this.activateAll(this.patterns[actionType], actionType, -1, false, false, false)) {
                        return false;
                    }
                    this.perform(actionType);
                }
                break;
            case 4:
                // Stance slots are updated every frame for these types, before the trigger check.
                this.applyStance(frame);
                if (onTime) {
                    // Type 4 uses getTier (2 or 4), while types 6 and 8 below pass a fixed tier of
                    // 3.
                    return this.tryUseSkill(super.owner.findTarget(), (byte) 4, this.getTier());
                }
                return true;
            case 5:
                if (onTime) {
                    this.setState(actionType);
                    // The amount comes from calcValue for type 5, based on the owner's maximum of
                    // stat 0.
                    int damage = this.calcValue((byte) 5, super.owner.getMaxStat((byte) 0), false);
                    super.owner.takeDamage(damage);
                }
                break;
            case 6:
                this.applyStance(frame);
                if (onTime) {
                    Monster2 target = super.owner.findTarget();
                    if (!this.tryUseSkill(target, (byte) 6, (byte) 3)) {
                        return false;
                    }

                    // alert(30) is applied only after the strike succeeded, so the target is never
                    // null here.
                    target.alert(30);
                }
                return true;
            case 7:
                if (onTime) {
                    this.setState(actionType);
                    super.owner.startGuard();
                }
                break;
            case 8:
                this.applyStance(frame);
                if (onTime) {
                    Monster2 target = super.owner.findTarget();
                    if (!this.tryUseSkill(target, (byte) 8, (byte) 3)) {
                        return false;
                    }

                    // The target is turned to the owner's facing, and the owner then moves that
                    // same way.
                    byte direction = super.owner.direction;
                    target.setDirection(direction);
                    super.owner.forceMove(direction);
                }
                return true;
            case 9:
                if (onTime) {
                    this.setState(actionType);
                    // The computed stat is truncated to a byte before startCharge receives it with
                    // 80.
                    byte value = (byte) this.computeStat(actionType);
                    super.owner.startCharge((byte) 80, value);
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Returns false for a null target or when attackPlayer rejects the hit. Without a kind-5 coin,
     * power stays at -2 and is passed through unchanged.
     */
    private boolean tryUseSkill(Monster2 target, byte actionType, byte tier) {
        if (target != null) {
            Coin offhand = super.owner.findCoin((byte) 5);
            int power = -2;
            if (offhand != null) {
                int attack = super.owner.getAttack(true);
                // Adds a roll-scaled share of the coin's damage spread to attack. For example,
                // attack 10, min 4, max 8 and a roll of 50 give 10 + 4 + 4*50/100 = 16.
                int rolled = attack + offhand.minDamage + (offhand.maxDamage - offhand.minDamage) * Dice.roll(1, 100) / 100;
                power = rolled + this.calcValue(actionType, attack, false);
            }

            if (target.attackPlayer(super.owner, actionType, power, true, super.owner.direction, tier, true, true, false)) {
                // The sound plays only when attackPlayer reports success.
                this.setState(actionType);
                return true;
            }
        }

        return false;
    }

    private void applyStance(int frame) {
        // Frame 0 switches slot 3 on and frame 2 switches slot 1 off; other frames leave the board
        // alone.
        if (frame == 0) {
            this.setStance(3, true);
        } else if (frame == 2) {
            this.setStance(1, false);
        }

    }

    private void setStance(int slot, boolean active) {
        // Directions 0–2 write the left side and the others the right. Active writes 0 and
        // inactive writes 1.
        if (super.owner.direction <= 2) {
            CardRegistry.board.setLeft(slot, active ? 0 : 1);
        } else {
            CardRegistry.board.setRight(slot, active ? 0 : 1);
        }

    }

    protected final byte getTier() {
        int tier = 2;
        Item item;
        // Tier rises to 4 only when the owner's coin slot 3 holds an item of kind 3.
        if ((item = super.owner.findCoin((byte) 3)) != null && item.kind == 3) {
            tier = 4;
        }

        return (byte) tier;
    }

    public final boolean isReady(byte actionType) {
        boolean canUse;
        switch (actionType) {
            // Types 4, 6 and 8 need armor, 5 and 9 are always ready, and 7, 0–3 and any other
            // value need a weapon.
            case 4:
            case 6:
            case 8:
                canUse = this.hasArmor();
                break;
            case 5:
            case 9:
                canUse = true;
                break;
            case 7:
            default:
                canUse = this.hasWeapon();
        }

        return canUse;
    }

    protected final void setState(byte actionType) {
        // Sound 7 stays the default for melee types. It becomes 4 when slot 3 holds a kind-2 item,
        // and self effects use 0.
        byte sound = 7;

        switch (actionType) {
            case 5:
            case 7:
            case 9:
                sound = 0;
                break;
            case 4:
            case 6:
            case 8:
                sound = 7;
                break;
            default:
                Item item;
                if ((item = super.owner.findCoin((byte) 3)) != null && item.kind == 2) {
                    sound = 4;
                }
        }

        Sound.play(sound);
    }

    public final boolean isAvailable(byte actionType) {
        // Self-effect types 5, 7 and 9 report false, and every other type reports true.
        switch (actionType) {
            case 5:
            case 7:
            case 9:
                return false;
            case 6:
            case 8:
            default:
                return true;
        }
    }
}
