package rpg;

import javax.microedition.lcdui.Canvas;

import unnamed.CardRegistry;
import unnamed.GameScreen;
import unnamed.MainCanvas;
import unnamed.MenuScreen;
import unnamed.ScreenManager;
import unnamed.Sequencer;
import unnamed.SplashScreen;
import unnamed.TelemetryLottery;

/**
 * The frame loop. Each frame delivers the queued keys, steps the dialog queue, lets the current
 * screen draw itself into the offscreen image and shows it. While the MIDlet is paused only the
 * canvas is repainted, so its paused text blinks. Loading screens run at a slower rate.
 */
public final class Engine implements Runnable {
    private static final long FRAME_TIME = 66L;
    private static final long SLOW_FRAME_TIME = 200L;

    private static Engine instance = null;

    /** Options chosen at the splash prompt and in the options screen, kept by Storage. */
    public static int volume = 3;
    public static boolean musicOn = true;
    public static boolean soundOn = true;
    /** What '*' does in the world: 0 = map, 1 = quick save. */
    public static byte starKeyAction = 0;
    /** Above 0, a turn ends before the next one begins. */
    public static int pendingCount = 0;
    /** False until the MIDlet has set up its first screen; MainCanvas shows the loading text until then. */
    public static boolean loaded = false;

    private boolean running = false;
    private boolean painting = true;
    private boolean slowFrames = false;
    private Thread thread = null;

    private Engine() {
    }

    public static Engine getInstance() {
        if (instance == null) {
            instance = new Engine();
        }
        return instance;
    }

    /** Starts the frame-loop thread once. */
    public final void start() {
        if (this.thread == null) {
            this.running = true;
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public final void stop() {
        this.running = false;
    }

    public final void run() {
        try {
            MenuScreen.loadSave();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        runLoop();
    }

    public static void runLoop() {
        Engine engine = getInstance();
        engine.running = true;
        while (engine.running) {
            long frameStart = System.currentTimeMillis();
            try {
                engine.frame();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            long wait = (engine.slowFrames ? SLOW_FRAME_TIME : FRAME_TIME) - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(wait > 1L ? wait : 1L);
            } catch (InterruptedException e) {
            }
        }
    }

    private void frame() {
        Canvas canvas = ScreenManager.canvas;
        if (canvas == null) {
            return;
        }
        if (MainCanvas.paused) {
            canvas.repaint();
            return;
        }
        MainCanvas.flushKeys();
        if (Sequencer.hasPending()) {
            Sequencer.update();
        }
        if (this.slowFrames && CardRegistry.mode != 1) {
            this.slowFrames = false;
        }
        if (this.painting && MainCanvas.listener != null) {
            MainCanvas.listener.resizeView(canvas.getWidth(), canvas.getHeight());
            canvas.serviceRepaints();
        }
    }

    /** Leaves the splash screen for the game screen: the lottery prompt when a draw is due, else the title. */
    public final void advance() {
        SplashScreen.destroyInstance();
        ScreenManager.showScreen(GameScreen.getInstance());
        if (TelemetryLottery.isDrawDue()) {
            // mode 0: the "connect to the server?" prompt of the daily lottery; it goes on to the title itself
            CardRegistry.mode = 0;
        } else {
            GameScreen.getInstance().startLoading((byte) 2, false);
        }
    }

    /** Called first by the splash loader thread. */
    public final void beginLoading() {
        loaded = true;
        this.painting = false;
    }

    /** Lets the loop paint the screen every frame again. */
    public final void requestRepaint() {
        this.painting = true;
    }

    /** false: the loop stops painting, the screen paints itself (the splash loader). */
    public final void setPainting(boolean on) {
        this.painting = on;
    }

    public final void useSlowFrameRate() {
        this.slowFrames = true;
    }

    /** Shows the offscreen image now. */
    public static void flushGraphics() {
        if (ScreenManager.canvas != null) {
            ScreenManager.canvas.repaint();
            ScreenManager.canvas.serviceRepaints();
        }
    }

    public static Canvas getCanvas() {
        return ScreenManager.canvas;
    }
}
