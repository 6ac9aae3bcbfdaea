package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 10 and 17 played through one game: the tutorial pages of a new game, the first map's NPC script (a text, an
 * item, the hero moved), walls that block, the map view on '*', the exit to the next map and that map's entry script,
 * then the script interpreter's rules (op 16's failed grant, op 18's random item, long if/else blocks, the refused
 * unlock), and the way on through the fight maps to the last one, whose far end runs the staff roll, which ends on the
 * title menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {

    private static Object rules(String name) throws Exception {
        Field f = Rules.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    // Job 17: a new game opens the four tutorial pages, each turned by fire; the last one leads to the world.
    @Test
    public void a_newGameShowsTheTutorialPages() throws Exception {
        Emulator.newCharacter(4);
        assertTrue("a new game opens the tutorial", Emulator.waitFor(() -> CardRegistry.mode == 12, 30000));
        for (int i = 0; i < 3; ++i) {
            Emulator.press(Emulator.FIRE);
            assertEquals("page " + (i + 2), 12, CardRegistry.mode);
        }
        Emulator.press(Emulator.LEFT);
        assertEquals("other keys do not turn pages", 12, CardRegistry.mode);
        Emulator.press(Emulator.FIRE);
        assertTrue("after the last page the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 2000));
        Emulator.untilWorld();
    }

    // Job 10: the NPC of map 0 (a map actor with script 2): text 0, item 20/0 given, script var 0 set, the hero moved
    // to 8,8; talking again only shows text 1.
    @Test
    public void b_npcScriptShowsTextGivesItemAndMovesHero() throws Exception {
        CardSource bag = CardRegistry.bagFor((byte) 20);
        int potions = bag.countOf(20, 0);
        Emulator.talkTo(0);
        assertTrue("its text shows", Emulator.waitFor(() -> rules("textData") != null, 2000));
        assertEquals("no item before the text is read", potions, bag.countOf(20, 0));
        Emulator.readOn();
        assertTrue("back in the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 3000));
        assertEquals("the item is given", potions + 1, bag.countOf(20, 0));
        assertEquals(1, CardRegistry.getVar(0));
        assertEquals(8, CardRegistry.hero.tileX);
        assertEquals("the hero is moved", 8, CardRegistry.hero.tileY);

        Emulator.talkTo(0);
        assertTrue(Emulator.waitFor(() -> rules("textData") != null, 2000));
        int x = CardRegistry.hero.tileX, y = CardRegistry.hero.tileY;
        Emulator.readOn();
        assertTrue(Emulator.waitFor(() -> CardRegistry.mode == 3, 3000));
        assertEquals("no second item", potions + 1, bag.countOf(20, 0));
        assertEquals("the hero stays", x, CardRegistry.hero.tileX);
        assertEquals("the hero stays", y, CardRegistry.hero.tileY);
    }

    // Job 10: the wall row 4 (columns 3-7) stops the hero walking up column 5.
    @Test
    public void c_wallsBlockTheHero() throws Exception {
        Emulator.walkTo(5, 10);
        for (int i = 0; i < 8; ++i) {
            Emulator.step(Emulator.UP);
        }
        assertEquals(5, CardRegistry.hero.tileX);
        assertEquals("stopped below the wall", 5, CardRegistry.hero.tileY);
    }

    // Job 10: '*' opens the map view (Engine.starKeyAction 0); the right soft key returns to the world.
    @Test
    public void d_mapViewOnStar() throws Exception {
        Emulator.press('*');
        assertTrue("the map view", Emulator.waitFor(() -> CardRegistry.mode == 8, 2000));
        Emulator.press(Emulator.FIRE);
        assertEquals("fire does not close it", 8, CardRegistry.mode);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue("back in the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 2000));
    }

    // Job 10: the exit tiles at column 19 run event 3 (fade out, op 23) and the hero arrives on map 1, whose entry
    // event fades the scene in and plays the map's music.
    @Test
    public void e_exitLeadsToTheNextMapAndRunsItsEntry() throws Exception {
        Emulator.walkTo(18, 10);
        assertEquals(0, CardRegistry.board.mapId);
        Emulator.step(Emulator.RIGHT);
        assertTrue("map 1 is loaded (hero at " + CardRegistry.hero.tileX + "," + CardRegistry.hero.tileY + ", mode "
                + CardRegistry.mode + ")", Emulator.waitFor(() -> CardRegistry.board.mapId == 1, 5000));
        assertTrue("its entry fades in", Emulator.waitFor(() -> Boolean.TRUE.equals(rules("fadeIn")), 3000));
        Field track = Sound.class.getDeclaredField("lastTrack");
        track.setAccessible(true);
        assertEquals("its music", CardRegistry.board.musicId, ((Byte) track.get(null)).byteValue());
        assertTrue("back in the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 5000));
        assertEquals(1, CardRegistry.hero.tileX);
        assertEquals(10, CardRegistry.hero.tileY);
    }

    // Op 16 whose grant does not fit (bag full, stack nearly full): what was added is taken back, and nothing else.
    @Test
    public void f_failedGrantKeepsWhatTheHeroHolds() throws Exception {
        Emulator.whileHeld(() -> {
            CardSource bag = CardRegistry.bagFor((byte) 20);
            bag.clear();
            bag.add(Item.create((byte) 20, (byte) 1), 10);
            assertEquals(10, bag.countOf(20, 1));
            for (int kind = 16; kind < 32 && bag.size() < bag.capacity; ++kind)
                for (int v = 0; v < 40 && bag.size() < bag.capacity; ++v)
                    if (kind != 17 && !(kind == 20 && v == 1))
                        bag.add(Item.create((byte) kind, (byte) v), 1);
            assertEquals("the bag is full", bag.capacity, bag.size());
            byte difficulty = CardRegistry.difficulty;
            CardRegistry.difficulty = 1;
            try {
                byte[] op = {20, 5, 3, 20, 1, 100, 20, 1, 100};
                boolean done = new Rules().handleAction((byte) 16, new ByteStream(op, 0, op.length));
                assertFalse("the failure stops the script", done);
                assertEquals("the held stack is kept", 10, bag.countOf(20, 1));
            } finally {
                CardRegistry.difficulty = difficulty;
                bag.clear();
                Rules.resetScript();
            }
        });
    }

    // Op 18 (random item) draws a real item every time, and a random recipe (kind 18) only from the range the
    // monsters drop (0-27), as kinds 16 and 17 are scaled to their drop ranges.
    @Test
    public void g_randomItemIsAlwaysValid() throws Exception {
        Emulator.whileHeld(() -> {
            Rules rules = new Rules();
            ByteStream none = new ByteStream(new byte[0], 0, 0);
            CardSource bag = CardRegistry.bagFor((byte) 18);
            int recipes = 0;
            for (int i = 0; i < 800; ++i) {
                bag.clear();
                rules.handleAction((byte) 18, none);
                for (int j = 0; j < bag.size(); ++j) {
                    Item item = bag.itemAt(j);
                    if (item.kind == 18) {
                        ++recipes;
                        assertTrue("recipe " + item.variant, item.variant >= 0 && item.variant <= 27);
                    }
                }
            }
            assertTrue("recipes were drawn", recipes > 0);
            bag.clear();
            Rules.resetScript();
        });
    }

    // An if/else group whose first block is longer than 127 bytes is still read: its lengths are unsigned.
    @Test
    public void h_longScriptBlocksAreRead() throws Exception {
        Emulator.whileHeld(() -> {
            byte[] block = new byte[131];
            for (int i = 0; i < 130; ++i)
                block[i] = -12;                     // condition op 10, always true
            block[130] = 0;                         // queue sub-script 0
            // event 0 = a group of one block (131 bytes); one sub-script (op 14, wait 0 frames); no texts
            byte[] pkg = concat(new byte[] {1, 0, (byte) (3 + block.length), -1, 1, (byte) block.length}, block,
                    new byte[] {1, 0, 2, 14, 0, 0});
            Rules rules = new Rules();
            rules.readPackage(pkg, 0);
            assertTrue("the long block queues its sub-script", rules.startEvent(0));
            ScriptStream.stopScript();
            Rules.runScript(mapPackage(CardRegistry.board.mapId), mapScriptOffset(CardRegistry.board.mapId));
        });
    }

    private static byte[] concat(byte[] a, byte[] b, byte[] c) {
        byte[] r = new byte[a.length + b.length + c.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        System.arraycopy(c, 0, r, a.length + b.length, c.length);
        return r;
    }

    private static byte[] mapPackage(int map) {
        return rpg.Audio.loadResource("/m/" + map);
    }

    private static int mapScriptOffset(int map) {
        byte[] data = mapPackage(map);
        int p = 2 + (((data[0] & 255) << 8) | (data[1] & 255));
        return p + 1 + (data[p] & 255) * 3;
    }

    // The unlock offer (as at the first level-up) with the paid features off: yes, then the SMS confirm; the unpaid
    // answer shows the failure, nothing is unlocked and the script ends back in the world.
    @Test
    public void h2_unlockOfferRefusedUnpaid() throws Exception {
        assertTrue(AbstractEntity.soundEnabled);
        Emulator.whileHeld(Rules::openUnlockOffer);
        assertTrue(Emulator.waitFor(() -> CardRegistry.mode == 4 && rules("dialog") instanceof IdleState, 2000));
        Emulator.press(Emulator.FIRE);
        assertTrue("the SMS confirmation", Emulator.waitFor(() -> rules("overlay") != null, 2000));
        Emulator.press(Emulator.SOFT_LEFT);
        assertTrue("the failure notice", Emulator.waitFor(() -> rules("overlay") == null && rules("dialog") instanceof Form, 3000));
        assertTrue("still locked", AbstractEntity.soundEnabled);
        Emulator.press(Emulator.FIRE);
        assertTrue("back in the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 3000));
    }

    // Job 17: the fight maps lead on, exit by exit, to the last one, whose far end opens the staff roll (script op
    // 22); it goes on to the end text, and fire there returns to the title.
    @Test
    public void i_theLastMapEndsWithTheStaffRollAndTheTitle() throws Exception {
        for (int map = 1; map <= 5; ++map) {
            final int m = map;
            assertTrue("map " + m, Emulator.waitFor(() -> CardRegistry.board.mapId == m && CardRegistry.mode == 3, 10000));
            Emulator.walkTo(Board.width - 1, 10);
        }
        assertTrue("the staff roll", Emulator.waitFor(() -> CardRegistry.mode == 10, 5000));
        assertNotNull(rpg.Audio.loadResource("/t/stf.tdf"));
        assertTrue("the end text", Emulator.waitFor(() -> CardRegistry.mode == 11, 10000));
        Emulator.press(Emulator.FIRE);
        assertTrue("the title menu", Emulator.waitFor(() -> CardRegistry.mode == 2, 20000));
    }
}
