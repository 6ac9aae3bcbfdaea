/*
 * Runs the top-level menu as a singleton whose cursor picks an entry, and switchScreen opens each
 * entry as a child window. Number keys jump straight to an entry, while the vertical keys step
 * through entries and skip those that static flags mark unavailable. changeState lets other code
 * reopen the menu on a given entry. Static fields hold text packs and flags shared with other
 * screens; releaseResources clears them and the instance, so getInstance builds a fresh menu
 * afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import rpg.Layout;

public final class MainMenu extends BaseMenu {
    private static MainMenu instance;
    static final byte MENU_SYSTEM = 9;
    public static DataPack menuTexts;
    /**
     * Last entry passed to switchScreen, set even for entry 8, which opens no child.
     */
    public static byte openEntry;
    public static DataPack classSkillTexts, skillTexts;
    public static boolean hasSaveGame = false;
    public static boolean isLoading = false;
    public static boolean isExiting = false;
    public static boolean slotFourUnlocked = false;
    public static boolean pendingAction = false;
    public static boolean optionFlag = false;
    public static byte savedSlot = 0;
    public static byte selectedSlot = 0;
    public static byte lastSlot = 0;
    public static boolean redrawPending = false;

    /**
     * Created lazily; releaseResources sets instance back to null.
     */
    public static MainMenu getInstance() {
        if (instance == null)
            instance = new MainMenu();
        return instance;
    }

    public MainMenu() {
        super(null, (byte) 10);

        // While this flag is set the first entry is unavailable, so start on the second
        if (!AbstractEntity.soundEnabled || cursor != 0) {
            return;
        }
        cursor = 1;
    }

    public final void onEnter() {
        if (menuTexts == null)
            menuTexts = new DataPack("/t/gm");

        // A save counts as present when savedProgress is positive or slot 4 reports state 2, and
        // this gates entry 6 (key 7).
        hasSaveGame = CardRegistry.savedProgress > 0 || CardRegistry.slotState(4) == 2;
        rpg.Audio.getInstance().acquire();
        isLoading = false;
        isExiting = false;
    }

    public final void changeState(byte newState) {
        // Values other than 1, 2 and 3 are ignored.
        switch (newState) {
            case 3:
                cursor = 0;
                switchScreen((byte) 0);
                isExiting = true;
                break;
            case 2:
                cursor = MENU_SYSTEM;
                // switchScreen(MENU_SYSTEM) has just made child a MainMenuScreen, and the cast on
                // the next line relies on that.
                switchScreen(MENU_SYSTEM);
                ((MainMenuScreen) child).openSelectedScreen();
                isLoading = true;
                isExiting = false;
                break;
            case 1:
                cursor = 4;
                switchScreen((byte) 4);
                isLoading = false;
                isExiting = false;
                break;
        }
    }

    public final void releaseResources() {
        // Resets the cursor and drops the singleton, the cached texts and the child, then requests
        // garbage collection before releasing audio.
        cursor = 0;
        instance = null;
        menuTexts = null;
        classSkillTexts = null;
        skillTexts = null;
        MainMenu2.resetCache();
        child = null;
        System.gc();
        Runtime.getRuntime().gc();
        rpg.Audio.getInstance().release();
        CardRegistry.resourcesReleased = true;
    }

    final boolean handleKey(int gameAction, int key) {
        if (passKeyToChild(gameAction, key))
            return true;

        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            // Keys 7, 1 and 4 map to entries 6, 0 and 3, the same entries the vertical-key branch
            // steps over. Here they show message 69 instead of opening anything.
            if (key == Canvas.KEY_NUM7 && !hasSaveGame) {
                openMessage(menuTexts.getEntry(69));
                return true;
            }
            if (AbstractEntity.soundEnabled && key == Canvas.KEY_NUM1) {
                openMessage(menuTexts.getEntry(69));
                return true;
            }
            if (!slotFourUnlocked && key == Canvas.KEY_NUM4) {
                openMessage(menuTexts.getEntry(69));
                return true;
            }
            // Key 0 opens entry 9, and keys 1..9 open entries 0..8, so KEY_NUM5 gives 4.
            if (key == Canvas.KEY_NUM0) {
                cursor = MENU_SYSTEM;
            } else {
                cursor = (byte) (key - Canvas.KEY_NUM1);
            }
            switchScreen(cursor);
        } else if (Window.isBackKey(gameAction, key)) {
            CardRegistry.changeMode((byte) 7, (byte) 0);
        } else if (Window.isConfirmKey(gameAction, 49)) {
            switchScreen(cursor);
        } else if (handleVerticalKey(gameAction, 49)) {
            // Step over entries that are currently unavailable
            if (!hasSaveGame && cursor == 6) {
                // Moves one more place in the pressed direction: down from 5 lands on 7, and up
                // from 7 lands on 5.
                if (gameAction == Canvas.DOWN) {
                    cursor++;
                } else {
                    cursor--;
                }
            } else if (AbstractEntity.soundEnabled && cursor == 0) {
                // A second step moves past the entry just reached.
                handleVerticalKey(gameAction, 49);
            } else if (!slotFourUnlocked && cursor == 3) {
                handleVerticalKey(gameAction, 49);
            }
        }

        // Every key is consumed, so nothing passes back to the caller.
        return true;
    }

    private void switchScreen(byte screen) {

        openEntry = screen;

        // Values outside 0..9 leave child unchanged.
        switch (screen) {
            case 0:
                child = new ShopMenu(this);
                // The store event is logged only when no hero transition is pending.
                if (!Hero.transitionPending) {
                    Logger.addEvent(61, "Game store");
                }
                break;
            case 1:
                child = new TradeScreen(this);
                break;
            case 2:
                child = new InventoryScreen(this, (byte) 0);
                break;
            case 3:
                child = new TitleScreen(this);
                break;
            case 4:
                child = new MainMenu2(this);
                break;
            case 5:
                child = new SelectionMenu(this);
                break;
            case 6:
                child = new FormationScreen(this);
                break;
            case 7:
                child = new SaveScreen(this);
                break;
            case 8:
                // Entry 8 opens no child; it changes mode and sets the quit request instead.
                CardRegistry.changeMode((byte) 3, (byte) 8, (byte) 3);
                CardRegistry.quitRequested = true;
                break;
            case MENU_SYSTEM:
                child = new MainMenuScreen(this);
                break;
        }

    }

    public final void renderScreen(ScreenGraphics g) {
        // The flag is consumed once, so one request yields a single extra redraw.
        if (redrawPending) {
            redrawPending = false;
            GameScreen.requestRedraw();
        }
        drawScreen(g);
    }

    protected final void paint(ScreenGraphics g) {
        // Nothing is drawn while a load or exit started by changeState is under way.
        if (isLoading || isExiting)
            return;

        // On screens wider than 120 px, a black frame 2 px larger than the panel on each side is
        // filled first.
        if (rpg.IntroScreen.screenWidth > 120) {
            g.setColor(0);
            g.setClip((rpg.IntroScreen.screenWidth - Layout.PANEL_WIDTH >> 1) - 2, y - 2, 164, 178);
            g.fillRectTinted((rpg.IntroScreen.screenWidth - Layout.PANEL_WIDTH >> 1) - 2, y - 2, 164, 178);
        }

        // Clip and tile-fill the menu panel area
        g.setClip(rpg.IntroScreen.screenWidth - Layout.PANEL_WIDTH >> 1, y, Layout.PANEL_WIDTH, Layout.PANEL_HEIGHT);
        // The tiles are limited to the panel rectangle by the clip set just above.
        Window.fillTiles(g, rpg.IntroScreen.screenWidth - Layout.PANEL_WIDTH >> 1, y, 172, Layout.PANEL_HEIGHT);

        // Lighter rectangle outline with subtle 3D effect
        int boxX = rpg.IntroScreen.screenWidth - 151 >> 1;
        int boxY = y + 5 + 9;
        // The light outline is drawn 1 px down and right first, then the black one on top of it,
        // for a raised edge.
        g.setColor(15723216);
        g.drawRect(boxX + 1, boxY + 1, 151, 152);
        g.setColor(0);
        g.drawRect(boxX, boxY, 151, 152);

        DotFont.drawAligned(g, rpg.IntroScreen.centerX, y, menuTexts.getEntry(40), 0, 1);

        drawEntries(g, 0, 150, true);

        Window.drawOverlay(g, (byte) 3);
    }

    final boolean handleKeyPress(int gameAction, int key) {
        return handleKey(gameAction, key);
    }

    private void drawScreen(ScreenGraphics g) {
        draw(g);
    }

}
