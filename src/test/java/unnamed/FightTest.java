package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 11, fights and growth, played with the keys on the fight map 1 (walked to from map 0): each of the six classes
 * uses its first skill with quick-slot key 1, the knight's blows kill monsters for experience up to a level with stat
 * and skill points, he blocks blows with his shield and his class skill, and the potion key heals. Then the rules
 * under them, called while the frame loop is held: the drops of a slain monster, and the paths of a hit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
    /** The hero of the class on the fight map: the game running when it is one, else a new game walked east from map 0. */
    private static Hero onFightMap(int heroClass) throws Exception {
        Hero hero = CardRegistry.hero;
        if (hero == null || CardRegistry.selectedClass != heroClass || hero.state >= 6 || CardRegistry.board.mapId != 1) {
            if (hero != null) {
                Emulator.quitToTitle();
            }
            Emulator.newGame(heroClass);
            assertEquals("the chosen class", heroClass, CardRegistry.selectedClass);
            Emulator.toFightMap();
        } else {
            Emulator.backToWorld();
            Emulator.settle();
        }
        return CardRegistry.hero;
    }

    private static int hidden(Hero hero, String name) throws Exception {
        Field f = Hero.class.getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(hero)).intValue();
    }

    /** Standing, the skill of quick slot 0 ready, and no regeneration due within the next frames. */
    private static boolean ready(Hero hero) throws Exception {
        return hero.state == 1 && CardRegistry.slotCooldowns[0] <= 0 && hidden(hero, "food") >= 10 && hidden(hero, "water") >= 10;
    }

    private static void readyForTheSkill(final Hero hero) throws Exception {
        assertTrue("ready for the skill", Emulator.waitFor(() -> ready(hero), 10000));
    }

    @Test
    public void a_everyClassUsesItsFirstSkillWithQuickSlotKey1() throws Exception {
        for (int k = 0; k < 6; ++k) {
            final int c = (3 + k) % 6;          // the knight last: the tests below play on
            final Hero hero = onFightMap(c);
            assertEquals("class " + c + ": the first class skill sits in quick slot 0", 4, CardRegistry.slotItems[0]);
            assertEquals("class " + c + "'s starting level", c >= 4 ? 40 : 1, hero.getLevel());
            if (c == 5) {
                // the spiritmaster heals a tenth of his health, once the monsters' blows have hurt him
                final int max = hero.getMaxStat((byte) 0);
                Emulator.faceAMonster();
                assertTrue("hurt by the monster's blows, and ready for the skill", Emulator.waitFor(() -> {
                    if (Emulator.monsterAt(hero.tileX + 1, hero.tileY) == null && Emulator.monsterAt(hero.tileX - 1, hero.tileY) == null
                            && Emulator.monsterAt(hero.tileX, hero.tileY + 1) == null && Emulator.monsterAt(hero.tileX, hero.tileY - 1) == null) {
                        Emulator.faceAMonster();
                    }
                    return hero.getCurrentStat((byte) 0) <= max - 4 && ready(hero);
                }, 30000));
                final int health = hero.getCurrentStat((byte) 0);
                Emulator.press('1');
                assertTrue("class 5: key 1 starts the skill", Emulator.waitFor(() -> CardRegistry.slotCooldowns[0] > 0, 3000));
                assertTrue("the spiritmaster's first skill heals", Emulator.waitFor(() -> hero.getCurrentStat((byte) 0) > health, 2000));
                continue;
            }
            boolean hit = false;
            for (int attempt = 0; attempt < 5 && !hit; ++attempt) { // a blow may miss: the skill is used again when ready
                final Monster2 monster = Emulator.faceAMonster();
                readyForTheSkill(hero);
                final int health = monster.health, mana = hero.getCurrentStat((byte) 1);
                Emulator.press('1');
                assertTrue("class " + c + ": key 1 starts the skill", Emulator.waitFor(() -> CardRegistry.slotCooldowns[0] > 0, 3000));
                assertTrue("class " + c + ": the skill's mana is spent", hero.getCurrentStat((byte) 1) < mana);
                hit = Emulator.waitFor(() -> monster.health < health || monster.isFinished(), 3000);
            }
            assertTrue("class " + c + ": the skill hits the monster", hit);
        }
    }

    @Test
    public void b_theKnightsBlowsKillMonstersForExperienceUpToALevelWithPoints() throws Exception {
        final Hero hero = onFightMap(2);
        final int level = hero.getLevel(), statPoints = hero.statPoints, skillPoints = hero.skillPoints;
        final int maxHealth = hero.getMaxStat((byte) 0);
        Emulator.fightForALevel();
        final int gained = hero.getLevel() - level;                 // one blow may fell two at once
        assertTrue("the kills' experience brings a level", gained >= 1);
        assertEquals("4 stat points a level", statPoints + 4 * gained, hero.statPoints);
        assertEquals("a skill point on even levels", skillPoints + hero.getLevel() / 2 - level / 2, hero.skillPoints);
        assertTrue("a higher level raises the maximum health", hero.getMaxStat((byte) 0) > maxHealth);
    }

    /** True when the unit has a marker of the type queued over it. */
    private static boolean marked(Unit unit, int type) {
        try {
            for (int i = unit.pending.size() - 1; i >= 0; --i) {
                Object a = unit.pending.elementAt(i);
                if (a instanceof UnitMarker && ((UnitMarker) a).type == type) {
                    return true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // the frame loop took a marker off meanwhile
        }
        return false;
    }

    /** A seed for the dice whose first roll from 1 to 100 lies in (low, high]. */
    private static long seedFor(int low, int high) {
        for (long seed = 0; ; ++seed) {
            int roll = rpg.Dice.between(new Random(seed), 1, 100);
            if (roll > low && roll <= high) {
                return seed;
            }
        }
    }

    @Test
    public void c_theKnightBlocksBlowsWithHisShieldAndHisClassSkill() throws Exception {
        final Hero hero = onFightMap(2);
        assertNotNull("the knight's shield", hero.findCoin((byte) 5));
        Emulator.faceAMonster();
        assertTrue("a monster's blow is blocked", Emulator.waitFor(() -> {
            if (hero.getCurrentStat((byte) 0) < hero.getMaxStat((byte) 0) / 2) {
                Emulator.press(Emulator.POUND);   // a potion now and then
            }
            return marked(hero, -3);
        }, 30000));

        // the rule: a roll the shield and strength do not cover, but the class skill's bonus does, blocks the blow
        Emulator.whileHeld(() -> {
            int chance = hidden(hero, "blockChance"), bonus = hero.getSkillValue((byte) 11);
            assertTrue("the class skill adds to the block chance", bonus > 0 && chance > bonus);
            Monster2 monster = aMonsterOnTheBoard(hero);
            Field dice = rpg.Dice.class.getDeclaredField("random");
            dice.setAccessible(true);
            Random random = (Random) dice.get(null);
            hero.pending.removeAllElements();
            int health = hero.getCurrentStat((byte) 0);
            random.setSeed(seedFor(100 - chance, 100 - chance + bonus));
            assertFalse("blocked by the skill's bonus", hero.canInteract(monster, 60, (byte) 3));
            assertEquals("a blocked blow does no damage", health, hero.getCurrentStat((byte) 0));
            assertTrue("the block marker", marked(hero, -3));
            random.setSeed(seedFor(0, 100 - chance));
            assertTrue("a roll under the chance is not blocked", hero.canInteract(monster, 60, (byte) 3));
            assertTrue(hero.getCurrentStat((byte) 0) < health);

            // his charge (here 5 tenths) scales the blow that gets through: half of it, not the least of 5
            hero.startCharge((byte) 80, (byte) 5);
            random.setSeed(seedFor(0, 100 - chance));
            assertTrue(hero.canInteract(monster, 200, (byte) 3));
            hero.startCharge((byte) 80, (byte) -1);
            assertTrue("a charged blow takes " + hero.lastDamage, hero.lastDamage > 5 && hero.lastDamage <= 60);
        });
    }

    /** Any monster standing on the board (while the loop is held). */
    private static Monster2 aMonsterOnTheBoard(Hero hero) {
        for (int y = 0; y < Board.height; ++y) {
            for (int x = 0; x < Board.width; ++x) {
                if (Emulator.monsterAt(x, y) != null) {
                    return Emulator.monsterAt(x, y);
                }
            }
        }
        throw new AssertionError("a monster on the board");
    }

    @Test
    public void d_thePotionKeyHealsAndUsesUpAPotion() throws Exception {
        final Hero hero = onFightMap(2);
        final Item potion = CardRegistry.getItem(false);
        assertNotNull("the starter kit's healing potions", potion);
        assertEquals(20, potion.kind);
        final CardSource bag = CardRegistry.bagFor((byte) 20);
        final int count = bag.countOf(20, potion.variant), max = hero.getMaxStat((byte) 0);
        if (hero.getCurrentStat((byte) 0) > max - 5) {
            Emulator.faceAMonster();
        }
        assertTrue("hurt, and the potion ready", Emulator.waitFor(() -> hero.getCurrentStat((byte) 0) <= max - 5
                && CardRegistry.slotCooldowns[4] <= 0 && hidden(hero, "food") >= 10 && hero.state == 1, 30000));
        int health = hero.getCurrentStat((byte) 0);
        Emulator.press(Emulator.POUND);
        assertTrue("one potion is used up", Emulator.waitFor(() -> bag.countOf(20, potion.variant) == count - 1, 2000));
        assertTrue("the potion heals", hero.getCurrentStat((byte) 0) > health);
        assertTrue("its cooldown runs", CardRegistry.slotCooldowns[4] > 0);
        Emulator.press(Emulator.POUND);
        assertEquals("no second potion before the cooldown ends", count - 1, bag.countOf(20, potion.variant));
    }

    @Test
    public void e_aSlainMonsterDropsGold() throws Exception {
        final Hero hero = onFightMap(2);
        Emulator.backToWorld();
        Emulator.whileHeld(() -> {
            assertEquals("the world runs", 3, CardRegistry.mode);
            Monster2 monster = aMonsterOnTheBoard(hero);
            Random old = Unit.random;
            try {
                // a roll of 1000 lies under the 80% gold band and under every drop-table threshold
                Unit.random = new Random() {
                    public int nextInt() {
                        return 1000;
                    }
                };
                int gold = CardRegistry.gold;
                monster.dropLoot();
                assertTrue("gold drops", CardRegistry.gold > gold);
            } finally {
                Unit.random = old;
            }
        });
    }

    @Test
    public void f_hitsMissEvadeCritAndMeetShieldsAndTheDead() throws Exception {
        final Hero hero = onFightMap(2);
        Emulator.backToWorld();
        Emulator.whileHeld(() -> {
            assertEquals("the world runs", 3, CardRegistry.mode);
            Monster2 monster = aMonsterOnTheBoard(hero);
            byte attack = monster.attack;
            short damage = monster.damage, resistance = monster.resistance;
            int life = monster.health;
            Random old = Unit.random;
            try {
                hero.unequipSlot((byte) 3);      // bare hands: the hero's damage roll is his attack power alone
                hero.unequipSlot((byte) 5);      // and no shield to block with
                hero.recalculateStats();
                assertEquals(0, hidden(hero, "blockChance"));
                hero.disableTimer = 0;
                hero.damageShield = 0;
                monster.health = 3000;
                monster.damage = 0;              // no armour against the hero's blows
                // a monster 120 levels above the hero: the hero's own hit and critical chances fall below 0
                monster.attack = 120;
                monster.resistance = 0;
                monster.pending.removeAllElements();

                // the hero's blow that must roll to hit misses: a miss marker, no damage
                assertFalse("the blow misses", monster.attackPlayer(hero, (byte) 4, 40, false, (byte) 4, (byte) 3, false, true, false));
                assertEquals(3000, monster.health);
                assertTrue("a miss marker over the monster", marked(monster, -2));
                // a plain blow: no critical, the damage as dealt, and at least 5 however weak
                assertTrue(monster.attackPlayer(hero, (byte) 4, 40, false, (byte) 4, (byte) 3, false, false, false));
                assertEquals("a plain blow deals its damage", 2960, monster.health);
                assertTrue("a damage number over the monster", marked(monster, -5));
                assertTrue(monster.attackPlayer(hero, (byte) 4, 1, false, (byte) 4, (byte) 3, false, false, false));
                assertEquals("a blow deals at least 5", 2955, monster.health);
                // the finishing blow always lands as a critical: the rolled damage is doubled
                int rolled = Math.max(5, hero.getAttack(false));
                assertTrue(monster.attackPlayer(hero, (byte) 4, -100, false, (byte) 4, (byte) 3, false, false, false));
                assertEquals("a critical doubles the damage", 2955 - 2 * rolled, monster.health);

                // the monster's blows on the hero: at 120 levels above him it always hits
                hero.changeHealth(hero.getMaxStat((byte) 0));
                int health = hero.getCurrentStat((byte) 0);
                monster.resistance = -2000;      // and never strikes a critical
                assertTrue(monster.attackTarget(hero, 0, (byte) 3));
                assertEquals("a plain hit of 5 after defence costs a third, 1", health - 1, hero.getCurrentStat((byte) 0));
                monster.resistance = 0;          // now its critical chance is above 100
                health = hero.getCurrentStat((byte) 0);
                assertTrue(monster.attackTarget(hero, 0, (byte) 3));
                assertEquals("a critical adds half: 7, of which a third is 2", health - 2, hero.getCurrentStat((byte) 0));
                assertTrue("a damage number over the hero", marked(hero, -4));

                // a damage shield takes the blow but for the third of what is left, at least 1, and is worn down
                hero.damageShield = 1000;
                health = hero.getCurrentStat((byte) 0);
                assertTrue(hero.canInteract(monster, 60, (byte) 3));
                assertEquals("a damage shield takes the blow but for 1", health - 1, hero.getCurrentStat((byte) 0));
                assertTrue("and is worn down", hero.damageShield < 1000);
                hero.damageShield = 0;

                // a monster of level 0 hits at most 89 times in 100: a roll of 99 is evaded
                monster.attack = 0;
                hero.pending.removeAllElements();
                health = hero.getCurrentStat((byte) 0);
                Unit.random = new Random() {
                    public int nextInt() {
                        return 99;
                    }
                };
                assertFalse("the hero evades", monster.attackTarget(hero, 60, (byte) 3));
                Unit.random = old;
                assertEquals("an evaded blow does no damage", health, hero.getCurrentStat((byte) 0));
                assertTrue("the hero's evade marker", marked(hero, -1));

                // a dead hero takes no hit
                hero.setState((byte) 7);
                assertFalse("a dead hero takes no hit", hero.canInteract(monster, 60, (byte) 3));
                assertEquals(health, hero.getCurrentStat((byte) 0));
            } finally {
                Unit.random = old;
                hero.setState((byte) 1);
                monster.attack = attack;
                monster.damage = damage;
                monster.resistance = resistance;
                monster.health = life;
            }
        });
    }
}
