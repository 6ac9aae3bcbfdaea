/*
 * Full-screen canvas with a fixed 240×320 logical size. paint shows a rotate hint in landscape,
 * loading text until the engine loads, and blinking pause text while paused; otherwise it blits
 * the offscreen image. Key events are latched into static fields on the event thread, and
 * flushKeys later delivers them to the listener as press (0) and release (1) calls, with heldKey
 * tracking the key last pressed. Hiding the canvas pauses sound and notifies the listener, and the
 * next key press while shown resumes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import rpg.EncodedStrings;
import rpg.Engine;

public final class MainCanvas extends Canvas {
    public static ScreenBase listener = null;
    private static int pressedKey = 0;
    private static int releasedKey = 0;
    private static int heldKey = 0;
    public static boolean paused = false;
    private static byte blinkTimer = 0;
    private static NamedValue splashImage = null;
    private static boolean splashShown = false;
    public static boolean landscape = false;

    public MainCanvas() {
        setFullScreenMode(true);
    }

    protected final void paint(Graphics graphics) {
        if (landscape) {
            int width = getWidth();
            int height = getHeight();
            // In landscape the width and height swap roles, so the fixed sizes give a 320×240 area
            // with the hint centred at (160, 120).
            graphics.setClip(0, 0, height, width);
            graphics.setColor(0);
            graphics.fillRect(0, 0, height, width);
            graphics.setColor(0xFFFFFF);
            DotFont.drawAligned(new ScreenGraphics(graphics), height >> 1, width >> 1, EncodedStrings.rotateHint, 0, 1);
        } else if (!Engine.loaded) {
            int width = this.getWidth();
            int height = this.getHeight();
            graphics.setClip(0, 0, width, height);
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            graphics.setColor(0xFFFFFF);
            DotFont.drawAligned(new ScreenGraphics(graphics), width >> 1, height >> 1, EncodedStrings.loadingText, 0, 1);
        } else if (paused) {
            int width = getWidth();
            int height = getHeight();
            graphics.setClip(0, 0, width, height);
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            graphics.setColor(0xFFFFFF);
            // Text shows while the timer is below 20, and the timer wraps after passing 30. Each
            // cycle therefore lasts 32 paints, with text on 20 of them.
            if (blinkTimer < 20) {
                DotFont.drawAligned(new ScreenGraphics(graphics), width >> 1, height >> 1, EncodedStrings.pausedText, 0, 1);
            }

            if (blinkTimer++ > 30) {
                blinkTimer = 0;
            }
        } else if (ScreenGraphics.offscreenImage != null) {
            // Anchor 20 is TOP|LEFT, so the image is placed at the canvas origin.
            graphics.drawImage(ScreenGraphics.offscreenImage, 0, 0, 20);
        }

    }

    protected final void keyPressed(int keyCode) {
        // This key code suspends sound before any other state check, even while loading or in
        // landscape.
        if (keyCode == -12) {
            Sound.suspend();
        }

        if (landscape) {
            return;
        }

        if (!Engine.loaded) {
            return;
        }

        if (paused) {
            // While paused, a key unpauses only when the canvas is shown, and that key is consumed
            // rather than latched.
            if (isShown()) {
                paused = false;
                Sound.resume();
                if (listener != null) {
                    listener.onExit();
                }
            }

        } else {
            pressedKey = keyCode;
        }
    }

    protected final void keyReleased(int keyCode) {
        releasedKey = keyCode;
    }

    /**
     * A new press first releases the previously held key, so the listener sees at most one held
     * key. Any release event ends the held key, whichever code was released. When both a press and
     * a release are latched, the press is delivered first and then released.
     */
    public static void flushKeys() {
        if (pressedKey != 0) {
            if (heldKey != 0) {
                if (listener != null) {
                    listener.handleKey(1, heldKey);
                }

                heldKey = 0;
            }

            heldKey = pressedKey;
            if (listener != null) {
                listener.handleKey(0, pressedKey);
            }

            pressedKey = 0;
        }

        if (releasedKey != 0) {
            if (heldKey != 0) {
                if (listener != null) {
                    listener.handleKey(1, heldKey);
                }

                heldKey = 0;
            }

            releasedKey = 0;
        }

    }

    protected final void showNotify() {
    }

    protected final void hideNotify() {
        if (!Engine.loaded) {
            return;
        }

        paused = true;
        Sound.suspend();
        if (listener != null) {
            // The release is sent even when heldKey is 0, and onEnter follows it.
            listener.handleKey(1, heldKey);
            heldKey = 0;
            listener.onEnter();
        }

    }

    /** The MIDlet's pauseApp: the same as being hidden. */
    public final void suspendApp() {
        hideNotify();
    }

    public static boolean setListener(ScreenBase newListener) {
        // Returns true only when no listener was set before the replacement.
        boolean result = listener == null;
        listener = newListener;
        return result;
    }

    public final void sizeChanged(int width, int height) {
        // Landscape is chosen when the reported width exceeds the height; equal sizes count as
        // portrait.
        if (width > height) {
            landscape = true;
        } else {
            landscape = false;
        }
    }

    public final int getWidth() {
        // Fixed values regardless of the real display; all layout in paint relies on them.
        return 240;
    }

    public final int getHeight() {
        return 320;
    }

}
