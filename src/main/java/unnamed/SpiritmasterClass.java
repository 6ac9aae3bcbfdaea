/*
 * Applies the hero's class-specific ability rules: which ability indices are offered, which
 * reasons may be used, and what each (reason, mode) pair does when activated. Activation may heal,
 * start a buff, send scene commands or launch a missile. Each reason indexes two parallel tables:
 * the first gives the mode that triggers the resource step, and the second gives the amount passed
 * to consumeResources. Reasons 4 and 5 return before that step.
 */
package unnamed;

final class SpiritmasterClass extends UnitStats {
    /**
     * Indexed by reason before the switch, so a reason outside 0..11 throws there. For example,
     * reason 11 triggers payment at mode 3.
     */
    private final byte[] sizeTable = new byte[] { 2, 2, -1, -1, 0, 10, 1, 0, 0, 1, 0, 3 };
    private final byte[] flagTable = new byte[] { 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 2, 0 };
    
    SpiritmasterClass(Hero hero) {
        super(hero);
    }

    public final byte getLimit() {
        // Rises from 2 to 6 while the owner's buffTimer is positive.
        return (byte)(super.owner.buffTimer > 0 ? 6 : 2);
    }

    public final boolean isAvailable(byte abilityIndex) {
        switch (abilityIndex) {
            case 4:
            case 5:
                return false;
            default:
                return true;
        }
    }

    public final boolean isReady(byte reason) {
        switch (reason) {
            case 4:
            case 5:
                return true;
            default:
                return hasWeapon();
        }
    }

    public final boolean canAfford(byte reason, int mode) {
        boolean flag = mode == this.sizeTable[reason];
        switch (reason) {
            case 4:
                if (mode == 0) {
                    this.setState((byte) 4);
                    int n2 = super.owner.getMaxStat((byte) 0);
                    // Heals a tenth of max stat 0 by passing negative damage. Integer division
                    // gives 25 for a maximum of 250, and 0 for a maximum below 10.
                    int n3 = (int) (n2 / 10);
                    super.owner.takeDamage(-n3);
                    n3 = this.computeStat((byte) 4);
                    super.owner.changeMana(n3);
                }
                return true;
            case 5:
                switch (mode) {
                    // Mode 10 starts the buff and falls into the break. Mode 3 plays the state
                    // sound, then falls through to the same command as modes 5, 7 and 9.
                    case 10:
                        int n4 = this.computeStat((byte) 5);
                        super.owner.startBuff(n4);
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
                if (mode == 1) {
                    CardRegistry.board.sendCommand(3, 1);
                } else if (mode == 3) {
                    CardRegistry.board.sendCommand(1, 2);
                }
                break;
            case 10:
                switch (mode) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        flag = true;
                    default:
                        break;
                }
                break;
            case 11:
                switch (mode) {
                    // Mode 2 plays sound 2 and updates the map before falling into default. Modes
                    // 3 to 5 launch a missile, and mode 3 also matches the table, so it pays too.
                    case 2:
                        this.setState(reason);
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
        if (flag) {
            // A failed payment is the only false return, and performAbility runs only after a
            // successful one.
            if (!this.activateAll(this.flagTable[reason], reason, -1, false, false, false)) {
                return false;
            }
            this.perform(reason);
        }
        return true;
    }

    protected final byte getTier() {
        return 2;
    }

    protected final void setState(byte abilityIndex) {
        // Sound 0 for reasons 4 and 5, 2 for 11, and 6 for everything else.
        int n = 6;
        switch (abilityIndex) {
            case 4:
            case 5:
                n = 0;
                break;
            case 11:
                n = 2;
        }
        Sound.play((byte)n);
    }
}
