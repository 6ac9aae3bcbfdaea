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
 * Jobs 5 and 13 and the equipment screen, played through one game: the SMS store from the title (purchase refused by the
 * billing stand-in), then a new game whose in-game menu opens the equipment screen and the portable NPC shop, and the
 * socket shop and the forge as the scripts open them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopsTest {

    private static void inGame() throws Exception {
        if (CardRegistry.hero != null && (CardRegistry.mode == 3 || CardRegistry.mode == 5)) {
            return;
        }
        if (!(MainCanvas.listener instanceof GameScreen)) {
            Emulator.toTitle();
        }
        assertTrue(Emulator.waitFor(() -> CardRegistry.mode == 2, 20000));
        CardRegistry.selectedSlot = 0;
        CardRegistry.selectedClass = 0;
        CardRegistry.newGame("A");
        assertTrue("the new game reaches the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 30000));
    }

    // Job 5: title entry 2 with the paid features on; a product is confirmed and the unpaid answer refuses it.
    @Test
    public void a_smsStoreRefusesPurchaseFromTitle() throws Exception {
        Emulator.toTitle();
        AbstractEntity.soundEnabled = false;
        try {
            Emulator.press(Emulator.RIGHT);
            Emulator.press(Emulator.FIRE);
            GameMenu title = GameMenu.getInstance();
            assertTrue("the store opens", Emulator.waitFor(() -> title.child instanceof ShopMenu, 2000));
            ShopMenu store = (ShopMenu) title.child;
            Emulator.press(Emulator.DOWN);
            Emulator.press(Emulator.FIRE);
            assertTrue("double EXP asks for the SMS", store.child instanceof IdleState);
            int gold = CardRegistry.gold;
            Emulator.press(Emulator.FIRE);
            assertTrue("the refusal message", Emulator.waitFor(() -> store.child instanceof Form, 2000));
            assertFalse("nothing bought", MainMenu.pendingAction);
            assertEquals(gold, CardRegistry.gold);
            Emulator.press(Emulator.FIRE);
            Emulator.press(Emulator.SOFT_RIGHT);
            assertTrue("back to the title menu", Emulator.waitFor(() -> title.child == null, 2000));
        } finally {
            AbstractEntity.soundEnabled = true;
        }
    }

    // In-game menu entry 4: unequip the weapon (attack drops), then equip it again through the picker.
    @Test
    public void b_equipmentScreenUnequipsAndEquips() throws Exception {
        inGame();
        Hero hero = CardRegistry.hero;
        Coin weapon = hero.findCoin((byte) 3);
        assertNotNull("the starter weapon is worn", weapon);
        int attack = hero.getMaxAttack(false);
        Emulator.press(Emulator.SOFT_LEFT);
        assertTrue("the in-game menu", Emulator.waitFor(() -> CardRegistry.mode == 5, 3000));
        Thread.sleep(500);
        Emulator.press('5');
        MainMenu menu = MainMenu.getInstance();
        assertTrue("the equipment screen", Emulator.waitFor(() -> menu.child instanceof MainMenu2, 2000));
        MainMenu2 equipment = (MainMenu2) menu.child;
        Thread.sleep(300);
        Emulator.press(Emulator.FIRE);           // the one-time intro text
        Emulator.press(Emulator.DOWN);           // slot 3, the weapon
        Emulator.press(Emulator.FIRE);
        assertTrue("unequip is asked", Emulator.waitFor(() -> equipment.child instanceof IdleState, 2000));
        Emulator.press(Emulator.FIRE);
        assertTrue("the weapon is off", Emulator.waitFor(() -> hero.findCoin((byte) 3) == null, 2000));
        assertTrue("attack drops without it", hero.getMaxAttack(false) < attack);
        assertEquals(-1, weapon.slot);
        Emulator.press(Emulator.FIRE);           // the "unequipped" message
        Thread.sleep(300);
        Emulator.press(Emulator.FIRE);           // the empty slot opens the picker
        assertTrue("the picker", Emulator.waitFor(() -> equipment.child instanceof CardPicker, 2000));
        Thread.sleep(300);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);           // popup entry 0: equip
        assertTrue("worn again", Emulator.waitFor(() -> hero.findCoin((byte) 3) == weapon, 2000));
        assertEquals(attack, hero.getMaxAttack(false));
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue("back in the menu", Emulator.waitFor(() -> menu.child == null, 2000));
    }

    // The NPC shop (portable shop entry 0): buy a quantity, the money limit, sell, and a worn item that cannot be sold.
    @Test
    public void c_npcShopBuysAndSells() throws Exception {
        inGame();
        if (CardRegistry.mode != 5) {
            Emulator.press(Emulator.SOFT_LEFT);
            assertTrue(Emulator.waitFor(() -> CardRegistry.mode == 5, 3000));
        }
        MainMenu.slotFourUnlocked = true;
        MainMenu menu = MainMenu.getInstance();
        Emulator.press('4');
        assertTrue("the portable shop menu", Emulator.waitFor(() -> menu.child instanceof TitleScreen, 2000));
        Window portable = menu.child;
        Emulator.press(Emulator.FIRE);
        assertTrue("the NPC shop", Emulator.waitFor(() -> portable.child instanceof ShopScreen, 2000));
        ShopScreen shop = (ShopScreen) portable.child;
        CardSource bag = CardRegistry.bagFor((byte) 20);
        CardRegistry.gold = 1000;
        int potions = bag.countOf(20, 2);
        Emulator.press(Emulator.FIRE);           // into the stock grid
        Emulator.press(Emulator.FIRE);           // the first item: a kind-20 variant-2 potion, 50 gold
        assertTrue("the quantity popup", Emulator.waitFor(() -> shop.child instanceof CounterPopup, 2000));
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertTrue("three bought", Emulator.waitFor(() -> bag.countOf(20, 2) == potions + 3, 2000));
        assertEquals(850, CardRegistry.gold);
        Emulator.press(Emulator.FIRE);           // dismiss the message
        CardRegistry.gold = 120;
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> shop.child instanceof CounterPopup, 2000));
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.RIGHT);      // only two are affordable
        }
        Emulator.press(Emulator.FIRE);
        assertTrue("two bought", Emulator.waitFor(() -> bag.countOf(20, 2) == potions + 5, 2000));
        assertEquals(20, CardRegistry.gold);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Thread.sleep(300);
        assertNull("no popup without the money", shop.child);
        assertEquals(potions + 5, bag.countOf(20, 2));
        Emulator.press(Emulator.FIRE);           // dismiss the message
        Emulator.press(Emulator.SOFT_RIGHT);     // back to the rows
        Emulator.press(Emulator.DOWN);           // row B: the equipment bag
        Emulator.press(Emulator.FIRE);
        Item worn = CardRegistry.firstShopTab().itemAt(0);
        assertTrue(worn.hasSlot());
        Emulator.press(Emulator.FIRE);
        Thread.sleep(300);
        assertNull("a worn piece is not for sale", shop.child);
        assertTrue(CardRegistry.firstShopTab().indexOf(worn) >= 0);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.press(Emulator.DOWN);           // row C: the bag with the potions
        Emulator.press(Emulator.FIRE);
        int index = CardRegistry.secondShopTab().indexOf(bag.itemAt(0));
        assertEquals(0, index);
        int held = bag.itemAt(0).count;
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> shop.child instanceof CounterPopup, 2000));
        Emulator.press(Emulator.FIRE);           // one sold, at half the price
        assertTrue("one sold", Emulator.waitFor(() -> CardRegistry.gold == 20 + bag.itemAt(0).value * 5, 2000));
        assertEquals(held - 1, bag.itemAt(0).count);
    }

    // The socket shop (script op 38): a closed socket is opened for its price once the map's socket level (store 20)
    // allows it; refused without money and above the level.
    @Test
    public void d_socketShopOpensASocket() throws Exception {
        inGame();
        Coin weapon = (Coin) CardRegistry.getPrimarySource().itemAt(1);
        int closed = -1;
        for (int i = 0; i < 6 && closed < 0; i++) {
            if (weapon.slots[i] == -2) {
                closed = i;
            }
        }
        assertTrue("a closed socket", closed >= 0);
        ShopScreen2 shop = new ShopScreen2(null);
        CardRegistry.gold = 10000;
        shop.hitTest(8, -5);                     // choose an item
        shop.cursor = 1;
        shop.hitTest(8, -5);                     // the weapon
        shop.hitTest(6, -2);                     // focus the button
        shop.hitTest(8, -5);
        for (int i = 0; i < 16; i++) {
            shop.draw(rpg.IntroScreen.graphics);
        }
        assertEquals("above the socket level: nothing opened", -2, weapon.slots[closed]);
        assertEquals(10000, CardRegistry.gold);
        CardRegistry.getStore((byte) 20).set((byte) 20, (byte) 0, 9);
        shop = new ShopScreen2(null);
        CardRegistry.gold = 50;
        shop.hitTest(8, -5);                     // choose an item
        shop.cursor = 1;
        shop.hitTest(8, -5);                     // the weapon
        shop.hitTest(6, -2);                     // focus the button
        shop.hitTest(8, -5);
        for (int i = 0; i < 16; i++) {
            shop.draw(rpg.IntroScreen.graphics);
        }
        assertEquals("no money: nothing opened", -2, weapon.slots[closed]);
        assertEquals(50, CardRegistry.gold);
        shop.hitTest(8, -5);                     // dismiss
        CardRegistry.gold = 10000;
        shop.hitTest(8, -5);
        for (int i = 0; i < 16; i++) {
            shop.draw(rpg.IntroScreen.graphics);
        }
        assertEquals("the socket is open", -1, weapon.slots[closed]);
        assertEquals(10000 - (closed + 1) * 100 * (weapon.level + 1), CardRegistry.gold);
    }

    // The forge (script op 40): a card goes into an open socket and raises the item's stat; a recipe is combined.
    @Test
    public void e_forgeSetsCardsAndCombines() throws Exception {
        inGame();
        Coin weapon = (Coin) CardRegistry.getPrimarySource().itemAt(1);
        CardSource cards = CardRegistry.bagFor((byte) 17);
        cards.add(Item.create((byte) 17, (byte) 2), 1);
        int crit = weapon.getStat(5);
        BoardScreen forge = new BoardScreen(null);
        forge.reset((byte) 3, (byte) 0);         // mode 1: sockets
        forge.cursor = 1;
        forge.hitTest(8, -5);
        forge.hitTest(8, -5);                    // the weapon
        forge.hitTest(6, -2);                    // its first open socket
        forge.hitTest(8, -5);
        forge.cursor = (byte) cards.indexOf(cards.itemAt(cards.size() - 1));
        forge.hitTest(8, -5);                    // the card
        for (int i = 1; i < 6; i++) {
            if (weapon.slots[i] == -1) {
                forge.hitTest(6, -2);            // over the other open sockets
            }
        }
        forge.hitTest(6, -2);                    // down to the button
        forge.hitTest(8, -5);
        assertTrue("the card is set", weapon.slots[0] == 2 || weapon.slots[1] == 2);
        assertEquals("the card's bonus counts", crit + 1, weapon.getStat(5));
        assertEquals(0, cards.countOf(17, 2));

        Crate recipe = (Crate) Item.create((byte) 18, (byte) 45);
        CardSource other = CardRegistry.bagFor((byte) 18);
        other.add(recipe, 1);
        for (int i = 0; i < 3; i++) {
            CardRegistry.bagFor(recipe.idBytes[2 * i]).add(Item.create(recipe.idBytes[2 * i], recipe.idBytes[2 * i + 1]), 1);
        }
        int results = CardRegistry.bagFor(recipe.flags[0]).countOf(recipe.flags[0], recipe.flags[1]);
        BoardScreen craft = new BoardScreen(null);
        craft.reset((byte) 3, (byte) 1);         // mode 2: combine
        craft.hitTest(8, -5);
        craft.cursor = (byte) other.indexOf(recipe);
        craft.hitTest(8, -5);                    // the recipe
        craft.hitTest(6, -2);                    // the combine button
        craft.hitTest(8, -5);
        for (int i = 0; i < 20; i++) {
            craft.draw(rpg.IntroScreen.graphics);
        }
        assertEquals("the result is added", results + 1,
                CardRegistry.bagFor(recipe.flags[0]).countOf(recipe.flags[0], recipe.flags[1]));
        assertEquals("the ingredients are used", 0, other.countOf(recipe.idBytes[0], recipe.idBytes[1]));
    }
}
