/*
 * Frame-by-frame effects of ten skills for a hero. runStep gets a skill and the current animation
 * frame and fires that skill's effect only on its chosen frames, then calls perform or setState,
 * which plays a sound for the skill. It returns false only when activateAll or castOnTarget fails,
 * and true otherwise. isReady, isAvailable and getTier answer queries on the same skill numbers.
 */
package unnamed;

import rpg.Dice;

final class TurnEvent extends UnitStats {
    /**
     * Both arrays are indexed by skills 0 to 3; skill 1, for example, fires on frame 3 with
     * pattern 3.
     */
    private final byte[] triggerFrames = new byte[]{2, 3, 1, 4};
    private final byte[] patterns = new byte[]{0, 3, 1, 1};

    TurnEvent(Hero hero) {
        super(hero);
    }

    public final boolean runStep(byte skill, int frame) {
        int amount;
        Monster2 target;
        switch(skill) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (frame == this.triggerFrames[skill]) {
                    if (!this.activateAll(this.patterns[skill], skill, -1, false, false, false)) {
                        return false;
                    }

                    this.perform(skill);
                }
                break;
            case 4:
                // Skill 4 faces left on frames 2 to 5. Frames 7 and 9 store the frame in board
                // counter 2 and face right, and frame 7 also hits all targets.
                if (2 <= frame && frame <= 5) {
                    this.owner.setFacingLeft(true);
                } else if (7 == frame || 9 == frame) {
                    CardRegistry.board.setCounter(2, frame);
                    this.owner.setFacingLeft(false);
                }

                if (7 == frame) {
                    amount = this.calcTotal((byte)4, false);
                    this.owner.attackAll(skill, amount, this.getTier(), false, false, false);
                    this.perform(skill);
                }
                return true;
            case 5:
                if (3 == frame) {
                    // Only a target that attackPlayer reports as hit is alerted; perform runs even
                    // when there is no target.
                    if ((target = this.owner.findTarget()) != null && target.attackPlayer(this.owner, (byte)5, -1, false, this.owner.direction, this.getTier(), false, true, false)) {
                        target.alert(this.computeStat((byte)5));
                    }

                    this.perform((byte)5);
                }
                break;
            case 6:
                if (4 == frame) {
                    amount = this.calcTotal((byte)6, false);
                    this.owner.dashAttack((byte)6, (byte)3, this.getTier(), amount);
                    this.perform((byte)6);
                }
                break;
            case 7:
                if (4 == frame) {
                    // amount is compared with Dice.roll(0, 99), so a larger amount hits more
                    // often. Each target found in the 12 directions gets its own roll.
                    amount = this.computeStat((byte)7);

                    for(byte dir = 1; dir <= 12; ++dir) {
                        if ((target = this.owner.findMonsterToward(dir)) != null) {
                            if (Dice.roll(0, 99) < amount) {
                                target.onKey(75);
                                target.attackPlayer(this.owner, (byte)7, -1, false, this.owner.direction, (byte)1, false, true, false);
                            } else {
                                target.showMiss();
                            }
                        }
                    }

                    this.setState((byte)7);
                }
                return true;
            case 8:
                if (6 == frame) {
                    // Heals a tenth of max stat 0 by passing negative damage: a max of 250 gives
                    // takeDamage(-25). Mana then changes by calcValue of that amount.
                    amount = this.owner.getMaxStat((byte)0) / 10;
                    int restored = this.calcValue((byte)8, amount, false);
                    this.owner.takeDamage(-amount);
                    this.owner.changeMana(restored);
                    GameScreen.needsRedraw = true;
                    this.setState((byte)8);
                } else if (4 == frame) {
                    Board.signal(1);
                }
                return true;
            case 9:
                // Frames 0, 2 and 4 each cast once, so a full run casts three times.
                if (0 == frame || 2 == frame || 4 == frame) {
                    amount = this.calcTotal((byte)9, false);
                    if (!this.owner.castOnTarget((byte)9, amount, this.getTier())) {
                        return false;
                    }

                    this.perform((byte)9);
                }
                return true;
            default:
                break;
        }

        return true;
    }

    protected final byte getTier() {
        int tier = 1;
        Item weapon;
        // Tier 3 when findCoin(3) returns an item of kind 0, otherwise tier 1.
        if ((weapon = this.owner.findCoin((byte)3)) != null && weapon.kind == 0) {
            tier = 3;
        }

        return (byte)tier;
    }

    public final boolean isReady(byte skill) {
        // Skills 7 and 8 need no weapon.
        switch(skill) {
            case 7:
            case 8:
                return true;
            default:
                return this.hasWeapon();
        }
    }

    protected final void setState(byte skill) {
        // Sound 8 by default; skill 4 uses 1, skill 5 uses 3, and skills 6 to 8 use 0.
        int sound = 8;
        switch(skill) {
            case 4:
                sound = 1;
                break;
            case 5:
                sound = 3;
                break;
            case 6:
            case 7:
            case 8:
                sound = 0;
                break;
            default:
                break;
        }

        Sound.play((byte)sound);
    }

    public final boolean isAvailable(byte skill) {
        // Skills 6 to 9 report unavailable; all others report available.
        switch(skill) {
            case 6:
            case 7:
            case 8:
            case 9:
                return false;
            default:
                return true;
        }
    }
}
