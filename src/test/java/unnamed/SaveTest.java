package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import rpg.Billing;
import rpg.Dice;
import rpg.Engine;
import rpg.Storage;

/**
 * Job 15, saving and loading a game in three record-store slots, and the mode changes of the game
 * state; the settings and the unlock kept by Storage. One play-through: the methods run in name
 * order on the same game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    @Test
    public void a_aGameSavedInTheWorldIsReadBackWholeThroughContinue() throws Exception {
        Emulator.toTitle();
        assertEquals("no saved game yet", 0, CardRegistry.saveCount);
        Emulator.newGame(2);
        assertEquals("the first map", 0, CardRegistry.board.mapId);
        Emulator.press(Emulator.RIGHT);
        assertTrue("the hero walks and stops", Emulator.waitFor(() -> CardRegistry.hero.state == 1
                && CardRegistry.hero.tileX > 5, 3000));
        final int x = CardRegistry.hero.tileX, y = CardRegistry.hero.tileY;

        Emulator.whileHeld(() -> {
            CardRegistry.gold = 4321;
            CardRegistry.setVar(5, (byte) 7);
            CardRegistry.setFlagOn(200);
            CardRegistry.getStore((byte) 19).set((byte) 19, (byte) 9, 3);
            assertEquals(2, CardRegistry.bagFor((byte) 20).add(Item.create((byte) 20, (byte) 3), 2));
        });
        final int level = CardRegistry.hero.getLevel();
        final int worn = CardRegistry.getPrimarySource().size();

        // the system menu's Save: in-game menu, entry 9 (key 0), row 0, yes
        Emulator.press(Emulator.SOFT_LEFT);
        assertTrue("the in-game menu", Emulator.waitFor(() -> CardRegistry.mode == 5, 3000));
        Emulator.press('0');
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertTrue("the game is saved", Emulator.waitFor(() -> CardRegistry.hasSaveFile()
                && CardRegistry.savedProgress > 1, 5000));

        // the game in memory goes on and changes after the save
        Emulator.whileHeld(() -> {
            CardRegistry.gold = 1;
            CardRegistry.setVar(5, (byte) 0);
        });
        Emulator.quitToTitle();
        assertNull("the game was dropped", CardRegistry.hero);
        assertEquals(1, CardRegistry.saveCount);
        byte[] header = CardRegistry.saveSlots[0];
        assertEquals("class in the slot header", 2, header[13]);
        assertEquals("level in the slot header", level, header[14]);
        assertEquals("name in the slot header", "J", new String(header, 27, header[26]));

        // Continue is the title's first choice now; the slot picker starts on the saved slot
        continueSlot();
        assertEquals(4321, CardRegistry.gold);
        assertEquals(7, CardRegistry.getVar(5));
        assertTrue(CardRegistry.hasItem(200));
        assertEquals(3, CardRegistry.getStore((byte) 19).get((byte) 19, (byte) 9));
        assertEquals(2, CardRegistry.selectedClass);
        assertEquals(level, CardRegistry.hero.getLevel());
        assertEquals(2, CardRegistry.bagFor((byte) 20).countOf(20, 3));
        assertEquals("the equipment bag", worn, CardRegistry.getPrimarySource().size());
        assertNotNull("the worn weapon is worn again", CardRegistry.hero.findCoin((byte) 3));
        assertEquals("the map", 0, CardRegistry.board.mapId);
        assertEquals("the hero's tile", x, CardRegistry.hero.tileX);
        assertEquals("the hero's tile", y, CardRegistry.hero.tileY);
    }

    @Test
    public void b_theThreeSlotsKeepTheirOwnGames() throws Exception {
        Emulator.whileHeld(() -> {
            CardRegistry.gold = 111;
            CardRegistry.selectedSlot = 1;
            assertTrue(CardRegistry.saveGame());
            CardRegistry.gold = 222;
            CardRegistry.selectedSlot = 2;
            assertTrue(CardRegistry.saveGame());

            CardRegistry.readSlots();
            assertEquals(3, CardRegistry.saveCount);
            assertEquals(4321, Dice.readInt(CardRegistry.saveSlots[0], 9));
            assertEquals(111, Dice.readInt(CardRegistry.saveSlots[1], 9));
            assertEquals(222, Dice.readInt(CardRegistry.saveSlots[2], 9));

            CardRegistry.selectedSlot = 1;
            assertTrue(CardRegistry.loadSlot());
            assertEquals(111, CardRegistry.gold);
            CardRegistry.selectedSlot = 0;
            assertTrue(CardRegistry.loadSlot());
            assertEquals("saving slots 1 and 2 left slot 0 alone", 4321, CardRegistry.gold);
            assertEquals(7, CardRegistry.getVar(5));
        });
    }

    @Test
    public void c_anOlderSaveRefundsThePointsOnLoad() throws Exception {
        Emulator.whileHeld(() -> {
            CardRegistry.selectedSlot = 0;
            assertTrue(CardRegistry.loadSlot());
            final int statPoints = CardRegistry.hero.statPoints;
            CardRegistry.hero.addBonusPoint((byte) 0);
            assertTrue(CardRegistry.saveGame());
            // an older save version in the header: the spent points come back once
            CardRegistry.saveSlots[0][0] = 0;
            byte[][] records = records(0);
            records[0][0] = 0;
            javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("slot1", false);
            rs.setRecord(1, records[0], 0, records[0].length);
            rs.closeRecordStore();
            assertTrue(CardRegistry.loadSlot());
            assertEquals(statPoints + 1, CardRegistry.hero.statPoints);
            assertFalse("asked once", CardRegistry.needsReset((byte) 2));
        });
    }

    @Test
    public void d_anEmptySlotLoadsNothingAndKeepsTheGame() throws Exception {
        Emulator.whileHeld(() -> {
            javax.microedition.rms.RecordStore.deleteRecordStore("slot3");
            CardRegistry.selectedSlot = 0;
            assertTrue(CardRegistry.loadSlot());
            final Hero hero = CardRegistry.hero;
            CardRegistry.selectedSlot = 2;
            assertFalse(CardRegistry.loadSlot());
            assertTrue("the game in memory stays", CardRegistry.hero == hero);
            CardRegistry.readSlots();
            assertNull(CardRegistry.saveSlots[2]);
            assertEquals(2, CardRegistry.saveCount);
            CardRegistry.selectedSlot = 0;
        });
    }

    @Test
    public void e_theModeChangesOfTheWorld() throws Exception {
        Emulator.quitToTitle();
        continueSlot();
        assertTrue(Board.autoPlay);

        Emulator.press(Emulator.SOFT_LEFT);
        assertTrue("the in-game menu", Emulator.waitFor(() -> CardRegistry.mode == 5, 3000));
        assertFalse("the world does not take keys", Board.autoPlay);
        Emulator.press('5');
        assertTrue("entry 4 opens the equipment", Emulator.waitFor(() -> MainMenu.getInstance().child instanceof MainMenu2, 2000));
        for (int i = 0; i < 4 && CardRegistry.mode != 3; ++i)
            Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue("back in the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 3000));
        assertTrue(Board.autoPlay);

        // walking onto the town's east exit leads to the field, the hero on the tile the exit names
        for (int i = 0; i < 40 && CardRegistry.board.mapId == 0; ++i)
            if (CardRegistry.mode == 3)
                Emulator.press(Emulator.RIGHT);
            else
                Thread.sleep(100);
        assertTrue("on the field (hero at " + CardRegistry.hero.tileX + "," + CardRegistry.hero.tileY + " map " + CardRegistry.board.mapId + " mode " + CardRegistry.mode + " state " + CardRegistry.hero.state + ")", Emulator.waitFor(() -> CardRegistry.board.mapId == 1 && CardRegistry.mode == 3, 5000));
        assertTrue(CardRegistry.hero.tileX == 1 && CardRegistry.hero.tileY == 10);
        assertTrue("the hero stands on the new board", CardRegistry.board.grid[10][1] == CardRegistry.hero);
        assertTrue("with its monsters", Board.combatZone);

        // a deadly hit on the field: the death animation costs a life and ends on the title
        final byte lives = CardRegistry.remainingLives;
        Emulator.whileHeld(() -> CardRegistry.hero.changeHealth(-100000));
        assertTrue("the death animation", Emulator.waitFor(() -> CardRegistry.mode == 7, 5000));
        assertEquals(lives - 1, CardRegistry.remainingLives);
        assertTrue("then the title", Emulator.waitFor(() -> CardRegistry.mode == 2, 20000));
        assertNull(CardRegistry.board);
    }

    // Issue 11: the class picked for a new hero in a used slot is the class the game starts with; classes 4 and 5
    // start at level 40 with the stats of that level, full.
    @Test
    public void f_aNewHeroInAUsedSlotStartsInThePickedClassAndLevel() throws Exception {
        assertEquals("slot 0 holds the knight", 2, CardRegistry.saveSlots[0][13]);
        Emulator.newGame(4);
        assertEquals(4, CardRegistry.selectedClass);
        assertEquals(40, CardRegistry.hero.getLevel());
        Emulator.whileHeld(() -> {
            Hero hero = CardRegistry.hero;
            final int health = hero.getMaxStat((byte) 0), mana = hero.getMaxStat((byte) 1);
            assertEquals("full health", health, hero.getCurrentStat((byte) 0));
            assertEquals("full mana", mana, hero.getCurrentStat((byte) 1));
            hero.recalculateStats();
            assertEquals("the health of level 40", hero.getMaxStat((byte) 0), health);
            assertEquals("the mana of level 40", hero.getMaxStat((byte) 1), mana);
        });
    }

    // Issue 11: '*' opens the map until the options say it quick-saves; the choice is kept with the settings.
    @Test
    public void g_starQuickSavesWhenTheOptionsSaySo() throws Exception {
        Emulator.press(Emulator.SOFT_LEFT);
        assertTrue("the in-game menu", Emulator.waitFor(() -> CardRegistry.mode == 5, 3000));
        Emulator.press('0');
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue("the options", Emulator.waitFor(() -> MainMenu.getInstance().child.child instanceof OptionScreen, 2000));
        for (int i = 0; i < 3; ++i)
            Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("row 3: '*' quick-saves", 1, Engine.starKeyAction);
        for (int i = 0; i < 3; ++i)
            Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue("back in the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 3000));

        final int saves = CardRegistry.savedProgress;
        Emulator.press('*');
        assertTrue("the save asks", Emulator.waitFor(() -> CardRegistry.mode == 5
                && MainMenu.getInstance().child instanceof MainMenuScreen, 2000));
        Emulator.press(Emulator.FIRE);
        assertTrue("saved, back in the world", Emulator.waitFor(() -> CardRegistry.savedProgress == saves + 1
                && CardRegistry.mode == 3, 5000));

        Emulator.whileHeld(() -> {
            Engine.starKeyAction = 0;
            Storage.init();
        });
        assertEquals("kept after a restart", 1, Engine.starKeyAction);
    }

    // Issue 11: the unlock bought at the first level-up (three messages) is kept after a restart.
    @Test
    public void h_theUnlockIsKept() throws Exception {
        final Billing unpaid = Billing.instance;
        Emulator.payBilling();
        try {
            assertTrue(AbstractEntity.soundEnabled);
            Emulator.whileHeld(() -> CardRegistry.hero.gainXp(CardRegistry.hero.getMaxStat((byte) 2)));
            assertTrue("the unlock offer", Emulator.waitFor(() -> CardRegistry.mode == 4 && rules("dialog") instanceof IdleState, 3000));
            Emulator.press(Emulator.FIRE);
            for (int sent = 1; sent <= 3; ++sent) {
                assertTrue("the message to send", Emulator.waitFor(() -> rules("overlay") != null, 2000));
                Emulator.press(Emulator.SOFT_LEFT);
                final int count = sent;
                assertTrue(Emulator.waitFor(() -> AbstractEntity.stageLevel == count, 2000));
            }
            assertFalse("unlocked", AbstractEntity.soundEnabled);
            Emulator.press(Emulator.FIRE);
            assertTrue("back in the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 3000));
        } finally {
            Billing.instance = unpaid;
        }
        Emulator.whileHeld(() -> {
            AbstractEntity.soundEnabled = true;
            AbstractEntity.stageLevel = 0;
            Storage.init();
        });
        assertFalse("kept after a restart", AbstractEntity.soundEnabled);
        assertEquals(3, AbstractEntity.stageLevel);
    }

    /** Continue, the title's first choice with a saved game: the slot picker starts on the saved slot. */
    private static void continueSlot() throws Exception {
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertTrue("the saved game is loaded into the world", Emulator.waitFor(() -> CardRegistry.mode != 1
                && CardRegistry.hero != null && CardRegistry.board != null, 20000));
        Emulator.untilWorld();
    }

    private static Object rules(String name) throws Exception {
        java.lang.reflect.Field field = Rules.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static byte[][] records(int slot) throws Exception {
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("slot" + (slot + 1), false);
        byte[][] r = new byte[3][];
        for (int i = 0; i < 3; ++i)
            r[i] = rs.getRecord(i + 1);
        rs.closeRecordStore();
        return r;
    }
}
