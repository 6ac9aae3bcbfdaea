package unnamed;

/*
 * Marks a Monster2 that the hero never picks as an automatic target (Unit.adjacentMonster skips
 * it), such as the smoke pillars of the two-guard boss.
 */
interface PassiveMonster {
}
