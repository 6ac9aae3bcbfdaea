package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 13 and 5 and the equipment screen, played with the keys through one game of class 0 in the town (map 0): the
 * equipment screen, the merchant's answers, the changer's trade, the socket smith, the merchant's shop and the forge,
 * then the paid unlock bought, the unpaid stand-in put back and the SMS store of the title refusing a purchase (last,
 * so the paid features stay off before it).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopsTest {

    private static Object rules(String name) throws Exception {
        java.lang.reflect.Field f = Rules.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    // In-game menu entry 5: unequip the weapon (attack drops), then equip it again through the picker.
    @Test
    public void a_equipmentScreenUnequipsAndEquips() throws Exception {
        Emulator.newGame(0);
        Hero hero = CardRegistry.hero;
        Coin weapon = hero.findCoin((byte) 3);
        assertNotNull("the starter weapon is worn", weapon);
        int attack = hero.getMaxAttack(false);
        Emulator.press(Emulator.SOFT_LEFT);
        assertTrue("the in-game menu", Emulator.waitFor(() -> CardRegistry.mode == 5 && MainMenu.menuTexts != null, 3000));
        Emulator.press('5');
        MainMenu menu = MainMenu.getInstance();
        assertTrue("the equipment screen", Emulator.waitFor(() -> menu.child instanceof MainMenu2 && CardRegistry.introDone, 2000));
        MainMenu2 equipment = (MainMenu2) menu.child;
        Emulator.press(Emulator.FIRE);           // the one-time intro text
        Emulator.press(Emulator.DOWN);           // slot 3, the weapon
        Emulator.press(Emulator.FIRE);
        assertTrue("unequip is asked", Emulator.waitFor(() -> equipment.child instanceof IdleState, 2000));
        Emulator.press(Emulator.FIRE);
        assertTrue("the weapon is off", Emulator.waitFor(() -> hero.findCoin((byte) 3) == null, 2000));
        assertTrue("attack drops without it", hero.getMaxAttack(false) < attack);
        assertEquals(-1, weapon.slot);
        Emulator.press(Emulator.FIRE);           // the "unequipped" message
        assertTrue(Emulator.waitFor(() -> equipment.child == null && !CardPanel.initialized, 2000));
        Emulator.press(Emulator.FIRE);           // the empty slot opens the picker, which shows the weapon on
        assertTrue("the picker", Emulator.waitFor(() -> equipment.child instanceof CardPicker
                && hero.findCoin((byte) 3) == weapon, 2000));
        Window picker = equipment.child;
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> picker.child != null, 2000));
        Emulator.press(Emulator.FIRE);           // popup entry 0: equip
        assertTrue("worn again", Emulator.waitFor(() -> equipment.child instanceof Form, 2000));
        assertSame(weapon, hero.findCoin((byte) 3));
        assertEquals(attack, hero.getMaxAttack(false));
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue("back in the menu", Emulator.waitFor(() -> menu.child == null, 2000));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue("back in the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 2000));
    }

    /** Talks to map actor `sprite` and reads its first text on with fire. */
    private static void talkAndRead(int sprite) throws Exception {
        Emulator.talkTo(sprite);
        assertTrue("its text", Emulator.waitFor(() -> rules("textData") != null, 3000));
        Emulator.readOn();
    }

    /** Talks to the merchant and gives answer `choice` to its question (RIGHT moves the choice, FIRE answers). */
    private static void answerMerchant(int choice) throws Exception {
        Emulator.talkTo(1);
        assertTrue("the question", Emulator.waitFor(() -> rules("dialog") instanceof IdleState, 3000));
        for (int i = 0; i < choice; ++i) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
    }

    // Job 13 (map scripts' choices): answer 1 says goodbye; answer 0 with less than 100 gold shows "not enough gold";
    // neither takes gold nor opens the shop.
    @Test
    public void b_merchantSaysGoodbyeOrAsksForGold() throws Exception {
        assertEquals("a new game starts with no gold", 0, CardRegistry.gold);
        for (int choice = 1; choice >= 0; --choice) {
            answerMerchant(choice);
            assertTrue(Emulator.waitFor(() -> rules("textData") != null, 3000));
            assertSame(choice == 1 ? "goodbye" : "not enough gold", ScriptStream.getChunk(6 - choice), rules("textData"));
            assertNull("no shop", rules("subScreen"));
            Emulator.readOn();
            assertTrue("back in the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 3000));
            assertEquals(0, CardRegistry.gold);
        }
    }

    /** Talks to the socket smith: its text, then its shop (ShopScreen2) with the weapon chosen and the button focused. */
    private static ShopScreen2 socketShopWithTheWeapon() throws Exception {
        talkAndRead(3);
        assertTrue("the socket shop", Emulator.waitFor(() -> rules("subScreen") instanceof ShopScreen2, 3000));
        ShopScreen2 shop = (ShopScreen2) rules("subScreen");
        Emulator.press(Emulator.FIRE);           // choose an item
        Emulator.press(Emulator.RIGHT);          // the weapon, second in the bag
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);           // the button
        Emulator.press(Emulator.FIRE);
        return shop;
    }

    // Job 13, the socket shop's error path: with no gold the closed socket (400 gold) stays closed.
    @Test
    public void c_socketSmithRefusesWithoutGold() throws Exception {
        Coin weapon = (Coin) CardRegistry.getPrimarySource().itemAt(1);
        assertEquals("socket 1 is closed", -2, weapon.slots[1]);
        ShopScreen2 shop = socketShopWithTheWeapon();
        assertTrue("the not-enough-gold message", Emulator.waitFor(() -> shop.data == shop.shopTexts.getEntry(5), 2000));
        assertEquals("still closed", -2, weapon.slots[1]);
        assertEquals(0, CardRegistry.gold);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue("back in the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 3000));
    }

    // Job 13 (items and gold given and taken): without the townsman's potion the changer's take fails with the
    // "not enough items" message and gives nothing; with it, it takes the potion and pays 2000 gold.
    @Test
    public void d_changerTradesTheTownsmansPotionForGold() throws Exception {
        CardSource bag = CardRegistry.bagFor((byte) 20);
        assertEquals(0, bag.countOf(20, 0));
        talkAndRead(2);
        assertTrue("the message box", Emulator.waitFor(() -> rules("dialogData") != null, 3000));
        assertSame(rpg.Audio.messages.getEntry(54), rules("dialogData"));
        Emulator.press(Emulator.FIRE);
        assertTrue("back in the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 3000));
        assertEquals("nothing given", 0, CardRegistry.gold);

        talkAndRead(0);
        assertTrue("the townsman's potion", Emulator.waitFor(() -> CardRegistry.mode == 3 && bag.countOf(20, 0) == 1, 3000));
        talkAndRead(2);
        assertTrue("paid", Emulator.waitFor(() -> CardRegistry.mode == 3 && CardRegistry.gold == 2000, 3000));
        assertEquals("the potion is taken", 0, bag.countOf(20, 0));
    }

    /** In the shop's grid: moves from item `from` to item `to` with the arrow keys (7 columns). */
    private static void move(int from, int to) throws Exception {
        for (; from + 7 <= to; from += 7) {
            Emulator.press(Emulator.DOWN);
        }
        for (; from < to; ++from) {
            Emulator.press(Emulator.RIGHT);
        }
    }

    /** Buys (or sells) the item under the cursor: the quantity popup, one or (DOWN) the most it offers, fire. */
    private static void deal(ShopScreen shop, boolean most) throws Exception {
        Emulator.press(Emulator.FIRE);
        assertTrue("the quantity popup", Emulator.waitFor(() -> shop.child instanceof CounterPopup, 2000));
        if (most) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        assertTrue("done", Emulator.waitFor(() -> shop.child == null && shop.data == shop.shopTexts.getEntry(3), 2000));
        Emulator.press(Emulator.FIRE);           // the message
    }

    // Job 13, the NPC shop: "yes" to the merchant costs 100 gold (op 13) and opens the shop (op 41). The card, the
    // materials and the recipe the forge needs are bought, then as many potions (50 gold) as the quantity popup
    // offers for the gold left, after which a potion is refused; a worn piece is not for sale; the potions sell for
    // half their price.
    @Test
    public void e_merchantsShopBuysAndSells() throws Exception {
        int money = CardRegistry.gold - 100;
        answerMerchant(0);
        assertTrue("the shop", Emulator.waitFor(() -> rules("subScreen") instanceof ShopScreen, 3000));
        ShopScreen shop = (ShopScreen) rules("subScreen");
        assertEquals("100 gold taken", money, CardRegistry.gold);
        CardSource bag = CardRegistry.bagFor((byte) 20);
        int potions = bag.countOf(20, 2);
        Emulator.press(Emulator.FIRE);           // into the stock grid, on its first item: the potion 20/2
        move(0, 17);                             // the card 17/0, then the materials 16/0, 16/1, 16/3 and the recipe
        for (int item = 17; item <= 21; ++item) {
            if (item > 17) {
                Emulator.press(Emulator.RIGHT);
            }
            deal(shop, false);
        }
        assertEquals(1, CardRegistry.bagFor((byte) 17).countOf(17, 0));
        assertEquals(1, bag.countOf(18, 0));
        assertEquals(money -= 10 + 20 + 30 + 50 + 100, CardRegistry.gold);

        Emulator.press(Emulator.DOWN);           // from the last row's 21 round to 0, the potion
        deal(shop, true);                        // DOWN: the most the gold buys
        assertEquals("the gold's worth", potions + money / 50, bag.countOf(20, 2));
        assertEquals(money %= 50, CardRegistry.gold);
        Emulator.press(Emulator.FIRE);
        assertTrue("refused", Emulator.waitFor(() -> shop.data == shop.shopTexts.getEntry(5), 2000));
        assertNull("no quantity popup", shop.child);
        Emulator.press(Emulator.FIRE);

        Emulator.press(Emulator.SOFT_RIGHT);     // the rows
        Emulator.press(Emulator.DOWN);           // row B: the equipment bag, the armour first
        Emulator.press(Emulator.FIRE);
        Item worn = CardRegistry.firstShopTab().itemAt(0);
        assertTrue(worn.hasSlot());
        Emulator.press(Emulator.FIRE);
        assertTrue("a worn piece is not for sale", Emulator.waitFor(() -> shop.mode > 0, 2000));
        assertNull(shop.child);
        assertSame(worn, CardRegistry.firstShopTab().itemAt(0));
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.press(Emulator.DOWN);           // row C: the bag with the potions
        Emulator.press(Emulator.FIRE);
        Item potion = bag.itemAt(0);
        assertEquals(2, potion.variant);
        int sold = money + 25 * potion.count;
        deal(shop, true);                        // sold: all of them, at 25 gold each
        assertEquals("all sold", 0, bag.countOf(20, 2));
        assertEquals(sold, CardRegistry.gold);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue("back in the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 3000));
    }

    // Job 13, the socket shop (op 58 sets the socket level 9, op 38 opens it): the closed socket 1 (requirement 4)
    // opens for its price, 2 x 100 x (level + 1) gold.
    @Test
    public void f_socketSmithOpensTheClosedSocket() throws Exception {
        Coin weapon = (Coin) CardRegistry.getPrimarySource().itemAt(1);
        int price = 200 * (weapon.level + 1), money = CardRegistry.gold;
        ShopScreen2 shop = socketShopWithTheWeapon();
        assertTrue("the socket is open", Emulator.waitFor(() -> weapon.slots[1] == -1, 3000));
        assertEquals(money - price, CardRegistry.gold);
        assertEquals("the socket level pays the requirement", 9 - 4, CardRegistry.getStore((byte) 20).get((byte) 20, (byte) 0));
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue("back in the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 3000));
    }

    // Job 13, the forge (op 40): its first choice sets the shop's card 17/0 into the socket the smith opened, which
    // adds the card's bonus; its second combines the recipe 18/0 with its three materials into the item 0/4.
    @Test
    public void g_forgeSetsACardAndCombinesARecipe() throws Exception {
        Coin weapon = (Coin) CardRegistry.getPrimarySource().itemAt(1);
        CardSource cards = CardRegistry.bagFor((byte) 17), bag = CardRegistry.bagFor((byte) 18);
        int stats = weapon.getStat(6);
        talkAndRead(5);
        assertTrue("the forge", Emulator.waitFor(() -> rules("subScreen") instanceof BoardScreen, 3000));
        BoardScreen forge = (BoardScreen) rules("subScreen");
        assertTrue("its choice", Emulator.waitFor(() -> forge.child instanceof IdleState, 2000));
        Emulator.press(Emulator.FIRE);           // entry 0: sockets
        Emulator.press(Emulator.FIRE);           // choose an item
        Emulator.press(Emulator.RIGHT);          // the weapon
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);           // socket 0
        Emulator.press(Emulator.DOWN);           // socket 1, opened by the smith
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT);           // the card, first in its bag
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);           // the button
        Emulator.press(Emulator.FIRE);
        assertTrue("the card is set", Emulator.waitFor(() -> weapon.slots[1] == 0, 2000));
        assertEquals("the card is used", 0, cards.countOf(17, 0));
        assertEquals("its bonus counts", stats + 1, weapon.getStat(6));
        assertTrue("its message ends", Emulator.waitFor(() -> forge.mode == 0, 3000));

        Emulator.press(Emulator.SOFT_RIGHT);     // back to the choice
        assertTrue(Emulator.waitFor(() -> forge.child instanceof IdleState, 2000));
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);           // entry 1: combine
        Emulator.press(Emulator.FIRE);           // choose a recipe
        int index = 0;
        while (bag.itemAt(index).kind != 18) {
            ++index;
        }
        move(forge.cursor, index);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);           // the button
        CardSource equipment = CardRegistry.bagFor((byte) 0);
        int results = equipment.countOf(0, 4);
        Emulator.press(Emulator.FIRE);
        assertTrue("the result", Emulator.waitFor(() -> equipment.countOf(0, 4) == results + 1, 3000));
        assertEquals("the materials are used", 0, bag.countOf(16, 0) + bag.countOf(16, 1) + bag.countOf(16, 3));
        assertTrue(Emulator.waitFor(() -> forge.mode == 0, 3000));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue("back in the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 3000));
    }

    // Job 13: the trainer's class change (script op 39): the menu's entry 0 leads to the classes, the first change is
    // free, and the hero becomes the class chosen (the knight, which the starter kit unlocks).
    @Test
    public void g2_trainerChangesTheClass() throws Exception {
        int upgrades = CardRegistry.upgradeLevel;
        talkAndRead(4);
        assertTrue("the class change", Emulator.waitFor(() -> rules("subScreen") instanceof LevelUpScreen, 3000));
        LevelUpScreen screen = (LevelUpScreen) rules("subScreen");
        assertTrue(Emulator.waitFor(() -> screen.child instanceof IdleState, 2000));
        Emulator.press(Emulator.FIRE);           // entry 0: the classes
        assertTrue(Emulator.waitFor(() -> screen.child == null, 2000));
        Emulator.press(Emulator.FIRE);           // the knight
        assertTrue("change to it?", Emulator.waitFor(() -> screen.child instanceof IdleState, 2000));
        Emulator.press(Emulator.FIRE);           // yes
        assertTrue("the hero is a knight", Emulator.waitFor(() -> CardRegistry.selectedClass == 2, 3000));
        assertEquals("the change is counted", upgrades + 1, CardRegistry.upgradeLevel);
        assertTrue("open the equipment?", Emulator.waitFor(() -> screen.child instanceof IdleState, 3000));
        Emulator.press(Emulator.LEFT);           // no
        Emulator.press(Emulator.FIRE);
        assertTrue("back in the world", Emulator.waitFor(() -> CardRegistry.mode == 3, 3000));
        assertEquals(2, CardRegistry.selectedClass);
    }

    // Job 5: the paid features come on when the unlock offer (as at the first level-up) is bought with a paid billing
    // (the test's stand-in); with the unpaid stand-in back, the title's entry 2, the SMS store, refuses a purchase.
    @Test
    public void h_smsStoreOfTheTitleRefusesUnpaid() throws Exception {
        Emulator.buyTheUnlock();
        Emulator.quitToTitle();

        GameMenu title = GameMenu.getInstance();
        for (int i = 0; i < 4 && title.cursor != 2; ++i) {
            Emulator.press(title.cursor < 2 ? Emulator.RIGHT : Emulator.LEFT);
        }
        Emulator.press(Emulator.FIRE);
        assertTrue("the store", Emulator.waitFor(() -> title.child instanceof ShopMenu, 2000));
        ShopMenu store = (ShopMenu) title.child;
        Emulator.press(Emulator.DOWN);           // double EXP (the title locks the products for a game in play)
        Emulator.press(Emulator.FIRE);
        assertTrue("its price asks for the SMS", Emulator.waitFor(() -> store.child instanceof IdleState, 2000));
        Emulator.press(Emulator.FIRE);
        assertTrue("the refusal", Emulator.waitFor(() -> store.child instanceof Form, 2000));
        assertFalse("not bought", MainMenu.pendingAction);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue("back to the title menu", Emulator.waitFor(() -> title.child == null, 2000));
    }
}
