package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 11, every monster kind, met as a player meets them: a strong hero (class 4) walks from the town through the
 * fight maps, exit by exit, and on each the game's own spawn records have placed their kinds, which act on their
 * own: the plain monsters, the attack types, the shield-pool boss, the summoner and its minions, the pattern monster,
 * the runner and its partner, the squad leader with its soldiers, the squad boss with its skill units, the two-guard
 * boss and its smoke pillars. Then job 12, death, with a weak hero standing among the monsters of the fight map: game
 * over with the paid features off; with them on, the resurrect offer, which the unpaid stand-in refuses; declined,
 * the game is over again, its screen played as the first time.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MonsterTest {

    /** The units on the board, and the monsters waiting off it until their start tile is free. */
    private static Vector units() throws Exception {
        java.lang.reflect.Field f = Board.class.getDeclaredField("units");
        f.setAccessible(true);
        Vector units = new Vector((Vector) f.get(CardRegistry.board));
        units.addAll(waiting());
        return units;
    }

    private static Vector waiting() throws Exception {
        java.lang.reflect.Field f = Monster2.class.getDeclaredField("activeMonsters");
        f.setAccessible(true);
        return (Vector) f.get(null);
    }

    /** The units of exactly this class on the map. */
    private static int count(Class<?> kind) throws Exception {
        Vector units = units();
        int n = 0;
        for (int i = 0; i < units.size(); ++i)
            if (units.elementAt(i).getClass() == kind)
                ++n;
        return n;
    }

    private static Monster2 first(Class<?> kind) throws Exception {
        Vector units = units();
        for (int i = 0; i < units.size(); ++i)
            if (units.elementAt(i).getClass() == kind)
                return (Monster2) units.elementAt(i);
        return null;
    }

    /** Plain monsters (the spawn's default branch) of this attack type, or with the boss and ranged flags (-1). */
    private static int plain(int kindFlag) throws Exception {
        Vector units = units();
        int n = 0;
        for (int i = 0; i < units.size(); ++i) {
            Object u = units.elementAt(i);
            if (u.getClass() == Monster2.class) {
                UnitDefinition d = ((Monster2) u).species;
                if (kindFlag < 0 ? d.boss && d.ranged : d.kindFlag == kindFlag && !d.boss)
                    ++n;
            }
        }
        return n;
    }

    /** The hero walks up to the monster, a few steps at a time, and fights back what stands beside him. */
    private static void closeTo(Monster2 monster) throws Exception {
        if (monster.totalDistance(CardRegistry.hero) > 2)
            Emulator.walkTo(monster.tileX, monster.tileY, 3);
        else
            Emulator.fightBack();
    }

    /** Walks to the exit at the east end of row 10, fighting through what stands in the way, until the next map's world runs. */
    private static void nextMap() throws Exception {
        final int map = CardRegistry.board.mapId + 1;
        assertTrue("map " + map, Emulator.waitFor(() -> {
            if (CardRegistry.board.mapId != map)
                Emulator.walkTo(Board.width - 1, 10);
            return CardRegistry.board.mapId == map && CardRegistry.mode == 3;
        }, 60000));
        Emulator.waitFor(() -> waiting().isEmpty(), 5000);    // they come on once their tile is free
    }

    @Test
    public void a_theFightMapHoldsPlainMonsters() throws Exception {
        Emulator.newGame(4);
        nextMap();
        assertTrue("a fight map", Board.combatZone);
        assertEquals("its four plain monsters", 4, plain(0));
    }

    @Test
    public void b_theFieldHoldsTheAttackTypesTheShieldBossTheSummonerThePatternMonsterAndTheRunners() throws Exception {
        nextMap();
        for (int kind = 1; kind <= 3; ++kind)
            assertEquals("attack type " + kind, 1, plain(kind));
        assertEquals("boss and ranged flags", 1, plain(-1));
        assertEquals("the area attacker (type 4)", 1, count(AreaMonster.class));
        assertEquals("the structure (type 5)", 1, count(Summon.class));
        assertEquals("the shield-pool boss", 1, count(EliteMonster.class));
        assertEquals("the summoner", 1, count(CombatEntity.class));
        assertEquals("the pattern monster", 1, count(WanderingMonster.class));
        assertEquals("the runner", 1, count(Hero3.class));
        assertEquals("its partner", 1, count(PatrolUnit.class));
    }

    // The shield pool of the boss takes the strikes first; once broken, its health does.
    @Test
    public void c_theShieldPoolTakesTheDamageFirst() throws Exception {
        Emulator.whileHeld(() -> {
            WanderingMonster2 boss = (WanderingMonster2) first(EliteMonster.class);
            int health = boss.health, pool = boss.getHealth();
            assertEquals("a pool of a tenth of its health", health / 10, pool);
            assertTrue(pool > 0);
            // every strike costs at least 5: the pool takes them until it breaks, health is untouched
            for (int i = 0; i < 100 && boss.state != 30; ++i) {
                boss.strikePlayer(1, (byte) 1);
                assertEquals("the pool takes the hit", health, boss.health);
            }
            assertEquals("the broken pool plays state 30", 30, boss.state);
            assertEquals("the pool is empty, the bar shows health again", health, boss.getHealth());
            boss.strikePlayer(1, (byte) 1);
            assertTrue("then health takes the hits", boss.health < health);
        });
    }

    @Test
    public void d_thePatternMonsterFollowsItsCycleAndTheSummonerCallsMinions() throws Exception {
        final WanderingMonster pattern = (WanderingMonster) first(WanderingMonster.class);
        assertNotNull("its cycle comes from the action pack", pattern.pattern);
        assertTrue("the pattern monster takes codes of its cycle", Emulator.waitFor(() -> {
            closeTo(pattern);
            return pattern.patternIndex >= 1;
        }, 20000));
        // the summoner sees the hero from five tiles: he waits by the exit, where its minions do not bar his way on,
        // and goes to meet it when it wanders off
        final Hero hero = CardRegistry.hero;
        final Monster2 summoner = first(CombatEntity.class);
        assertTrue("the summoner calls minions", Emulator.waitFor(() -> {
            if (!summoner.isNear(hero))
                closeTo(summoner);
            else if (hero.tileX != 22 || hero.tileY != 11)
                Emulator.walkTo(22, 11, 3);
            else
                Emulator.fightBack();
            return count(Minion.class) > 0;
        }, 30000));
    }

    /** Every minion standing falls at once (units() is a copy: a fallen one leaves the board, not it). */
    private static void beatMinions() throws Exception {
        Vector units = units();
        for (int i = 0; i < units.size(); ++i)
            if (units.elementAt(i) instanceof Minion)
                ((Minion) units.elementAt(i)).die();
    }

    // Each minion counts itself while it stands: the summon code of the cycle calls no more while any stands, and
    // calls again once all are beaten, also when it comes round in the calm part of the cycle (after code 10 the
    // cycle is asked on few idle ticks): there it waits its turn and is not passed over.
    @Test
    public void d_theSummonerCallsAgainOnlyOnceItsMinionsAreBeaten() throws Exception {
        final CombatEntity summoner = (CombatEntity) first(CombatEntity.class);
        final Hero hero = CardRegistry.hero;
        assertTrue("all five stand on the board", Emulator.waitFor(() -> count(Minion.class) == 5, 10000));
        Emulator.whileHeld(() -> {
            summoner.actionIndex = summoner.actionCycle.length - 1;     // the summon code comes next
            assertTrue("no call while they stand", !summoner.tryNextCycleCode() && summoner.actionId == 6);
            beatMinions();
        });
        final Emulator.Condition beside = () -> summoner.totalDistance(hero) == 1 && summoner.moveTimer == 0 && !summoner.pathing;
        final boolean[] checked = {false};
        for (int tries = 0; tries < 10 && !checked[0]; ++tries) {
            Emulator.waitFor(() -> {                                    // beaten, the hero steps up to the summoner
                if (summoner.totalDistance(hero) != 1)
                    Emulator.stepTowards(summoner.tileX, summoner.tileY);
                return beside.holds();
            }, 10000);
            Emulator.whileHeld(() -> {
                if (!beside.holds())
                    return;                                             // it stepped on: once more
                beatMinions();                                          // those it called meanwhile fall too
                summoner.actionIndex = summoner.actionCycle.length - 1;
                summoner.actionId = 7;
                summoner.cycleChance = 3;
                for (int i = 0; i < 2000 && summoner.actionIndex == summoner.actionCycle.length - 1; ++i)
                    summoner.engage();
                assertTrue("they are called again", summoner.actionIndex == 0 && summoner.actionId == 6 && summoner.state == 3);
                checked[0] = true;
            });
        }
        assertTrue("the summoner beside the hero", checked[0]);
        assertTrue("five more", Emulator.waitFor(() -> count(Minion.class) == 5, 10000));
        Emulator.whileHeld(MonsterTest::beatMinions);                    // they fall too: the way on is free
    }

    @Test
    public void e_theSquadLeaderCommandsItsSoldiersAndFallsWithThem() throws Exception {
        nextMap();
        assertEquals("the leader", 1, count(SquadLeader.class));
        assertEquals("its soldiers", 3, count(SoldierUnit.class));
        final Creature[] soldiers = SquadLeader.members;
        for (int i = 0; i < 3; ++i)
            assertTrue("soldier " + i + " joins the squad", soldiers[i] instanceof SoldierUnit);
        assertTrue("the leader orders an attack", Emulator.waitFor(() -> soldiers[0].state == 3
                || soldiers[1].state == 3 || soldiers[2].state == 3, 20000));
        final Monster2 leader = first(SquadLeader.class);
        Emulator.whileHeld(() -> {
            for (int i = 0; i < 3; ++i)
                ((SoldierUnit) soldiers[i]).die();
        });
        assertTrue("with all soldiers beaten the leader falls", Emulator.waitFor(() -> leader.state >= 6, 10000));
        assertTrue("and the squad leaves", Emulator.waitFor(() -> SquadLeader.members == null, 10000));
    }

    @Test
    public void f_theSquadBossHasSoldiersAndSkillUnits() throws Exception {
        nextMap();
        assertEquals("the squad boss", 1, count(Boss.class));
        assertEquals("its soldiers", 3, count(SoldierUnit.class));
        assertEquals("the skill units", 3, count(SkillUnit.class));
    }

    @Test
    public void g_theTwoGuardBossRegistersItsGuardsAndStampsSmoke() throws Exception {
        nextMap();
        assertEquals("the two-guard boss", 1, count(Hero2.class));
        assertEquals("its guards", 2, count(GuardianMonster.class));
        assertTrue("two guards, the left one first", Hero2.guards[0] != null && Hero2.guards[1] != null
                && Hero2.guards[0].tileX < Hero2.guards[1].tileX);
        assertTrue("its actions stamp smoke pillars", Emulator.waitFor(() -> count(TowerUnit.class) > 0, 30000));
    }

    /** The weak warrior of a new game stands among the monsters of the fight map, not striking back, until they kill him. */
    private static Hero dieOnTheFightMap() throws Exception {
        nextMap();
        Emulator.walkTo(9, 10);
        final Hero hero = CardRegistry.hero;
        final int health = hero.getCurrentStat((byte) 0);
        assertTrue("a monster walks up and hits", Emulator.waitFor(() -> hero.getCurrentStat((byte) 0) < health, 20000));
        assertTrue("the monsters' hits kill the hero", Emulator.waitFor(() -> {
            Emulator.leaveScript();             // the unlock offer of a first level-up
            if (CardRegistry.mode == 3 && Emulator.standing()) {
                // with fewer than two monsters at him he walks up to the nearest other one: his healing outlasts one
                int beside = 0, best = Integer.MAX_VALUE, bestX = 0, bestY = 0;
                for (int y = 0; y < Board.height; ++y)
                    for (int x = 0; x < Board.width; ++x) {
                        int d = Math.abs(x - hero.tileX) + Math.abs(y - hero.tileY);
                        if (Emulator.monsterAt(x, y) == null)
                            continue;
                        if (d == 1)
                            ++beside;
                        else if (d < best) {
                            best = d;
                            bestX = x;
                            bestY = y;
                        }
                    }
                if (beside < 2 && best < Integer.MAX_VALUE)
                    Emulator.stepTowards(bestX, bestY);
            }
            return hero.state == 7;
        }, 120000));
        return hero;
    }

    @Test
    public void h_deathEndsTheGameWithThePaidFeaturesOff() throws Exception {
        Emulator.newGame(0);
        dieOnTheFightMap();
        assertTrue("game over", Emulator.waitFor(() -> CardRegistry.mode == 7, 5000));
        assertEquals("a life is spent", 2, CardRegistry.remainingLives);
        assertTrue("then the title", Emulator.waitFor(() -> CardRegistry.mode == 2, 20000));
    }

    @Test
    public void i_withThePaidFeaturesOnDeathOffersTheResurrectionWhichUnpaidIsRefused() throws Exception {
        // the title after the game over: continue (entry 1) the warrior's game, saved in the first slot when it began
        GameMenu title = GameMenu.getInstance();
        assertEquals(1, title.cursor);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> title.child instanceof ClassScreen, 2000));
        Emulator.press(Emulator.FIRE);
        assertTrue("the warrior's game", Emulator.waitFor(() -> CardRegistry.mode == 3 && CardRegistry.hero != null
                && CardRegistry.board != null, 30000));
        Emulator.untilWorld();
        Emulator.buyTheUnlock();
        assertTrue("the paid features are on", !AbstractEntity.soundEnabled);

        final Hero hero = dieOnTheFightMap();
        assertTrue("the store opens on the resurrect offer", Emulator.waitFor(() -> CardRegistry.mode == 5
                && MainMenu.getInstance().child instanceof ShopMenu
                && MainMenu.getInstance().child.child instanceof IdleState, 5000));
        final ShopMenu shop = (ShopMenu) MainMenu.getInstance().child;
        Emulator.press(Emulator.FIRE);
        assertTrue("the unpaid purchase is refused with a message", Emulator.waitFor(() -> shop.child instanceof Form, 5000));
        assertEquals("the hero stays dead", 7, hero.state);
        assertEquals("the store stays open", 5, CardRegistry.mode);
        Emulator.press(Emulator.FIRE);
        assertTrue("the offer comes again", Emulator.waitFor(() -> shop.child instanceof IdleState, 5000));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue("declined, the game is over", Emulator.waitFor(() -> CardRegistry.mode == 7, 5000));
        Thread.sleep(1000);
        assertEquals("its screen plays again, as at the first death", 7, CardRegistry.mode);
        assertTrue("then the title", Emulator.waitFor(() -> CardRegistry.mode == 2, 20000));
    }
}
