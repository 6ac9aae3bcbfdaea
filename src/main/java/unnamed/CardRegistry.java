/*
 * The game state that every screen shares: the hero, the board, the money, the hero's three bags,
 * the quick slots, the script variables and the per-map store, the three save slots, and the mode
 * that GameScreen draws.
 * The mode changes of the whole game go through the changeMode family; the map loader reads a map
 * resource into the Board, places the hero, the actors and the monsters and hands the map's script
 * package to Rules. All members are static: there is one game at a time.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;
import rpg.Audio;
import rpg.Dice;
import rpg.Storage;

public class CardRegistry {
    // ---- the game in memory ----
    public static Hero hero;
    public static Board board;
    public static PursuitState partner;

    /** GameScreen mode: 1 loading, 2 title, 3 world, 4 script, 5 menu, 7 death, 8 map, 10/11 end, 12 tutorial. */
    public static byte mode = 1;
    /** 0 none; 2 = go on to the title at the next frame. */
    public static byte pendingScreen = 0;

    public static byte levelIndex = 0, stageIndex = 0, difficulty = 0;
    public static byte selectedClass = 0;
    public static byte selectedSlot = 0;
    public static byte[][] saveSlots = new byte[3][];
    public static int saveCount = 0;

    public static int gold = 0;
    public static long playTime = 0L, lastPlayTime = 0L, lastSaveTime = 0L;
    public static long[] timestamps = new long[3];
    public static byte savedDifficulty = 0, extraValue = 0;
    public static int savedProgress = 0;

    public static boolean introPending = true, introDone = false, prologuePending = false;
    public static boolean saveNeeded = false, firstRun = true;
    public static byte remainingLives = 3;
    public static int upgradeLevel = 0;
    public static byte feedbackMode = 0;

    public static boolean overlayOpen = false;
    public static byte[] overlayText = null;
    public static boolean hintPending = false;
    public static byte[] hintText = null;
    public static boolean levelUpShown = false;
    public static byte[] titleImage = null;

    /** The class skills in the two card slots (quick slots 0 and 1, keys 1 and 3), -1 when empty. */
    public static byte[] cards = new byte[] { -1, -1 };
    /** Number drawn on the HUD: potions left. */
    public static int cardCount = 0;

    /** Quick slots of the keys 1, 3, 7, 9: action code (skill id, or ability id when not enabled), -1 empty. */
    public static byte[] slotItems = new byte[] { -1, -1, -1, -1 };
    /** Cooldown frames left per quick slot; [4] is the potion cooldown. */
    public static int[] slotCooldowns = new int[5];
    public static int[] slotMaxCooldowns = new int[] { 1, 1, 1, 1, 1 };
    private static boolean[] slotEnabled = new boolean[4];

    /** Camera: the px offset added to world px (screen = world + camera). */
    public static int cameraX = 0, cameraY = 0, targetCameraX = 0, targetCameraY = 0;
    public static boolean hudReady = false, hudVisible = false;
    public static byte[] hudIcon = null;

    /** Hero state to enter when its current action ends (0 none). */
    public static byte nextState = 0;
    public static boolean quitRequested = false, resourcesReleased = false, active = true;

    // ---- input buffered between frames ----
    private static byte pendingCommand = 0, pendingValue = 0, pendingMove = 0;
    private static boolean stopRequested = false;
    /** A new game shows the tutorial pages once the world runs. */
    private static boolean tutorialPending = false;
    /** A map was loaded: its entry event (event 0: fade-in, music) runs at the next world frame. */
    private static boolean entryPending = false;

    // ---- the hero's bags: 0 equipment (kinds 0-15), 1 consumables and materials, 2 cards (kind 17) ----
    private static CardSource[] bags;
    private static final byte BAG_SIZE = 28;

    // ---- script state ----
    private static byte[] vars = new byte[128];
    private static byte[] localVars = new byte[128];
    private static boolean[] localSet = new boolean[128];
    private static boolean[] flags = new boolean[256];
    private static boolean[] unlocked = new boolean[8];
    private static Store store = new Store();
    private static int resetMask = 0;
    private static int defeats = 0;

    // ---- save slots ----
    private static final byte SAVE_VERSION = 1;
    private static byte[] heroName = new byte[0];
    private static byte loadedSlot = -1;
    private static boolean hasRecord = false;
    private static int resumeX = -1, resumeY = -1;
    private static byte resumeDir = 0;
    /** The hero stands on the board in memory (else its tile is the resume position). */
    private static boolean heroPlaced = false;

    private static final int SKILL_COOLDOWN = 30, POTION_COOLDOWN = 16;

    private CardRegistry() {
    }

    /** The per-map store: values kept by store id and key (chests opened, socket limits, script values). */
    static final class Store {
        private final int[][] values = new int[64][];

        final int get(byte id, byte key) {
            int[] row = values[id & 63];
            return row == null ? 0 : row[key & 255];
        }

        final void set(byte id, byte key, int value) {
            if (values[id & 63] == null)
                values[id & 63] = new int[256];
            values[id & 63][key & 255] = value;
        }

        final void clear() {
            for (int i = 0; i < values.length; ++i)
                values[i] = null;
        }
    }

    // =====================================================================
    // Mode changes
    // =====================================================================

    public static void changeMode(byte target) {
        changeMode(target, (byte) 0, (byte) 0, (byte) 0);
    }

    public static void changeMode(byte target, byte a) {
        changeMode(target, a, (byte) 0, (byte) 0);
    }

    public static void changeMode(byte target, byte a, byte b) {
        changeMode(target, a, b, (byte) 0);
    }

    /**
     * (2, level, stage, diff) loads a map and enters the world; (3, m, x) sets mode m; (6[, sub])
     * opens the in-game menu; (7, 0) closes it, (7, 1) quits to the title; (8, 2) goes to the
     * title; (9) is the game over after the hero's death.
     */
    public static void changeMode(byte target, byte a, byte b, byte c) {
        switch (target) {
        case 2:
            enterMap(a, b, c);
            break;
        case 3:
            mode = a;
            Board.autoPlay = a == 3;
            GameScreen.requestRedraw();
            break;
        case 6:
            Board.autoPlay = false;
            resetInput();
            mode = 5;
            MainMenu menu = MainMenu.getInstance();
            menu.onEnter();
            if (a > 0)
                menu.changeState(a);
            GameScreen.requestRedraw();
            break;
        case 7:
            MainMenu.getInstance().releaseResources();
            if (a == 1) {
                toTitle();
            } else {
                mode = 3;
                Board.autoPlay = true;
                GameScreen.requestRedraw();
            }
            break;
        case 8:
            toTitle();
            break;
        case 9:
            Board.autoPlay = false;
            resetInput();
            if (remainingLives > 0)
                --remainingLives;
            GameScreen.getInstance().animStep = 0;
            mode = 7;
            GameScreen.requestRedraw();
            break;
        default:
            mode = target;
            GameScreen.requestRedraw();
            break;
        }
    }

    private static void toTitle() {
        Board.autoPlay = false;
        resetInput();
        updateClock();
        GameScreen.getInstance().startLoading((byte) 2, false);
    }

    /** enterScreen(1): load the selected slot and enter the world; enterScreen(0): enter the game in memory. */
    public static void enterScreen(int how) {
        if (how == 1 && !loadSlot())
            return;
        Board.autoPlay = false;
        GameScreen.getInstance().startLoading((byte) 3, false);
    }

    /** A new game in the selected slot, with the selected class and the given name; enters the world. */
    public static void newGame(String name) {
        resetState();
        byte[] text = name == null ? new byte[0] : name.getBytes();
        if (text.length > 8) {
            byte[] cut = new byte[8];
            System.arraycopy(text, 0, cut, 0, 8);
            text = cut;
        }
        heroName = text;
        prologuePending = Storage.load() == null;
        createBags();
        levelIndex = 0;
        stageIndex = 0;
        difficulty = 0;
        remainingLives = 3;
        gold = 0;
        playTime = 0L;
        lastPlayTime = System.currentTimeMillis();
        unlocked[selectedClass] = true;
        setHero(Hero.create(selectedClass));
        hero.giveStarterKit();
        hero.refreshStats(true);
        refreshHand();
        refreshItems();
        savedDifficulty = difficulty;
        loadedSlot = selectedSlot;
        saveGame();
        tutorialPending = true;
        enterScreen(0);
    }

    /** The title is being loaded: drop the game in memory and read the slot headers. */
    public static void prepareRound() {
        Board.autoPlay = false;
        if (board != null) {
            board.clear();
            board = null;
        }
        UnitDefinition.releaseAll();
        resetState();
        readSlots();
    }

    /** The title is ready to show. */
    public static void beginGame() {
        if (saveSlots == null)
            readSlots();
        mode = 2;
        GameScreen.requestRedraw();
    }

    // =====================================================================
    // Map loading
    // =====================================================================

    /** Loads map `level` (entry point `stage`, or the saved position after a load) and enters the world. */
    private static void enterMap(byte level, byte stage, byte diff) {
        Board.autoPlay = false;
        levelIndex = level;
        stageIndex = stage;
        difficulty = diff;
        savedDifficulty = diff;
        if (hero == null) {
            setHero(Hero.create(selectedClass));
            hero.selectClass(selectedClass);
            hero.refreshStats(true);
        }
        int x = resumeX, y = resumeY;
        byte dir = resumeDir;
        resumeX = resumeY = -1;
        byte[] data = loadMap(level & 255, x, y, dir, stage);
        if (data == null)
            return;
        lastPlayTime = System.currentTimeMillis();
        resetInput();
        refreshHand();
        refreshItems();
        mode = 3;
        Board.autoPlay = true;
        active = true;
        resetCamera();
        entryPending = true;
        GameScreen.requestRedraw();
    }

    /** Rules op 23: go to map `map` with the hero at tile (x, y) facing dir (0 keeps the facing). */
    public static void changeMap(byte map, byte x, byte y, byte dir) {
        levelIndex = map;
        loadMap(map & 255, x, y, dir, (byte) 0);
        resetInput();
        resetCamera();
        entryPending = true;
        GameScreen.requestRedraw();
    }

    /**
     * Map resource /m/N: [u16 board record length][board record][u8 entries]
     * [entries x (tileX, tileY, dir)][script package]. Entry `stage` places the
     * hero unless x >= 0 gives the tile. Returns the map bytes, null when the map is missing.
     */
    private static byte[] loadMap(int map, int x, int y, byte dir, byte stage) {
        byte[] data = Audio.loadResource("/m/" + map);
        if (data == null)
            return null;
        if (UnitDefinition.all == null) {
            UnitDefinition.init(128);
            byte[] units = Audio.loadResource("/en/units");
            for (int i = 0; i < 128; ++i)
                UnitDefinition.load((byte) i, (short) i, units, null, null);
        }
        if (board != null)
            board.clear();
        partner = null;
        for (int i = 0; i < localSet.length; ++i)
            localSet[i] = false;
        int length = ((data[0] & 255) << 8) | (data[1] & 255);
        byte[] record = new byte[length];
        System.arraycopy(data, 2, record, 0, length);
        board = new Board(record);
        if (board.sprites != null)
            for (int i = 0; i < board.sprites.length; ++i)
                board.sprites[i].setup((byte) 0);
        int p = 2 + length;
        int entries = data[p++] & 255;
        if (x < 0 || y < 0) {
            int e = (stage & 255) < entries ? (stage & 255) : 0;
            if (entries > 0) {
                x = data[p + e * 3];
                y = data[p + e * 3 + 1];
                dir = data[p + e * 3 + 2];
            } else {
                x = y = 0;
            }
        }
        p += entries * 3;
        placeHero(x, y, dir);
        Rules.runScript(data, p);
        return data;
    }

    private static void placeHero(int x, int y, byte dir) {
        hero.setState((byte) 1);
        hero.setPosition((short) (x << 4), (short) (y << 4));
        hero.recalcTile();
        if (dir > 0)
            hero.setDirection(dir);
        board.add(hero);
        heroPlaced = true;
    }

    // =====================================================================
    // Turn and input (GameScreen world mode)
    // =====================================================================

    /** Applies the buffered input to the hero: a pushed command, a buffered turn, a stop. */
    public static void beginTurn() {
        if (mode != 3 || hero == null || board == null)
            return;
        boolean aligned = ((hero.posX | hero.posY) & 15) == 0;
        switch (hero.state) {
        case 1:
            stopRequested = false;
            if (pendingCommand != 0) {
                byte code = pendingValue;
                pendingCommand = 0;
                startAction(code);
            }
            break;
        case 2:
            if (!aligned)
                break;
            if (pendingCommand != 0 || stopRequested) {
                stopRequested = false;
                pendingMove = 0;
                hero.setState((byte) 1);
            } else if (pendingMove != 0) {
                hero.setDirection(pendingMove);
                pendingMove = 0;
            }
            break;
        default:
            break;
        }
    }

    /** Camera follow, play clock and the hint overlay after the hero's first level-up. */
    public static void endTurn() {
        if (hero == null || board == null)
            return;
        if (mode == 3) {
            if (entryPending) {
                // on the frame loop's thread, as every script runs
                entryPending = false;
                Rules.resume();
                return;
            }
            // the script's camera lock ends with the script: in the world the camera follows the hero
            targetCameraX = GameScreen.viewportCenterX - hero.posX;
            targetCameraY = GameScreen.viewportCenterY - hero.posY;
            int dx = targetCameraX - cameraX, dy = targetCameraY - cameraY;
            cameraX = clampX(cameraX + (Math.abs(dx) > 2 ? dx / 2 : dx));
            cameraY = clampY(cameraY + (Math.abs(dy) > 2 ? dy / 2 : dy));
            if (tutorialPending) {
                tutorialPending = false;
                changeMode((byte) 3, (byte) 12, (byte) 1);
                return;
            }
            if (hintPending && hintText != null) {
                hintPending = false;
                overlayText = hintText;
                overlayOpen = true;
            }
        }
        updateClock();
    }

    /** Refreshes the quick slots (skills) and the potion counter (items). */
    public static void dealCards(boolean skills, boolean items) {
        if (skills)
            refreshHand();
        if (items)
            refreshItems();
    }

    /** The direction key was released: the hero stops at the next tile. */
    public static void resolveTurn() {
        stopRequested = true;
        pendingMove = 0;
    }

    /** Direction key: 1 up, 2 down, 3 left, 4 right. */
    public static void moveHero(byte dir) {
        if (hero == null || mode != 3)
            return;
        switch (hero.state) {
        case 1:
            stopRequested = false;
            pendingMove = 0;
            hero.setDirection(dir);
            hero.setState((byte) 2);
            break;
        case 2:
            stopRequested = false;
            if (((hero.posX | hero.posY) & 15) == 0)
                hero.setDirection(dir);
            else
                pendingMove = dir;
            break;
        default:
            break;
        }
    }

    /** Action key: 0 attack, a class skill id, or 100 + an ability id. */
    public static void useItem(int code) {
        if (hero == null || mode != 3)
            return;
        switch (hero.state) {
        case 1:
            startAction((byte) code);
            break;
        case 2:
            pushCommand((byte) 2, (byte) code);
            break;
        case 3:
            if (code == 0)
                hero.queueAction((byte) 0);
            else
                hero.setQueuedSkill((byte) code);
            break;
        default:
            break;
        }
    }

    private static void startAction(byte code) {
        boolean queued;
        if ((code & 255) >= 100) {
            hero.setQueuedAction(code);
            queued = true;
        } else {
            queued = hero.queueAction(code);
        }
        if (queued)
            hero.setState((byte) 3);
    }

    public static boolean hasPendingAction() {
        return pendingCommand != 0 || pendingMove != 0;
    }

    /** kind 2: start action `value` on the hero at the next turn. */
    public static void pushCommand(byte kind, byte value) {
        pendingCommand = kind;
        pendingValue = value;
    }

    public static boolean hasPendingCommand() {
        return pendingCommand != 0;
    }

    /** Input slot `slot` takes `value`: slot 0 is nextState, slot 2 the pushed command. */
    public static void clearSlot(byte slot, byte value) {
        if (slot == 0)
            nextState = value;
        else if (slot == 2)
            pendingCommand = value;
        else
            pendingMove = value;
    }

    /** Drops the buffered input; a walk in progress ends on its next tile, as when the key is released. */
    public static void resetInput() {
        pendingCommand = 0;
        pendingValue = 0;
        pendingMove = 0;
        nextState = 0;
        stopRequested = true;
    }

    /** The hero runs `action`: the quick slots holding it start their cooldown. */
    public static void useSlot(byte action, boolean start) {
        for (int k = 0; k < 4; ++k) {
            if (slotItems[k] == action && slotEnabled[k]) {
                slotMaxCooldowns[k] = SKILL_COOLDOWN;
                slotCooldowns[k] = start ? SKILL_COOLDOWN : 0;
            }
        }
    }

    /** true: the slot holds a class skill; false: an ability (used as 100 + id). */
    public static boolean isSlotEnabled(int slot) {
        return slotEnabled[slot];
    }

    public static void setSlotEnabled(byte slot, boolean skill) {
        slotEnabled[slot] = skill;
    }

    /** Per frame: the card marks and the potion counter follow the bags and slots. */
    public static void refreshCards() {
        if (hero == null || bags == null)
            return;
        for (int r = 0; r < 2; ++r)
            cards[r] = slotEnabled[r] ? slotItems[r] : -1;
        Item item = getItem(false);
        cardCount = item == null ? 0 : bagFor(item.kind).countOf(item.kind, item.variant);
    }

    /** The class or the skills changed: slots holding skills the hero no longer has are emptied. */
    public static void refreshHand() {
        if (hero == null)
            return;
        boolean any = false;
        for (int k = 0; k < 4; ++k) {
            byte id = slotItems[k];
            if (id >= 4 && id < 12 && slotEnabled[k] && hero.getSkillCounter(id) < 0) {
                slotItems[k] = -1;
                slotCooldowns[k] = 0;
            }
            any |= slotItems[k] >= 0;
        }
        if (!any && hero.getSkillCounter((byte) 4) >= 0) {
            slotItems[0] = 4;
            slotEnabled[0] = true;
        }
        refreshCards();
    }

    /** A potion was used: its cooldown starts and the counter follows. */
    public static void refreshItems() {
        slotMaxCooldowns[4] = POTION_COOLDOWN;
        if (hero != null && mode == 3)
            slotCooldowns[4] = POTION_COOLDOWN;
        Item item = getItem(false);
        cardCount = item == null || bags == null ? 0 : bagFor(item.kind).countOf(item.kind, item.variant);
        GameScreen.requestRedraw();
    }

    /** The potion for key # (second false: health) or 0 (second true: mana and cures). */
    public static Item getItem(boolean second) {
        if (bags == null)
            return null;
        CardSource bag = bags[1];
        Item other = null;
        for (int i = 0; i < bag.size(); ++i) {
            Item item = bag.itemAt(i);
            if (item == null || item.kind != 20)
                continue;
            boolean heal = item.variant == 2 || item.variant == 6 || item.variant == 7;
            if (heal != second)
                return item;
            if (other == null && !heal && item.variant != 3 && item.variant != 8)
                other = item;
        }
        return second ? other : null;
    }

    /** SelectionMenu: puts class skill row + 4 into card slot 0 (key 1, primary) or 1 (key 3). */
    public static void chooseCard(byte row, boolean primary) {
        if (row < 0 || row > 7)
            return;
        useCard(primary ? 0 : 1, (byte) (row + 4));
        refreshCards();
    }

    /** Puts skill or ability `id` into quick slot `slot` (0-3) and out of any other slot. */
    public static void useCard(int slot, byte id) {
        if (slot < 0 || slot > 3)
            return;
        boolean skill = id >= 4 && id < 12;
        for (int k = 0; k < 4; ++k) {
            if (slotItems[k] == id && slotEnabled[k] == skill)
                slotItems[k] = -1;
        }
        slotItems[slot] = id;
        slotEnabled[slot] = skill;
        slotCooldowns[slot] = 0;
    }

    /** true when class skill `id` sits in a quick slot (any: in any of the four, else in a card slot). */
    public static boolean hasCard(byte id, boolean any) {
        for (int k = 0; k < (any ? 4 : 2); ++k)
            if (slotItems[k] == id && slotEnabled[k])
                return true;
        return false;
    }

    // =====================================================================
    // Bags
    // =====================================================================

    private static void createBags() {
        bags = new CardSource[3];
        for (int i = 0; i < 3; ++i)
            bags[i] = new CardSource(BAG_SIZE);
    }

    public static CardSource bagFor(byte kind) {
        if (bags == null)
            createBags();
        if (kind >= 0 && kind < 16)
            return bags[0];
        return kind == 17 ? bags[2] : bags[1];
    }

    public static CardSource getPrimarySource() {
        return bagFor((byte) 0);
    }

    public static CardSource getSecondarySource() {
        return bagFor((byte) 18);
    }

    public static CardSource firstShopTab() {
        return bagFor((byte) 0);
    }

    public static CardSource secondShopTab() {
        return bagFor((byte) 20);
    }

    public static CardSource thirdShopTab() {
        return bagFor((byte) 17);
    }

    // =====================================================================
    // Script variables and the per-map store
    // =====================================================================

    public static int getVar(int index) {
        index &= 127;
        return localSet[index] ? localVars[index] : vars[index];
    }

    public static void setVar(int index, byte value) {
        vars[index & 127] = value;
        localSet[index & 127] = false;
    }

    /** A variable of the current map only: it overrides the saved one until the map changes. */
    public static void setLocalVar(int index, byte value) {
        localVars[index & 127] = value;
        localSet[index & 127] = true;
    }

    public static void setMapVar(int id, int key, int value) {
        store.set((byte) id, (byte) key, value);
    }

    public static void setFlagOn(int id) {
        flags[id & 255] = true;
    }

    public static void setFlagOff(int id) {
        flags[id & 255] = false;
    }

    /** Key items are flags: true when flag `id` is on. */
    public static boolean hasItem(int id) {
        return flags[id & 255];
    }

    public static Store getStore(byte id) {
        return store;
    }

    /** Draws the map scene (Rules); tick first runs one world step, hud draws the HUD over it. */
    public static void drawScene(boolean tick, boolean hud) {
        if (board == null)
            return;
        if (tick)
            board.update();
        board.draw();
        if (hud)
            GameScreen.getInstance().drawHud();
    }

    /** Puts the camera on the hero at once, kept inside the map. */
    public static void resetCamera() {
        if (hero == null)
            return;
        targetCameraX = cameraX = clampX(GameScreen.viewportCenterX - hero.posX);
        targetCameraY = cameraY = clampY(GameScreen.viewportCenterY - hero.posY);
    }

    private static int clampX(int x) {
        return clamp(x, Board.width << 4, GameScreen.viewportWidth);
    }

    private static int clampY(int y) {
        return clamp(y, Board.height << 4, GameScreen.viewportHeight);
    }

    private static int clamp(int offset, int size, int view) {
        if (view <= 0)
            return offset;
        if (size <= view)
            return view - size >> 1;
        if (offset > 0)
            return 0;
        return offset < view - size ? view - size : offset;
    }

    public static void setHero(Hero h) {
        heroPlaced = false;
        hero = h;
    }

    /** Rules: the script takes (4) or gives back (3) the world. */
    public static void setState(byte value) {
        mode = value;
    }

    public static void addGold(int amount) {
        gold += amount;
    }

    // =====================================================================
    // Misc state
    // =====================================================================

    /** Classes 4 and 5 wear the second gear line (kinds 9/13/15 instead of 8/12/14). */
    public static boolean wearsSecondGearLine() {
        return !Hero.isSmallClass(selectedClass);
    }

    public static boolean isUnlocked(byte id) {
        return id >= 0 && id < unlocked.length && unlocked[id];
    }

    public static void unlockFeature(boolean on, byte id) {
        if (id >= 0 && id < unlocked.length)
            unlocked[id] = on;
    }

    /** 2 when feature `id` is unlocked, 0 when not. */
    public static int slotState(int id) {
        return id >= 0 && id < unlocked.length && unlocked[id] ? 2 : 0;
    }

    /** After a load from an older save: bit 1 refund skill points, bit 2 refund stat points. Asked once. */
    public static boolean needsReset(byte what) {
        int bit = 1 << what;
        boolean set = (resetMask & bit) != 0;
        resetMask &= ~bit;
        return set;
    }

    /** Telemetry name of the boss with spawn code `code`. */
    public static String nameOf(int code) {
        return "boss" + code;
    }

    public static void recordDefeat(short level, byte lane) {
        ++defeats;
        saveNeeded = true;
    }

    /** Tile graphics 32-63 are the raised ones (walls, roofs) that cover a map object under them. */
    public static boolean isSolid(int tileId) {
        return (tileId & 63) >= 32;
    }

    public static boolean isCheatEnabled() {
        return GameScreen.isCheatEnabled();
    }

    // =====================================================================
    // Save slots
    // =====================================================================

    /** The hero or the money changed: recalculates and saves the game. */
    public static void update() {
        if (hero == null)
            return;
        hero.recalculateStats();
        GameScreen.requestRedraw();
        saveGame();
    }

    /** Adds the time since lastPlayTime to playTime. */
    public static void updateClock() {
        long now = System.currentTimeMillis();
        if (lastPlayTime > 0L && now > lastPlayTime) {
            long seconds = (now - lastPlayTime) / 1000L;
            playTime += seconds;
            lastPlayTime += seconds * 1000L;
        } else {
            lastPlayTime = now;
        }
    }

    /** Fills saveSlots with the slot headers of the three record stores. */
    public static void readSlots() {
        saveSlots = new byte[3][];
        saveCount = 0;
        for (int i = 0; i < 3; ++i) {
            byte[][] records = readRecords(i);
            if (records != null && records[0] != null && records[0].length > 26) {
                saveSlots[i] = records[0];
                ++saveCount;
            }
        }
    }

    /** Saves the game in memory into the selected slot. */
    public static boolean saveGame() {
        if (hero == null)
            return false;
        updateClock();
        try {
            byte[] header = buildHeader();
            byte[] heroData = hero.save();
            byte[] gameData = writeGameData();
            String name = "slot" + (selectedSlot + 1);
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
                // no old record store
            }
            RecordStore rs = RecordStore.openRecordStore(name, true);
            rs.addRecord(header, 0, header.length);
            rs.addRecord(heroData, 0, heroData.length);
            rs.addRecord(gameData, 0, gameData.length);
            rs.closeRecordStore();
            lastSaveTime = timestamps[selectedSlot] = System.currentTimeMillis();
            loadedSlot = selectedSlot;
            hasRecord = true;
            ++savedProgress;
            saveNeeded = false;
            if (saveSlots != null) {
                if (saveSlots[selectedSlot] == null)
                    ++saveCount;
                saveSlots[selectedSlot] = header;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Loads the selected slot into memory (hero, bags, money, variables, position). */
    public static boolean loadSlot() {
        byte[][] records = readRecords(selectedSlot);
        if (records == null || records[0] == null || records[0].length <= 26)
            return false;
        resetState();
        byte[] h = records[0];
        if (h[0] != SAVE_VERSION)
            resetMask = 6;
        levelIndex = h[1];
        stageIndex = h[2];
        difficulty = h[3];
        resumeX = h[4];
        resumeY = h[5];
        resumeDir = h[6];
        remainingLives = h[7];
        feedbackMode = h[8];
        gold = Dice.readInt(h, 9);
        selectedClass = h[13];
        savedDifficulty = h[16];
        extraValue = h[17];
        playTime = Dice.readLong(h, 18);
        heroName = new byte[h[26]];
        System.arraycopy(h, 27, heroName, 0, heroName.length);
        createBags();
        if (records[2] != null)
            readGameData(records[2]);
        setHero(Hero.create(selectedClass));
        if (records[1] != null)
            hero.load(records[1]);
        hero.equipFromInventory();
        hero.refreshStats(false);
        refreshHand();
        refreshItems();
        lastPlayTime = System.currentTimeMillis();
        loadedSlot = selectedSlot;
        hasRecord = true;
        return true;
    }

    /** The title warehouse: the selected slot's game is brought into memory unless it is there. */
    public static void prepareSlot() {
        if (hero == null || loadedSlot != selectedSlot)
            loadSlot();
    }

    public static void refreshHero() {
        if (hero != null)
            hero.refreshStats(false);
    }

    /** false: the title warehouse opens on the slot's hero; true: it closes and the slot is saved. */
    public static void setHeroVisible(boolean done) {
        if (done)
            saveGame();
        else
            saveNeeded = true;
    }

    /** The warehouse needs a game in memory and the stash loaded. */
    public static void prepareMenus() {
        if (hero == null)
            prepareSlot();
        if (MenuScreen.saveSlots == null)
            MenuScreen.loadSave();
    }

    /** true when the game in memory has a saved record. */
    public static boolean hasSaveFile() {
        return hasRecord;
    }

    /** Drops the game in memory. */
    public static void resetState() {
        setHero(null);
        tutorialPending = false;
        partner = null;
        bags = null;
        gold = 0;
        playTime = 0L;
        savedProgress = 0;
        upgradeLevel = 0;
        remainingLives = 3;
        levelUpShown = false;
        hintPending = false;
        overlayOpen = false;
        introDone = false;
        hudVisible = false;         // hudReady is a setting that Storage keeps
        loadedSlot = -1;
        hasRecord = false;
        resetMask = 0;
        defeats = 0;
        resumeX = resumeY = -1;
        for (int i = 0; i < 128; ++i) {
            vars[i] = 0;
            localSet[i] = false;
        }
        for (int i = 0; i < 256; ++i)
            flags[i] = false;
        for (int i = 0; i < unlocked.length; ++i)
            unlocked[i] = false;
        for (int k = 0; k < 5; ++k)
            slotCooldowns[k] = 0;
        for (int k = 0; k < 4; ++k) {
            slotItems[k] = -1;
            slotEnabled[k] = false;
        }
        cards[0] = cards[1] = -1;
        store.clear();
        resetInput();
    }

    private static byte[] buildHeader() {
        byte[] h = new byte[27 + heroName.length];
        h[0] = SAVE_VERSION;
        h[1] = levelIndex;
        h[2] = stageIndex;
        h[3] = difficulty;
        if (heroPlaced && board != null) {
            h[4] = hero.tileX;
            h[5] = hero.tileY;
            h[6] = hero.direction;
        } else {
            h[4] = (byte) resumeX;
            h[5] = (byte) resumeY;
            h[6] = resumeDir;
        }
        h[7] = remainingLives;
        h[8] = feedbackMode;
        Dice.writeInt(gold, h, 9);
        h[13] = selectedClass;
        h[14] = hero.getLevel();
        h[15] = levelIndex;
        h[16] = savedDifficulty;
        h[17] = (byte) upgradeLevel;
        Dice.writeLong(playTime, h, 18);
        h[26] = (byte) heroName.length;
        System.arraycopy(heroName, 0, h, 27, heroName.length);
        return h;
    }

    /** Bags, quick slots, variables, flags, unlocks, the store and the bought features. */
    private static byte[] writeGameData() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int b = 0; b < 3; ++b) {
            CardSource bag = bagFor(b == 0 ? (byte) 0 : b == 1 ? (byte) 20 : (byte) 17);
            out.writeByte(bag.size());
            for (int i = 0; i < bag.size(); ++i) {
                byte[] item = Item.serialize(bag.itemAt(i));
                out.writeByte(item.length);
                out.write(item);
            }
        }
        out.write(slotItems);
        for (int k = 0; k < 4; ++k)
            out.writeBoolean(slotEnabled[k]);
        out.write(vars);
        for (int i = 0; i < 256; ++i)
            out.writeBoolean(flags[i]);
        for (int i = 0; i < unlocked.length; ++i)
            out.writeBoolean(unlocked[i]);
        int entries = 0;
        for (int id = 0; id < 64; ++id)
            for (int key = 0; key < 256; ++key)
                if (store.get((byte) id, (byte) key) != 0)
                    ++entries;
        out.writeShort(entries);
        for (int id = 0; id < 64; ++id)
            for (int key = 0; key < 256; ++key) {
                int v = store.get((byte) id, (byte) key);
                if (v != 0) {
                    out.writeByte(id);
                    out.writeByte(key);
                    out.writeInt(v);
                }
            }
        out.writeBoolean(introDone);
        out.writeBoolean(levelUpShown);
        out.writeBoolean(MainMenu.slotFourUnlocked);
        out.writeBoolean(MainMenu.pendingAction);
        out.writeBoolean(MainMenu.optionFlag);
        out.writeInt(upgradeLevel);
        out.writeInt(savedProgress);
        out.writeInt(defeats);
        out.close();
        return bytes.toByteArray();
    }

    private static void readGameData(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int b = 0; b < 3; ++b) {
                int n = in.readUnsignedByte();
                for (int i = 0; i < n; ++i) {
                    byte[] raw = new byte[in.readUnsignedByte()];
                    in.readFully(raw);
                    Item item = Item.deserialize(raw);
                    if (item != null)
                        bagFor(item.kind).add(item, item.count);
                }
            }
            in.readFully(slotItems);
            for (int k = 0; k < 4; ++k)
                slotEnabled[k] = in.readBoolean();
            in.readFully(vars);
            for (int i = 0; i < 256; ++i)
                flags[i] = in.readBoolean();
            for (int i = 0; i < unlocked.length; ++i)
                unlocked[i] = in.readBoolean();
            int entries = in.readShort();
            for (int i = 0; i < entries; ++i) {
                byte id = in.readByte();
                byte key = in.readByte();
                store.set(id, key, in.readInt());
            }
            introDone = in.readBoolean();
            levelUpShown = in.readBoolean();
            MainMenu.slotFourUnlocked = in.readBoolean();
            MainMenu.pendingAction = in.readBoolean();
            MainMenu.optionFlag = in.readBoolean();
            upgradeLevel = in.readInt();
            savedProgress = in.readInt();
            defeats = in.readInt();
        } catch (Exception e) {
            // a short record keeps what was read
        }
    }

    /** The three records of slot `slot`, or null when it has never been saved. */
    private static byte[][] readRecords(int slot) {
        String name = "slot" + (slot + 1);
        String[] stores = RecordStore.listRecordStores();
        boolean found = false;
        for (int i = 0; stores != null && i < stores.length; ++i)
            found |= name.equals(stores[i]);
        if (!found)
            return null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, false);
            byte[][] records = new byte[3][];
            for (int i = 0; i < 3 && i < rs.getNumRecords(); ++i)
                records[i] = rs.getRecord(i + 1);
            return records;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception e) {
                // nothing to recover
            }
        }
    }
}
