package unnamed;

/*
 * A monster whose attack (species attack type 4) hits every tile of the species attack pattern
 * around itself at once and knocks the targets back. Without a pattern it hits the four
 * neighbouring tiles.
 */
final class AreaMonster extends Monster2 {

    public AreaMonster(short x, short y, short code, byte species) {
        super(x, y, code, species, UnitDefinition.all[species].sprite, false);
    }

    protected final void performAction() {
        byte[] area = this.getAttackPattern();
        this.attackArea(area != null ? area : offsets, this.getAgility(), true);
    }
}
