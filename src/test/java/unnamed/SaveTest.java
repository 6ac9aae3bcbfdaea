package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import rpg.Dice;

/**
 * Job 15, saving and loading a game in three record-store slots, and the mode changes of the game
 * state. One play-through: the methods run in name order on the same game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    @Test
    public void a_aGameSavedInTheWorldIsReadBackWholeThroughContinue() throws Exception {
        Emulator.toTitle();
        assertEquals("no saved game yet", 0, CardRegistry.saveCount);
        CardRegistry.selectedClass = 2;
        CardRegistry.selectedSlot = 0;
        CardRegistry.newGame("Kim");
        assertTrue("the first map", Emulator.waitFor(() -> CardRegistry.mode != 1 && CardRegistry.board != null
                && CardRegistry.board.mapId == 0, 20000));
        Emulator.untilWorld();
        Emulator.press(Emulator.RIGHT);
        assertTrue("the hero walks and stops", Emulator.waitFor(() -> CardRegistry.hero.state == 1
                && CardRegistry.hero.tileX > 5, 3000));
        final int x = CardRegistry.hero.tileX, y = CardRegistry.hero.tileY;

        CardRegistry.gold = 4321;
        CardRegistry.setVar(5, (byte) 7);
        CardRegistry.setFlagOn(200);
        CardRegistry.getStore((byte) 19).set((byte) 19, (byte) 9, 3);
        assertEquals(2, CardRegistry.bagFor((byte) 20).add(Item.create((byte) 20, (byte) 3), 2));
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
        CardRegistry.gold = 1;
        CardRegistry.setVar(5, (byte) 0);
        CardRegistry.changeMode((byte) 7, (byte) 1);
        assertTrue("back on the title", Emulator.waitFor(() -> CardRegistry.mode == 2, 20000));
        assertNull("the game was dropped", CardRegistry.hero);
        assertEquals(1, CardRegistry.saveCount);
        byte[] header = CardRegistry.saveSlots[0];
        assertEquals("class in the slot header", 2, header[13]);
        assertEquals("level in the slot header", level, header[14]);
        assertEquals("name in the slot header", "Kim", new String(header, 27, header[26]));

        // Continue is the title's first choice now; the slot picker starts on the saved slot
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertTrue("the saved game is loaded into the world", Emulator.waitFor(() -> CardRegistry.mode != 1
                && CardRegistry.hero != null && CardRegistry.board != null, 20000));
        Emulator.untilWorld();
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
    }

    @Test
    public void c_anOlderSaveRefundsThePointsOnLoad() throws Exception {
        CardRegistry.selectedSlot = 0;
        assertTrue(CardRegistry.loadSlot());
        final int statPoints = CardRegistry.hero.experience;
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
        assertEquals(statPoints + 1, CardRegistry.hero.experience);
        assertFalse("asked once", CardRegistry.needsReset((byte) 2));
    }

    @Test
    public void d_anEmptySlotLoadsNothingAndKeepsTheGame() throws Exception {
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
    }

    @Test
    public void e_theModeChangesOfTheWorld() throws Exception {
        CardRegistry.mode = 1;
        Thread.sleep(200); // the frame that is running ends before the load starts, as behind the loading bar
        CardRegistry.changeMode((byte) 2, (byte) 0, (byte) 0, (byte) 0);
        Emulator.untilWorld();
        assertTrue(Board.autoPlay);

        CardRegistry.changeMode((byte) 6, (byte) 1);
        assertEquals("the in-game menu", 5, CardRegistry.mode);
        assertFalse("the world does not take keys", Board.autoPlay);
        assertTrue("sub 1 opens the equipment", MainMenu.getInstance().child instanceof MainMenu2);
        CardRegistry.changeMode((byte) 7, (byte) 0);
        assertEquals("back in the world", 3, CardRegistry.mode);
        assertTrue(Board.autoPlay);

        CardRegistry.changeMode((byte) 3, (byte) 8, (byte) 3);
        assertEquals("the map view", 8, CardRegistry.mode);
        CardRegistry.changeMode((byte) 3, (byte) 3, (byte) 1);
        assertEquals(3, CardRegistry.mode);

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

        final byte lives = CardRegistry.remainingLives;
        CardRegistry.changeMode((byte) 9);
        assertEquals("the death animation", 7, CardRegistry.mode);
        assertEquals(lives - 1, CardRegistry.remainingLives);
        assertTrue("then the title", Emulator.waitFor(() -> CardRegistry.mode == 2, 20000));
        assertNull(CardRegistry.board);

        // the connect prompt's "go on to the title"
        CardRegistry.selectedSlot = 0;
        assertTrue(CardRegistry.loadSlot());
        CardRegistry.pendingScreen = 2;
        assertTrue(Emulator.waitFor(() -> CardRegistry.pendingScreen == 0 && CardRegistry.mode == 2
                && CardRegistry.hero == null, 20000));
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
