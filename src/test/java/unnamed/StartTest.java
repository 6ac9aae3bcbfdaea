package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import rpg.Engine;

/** Job 1, launch: the MIDlet starts under MicroEmulator, runs the splash chain and asks about sound. */
public class StartTest {
    private static int splashState() throws Exception {
        SplashScreen splash = SplashScreen.getInstance();
        Field state = SplashScreen.class.getDeclaredField("state");
        state.setAccessible(true);
        return ((Byte) state.get(splash)).intValue();
    }

    @Test
    public void soundPromptLeadsToPressAnyKeyWithTheChosenSettings() throws Exception {
        Emulator.start();
        assertTrue("the sound prompt is reached", Emulator.waitFor(() -> MainCanvas.listener instanceof SplashScreen
                && splashState() == 4, 20000));
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertTrue("'press any key' follows", Emulator.waitFor(() -> splashState() == 2, 5000));
        assertEquals(0, Engine.volume);
        assertFalse(Engine.musicOn);
        assertFalse(Engine.soundOn);
    }
}
