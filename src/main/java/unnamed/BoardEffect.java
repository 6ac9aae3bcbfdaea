package unnamed;

/*
 * Marks an object that lives on the board's effect layer (Monster projectiles and ground effects).
 */
interface BoardEffect {
}
