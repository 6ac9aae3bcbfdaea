/*
 * Draws a staged loading intro with a progress bar, plus a sprite-tiled backdrop and title screen,
 * for subclasses of ScreenBase. Every field except mode is static, so all screens share one size,
 * stage counter and progress value, and the size comes from whichever subclass was constructed
 * last. drawIntro advances the stage by itself on each call. Progress changes only through
 * updateProgress and reset.
 */
package rpg;

import unnamed.DotFont;
import unnamed.ScreenBase;
import unnamed.ScreenGraphics;
import unnamed.ScreenManager;

public abstract class IntroScreen
extends ScreenBase
implements Runnable, EncodedStrings {
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    /**
     * Starts at 0 by default, so the first drawIntro calls run the stripe wipe; reset sets 3,
     * which skips the wipe.
     */
    public static int stage;
    /**
     * Percentage from 0 to 100 that sets the bar width; because it is a byte, updateProgress has
     * to clamp it before it wraps.
     */
    private static byte progress;
    /** Set to have the next Window.draw mark the whole window chain dirty. */
    public static boolean redrawAll;
    protected byte mode = -1;
    public static ScreenGraphics graphics;
    public static int textIndex;

    public IntroScreen() {
        // Each construction overwrites the shared size fields, and every static drawing method
        // reads them.
        screenWidth = ScreenManager.canvas.getWidth();
        screenHeight = ScreenManager.canvas.getHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
    }

    public static void clipToScreen(ScreenGraphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void fillScreenWithColor(ScreenGraphics g, int color) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(color);
        g.fillRectTinted(0, 0, screenWidth, screenHeight);
    }

    public static void updateProgress() {
        // Adds 5 and clamps at 100, so from 0 the bar is full after 20 calls. The negative test
        // catches byte wrap-around: 125 plus 5 stores as -126, which is also forced to 100.
        if ((progress = (byte)(progress + 5)) < 0 || progress > 100) {
            progress = 100;
        }
    }

    public abstract void onEnter();

    public abstract void onExit();

    /**
     * Stages below 3 draw a striped wipe, stage 3 draws the frame,
     * later stages draw the dots and the progress bar.
     */
    protected static void drawIntro(ScreenGraphics g) {
        int midY = centerY;
        g.setTint(255);
        // The frame is painted only when stage is 3, after clearing to black; later calls draw
        // over it without clearing.
        if (stage == 3) {
            fillScreenWithColor(g, 0);
            g.setColor(14663551);
            DotFont.draw(g, centerX - 48, centerY - 18, Audio.iconSet.getEntry(1), 0);
            g.drawLine(centerX - 50, midY, centerX + 48, midY);
            g.fillRectTinted(centerX - 51, midY + 1, 2, 2);
            g.fillRectTinted(centerX + 48, midY + 1, 2, 2);
            g.setColor(10452799);
            g.drawLine(centerX - 50, midY + 5, centerX + 48, midY + 5);
            g.fillRectTinted(centerX - 51, midY + 3, 2, 2);
            g.fillRectTinted(centerX + 48, midY + 3, 2, 2);
        }
        if (stage > 3) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            // The black box hides the previous dots before they are drawn again.
            g.fillRectTinted(centerX + 5, centerY - 16, 18, 10);
            g.setColor(14663551);
            DotFont.draw(g, centerX + 5, centerY - 16, "...".getBytes(), 1);
            g.setColor(14655295);
            // Multiplying before dividing keeps the width from rounding to 0: a progress of 50
            // gives 95*50/100 = 47 pixels, and 100 gives 95.
            g.fillRectTinted(centerX - 48, midY + 2, 95 * progress / 100, 1);
            g.setColor(16777087);
            g.fillRectTinted(centerX - 48, midY + 3, 95 * progress / 100, 1);
        } else if (stage < 3) {
            g.setColor(0);
            // Rounds up so the stripes reach the bottom: a height of 320 gives 331/12 = 27 rows.
            int rows = (screenHeight + 11) / 12;
            for (int i = 0; i < rows; ++i) {
                // Each stripe moves down 4 pixels per stage, so stages 0, 1 and 2 cover offsets 0,
                // 4 and 8 and together fill every 12-pixel row.
                g.fillRectTinted(0, (i * 12) + (stage << 2), screenWidth, 4);
            }
        }
        // The stage is incremented after drawing, so each stage is drawn once. At 100 the counter
        // drops back to 4, which keeps later frames in the bar branch.
        if (stage < 100) {
            ++stage;
        } else {
            stage = 4;
        }
        g.setColor(0xFFFFFF);
        // Entry 15 plus textIndex is drawn on every call, whatever the stage.
        byte[] text = Audio.texts.getEntry(15 + textIndex);
        DotFont.drawInWidth(g, 10, midY + 10, screenWidth - 20, 0, text);
    }

    public static final void drawTiledBand(ScreenGraphics g, boolean withEdges) {
        fillScreenWithColor(g, 10159117);
        g.setColor(0);
        g.fillRectTinted(0, 0, screenWidth, centerY);
        int bandWidth = Audio.bandSprite.getWidth();
        int bandHeight = Audio.bandSprite.getHeight();
        // One extra tile covers the remainder: a width of 240 with 64-pixel tiles gives 240/64 + 1
        // = 4 tiles.
        int bandCount = screenWidth / bandWidth + 1;
        // Subtraction binds tighter than the shift, so this is (screenHeight - bandHeight) / 2.
        int bandY = screenHeight - bandHeight >> 1;
        for (int i = 0; i < bandCount; ++i) {
            g.drawSprite(Audio.bandSprite, i * bandWidth, bandY, 20);
        }
        // Bottom edges need a height of at least 200; the top pair is drawn only when the height
        // is above 240.
        if (withEdges && screenHeight >= 200) {
            int edgeWidth = Audio.edgeSprite.getWidth();
            int edgeHeight = Audio.edgeSprite.getHeight();
            int edgeCount = screenWidth / edgeWidth + 1;
            for (int i = 0; i < edgeCount; ++i) {
                if (screenHeight > 240) {
                    g.drawSprite(Audio.edgeSprite, i * edgeWidth, 0, 20);
                    g.drawSprite(Audio.edgeSpriteBottom, i * edgeWidth, edgeHeight, 20);
                }
                g.drawSprite(Audio.edgeSprite, i * edgeWidth, screenHeight - edgeHeight, 20);
            }
        }
    }

    public static void drawTitle(ScreenGraphics g) {
        drawTiledBand(g, false);
        // A centerY of 160 places the title at 160 - 53 = 107.
        g.drawSprite(Audio.titleImage, centerX, centerY - (centerY / 3), 3);
        g.setColor(0xFF0000);
        DotFont.drawAligned(g, centerX, screenHeight - 15, RPGHeroEx.versionBytes, 0, 1);
    }

    protected static void reset(boolean keepProgress) {
        // Both branches set stage 3; only a false argument also empties the bar.
        if (keepProgress) {
            stage = 3;
        } else {
            progress = 0;
            stage = 3;
        }
        Engine.getInstance().useSlowFrameRate();
    }

}
