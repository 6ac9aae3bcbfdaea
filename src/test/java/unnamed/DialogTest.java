package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import rpg.Engine;
import rpg.Storage;

/**
 * Jobs 7, 8 and 9 from the title menu (options, help/about/links/promo, exit), and the window rules they rest on:
 * keys go to the child first, a child closes through its parent and reports with reset; the yes/no and choice
 * dialog's answer, the message box's id, text entry and number entry. Exit quits the game, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogTest {
    private static boolean atTitle;

    private static synchronized GameMenu title() throws Exception {
        if (!atTitle) {
            atTitle = true;
            Emulator.toTitle();
        }
        return GameMenu.getInstance();
    }

    private static void toEntry(GameMenu menu, int entry) throws Exception {
        for (int i = 0; i < 12 && menu.cursor != entry; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        assertEquals("title entry", entry, menu.cursor);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A window that records what its child reports. */
    static class Recorder extends IntroScreenPlaceholder {
        int type = -100, choice = -100, detached;

        Recorder() {
            super(null, (byte) 10, (byte) 1, (byte) 1);
        }

        boolean handleKeyPress(int gameAction, int keyCode) {
            return passKeyToChild(gameAction, keyCode);
        }

        protected void paint(ScreenGraphics g) {
        }

        void reset(byte type, byte choice) {
            this.type = type;
            this.choice = choice;
            detach();
        }
    }

    @Test
    public void a_optionsSwitchSoundAndVolumeAndAreKeptAfterARestart() throws Exception {
        GameMenu menu = title();
        toEntry(menu, 4);
        Emulator.press(Emulator.FIRE);
        assertTrue("options open", menu.child instanceof OptionScreen);
        final boolean music = Engine.musicOn, sound = Engine.soundOn;
        final int volume = Engine.volume;

        Emulator.press(Emulator.FIRE);
        assertEquals("row 0: music switched", !music, Engine.musicOn);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        assertEquals("row 1: effects switched", !sound, Engine.soundOn);
        assertEquals("the keys went to the options, not the title", 4, menu.cursor);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        int louder = volume == 4 ? 0 : volume + 1;
        assertEquals("row 2: volume up (wraps after 4)", louder, Engine.volume);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        final int quieter = volume == 0 ? 4 : volume - 1;
        assertEquals("volume down", quieter, Engine.volume);

        Emulator.press(Emulator.SOFT_RIGHT);
        assertNull("back closes the options", menu.child);
        assertEquals("back lands on entry 4", 4, menu.cursor);

        Emulator.whileHeld(() -> {
            // a restart reads the options back from their record store
            Engine.musicOn = music;
            Engine.soundOn = sound;
            Engine.volume = volume;
            Storage.init();
            assertEquals("music kept after a restart", !music, Engine.musicOn);
            assertEquals("effects kept", !sound, Engine.soundOn);
            assertEquals("volume kept", quieter, Engine.volume);

            Recorder systemMenu = new Recorder();
            systemMenu.child = new OptionScreen(systemMenu, true);
            systemMenu.handleKeyPress(-7, -7);
            assertNull(systemMenu.child);
            assertEquals("embedded in the system menu, back lands on its entry 1", 1, systemMenu.cursor);
        });
    }

    @Test
    public void b_helpAboutLinkAndPromoPagesReturnToTheirEntries() throws Exception {
        GameMenu menu = title();
        toEntry(menu, 5);
        Emulator.press(Emulator.FIRE);
        assertTrue("help", menu.child instanceof WrappedTextPanel);
        Window help = menu.child;
        Emulator.press(Emulator.RIGHT);
        assertEquals("right: the next topic", (byte) 1, field(help, "kind"));
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        assertEquals("left wraps to the last of 7 topics", (byte) 6, field(help, "kind"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertNull(menu.child);
        assertEquals(5, menu.cursor);

        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertTrue("about", menu.child instanceof SelectListScreen);
        Emulator.press(Emulator.FIRE);
        assertNotNull("only back leaves the about text", menu.child);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertNull(menu.child);
        assertEquals(6, menu.cursor);

        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertNull("the more-games link opens no screen", menu.child);
        assertEquals(2, CardRegistry.mode);

        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertTrue("promo", menu.child instanceof HelpScreen);
        Window promo = menu.child;
        Emulator.press(Emulator.RIGHT);
        assertEquals("the second page", 1, promo.cursor);
        Emulator.press(Emulator.FIRE);
        assertTrue("confirm asks yes/no", promo.child instanceof IdleState);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertNull("back: no link", promo.child);
        assertSame(promo, menu.child);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertNull("yes opens the page's link and closes the question", promo.child);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertNull(menu.child);
        assertEquals(8, menu.cursor);
    }

    @Test
    public void c_keysGoToTheChildFirstAndDialogsReportToTheirParent() throws Exception {
        title();
        Emulator.whileHeld(() -> {
            Recorder root = new Recorder();
            root.child = new IdleState(root, new byte[] {-13, 1}, (byte) 4, false, true);
            assertEquals("default No", 1, root.child.cursor);
            root.handleKeyPress(2, 52);
            assertEquals("left: Yes", 0, root.child.cursor);
            root.handleKeyPress(8, -5);
            assertNull("the answer closes the dialog", root.child);
            assertEquals("reset(id, choice) reaches the parent", 4, root.type);
            assertEquals("Yes is 0", 0, root.choice);

            root.child = new IdleState(root, new byte[] {-13, 1}, (byte) 3, true);
            root.handleKeyPress(5, 54);
            root.handleKeyPress(-6, -6);
            assertEquals("No is 1", 1, root.choice);

            root.type = -100;
            root.child = new IdleState(root, new byte[] {-13, 1}, (byte) 3, true);
            root.handleKeyPress(-7, -7);
            assertNull("back closes", root.child);
            assertEquals("back answers nothing", -100, root.type);

            byte[][] three = {{-13, 2}, {-13, 3}, {-13, 4}};
            root.child = new IdleState(root, new byte[] {-13, 1}, three);
            root.handleKeyPress(6, 56);
            root.handleKeyPress(6, 56);
            root.handleKeyPress(6, 56);
            root.handleKeyPress(1, 50);
            root.handleKeyPress(8, -5);
            assertEquals("a choice dialog reports type 3", 3, root.type);
            assertEquals("the third option (down wraps past the last, up wraps back)", 2, root.choice);

            root.type = -100;
            root.child = new Form(root, new byte[] {-13, 5}, (byte) 20);
            root.handleKeyPress(5, 54);
            assertNotNull("other keys keep the message", root.child);
            root.handleKeyPress(8, -5);
            assertEquals("a message box with an id reports it", 20, root.type);
            root.type = -100;
            root.child = new Form(root, new byte[] {-13, 5}, '\0');
            root.handleKeyPress(-7, -7);
            assertNull(root.child);
            assertEquals("without an id it only closes", -100, root.type);

            Form outer = new Form(root, new byte[] {-13, 5}, (byte) 1);
            root.child = outer;
            outer.child = new Form(outer, new byte[] {-13, 6}, '\0');
            root.handleKeyPress(8, -5);
            assertNull("the innermost window takes the key", outer.child);
            assertSame("its parent stays", outer, root.child);
        });
    }

    @Test
    public void d_textEntryTypesWithTheKeypadInItsThreeModes() throws Exception {
        title();
        Emulator.whileHeld(() -> {
            Recorder root = new Recorder();
            TextInputScreen entry = new TextInputScreen(root, (byte) 0, new byte[] {-13, 7});
            root.child = entry;
            Field text = TextInputScreen.class.getDeclaredField("text");
            text.setAccessible(true);
            text.set(null, new LabelItem(8));
            LabelItem label = (LabelItem) text.get(null);

            root.handleKeyPress(0, 50);
            root.handleKeyPress(0, 50);
            assertEquals("2 twice: B", "B", label.getName());
            root.handleKeyPress(0, 51);
            assertEquals("another key starts a letter", "BD", label.getName());
            root.handleKeyPress(-6, -6);
            root.handleKeyPress(0, 52);
            assertEquals("[a]: lower case", "BDg", label.getName());
            root.handleKeyPress(-7, -7);
            assertEquals("right soft deletes", "BD", label.getName());
            root.handleKeyPress(-6, -6);
            root.handleKeyPress(0, 55);
            assertEquals("[1]: digits", "BD7", label.getName());

            root.handleKeyPress(8, -5);
            assertEquals("the name is handed on", "BD7", MenuScreen.statusText);
            assertEquals("and reported as type 10", 10, root.type);

            root.type = -100;
            entry = new TextInputScreen(root, (byte) 0, new byte[] {-13, 7});
            root.child = entry;
            text.set(null, new LabelItem(8));
            label = (LabelItem) text.get(null);
            root.handleKeyPress(-6, -6);
            root.handleKeyPress(0, 50);
            root.handleKeyPress(8, -5);
            assertTrue("lower case is refused with a message", entry.child instanceof Form);
            assertEquals(-100, root.type);
            root.handleKeyPress(8, -5);
            assertNull(entry.child);
            root.handleKeyPress(-7, -7);
            root.handleKeyPress(-7, -7);
            assertNull("back on an empty name leaves", root.child);
        });
    }

    @Test
    public void e_numberEntryKeepsTheValueWithinTheLimit() throws Exception {
        title();
        Emulator.whileHeld(() -> {
            int gold = CardRegistry.gold;
            try {
                CardRegistry.gold = 500;
                Recorder root = new Recorder();
                DigitInputForm entry = new DigitInputForm(root, new byte[] {-13, 8});
                root.child = entry;
                root.handleKeyPress(1, 50);
                root.handleKeyPress(1, 50);
                root.handleKeyPress(2, 52);
                root.handleKeyPress(1, 50);
                root.handleKeyPress(8, -5);
                assertNull("a value within the limit closes the entry", root.child);
                assertEquals("digit 1 = 1, digit 0 = 2", 12, root.enteredValue);

                root.enteredValue = 0;
                entry = new DigitInputForm(root, new byte[] {-13, 8});
                root.child = entry;
                root.handleKeyPress(2, 52);
                root.handleKeyPress(2, 52);
                root.handleKeyPress(2, 52);
                root.handleKeyPress(6, 56);
                root.handleKeyPress(8, -5);
                assertTrue("9000 is over the limit: a message", entry.child instanceof Form);
                assertEquals(0, root.enteredValue);
            } finally {
                CardRegistry.gold = gold;
            }
        });
    }

    @Test
    public void z_exitAsksYesNoAndYesQuits() throws Exception {
        GameMenu menu = title();
        toEntry(menu, 9);
        Emulator.press(Emulator.FIRE);
        assertTrue("exit asks", menu.child instanceof IdleState);
        assertEquals("No first", 1, menu.child.cursor);
        Emulator.press(Emulator.FIRE);
        assertNull("No: back to the title", menu.child);
        assertEquals(2, CardRegistry.mode);

        Emulator.whileHeld(Logger::clearEvents);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);          // the last key: the game quits
        assertTrue("the frame loop stopped: the game quit", Emulator.waitFor(() ->
                !((Boolean) field(Engine.getInstance(), "running")).booleanValue(), 3000));
        assertTrue("play time logged", Logger.events.size() >= 1);
        assertEquals(54, ((SaveRecord) Logger.events.elementAt(0)).id);
    }
}
