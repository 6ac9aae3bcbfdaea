package unnamed;

import org.microemu.app.Headless;

/** Starts the game once in a headless MicroEmulator and plays keys on its canvas, as the phone would. */
final class Emulator {
    static final int FIRE = -5, LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, SOFT_LEFT = -6, SOFT_RIGHT = -7;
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

    /** Presses and releases a key, leaving the frame loop time to take each. */
    static void press(int keyCode) throws InterruptedException {
        MainCanvas canvas = (MainCanvas) ScreenManager.canvas;
        canvas.keyPressed(keyCode);
        Thread.sleep(150);
        canvas.keyReleased(keyCode);
        Thread.sleep(150);
    }
}
