package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import rpg.RPGHeroEx;

/** Job 2, pause and resume: hidden, the game shows the blinking paused text and stops its sound; a key resumes it where it was. */
public class PauseTest {
    private static Object read(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static boolean soundSuspended() throws Exception {
        return ((Boolean) read(Sound.class, "suspended")).booleanValue();
    }

    private static byte blinkTimer() throws Exception {
        return ((Byte) read(MainCanvas.class, "blinkTimer")).byteValue();
    }

    private static boolean atTitle;

    private static synchronized void toTitle() throws Exception {
        if (!atTitle) {
            atTitle = true;
            Emulator.toTitle();
        }
    }

    @Test
    public void hidingPausesTheGameAndAKeyResumesItWhereItWas() throws Exception {
        toTitle();
        MainCanvas canvas = (MainCanvas) ScreenManager.canvas;
        GameMenu menu = GameMenu.getInstance();
        Emulator.press(Emulator.RIGHT);
        final byte cursor = menu.cursor;
        assertTrue("the title takes keys before the pause", cursor != 0);

        canvas.hideNotify();
        assertTrue("hidden: paused", MainCanvas.paused);
        assertTrue("hidden: sound suspended", soundSuspended());
        final byte blink = blinkTimer();
        assertTrue("the paused text is repainted (blinks)", Emulator.waitFor(() -> blinkTimer() != blink, 3000));

        Emulator.press(Emulator.RIGHT);
        assertFalse("a key resumes", MainCanvas.paused);
        assertFalse("sound resumed", soundSuspended());
        assertEquals("still on the title", 2, CardRegistry.mode);
        assertSame(menu, GameMenu.getInstance());
        assertEquals("the resuming key is not taken by the title", cursor, menu.cursor);

        Emulator.press(Emulator.RIGHT);
        assertTrue("keys reach the title again", Emulator.waitFor(() -> menu.cursor != cursor, 2000));
    }

    @Test
    public void thePlatformPausingAndRestartingTheMidletAlsoWaitsForAKey() throws Exception {
        toTitle();
        java.lang.reflect.Method pause = RPGHeroEx.class.getDeclaredMethod("pauseApp");
        pause.setAccessible(true);
        pause.invoke(RPGHeroEx.instance);
        assertTrue("pauseApp pauses", MainCanvas.paused);
        assertTrue("pauseApp suspends the sound", soundSuspended());

        java.lang.reflect.Method start = RPGHeroEx.class.getDeclaredMethod("startApp");
        start.setAccessible(true);
        start.invoke(RPGHeroEx.instance);
        assertSame("a second startApp keeps the game screen", GameScreen.getInstance(), MainCanvas.listener);
        assertTrue("still paused until a key", MainCanvas.paused);
        assertTrue("the canvas is shown again", Emulator.waitFor(() -> ScreenManager.canvas.isShown(), 3000));
        Thread.sleep(500); // the emulator's display settles (it hides and shows the canvas once more)

        Emulator.press(Emulator.FIRE);
        assertFalse("a key resumes", MainCanvas.paused);
        assertEquals("still on the title", 2, CardRegistry.mode);
    }
}
