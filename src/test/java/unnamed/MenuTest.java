package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 3, 4, 6 and 14, the menus, played with keys through one game: a new game from the title (slot, class, name),
 * the first level-up's unlock offer bought with the billing stand-in set to paid (by this test alone), the in-game
 * menu and its entries with the store's portable shop bought, spending a stat point and a skill point, saving into
 * another slot and quitting to the title, the "overwrite?" question of a used slot, the title warehouse, and
 * continuing the saved game. The methods run in name order on the same game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /** What the game saved into the second slot held (test e), for the continue of test h. */
    private static int savedLevel, savedStatPoints, savedSkillPoints, savedSkill, savedGold;

    private static MainMenu openMenu() throws Exception {
        for (int i = 0; i < 5 && CardRegistry.mode != 5; i++) {
            Emulator.backToWorld();
            Emulator.waitFor(() -> CardRegistry.hero.state == 1, 3000);     // the menu opens on a standing hero
            Emulator.press(Emulator.SOFT_LEFT);
            Emulator.waitFor(() -> CardRegistry.mode == 5, 1000);
        }
        assertEquals("the in-game menu", 5, CardRegistry.mode);
        return MainMenu.getInstance();
    }

    private static String heroName() throws Exception {
        java.lang.reflect.Field f = CardRegistry.class.getDeclaredField("heroName");
        f.setAccessible(true);
        return new String((byte[]) f.get(null));
    }

    private static int stashed(int kind, int variant) {
        int n = 0;
        for (int i = 0; i < MenuScreen.saveSlots.length; i++) {
            n += MenuScreen.saveSlots[i].countOf(kind, variant);
        }
        return n;
    }

    // Job 3: title entry 0, an empty slot, class 2 of the six, the name typed on the keypad, then the first map.
    @Test
    public void a_newGameFromTheTitle() throws Exception {
        Emulator.toTitle();
        assertEquals("no saved game", 0, CardRegistry.saveCount);
        GameMenu title = GameMenu.getInstance();
        Emulator.press(Emulator.FIRE);
        assertTrue("the slot picker", Emulator.waitFor(() -> title.child instanceof ClassScreen, 2000));
        ClassScreen slots = (ClassScreen) title.child;
        Emulator.press(Emulator.FIRE);
        assertTrue("an empty slot goes on to the new character", Emulator.waitFor(() -> slots.child instanceof ReturnScreen, 2000));
        ReturnScreen character = (ReturnScreen) slots.child;
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        assertEquals(2, CardRegistry.selectedClass);
        Emulator.press(Emulator.FIRE);
        assertTrue("the name entry", Emulator.waitFor(() -> character.child instanceof TextInputScreen, 2000));
        Emulator.press('5');
        Emulator.press('6');
        Emulator.press(Emulator.FIRE);
        assertTrue("the first map", Emulator.waitFor(() -> CardRegistry.mode == 3 && CardRegistry.hero != null
                && CardRegistry.board != null, 30000));
        Emulator.untilWorld();
        assertEquals("the chosen class", 2, CardRegistry.selectedClass);
        assertEquals(1, CardRegistry.hero.getLevel());
        assertEquals("JM", heroName());
        assertEquals(0, CardRegistry.selectedSlot);
        assertTrue("the new game is saved in its slot", CardRegistry.hasSaveFile());
    }

    // The paid features: the billing stand-in set to paid, the unlock offered at the first level-up is bought.
    @Test
    public void b_theFirstLevelUpOffersTheUnlockThatPaidBillingBuys() throws Exception {
        Emulator.payBilling();
        Emulator.toFightMap();
        Emulator.fightForALevel();
        assertTrue("the unlock offer", Emulator.waitFor(() -> CardRegistry.mode == 4, 3000));
        assertTrue("the paid features are off", AbstractEntity.soundEnabled);
        Emulator.press(Emulator.FIRE);             // yes
        for (int sms = 0; sms < 5 && AbstractEntity.soundEnabled; ++sms) {
            Emulator.press(Emulator.SOFT_LEFT);    // each message of the purchase sent
        }
        assertFalse("bought: the paid features are on", AbstractEntity.soundEnabled);
        Emulator.press(Emulator.FIRE);
        assertTrue("back in the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 3000));
    }

    // Job 14: the store opens with the paid features on and sells the portable shop; each entry of the in-game menu
    // opens its screen, and back returns to the menu on that entry.
    @Test
    public void c_inGameMenuEntriesOpenAndReturn() throws Exception {
        MainMenu menu = openMenu();
        Emulator.press('1');
        assertTrue("the store", Emulator.waitFor(() -> menu.child instanceof ShopMenu, 2000));
        Window store = menu.child;
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.DOWN);
        }
        assertEquals("the portable shop", 3, store.cursor);
        Emulator.press(Emulator.FIRE);
        assertTrue("buy?", Emulator.waitFor(() -> store.child instanceof IdleState, 2000));
        Emulator.press(Emulator.FIRE);
        assertTrue("bought", MainMenu.slotFourUnlocked);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.waitFor(() -> menu.child == null, 2000));

        char[] keys = {'2', '3', '4', '5', '6', '7', '8', '0'};
        Class<?>[] screens = {TradeScreen.class, InventoryScreen.class, TitleScreen.class, MainMenu2.class,
            SelectionMenu.class, FormationScreen.class, SaveScreen.class, MainMenuScreen.class};
        int[] entries = {1, 2, 3, 4, 5, 6, 7, 9};
        for (int i = 0; i < keys.length; i++) {
            final Class<?> screen = screens[i];
            Emulator.press(keys[i]);
            assertTrue("key " + keys[i] + " opens " + screen.getName(),
                    Emulator.waitFor(() -> screen.isInstance(menu.child), 2000));
            for (int k = 0; k < 3 && menu.child != null; k++) {
                Emulator.press(Emulator.SOFT_RIGHT);
            }
            assertNull("back leaves " + screen.getName(), menu.child);
            assertEquals("the cursor stays on the entry", entries[i], menu.cursor);
            assertEquals(5, CardRegistry.mode);
        }

        Emulator.press('9');
        assertTrue("the map view", Emulator.waitFor(() -> CardRegistry.mode == 8, 2000));
        Emulator.press(Emulator.FIRE);
        assertTrue("back to the menu", Emulator.waitFor(() -> CardRegistry.mode == 5, 2000));
        assertEquals(8, MainMenu.getInstance().cursor);

        // the system menu's options and help, each back on its row
        Emulator.press('0');
        assertTrue(Emulator.waitFor(() -> menu.child instanceof MainMenuScreen, 2000));
        MainMenuScreen system = (MainMenuScreen) menu.child;
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue("options", Emulator.waitFor(() -> system.child instanceof OptionScreen, 2000));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.waitFor(() -> system.child == null, 2000));
        assertEquals(1, system.cursor);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue("help", Emulator.waitFor(() -> system.child instanceof WrappedTextPanel, 2000));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.waitFor(() -> system.child == null, 2000));
        assertEquals(2, system.cursor);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.waitFor(() -> menu.child == null, 2000));
        assertEquals(9, menu.cursor);
    }

    // Status points (entry 1): confirm spends one point on the stat under the cursor and raises only that stat.
    @Test
    public void d_statPointRaisesTheStatUnderTheCursor() throws Exception {
        MainMenu menu = openMenu();
        Hero hero = CardRegistry.hero;
        int points = hero.statPoints;
        assertTrue("the level brought stat points", points > 1);
        int first = hero.getDerivedStat((byte) 0), second = hero.getDerivedStat((byte) 1);
        Emulator.press('2');
        assertTrue(Emulator.waitFor(() -> menu.child instanceof TradeScreen, 2000));
        Emulator.press(Emulator.FIRE);
        assertTrue("one point used", Emulator.waitFor(() -> hero.statPoints == points - 1, 2000));
        assertTrue("the first stat rises", hero.getDerivedStat((byte) 0) > first);
        assertEquals(second, hero.getDerivedStat((byte) 1));
        first = hero.getDerivedStat((byte) 0);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> hero.statPoints == points - 2, 2000));
        assertTrue("the second stat rises", hero.getDerivedStat((byte) 1) > second);
        assertEquals(first, hero.getDerivedStat((byte) 0));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.waitFor(() -> menu.child == null, 2000));
    }

    // Skills (entry 5): the class's first skill on the skill page; confirm in its popup spends a skill point on it.
    @Test
    public void e_skillPointRaisesTheSkill() throws Exception {
        MainMenu menu = openMenu();
        Hero hero = CardRegistry.hero;
        int points = hero.skillPoints;
        assertTrue("the level brought a skill point", points > 0);
        int level = hero.getSkillCounter((byte) 4);
        Emulator.press('6');
        assertTrue(Emulator.waitFor(() -> menu.child instanceof SelectionMenu, 2000));
        SelectionMenu skills = (SelectionMenu) menu.child;
        Emulator.press(Emulator.DOWN);           // from the tabs into the grid
        Emulator.press(Emulator.DOWN);           // the second page: the class skills
        Emulator.press(Emulator.RIGHT);
        assertEquals("right: the next cell", 3, skills.selectedIndex);
        Emulator.press(Emulator.LEFT);
        assertEquals(2, skills.selectedIndex);
        Emulator.press(Emulator.FIRE);
        assertTrue("the learn popup", Emulator.waitFor(() -> skills.child instanceof PopupMenu, 2000));
        Emulator.press(Emulator.FIRE);
        assertTrue("one skill point used", Emulator.waitFor(() -> hero.skillPoints == points - 1, 2000));
        assertEquals("the skill rises", level + 1, hero.getSkillCounter((byte) 4));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.waitFor(() -> menu.child == null, 2000));
    }

    // Save (entry 7) into the empty second slot, then the system menu's quit leads to the title.
    @Test
    public void f_saveIntoAnotherSlotAndQuitToTheTitle() throws Exception {
        MainMenu menu = openMenu();
        Emulator.press('8');
        assertTrue(Emulator.waitFor(() -> menu.child instanceof SaveScreen, 2000));
        Window save = menu.child;
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue("saved", Emulator.waitFor(() -> save.child instanceof Form, 2000));
        assertEquals(1, CardRegistry.selectedSlot);
        assertNotNull(CardRegistry.saveSlots[1]);
        savedLevel = CardRegistry.hero.getLevel();
        savedStatPoints = CardRegistry.hero.statPoints;
        savedSkillPoints = CardRegistry.hero.skillPoints;
        savedSkill = CardRegistry.hero.getSkillCounter((byte) 4);
        savedGold = CardRegistry.gold;
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.waitFor(() -> menu.child == null, 2000));

        Emulator.press('0');
        assertTrue(Emulator.waitFor(() -> menu.child instanceof MainMenuScreen, 2000));
        MainMenuScreen system = (MainMenuScreen) menu.child;
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        assertTrue("quit asks", Emulator.waitFor(() -> system.child instanceof IdleState, 2000));
        Emulator.press(Emulator.LEFT);           // yes
        Emulator.press(Emulator.FIRE);
        assertTrue("the title", Emulator.waitFor(() -> CardRegistry.mode == 2, 20000));
        assertNull("the game was dropped", CardRegistry.hero);
        assertEquals(2, CardRegistry.saveCount);
    }

    // Job 3: a used slot asks "overwrite?" with No chosen; No keeps the slot picker, Yes goes on to the new character.
    @Test
    public void g_usedSlotAsksBeforeOverwriting() throws Exception {
        GameMenu title = GameMenu.getInstance();
        assertEquals("continue is offered first", 1, title.cursor);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> title.child instanceof ClassScreen, 2000));
        ClassScreen slots = (ClassScreen) title.child;
        Emulator.press(Emulator.FIRE);
        assertTrue("overwrite?", Emulator.waitFor(() -> slots.child instanceof IdleState, 2000));
        assertEquals("No is chosen", 1, slots.child.cursor);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> slots.child == null, 2000));
        assertTrue(title.child == slots);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> slots.child instanceof IdleState, 2000));
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        assertTrue("yes: the new character", Emulator.waitFor(() -> slots.child instanceof ReturnScreen, 2000));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.waitFor(() -> slots.child == null, 2000));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.waitFor(() -> title.child == null, 2000));
        assertEquals(0, title.cursor);
        assertNotNull("the slot was not overwritten", CardRegistry.saveSlots[0]);
        assertEquals(2, CardRegistry.saveCount);
    }

    // Job 6: title entry 3 on the first slot: 100 gold and the potions go into the stash; both stay after a reload.
    @Test
    public void h_warehouseMovesGoldAndItemsThatStay() throws Exception {
        GameMenu title = GameMenu.getInstance();
        for (int i = 0; i < 4 && title.cursor != 3; i++) {
            Emulator.press(Emulator.RIGHT);      // past the store, open with the paid features on
        }
        assertEquals(3, title.cursor);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> title.child instanceof ClassScreen, 2000));
        ClassScreen slots = (ClassScreen) title.child;
        if (slots.child instanceof Form) {
            Emulator.press(Emulator.FIRE);       // the one-time notice
        }
        Emulator.press(Emulator.FIRE);
        assertTrue("the warehouse", Emulator.waitFor(() -> slots.child instanceof OptionsMenu, 2000));
        OptionsMenu warehouse = (OptionsMenu) slots.child;
        assertNotNull("the slot's hero", CardRegistry.hero);
        final int stash = MenuScreen.stashGold, gold = CardRegistry.gold;
        final int moved = gold > 0 ? 1 : -1;    // 1 gold into the stash, or out of it when the bags hold none
        assertTrue("gold to move", gold > 0 || stash > 0);

        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> warehouse.child instanceof NumberInputScreen, 2000));
        if (moved < 0) {
            Emulator.press(Emulator.DOWN);       // the stash to the bags
        }
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.UP);             // 1
        Emulator.press(Emulator.FIRE);
        assertTrue("1 gold moved", Emulator.waitFor(() -> CardRegistry.gold == gold - moved, 2000));
        assertEquals(stash + moved, MenuScreen.stashGold);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.waitFor(() -> warehouse.child == null, 2000));

        CardSource bag = CardRegistry.secondShopTab();
        Item potion = bag.itemAt(0);
        assertNotNull("the starter potions", potion);
        final int kind = potion.kind, variant = potion.variant, count = potion.count;
        final int stored = stashed(kind, variant);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> warehouse.child instanceof InventoryScreen, 2000));
        InventoryScreen items = (InventoryScreen) warehouse.child;
        Emulator.press(Emulator.LEFT);           // into the tabs
        Emulator.press(Emulator.DOWN);           // the second bag
        Emulator.press(Emulator.RIGHT);          // back into the grid
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> items.child instanceof PopupMenu, 2000));
        Emulator.press(Emulator.FIRE);           // to the stash
        assertTrue("moved", Emulator.waitFor(() -> bag.countOf(kind, variant) == 0, 2000));
        assertEquals("in the stash", stored + count, stashed(kind, variant));
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.waitFor(() -> warehouse.child == null, 2000));
        Emulator.press(Emulator.SOFT_RIGHT);     // leave: the slot is saved, then "play now?"
        assertTrue(Emulator.waitFor(() -> title.child instanceof StartScreen, 2000));
        Emulator.press(Emulator.RIGHT);          // no
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> title.child == null, 2000));
        assertEquals(3, title.cursor);

        // a restart: the stash and the slot are read back from their record stores
        Emulator.whileHeld(() -> {
            MenuScreen.saveSlots = null;
            MenuScreen.stashGold = 0;
            MenuScreen.loadSave();
            assertEquals(stash + moved, MenuScreen.stashGold);
            assertEquals("the stash is read back (filled from its first container)", stored + count, stashed(kind, variant));
            CardRegistry.selectedSlot = 0;
            assertTrue(CardRegistry.loadSlot());
            assertEquals(gold - moved, CardRegistry.gold);
            assertEquals(0, CardRegistry.bagFor((byte) kind).countOf(kind, variant));
            CardRegistry.resetState();
        });
    }

    // Job 4: title entry 1 lists the slots; the empty one says so, the saved one loads whole into the world.
    @Test
    public void i_continueLoadsTheSavedGameWhole() throws Exception {
        GameMenu title = GameMenu.getInstance();
        for (int i = 0; i < 4 && title.cursor != 1; i++) {
            Emulator.press(Emulator.LEFT);       // past the store to continue
        }
        assertEquals(1, title.cursor);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> title.child instanceof ClassScreen, 2000));
        ClassScreen slots = (ClassScreen) title.child;
        assertEquals("on the first saved slot", 0, slots.cursor);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue("the empty slot", Emulator.waitFor(() -> slots.child instanceof Form, 2000));
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> slots.child == null, 2000));
        assertNull(CardRegistry.hero);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        assertTrue("the saved game in the world", Emulator.waitFor(() -> CardRegistry.mode == 3
                && CardRegistry.hero != null && CardRegistry.board != null, 30000));
        Emulator.untilWorld();
        assertEquals(1, CardRegistry.selectedSlot);
        assertEquals(2, CardRegistry.selectedClass);
        assertEquals(savedLevel, CardRegistry.hero.getLevel());
        assertEquals(savedGold, CardRegistry.gold);
        assertEquals("JM", heroName());
        assertEquals(savedStatPoints, CardRegistry.hero.statPoints);
        assertEquals(savedSkillPoints, CardRegistry.hero.skillPoints);
        assertEquals(savedSkill, CardRegistry.hero.getSkillCounter((byte) 4));
    }
}
