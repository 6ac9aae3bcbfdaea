package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rpg.Engine;

/** Job 1, launch: the MIDlet starts under MicroEmulator, runs the splash chain and asks about sound, loads and shows the title menu. */
public class StartTest {
    @Test
    public void soundPromptLeadsToPressAnyKeyWithTheChosenSettings() throws Exception {
        Emulator.start();
        assertTrue("the sound prompt is reached", Emulator.waitFor(() -> MainCanvas.listener instanceof SplashScreen
                && Emulator.splashState() == 4, 20000));
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertTrue("'press any key' follows", Emulator.waitFor(() -> Emulator.splashState() == 2, 5000));
        assertEquals(0, Engine.volume);
        assertFalse(Engine.musicOn);
        assertFalse(Engine.soundOn);
        Emulator.press(Emulator.FIRE);
        assertTrue("the loading bar, then the title menu", Emulator.waitFor(() -> MainCanvas.listener instanceof GameScreen
                && CardRegistry.mode == 2, 20000));
    }
}
