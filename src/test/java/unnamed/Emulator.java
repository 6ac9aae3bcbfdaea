package unnamed;

import org.microemu.app.Headless;

/** Starts the game once in a headless MicroEmulator and plays keys on its canvas, as the phone would. */
final class Emulator {
    static final int FIRE = -5, LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, SOFT_LEFT = -6, SOFT_RIGHT = -7, POUND = '#';
    private static boolean started;

    interface Condition {
        boolean holds() throws Exception;
    }

    static synchronized void start() {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--device", "device/device.xml", "--rms", "memory",
                    "--appclassloader", "system", "rpg.RPGHeroEx"});
        }
    }

    /** Waits until the condition holds; false when it still does not after the time given. */
    static boolean waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.holds();
    }

    /** Starts the game and plays it as far as the title menu: sound yes, then "press any key". */
    static void toTitle() throws Exception {
        start();
        if (!waitFor(() -> MainCanvas.listener instanceof SplashScreen && splashState() == 4, 20000)) {
            throw new AssertionError("no sound prompt");
        }
        press(FIRE);
        if (!waitFor(() -> splashState() == 2, 5000)) {
            throw new AssertionError("no 'press any key'");
        }
        press(FIRE);
        if (!waitFor(() -> MainCanvas.listener instanceof GameScreen && CardRegistry.mode == 2, 20000)) {
            throw new AssertionError("no title menu");
        }
    }

    /** Leaves the map-entry script and the tutorial pages until the world runs. */
    static void untilWorld() throws Exception {
        for (int i = 0, calm = 0; i < 80 && calm < 6; ++i) {
            Thread.sleep(200);
            if (CardRegistry.mode == 3 && CardRegistry.hero.state == 1) {
                ++calm;
            } else {
                calm = 0;
                if (CardRegistry.mode == 12 || CardRegistry.mode == 4) {
                    press(FIRE);
                }
            }
        }
        if (CardRegistry.mode != 3) {
            throw new AssertionError("the world runs");
        }
    }

    /** A new game of the class, in the world of the first map past the tutorial pages. */
    static void newGame(int heroClass) throws Exception {
        newCharacter(heroClass);
        if (!waitFor(() -> CardRegistry.mode == 3 && CardRegistry.hero != null && CardRegistry.board != null, 30000)) {
            throw new AssertionError("the new game does not reach the world");
        }
        untilWorld();
    }

    /**
     * A new game from the title with the keys: entry 0, the first slot ("overwrite?" answered yes when it is used),
     * class `heroClass`, the name typed as "J".
     */
    static void newCharacter(int heroClass) throws Exception {
        if (!(MainCanvas.listener instanceof GameScreen)) {
            toTitle();
        } else if (CardRegistry.mode == 3) {
            quitToTitle();
        }
        if (!waitFor(() -> CardRegistry.mode == 2, 30000)) {
            throw new AssertionError("no title menu");
        }
        GameMenu title = GameMenu.getInstance();
        for (int i = 0; i < 10 && title.cursor != 0; ++i) {
            press(LEFT);
        }
        press(FIRE);
        if (!waitFor(() -> title.child instanceof ClassScreen, 2000)) {
            throw new AssertionError("no slot picker");
        }
        ClassScreen slots = (ClassScreen) title.child;
        press(FIRE);
        if (waitFor(() -> slots.child instanceof IdleState, 500)) {
            press(LEFT);                        // yes, overwrite
            press(FIRE);
        }
        if (!waitFor(() -> slots.child instanceof ReturnScreen, 2000)) {
            throw new AssertionError("no new character");
        }
        ReturnScreen character = (ReturnScreen) slots.child;
        for (int i = 0; i < 6 && CardRegistry.selectedClass != heroClass; ++i) {
            press(RIGHT);
        }
        press(FIRE);
        if (!waitFor(() -> character.child instanceof TextInputScreen, 2000)) {
            throw new AssertionError("no name entry");
        }
        Thread.sleep(300);
        press('5');
        press(FIRE);
    }

    /**
     * The paid features bought at the unlock offer (opened as at the first level-up) while a paid billing answers its
     * SMS confirmations; then the unpaid stand-in is back, and so is the world.
     */
    static void buyTheUnlock() throws Exception {
        rpg.Billing unpaid = rpg.Billing.instance;
        java.lang.reflect.Field overlay = Rules.class.getDeclaredField("overlay");
        overlay.setAccessible(true);
        try {
            whileHeld(() -> {
                payBilling();
                Rules.openUnlockOffer();
            });
            press(FIRE);                        // yes
            for (int i = 0; i < 5 && AbstractEntity.soundEnabled; ++i) {
                waitFor(() -> overlay.get(null) != null, 2000);
                press(SOFT_LEFT);
            }
        } finally {
            rpg.Billing.instance = unpaid;
        }
        if (AbstractEntity.soundEnabled) {
            throw new AssertionError("the unlock is not bought");
        }
        press(FIRE);
        if (!waitFor(() -> CardRegistry.mode == 3, 3000)) {
            throw new AssertionError("not back in the world");
        }
    }

    interface Action {
        void run() throws Exception;
    }

    /**
     * Runs `body` while the frame loop is held, as when a call comes in (the canvas hidden): a rule is set up or
     * called with no frame running beside it. A key then resumes the game; the resuming key is not taken.
     */
    static void whileHeld(Action body) throws Exception {
        MainCanvas canvas = (MainCanvas) ScreenManager.canvas;
        java.lang.reflect.Field blink = MainCanvas.class.getDeclaredField("blinkTimer");
        blink.setAccessible(true);
        canvas.hideNotify();
        for (int i = 0; i < 2; ++i) {           // two paused frames: the frame that ran has ended
            final Object before = blink.get(null);
            if (!waitFor(() -> !blink.get(null).equals(before), 3000)) {
                throw new AssertionError("the loop does not pause");
            }
        }
        try {
            body.run();
        } finally {
            press(POUND);
        }
    }

    static boolean standing() {
        Hero hero = CardRegistry.hero;
        return !hero.offTileX && !hero.offTileY && hero.state == 1;
    }

    /** One step: the arrow key is held until the hero leaves its tile, then released, so it stops on the next one. */
    static void step(int key) throws Exception {
        MainCanvas canvas = (MainCanvas) ScreenManager.canvas;
        Hero hero = CardRegistry.hero;
        waitFor(Emulator::standing, 2000);
        int x = hero.tileX, y = hero.tileY;
        canvas.keyPressed(key);
        waitFor(() -> hero.offTileX || hero.offTileY || hero.tileX != x || hero.tileY != y, 600);
        canvas.keyReleased(key);
        Thread.sleep(100);
        waitFor(Emulator::standing, 2000);
    }

    /**
     * Walks with the arrow keys to tile (x, y) by the shortest way round walls and units; a monster in the way is
     * fought with fire, a potion drunk when hurt. Ends there, or when the map changes, or after 80 steps.
     */
    static void walkTo(int x, int y) throws Exception {
        walkTo(x, y, 80);
    }

    static void walkTo(int x, int y, int steps) throws Exception {
        Board board = CardRegistry.board;
        Hero hero = CardRegistry.hero;
        for (int i = 0; i < steps && CardRegistry.board == board && (hero.tileX != x || hero.tileY != y); ++i) {
            if (CardRegistry.mode != 3) {
                leaveScript();
                continue;
            }
            heal();
            int tx = hero.tileX, ty = hero.tileY, dir = firstStep(board, tx, ty, x, y, true);
            if (dir == 0) {
                dir = firstStep(board, tx, ty, x, y, false);
            }
            if (dir == 0) {
                Thread.sleep(200);
                continue;
            }
            int nx = tx + (dir == RIGHT ? 1 : dir == LEFT ? -1 : 0), ny = ty + (dir == DOWN ? 1 : dir == UP ? -1 : 0);
            step(dir);
            if (CardRegistry.board == board && hero.tileX == tx && hero.tileY == ty && CardRegistry.mode == 3
                    && board.grid[ny][nx] instanceof Monster2) {
                press(FIRE);
            }
        }
    }

    /** The arrow key of the first step of a shortest way from (x, y) to (tx, ty), around units too or only walls; 0: none. */
    private static int firstStep(Board board, int x, int y, int tx, int ty, boolean aroundUnits) {
        int w = Board.width, h = Board.height;
        int[] from = new int[w * h];
        java.util.Arrays.fill(from, -1);
        int[] queue = new int[w * h];
        int head = 0, tail = 0;
        queue[tail++] = ty * w + tx;
        from[ty * w + tx] = ty * w + tx;
        int[][] moves = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (head < tail) {
            int c = queue[head++], cx = c % w, cy = c / w;
            for (int[] m : moves) {
                int nx = cx + m[0], ny = cy + m[1];
                if (Board.isBlocked(nx, ny) || from[ny * w + nx] >= 0) {
                    continue;
                }
                from[ny * w + nx] = c;
                if (nx == x && ny == y) {
                    return m[0] < 0 ? RIGHT : m[0] > 0 ? LEFT : m[1] < 0 ? DOWN : UP;
                }
                Entity e = board.grid[ny][nx];
                if (!aroundUnits || e == null || e instanceof Hero) {
                    queue[tail++] = ny * w + nx;
                }
            }
        }
        return 0;
    }

    /** Walks up to map actor `sprite` from two tiles below it, so the hero faces it, and talks to it with fire. */
    static void talkTo(int sprite) throws Exception {
        Sprite npc = CardRegistry.board.sprites[sprite];
        for (int i = 0; i < 4 && CardRegistry.mode != 4; ++i) {
            walkTo(npc.tileX, npc.tileY + 2);
            step(UP);
            press(FIRE);
            waitFor(() -> CardRegistry.mode == 4, 1000);
        }
        if (CardRegistry.mode != 4) {
            throw new AssertionError("the script of actor " + sprite + " does not run");
        }
    }

    /** A script's text or question in the world (the unlock offer at the first level-up): read on, and answer no. */
    static void leaveScript() throws Exception {
        if (CardRegistry.mode == 4 || CardRegistry.mode == 12 || CardRegistry.overlayOpen) {
            backToWorld();
        } else {
            Thread.sleep(100);
        }
    }

    /** A script's text is read on with fire, line by line, until it closes. */
    static void readOn() throws Exception {
        java.lang.reflect.Field f = Rules.class.getDeclaredField("textData");
        f.setAccessible(true);
        for (int i = 0; i < 20 && f.get(null) != null; ++i) {
            press(FIRE);
        }
    }

    /** A potion with # when the hero, in the world, is below half his health and the potion is ready. */
    private static void heal() throws InterruptedException {
        Hero hero = CardRegistry.hero;
        if (CardRegistry.mode == 3 && hero.getCurrentStat((byte) 0) < hero.getMaxStat((byte) 0) / 2
                && CardRegistry.slotCooldowns[4] <= 0) {
            press(POUND);
        }
    }

    /** A monster beside the hero is fought, a potion drunk when hurt: a tap of the arrow key towards it turns the hero, then fire. */
    static void fightBack() throws Exception {
        Hero hero = CardRegistry.hero;
        heal();
        int[][] around = {{1, 0, RIGHT, 4}, {-1, 0, LEFT, 3}, {0, 1, DOWN, 2}, {0, -1, UP, 1}};
        for (int[] a : around) {
            int x = hero.tileX + a[0], y = hero.tileY + a[1];
            if (CardRegistry.mode == 3 && standing() && !Board.isBlocked(x, y)
                    && CardRegistry.board.grid[y][x] instanceof Monster2) {
                if (hero.direction != a[3]) {
                    tap(a[2]);
                }
                press(FIRE);
                return;
            }
        }
        leaveScript();
    }

    static int splashState() throws Exception {
        java.lang.reflect.Field state = SplashScreen.class.getDeclaredField("state");
        state.setAccessible(true);
        return ((Byte) state.get(SplashScreen.getInstance())).intValue();
    }

    /** Presses and releases a key: each is waited for until the frame loop has taken it, then one frame more. */
    static void press(int keyCode) throws InterruptedException {
        MainCanvas canvas = (MainCanvas) ScreenManager.canvas;
        canvas.keyPressed(keyCode);
        taken("pressedKey");
        canvas.keyReleased(keyCode);
        taken("releasedKey");
        Thread.sleep(70);
    }

    /** Pressed and released within one frame: an arrow turns the hero without a step (a blocked one steps aside). */
    static void tap(int keyCode) throws InterruptedException {
        MainCanvas canvas = (MainCanvas) ScreenManager.canvas;
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        taken("releasedKey");
        Thread.sleep(70);
    }

    private static void taken(String key) throws InterruptedException {
        try {
            java.lang.reflect.Field f = MainCanvas.class.getDeclaredField(key);
            f.setAccessible(true);
            for (int i = 0; i < 500 && f.getInt(null) != 0; ++i) {
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }


    /**
     * Back to the running world with the keys: the hint over it closed with '#' (the only key it takes), a page or
     * text read on, a question answered with its second choice: the unlock offer of the first level-up is declined
     * (and its purchase step, when open, left with back).
     */
    static void backToWorld() throws Exception {
        for (int i = 0; i < 10 && (CardRegistry.overlayOpen || CardRegistry.mode == 4 || CardRegistry.mode == 12); ++i) {
            if (CardRegistry.overlayOpen) {
                press(POUND);
            } else {
                if (CardRegistry.mode == 4) {
                    press(SOFT_RIGHT);
                    press(DOWN);
                }
                press(FIRE);
            }
        }
    }

    /** From the world to the title with the keys: the in-game menu, the system menu, quit, yes. */
    static void quitToTitle() throws Exception {
        // a menu left open is closed first, its messages read: the quit starts from the menu's top
        for (int i = 0; i < 10 && CardRegistry.mode == 5; ++i) {
            Window w = MainMenu.getInstance();
            while (w.child != null) {
                w = w.child;
            }
            press(w instanceof Form ? FIRE : SOFT_RIGHT);
        }
        for (int i = 0; i < 20 && CardRegistry.mode != 5; ++i) {
            backToWorld();
            if (CardRegistry.mode == 3 && waitFor(() -> CardRegistry.hero.state == 1, 3000)) {
                press(SOFT_LEFT);
                waitFor(() -> CardRegistry.mode == 5, 1000);
            }
        }
        if (CardRegistry.mode != 5) {
            throw new AssertionError("no in-game menu (mode " + CardRegistry.mode + ", hero state " + CardRegistry.hero.state + ")");
        }
        MainMenu menu = MainMenu.getInstance();
        press('0');
        if (!waitFor(() -> menu.child instanceof MainMenuScreen, 2000)) {
            throw new AssertionError("no system menu");
        }
        Window system = menu.child;
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        if (!waitFor(() -> system.child instanceof IdleState, 2000)) {
            throw new AssertionError("quit does not ask");
        }
        press(LEFT);                              // yes
        press(FIRE);
        if (!waitFor(() -> CardRegistry.mode == 2, 20000)) {
            throw new AssertionError("no title after quitting");
        }
    }

    /** The billing stand-in set to paid, by test code alone: every purchase goes through. */
    static void payBilling() {
        rpg.Billing.instance = new rpg.Billing() {
            public boolean purchase(int product) {
                return true;
            }
        };
    }

    static final int[][] SIDES = {{0, -1, UP}, {0, 1, DOWN}, {-1, 0, LEFT}, {1, 0, RIGHT}};

    /** From map 0 with the arrow keys through its east exit onto the fight map 1, until its entry event is over. */
    static void toFightMap() throws Exception {
        walkTo(18, 10);
        if (CardRegistry.board.mapId == 0) {
            step(RIGHT);
        }
        if (!waitFor(() -> CardRegistry.board.mapId == 1, 10000)) {
            throw new AssertionError("the exit does not lead to the fight map");
        }
        settle();
    }

    /** Waits until the world has run for a while with the hero standing (a map's entry event over). */
    static void settle() throws Exception {
        final Hero hero = CardRegistry.hero;
        final long[] since = {0};
        if (!waitFor(() -> {
            if (CardRegistry.mode != 3 || !standing()) {
                since[0] = 0;
                return false;
            }
            if (since[0] == 0) {
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 500;
        }, 15000)) {
            throw new AssertionError("the world does not run (mode " + CardRegistry.mode + ", hero state " + hero.state
                    + ", health " + hero.getCurrentStat((byte) 0) + ")");
        }
    }

    /** One arrow step on a shortest way to (x, y) around walls and units, off the map's edge columns (its exits). */
    static void stepTowards(int x, int y) throws Exception {
        Hero hero = CardRegistry.hero;
        int w = Board.width;
        boolean[] seen = new boolean[w * Board.height];
        int[] queue = new int[w * Board.height];
        int head = 0, tail = 0;
        queue[tail++] = y * w + x;
        seen[y * w + x] = true;
        while (head < tail) {
            int c = queue[head++];
            for (int k = 0; k < 4; ++k) {
                int nx = c % w + SIDES[k][0], ny = c / w + SIDES[k][1];
                if (nx == hero.tileX && ny == hero.tileY) {
                    step(SIDES[k ^ 1][2]);
                    return;
                }
                if (nx > 0 && nx < w - 1 && free(nx, ny) && !seen[ny * w + nx]) {
                    seen[ny * w + nx] = true;
                    queue[tail++] = ny * w + nx;
                }
            }
        }
        Thread.sleep(200);                      // no way now: the monsters move on
    }

    static Monster2 monsterAt(int x, int y) {
        Entity e = x < 0 || y < 0 || x >= Board.width || y >= Board.height ? null : CardRegistry.board.grid[y][x];
        return e instanceof Monster2 && !((Monster2) e).isFinished() ? (Monster2) e : null;
    }

    /**
     * Walks with the arrow keys to two tiles off a monster in line, then steps towards it: it stands on the tile the
     * hero faces. A monster never shares a tile with the hero.
     */
    static Monster2 faceAMonster() throws Exception {
        Hero hero = CardRegistry.hero;
        for (int i = 0; i < 80; ++i) {
            backToWorld();
            if (!waitFor(() -> CardRegistry.mode == 3 && standing(), 1000)) {
                settle();
            }
            int[] ahead = SIDES[hero.direction - 1];
            Monster2 faced = monsterAt(hero.tileX + ahead[0], hero.tileY + ahead[1]);
            if (faced != null) {
                return faced;
            }
            // one beside him: a tap of the arrow towards it turns him
            int beside = -1;
            for (int k = 0; k < 4 && beside < 0; ++k) {
                if (monsterAt(hero.tileX + SIDES[k][0], hero.tileY + SIDES[k][1]) != null) {
                    beside = k;
                }
            }
            if (beside >= 0) {
                tap(SIDES[beside][2]);
                continue;
            }
            // the nearest start, two free tiles off a monster in line
            int bestX = -1, bestY = -1, best = Integer.MAX_VALUE, key = 0;
            for (int y = 0; y < Board.height; ++y) {
                for (int x = 0; x < Board.width; ++x) {
                    Monster2 m = monsterAt(x, y);
                    if (m != null && x == hero.tileX && y == hero.tileY) {
                        throw new AssertionError("a monster shares the hero's tile");
                    }
                    for (int k = 0; m != null && k < 4; ++k) {
                        int[] side = SIDES[k];
                        int px = x + 2 * side[0], py = y + 2 * side[1], d = Math.abs(px - hero.tileX) + Math.abs(py - hero.tileY);
                        if (d < best && px > 1 && px < Board.width - 2 && free(x + side[0], y + side[1]) && (d == 0 || free(px, py))) {
                            best = d;
                            bestX = px;
                            bestY = py;
                            key = SIDES[k ^ 1][2];      // the arrow back towards the monster
                        }
                    }
                }
            }
            if (bestX < 0) {
                Thread.sleep(300);              // the slain ones come back
            } else if (best == 0) {
                step(key);
            } else {
                stepTowards(bestX, bestY);
            }
        }
        StringBuffer seen = new StringBuffer();
        for (int y = 0; y < Board.height; ++y) {
            for (int x = 0; x < Board.width; ++x) {
                seen.append(monsterAt(x, y) == null ? "" : " " + x + "," + y);
            }
        }
        throw new AssertionError("no monster comes within reach of the hero at " + hero.tileX + "," + hero.tileY
                + " on map " + CardRegistry.board.mapId + " (mode " + CardRegistry.mode + ", state " + hero.state + ", facing "
                + hero.direction + "); monsters at" + seen);
    }

    static boolean free(int x, int y) {
        return !Board.isBlocked(x, y) && CardRegistry.board.grid[y][x] == null;
    }

    /** Fights with fire the monsters faced until the hero's level rises. */
    static void fightForALevel() throws Exception {
        final Hero hero = CardRegistry.hero;
        final int level = hero.getLevel();
        for (int fights = 0; fights < 20 && hero.getLevel() == level; ++fights) {
            Monster2 monster = faceAMonster();
            int xp = hero.getCurrentStat((byte) 2);
            int[] ahead = SIDES[hero.direction - 1];
            for (int i = 0; i < 40 && CardRegistry.mode == 3 && !CardRegistry.overlayOpen
                    && monsterAt(hero.tileX + ahead[0], hero.tileY + ahead[1]) == monster; ++i) {
                press(hero.getCurrentStat((byte) 0) < hero.getMaxStat((byte) 0) / 2 ? POUND : FIRE);  // a potion when hurt
            }
            // a slain monster's experience comes as it falls
            waitFor(() -> hero.getLevel() != level || hero.getCurrentStat((byte) 2) != xp, CardRegistry.mode == 3 ? 1500 : 0);
        }
        if (hero.getLevel() == level) {
            throw new AssertionError("the fights bring no level");
        }
    }
}
