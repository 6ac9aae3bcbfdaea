/*
 * Applies the hero's class-specific ability rules: which ability indices are offered, which
 * skills may be used, and what each (skill, frame) pair does when activated. Activation may heal,
 * start a buff, send scene commands or launch a missile. Each skill indexes two parallel tables:
 * the first gives the frame that triggers the attack step, and the second gives the target pattern
 * passed to activateAll. Skills 4 and 5 return before that step.
 */
package unnamed;

final class SpiritmasterClass extends UnitStats {
    /**
     * Indexed by skill before the switch, so a skill outside 0..11 throws there. For example,
     * skill 11 triggers the attack step at frame 3.
     */
    private final byte[] triggerFrames = new byte[] { 2, 2, -1, -1, 0, 10, 1, 0, 0, 1, 0, 3 };
    private final byte[] patterns = new byte[] { 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 2, 0 };
    
    SpiritmasterClass(Hero hero) {
        super(hero);
    }

    public final byte getLimit() {
        // Rises from 2 to 6 while the owner's buffTimer is positive.
        return (byte)(super.owner.buffTimer > 0 ? 6 : 2);
    }

    public final boolean isAvailable(byte skill) {
        switch (skill) {
            case 4:
            case 5:
                return false;
            default:
                return true;
        }
    }

    public final boolean isReady(byte skill) {
        switch (skill) {
            case 4:
            case 5:
                return true;
            default:
                return hasWeapon();
        }
    }

    public final boolean runStep(byte skill, int frame) {
        boolean onTime = frame == this.triggerFrames[skill];
        switch (skill) {
            case 4:
                if (frame == 0) {
                    this.setState((byte) 4);
                    int maxHealth = super.owner.getMaxStat((byte) 0);
                    // Heals a tenth of max stat 0 by passing negative damage. Integer division
                    // gives 25 for a maximum of 250, and 0 for a maximum below 10.
                    int amount = maxHealth / 10;
                    super.owner.takeDamage(-amount);
                    amount = this.computeStat((byte) 4);
                    super.owner.changeMana(amount);
                }
                return true;
            case 5:
                switch (frame) {
                    // Frame 10 starts the buff and falls into the break. Frame 3 plays the state
                    // sound, then falls through to the same command as frames 5, 7 and 9.
                    case 10:
                        int duration = this.computeStat((byte) 5);
                        super.owner.startBuff(duration);
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 6:
                    case 8:
                    default:
                        break;
                    case 3:
                        this.setState((byte) 5);
                    case 5:
                    case 7:
                    case 9:
                        CardRegistry.board.sendCommand(2, 2);
                }
                return true;
            case 6:
            case 7:
            case 8:
            default:
                break;
            case 9:
                if (frame == 1) {
                    CardRegistry.board.sendCommand(3, 1);
                } else if (frame == 3) {
                    CardRegistry.board.sendCommand(1, 2);
                }
                break;
            case 10:
                switch (frame) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        onTime = true;
                    default:
                        break;
                }
                break;
            case 11:
                switch (frame) {
                    // Frame 2 plays sound 2 and updates the map before falling into default. Frames
                    // 3 to 5 launch a missile, and frame 3 also matches the table, so it attacks too.
                    case 2:
                        this.setState(skill);
                        Board.signal(1);
                    default:
                        break;
                    case 3:
                    case 4:
                    case 5:
                        CardRegistry.board.add(new Missile(super.owner, (byte) 2, (byte) 11, -1));
                }
                break;
        }
        if (onTime) {
            // An attack step that hits nothing is the only false return, and perform runs only
            // after one that hits.
            if (!this.activateAll(this.patterns[skill], skill, -1, false, false, false)) {
                return false;
            }
            this.perform(skill);
        }
        return true;
    }

    protected final byte getTier() {
        return 2;
    }

    protected final void setState(byte skill) {
        // Sound 0 for skills 4 and 5, 2 for 11, and 6 for everything else.
        int sound = 6;
        switch (skill) {
            case 4:
            case 5:
                sound = 0;
                break;
            case 11:
                sound = 2;
        }
        Sound.play((byte)sound);
    }
}
