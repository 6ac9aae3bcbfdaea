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

    /**
     * A new game from the title with the keys: entry 0, the first slot ("overwrite?" answered yes when it is used),
     * class `heroClass`, the name typed as "J", then the world past the tutorial pages.
     */
    static void newGame(int heroClass) throws Exception {
        if (!(MainCanvas.listener instanceof GameScreen)) {
            toTitle();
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
        if (!waitFor(() -> CardRegistry.mode == 3 && CardRegistry.hero != null && CardRegistry.board != null, 30000)) {
            throw new AssertionError("the new game does not reach the world");
        }
        untilWorld();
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

    static int splashState() throws Exception {
        java.lang.reflect.Field state = SplashScreen.class.getDeclaredField("state");
        state.setAccessible(true);
        return ((Byte) state.get(SplashScreen.getInstance())).intValue();
    }

    /** Presses and releases a key, leaving the frame loop time to take each. */
    static void press(int keyCode) throws InterruptedException {
        MainCanvas canvas = (MainCanvas) ScreenManager.canvas;
        canvas.keyPressed(keyCode);
        Thread.sleep(150);
        canvas.keyReleased(keyCode);
        Thread.sleep(150);
    }
}
