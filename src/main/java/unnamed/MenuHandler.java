package unnamed;

/*
 * Hero class 1, the Rogue: the per-frame script of its skills. Strikes 0 to 3 are the quick
 * combo; 4 shadow strike (stealth, ignores armour), 5 dash strike, 6 fan of knives (cone),
 * 7 poisoned blade (the target bleeds), 8 smoke veil (guard), 9 assassinate (the marked target).
 */
final class MenuHandler extends UnitStats {
    private final byte[] slots = new byte[]{1, 2, 1, 3};
    private final byte[] rates = new byte[]{0, 1, 0, 3};

    MenuHandler(Hero hero) {
        super(hero);
    }

    public final boolean runStep(byte skill, int phase) {
        int amount;
        Monster2 target;
        switch(skill) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (phase == this.slots[skill]) {
                    if (!this.activateAll(this.rates[skill], skill, -1, false, false, false)) {
                        return false;
                    }

                    this.perform(skill);
                }
                break;
            case 4:
                if (3 == phase) {
                    amount = this.calcTotal((byte)4, false);
                    if (!this.owner.attackAll((byte)4, amount, this.getTier(), false, true, true)) {
                        return false;
                    }

                    this.perform((byte)4);
                }
                break;
            case 5:
                if (2 == phase) {
                    amount = this.calcTotal((byte)5, false);
                    this.owner.dashAttack((byte)5, (byte)3, this.getTier(), amount);
                    this.perform((byte)5);
                }
                return true;
            case 6:
                if (4 == phase) {
                    amount = this.calcTotal((byte)6, true);
                    this.owner.attackWith((byte)7, amount, this.getTier(), false, false);
                    this.perform((byte)6);
                }
                return true;
            case 7:
                if (3 == phase) {
                    if ((target = this.owner.findTarget()) != null && target.attackPlayer(this.owner, (byte)7, -1, false, this.owner.direction, this.getTier(), false, true, false)) {
                        target.onMouse(this.computeStat((byte)7), this.calcValue((byte)7, this.owner.getAttack(false), false) / 10 + 1);
                    }

                    this.perform((byte)7);
                }
                break;
            case 8:
                if (4 == phase) {
                    this.owner.startGuard();
                    this.setState((byte)8);
                }
                return true;
            case 9:
                if (2 == phase) {
                    amount = this.calcTotal((byte)9, true);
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
        // a dagger in the off hand makes every strike a double one
        return (byte)(this.hasArmor() && this.owner.findCoin((byte)5).kind == 1 ? 2 : 1);
    }

    public final boolean isReady(byte skill) {
        switch(skill) {
            case 8:
                return true;
            default:
                return this.hasWeapon();
        }
    }

    protected final void setState(byte skill) {
        int sound = 8;
        switch(skill) {
            case 4:
            case 7:
                sound = 3;
                break;
            case 5:
            case 6:
                sound = 1;
                break;
            case 8:
            case 9:
                sound = 0;
                break;
            default:
                break;
        }

        Sound.play((byte)sound);
    }

    public final boolean isAvailable(byte skill) {
        switch(skill) {
            case 8:
            case 9:
                return false;
            default:
                return true;
        }
    }
}
