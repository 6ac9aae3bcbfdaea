package unnamed;

/*
 * The shield-pool boss of spawn codes 99/122: a WanderingMonster2 (chunks 0-4 of /t/bd). Codes
 * 100/123, which come with it, preset the level and species of the Blasts it drops.
 */
final class EliteMonster extends WanderingMonster2 {

    public EliteMonster(short x, short y, short code, byte species) {
        super(x, y, code, species);
    }
}
