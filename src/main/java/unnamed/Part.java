package unnamed;

/** The name several files give CardRegistry, the game state; it adds nothing to it. */
class Part extends CardRegistry {
}
