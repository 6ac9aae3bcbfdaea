package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 12, death: with the paid features off the hero's death ends the game; with them on the
 * resurrect offer comes, and the unpaid stand-in refuses it. And each monster kind's own
 * behaviour, spawned by the game's own spawn codes near the hero on the fight map: the plain
 * monster walks up and hits, the pattern monster follows its action cycle, the summoner calls
 * minions, the squad leader commands its soldiers and falls with them, the shield-pool boss's
 * pool takes the damage first, the two-guard boss registers its guards and stamps smoke.
 */
public class MonsterTest {
    private static boolean titled;

    /** A new game of the warrior, past the tutorial, on the fight map 1. */
    private static Hero enter() throws Exception {
        if (!titled) {
            Emulator.toTitle();
            titled = true;
        }
        AbstractEntity.soundEnabled = true;
        CardRegistry.selectedClass = 0;
        CardRegistry.selectedSlot = 0;
        final Hero old = CardRegistry.hero;
        CardRegistry.newGame("A");
        assertTrue("the world of the new game", Emulator.waitFor(() -> CardRegistry.hero != old
                && CardRegistry.mode == 3 && CardRegistry.board != null && CardRegistry.hero.state == 1, 20000));
        Thread.sleep(500);
        for (int i = 0; i < 20 && CardRegistry.mode == 12; ++i)
            Emulator.press(Emulator.FIRE);
        assertTrue("past the tutorial pages", Emulator.waitFor(() -> CardRegistry.mode == 3, 3000));
        // map 1 is a fight map (in the town the hero cannot die); mode 1 = loading, as the game loads
        CardRegistry.mode = 1;
        Thread.sleep(200); // the frame that is running ends before the load starts, as behind the loading bar
        CardRegistry.changeMode((byte) 2, (byte) 1, (byte) 0, (byte) 0);
        assertTrue("on the fight map", Emulator.waitFor(() -> CardRegistry.mode == 3 && Board.combatZone
                && CardRegistry.board.mapId == 1, 10000));
        Thread.sleep(300);
        return CardRegistry.hero;
    }

    /** A species with a sprite whose attack type is the one asked for (-1: any plain one). */
    private static byte species(int kindFlag) {
        for (int i = 0; i < UnitDefinition.all.length; ++i) {
            UnitDefinition d = UnitDefinition.all[i];
            if (d != null && d.sprite != null && d.hitPoints > 0 && !d.flying
                    && (kindFlag < 0 ? d.kindFlag < 4 : d.kindFlag == kindFlag))
                return (byte) i;
        }
        throw new AssertionError("no species of attack type " + kindFlag);
    }

    /** Spawns a walking kind at tile (x,y) and waits until it stands there. */
    private static Monster2 spawn(int code, int species, final int x, final int y) throws Exception {
        Monster2.spawn((short) (x << 4), (short) (y << 4), (byte) code, (byte) species);
        assertTrue("spawn " + code + " is placed", Emulator.waitFor(() -> at(x, y) != null, 5000));
        return at(x, y);
    }

    private static Monster2 at(int x, int y) {
        Entity e = CardRegistry.board.grid[y][x];
        return e instanceof Monster2 ? (Monster2) e : null;
    }

    /** The first unit of the class on the board's grid. */
    private static Monster2 find(Class<?> kind) {
        for (int y = 0; y < Board.height; ++y)
            for (int x = 0; x < Board.width; ++x)
                if (kind.isInstance(CardRegistry.board.grid[y][x]))
                    return (Monster2) CardRegistry.board.grid[y][x];
        return null;
    }

    /** A free walkable tile in the hero's row, `d` tiles to the right of it, or to the left. */
    private static int freeColumn(Hero hero, int d) {
        for (int s = 1; s >= -1; s -= 2) {
            boolean free = true;
            for (int i = 1; i <= d; ++i) {
                int x = hero.tileX + s * i;
                free &= !Board.isBlocked(x, hero.tileY) && CardRegistry.board.grid[hero.tileY][x] == null;
            }
            if (free)
                return hero.tileX + s * d;
        }
        throw new AssertionError("no free row beside the hero");
    }

    /** The hero is killed by a plain monster's hits. */
    private static void dieByMonster(final Hero hero) throws Exception {
        hero.changeHealth(-(hero.getCurrentStat((byte) 0) - 1));
        spawn(1, species(-1), freeColumn(hero, 1), hero.tileY);
        assertTrue("the monster's hits kill the hero", Emulator.waitFor(() -> hero.state == 7, 30000));
    }

    @Test
    public void deathEndsTheGameWithThePaidFeaturesOff() throws Exception {
        Hero hero = enter();
        int lives = CardRegistry.remainingLives;
        dieByMonster(hero);
        assertTrue("game over", Emulator.waitFor(() -> CardRegistry.mode == 7, 5000));
        assertEquals("a life is spent", lives - 1, CardRegistry.remainingLives);
    }

    @Test
    public void withThePaidFeaturesOnDeathOffersTheResurrectionWhichUnpaidIsRefused() throws Exception {
        final Hero hero = enter();
        AbstractEntity.soundEnabled = false;
        try {
            dieByMonster(hero);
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
        } finally {
            AbstractEntity.soundEnabled = true;
        }
    }

    @Test
    public void aPlainMonsterWalksUpToTheHeroAndHitsHim() throws Exception {
        final Hero hero = enter();
        final Monster2 m = spawn(1, species(-1), freeColumn(hero, 3), hero.tileY);
        final int health = hero.getCurrentStat((byte) 0);
        assertTrue("it walks up", Emulator.waitFor(() -> m.totalDistance(hero) <= 1, 15000));
        assertTrue("it hits", Emulator.waitFor(() -> hero.getCurrentStat((byte) 0) < health, 20000));
    }

    @Test
    public void thePatternMonsterFollowsItsActionCycleAndStrikes() throws Exception {
        final Hero hero = enter();
        final WanderingMonster m = (WanderingMonster) spawn(117, species(-1), freeColumn(hero, 2), hero.tileY);
        assertNotNull("its cycle comes from the action pack", m.pattern);
        final int health = hero.getCurrentStat((byte) 0);
        assertTrue("it takes codes of its cycle", Emulator.waitFor(() -> m.patternIndex >= 1, 20000));
        assertTrue("it strikes the hero", Emulator.waitFor(() -> hero.getCurrentStat((byte) 0) < health, 20000));
    }

    @Test
    public void theSummonerCallsMinions() throws Exception {
        Hero hero = enter();
        byte kind = species(-1);
        Monster2.spawn((short) 0, (short) 0, (byte) 116, kind);
        assertEquals("code 116 presets the minions' species", kind, CombatEntity.spawnLevel);
        final CombatEntity ce = (CombatEntity) spawn(115, kind, freeColumn(hero, 2), hero.tileY);
        assertNotNull("its cycle comes from the action pack", ce.actionCycle);
        // the summon is action 6 of its cycle (rule: run the action itself; the trigger frame
        // needs the real art's frame count)
        ce.actionId = 6;
        ce.performAction();
        assertTrue("minions appear", Emulator.waitFor(() -> find(Minion.class) != null, 30000));
    }

    @Test
    public void theSummonerActsOnItsOwnOnceBesideTheHero() throws Exception {
        Hero hero = enter();
        spawn(115, species(-1), freeColumn(hero, 1), hero.tileY);
        // its actions fire on set frames of its rows, so they need rows of that many frames
        assertTrue("it calls minions by itself", Emulator.waitFor(() -> find(Minion.class) != null, 30000));
    }

    @Test
    public void theSquadLeaderCommandsItsSoldiersAndFallsWithThem() throws Exception {
        enter();
        byte kind = species(-1);
        for (int code = 102; code <= 104; ++code)
            Monster2.spawn((short) 0, (short) 0, (byte) code, kind);
        Monster2.spawn((short) 0, (short) 0, (byte) 101, kind);
        Creature[] soldiers = SquadLeader.members;
        assertNotNull(soldiers);
        for (int i = 0; i < 3; ++i)
            assertTrue("soldier " + i + " joins the squad", soldiers[i] instanceof SoldierUnit);
        final SoldierUnit s0 = (SoldierUnit) soldiers[0], s1 = (SoldierUnit) soldiers[1], s2 = (SoldierUnit) soldiers[2];
        assertTrue("the leader orders an attack", Emulator.waitFor(() -> s0.state == 3 || s1.state == 3 || s2.state == 3, 20000));
        final Monster2 leader = leaderOf();
        assertNotNull(leader);
        for (int i = 0; i < 3; ++i)
            ((SoldierUnit) soldiers[i]).die();
        assertTrue("with all soldiers beaten the leader falls", Emulator.waitFor(() -> leader.state >= 6, 10000));
        assertTrue("and the squad leaves", Emulator.waitFor(() -> SquadLeader.members == null, 10000));
    }

    private static Monster2 leaderOf() throws Exception {
        java.lang.reflect.Field f = Board.class.getDeclaredField("units");
        f.setAccessible(true);
        java.util.Vector units = (java.util.Vector) f.get(CardRegistry.board);
        for (int i = 0; i < units.size(); ++i)
            if (units.elementAt(i) instanceof SquadLeader)
                return (Monster2) units.elementAt(i);
        return null;
    }

    @Test
    public void theShieldPoolTakesTheDamageFirst() throws Exception {
        Hero hero = enter();
        byte kind = species(-1);
        Monster2.spawn((short) (hero.posX + 32), (short) hero.posY, (byte) 99, kind);
        final WanderingMonster2 boss = (WanderingMonster2) units(EliteMonster.class);
        assertNotNull("the shield-pool boss is on the board", boss);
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
    }

    private static Monster2 units(Class<?> kind) throws Exception {
        java.lang.reflect.Field f = Board.class.getDeclaredField("units");
        f.setAccessible(true);
        java.util.Vector units = (java.util.Vector) f.get(CardRegistry.board);
        for (int i = 0; i < units.size(); ++i)
            if (kind.isInstance(units.elementAt(i)))
                return (Monster2) units.elementAt(i);
        return null;
    }

    @Test
    public void theTwoGuardBossRegistersItsGuardsAndStampsSmoke() throws Exception {
        enter();
        byte kind = species(-1);
        Hero2.guards = null;
        Monster2.spawn((short) 0, (short) 0, (byte) 121, kind);
        Monster2.spawn((short) (12 << 4), (short) (5 << 4), (byte) 120, kind);
        Monster2.spawn((short) (4 << 4), (short) (5 << 4), (byte) 120, kind);
        Monster2.spawn((short) 0, (short) 0, (byte) 119, kind);
        assertNotNull(Hero2.instance);
        assertTrue("two guards, the left one first", Hero2.guards[0] != null && Hero2.guards[1] != null
                && Hero2.guards[0].tileX < Hero2.guards[1].tileX);
        assertTrue("its actions stamp smoke pillars", Emulator.waitFor(() -> find(TowerUnit.class) != null, 30000));
    }
}
