package rpg;

import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.NetConfig;
import unnamed.ScreenManager;
import unnamed.Sound;
import unnamed.SplashScreen;

/**
 * The MIDlet. The first start sets up the display, shows the splash screen, which loads the
 * resources, and starts the frame loop; later starts only show the canvas again.
 */
public final class RPGHeroEx extends MIDlet {
    public static RPGHeroEx instance = null;
    /** The MIDlet version as drawn under the title. */
    public static byte[] versionBytes = new byte[0];

    private boolean started = false;

    public RPGHeroEx() {
        instance = this;
    }

    protected final void startApp() {
        if (this.started) {
            ScreenManager.display.setCurrent(ScreenManager.canvas);
            return;
        }
        this.started = true;
        ScreenManager.getInstance();
        String url = getAppProperty("Telemetry-URL");
        if (url != null && url.length() > 0) {
            NetConfig.telemetryUrl = url;
        }
        String version = getAppProperty("MIDlet-Version");
        if (version != null) {
            versionBytes = version.getBytes();
        }
        SplashScreen splash = SplashScreen.getInstance();
        ScreenManager.showScreen(splash);
        Engine.loaded = true;
        splash.launch((byte) 0);
        Engine.getInstance().start();
    }

    /** Pauses as when the canvas is hidden: sound off, held key released, the screen's pause hook. */
    protected final void pauseApp() {
        if (ScreenManager.canvas != null) {
            ((MainCanvas) ScreenManager.canvas).suspendApp();
        }
    }

    public final void destroyApp(boolean unconditional) {
        Engine.getInstance().stop();
        Sound.stopAll();
        notifyDestroyed();
    }

    /** Opens the URL that the JAD property key names. */
    public final void openLink(String key) {
        String url = getAppProperty(key);
        if (url == null) {
            return;
        }
        try {
            platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
