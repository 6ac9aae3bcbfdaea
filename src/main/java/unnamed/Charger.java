package unnamed;

/*
 * A walking unit that can charge: while isCharging() is true, Piece.tryMove moves it up to the
 * target in one run instead of one tile at a time.
 */
interface Charger {
    boolean isCharging();
}
