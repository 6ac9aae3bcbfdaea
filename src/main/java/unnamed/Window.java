/*
 * Base for stacked menu windows, where each window may hold one child that covers it. drawFrame
 * paints a window only when dirty and then hands drawing to its child, so the innermost window is
 * drawn last. markDirty spreads up through the parents, and markChildrenDirty spreads down through
 * the children. Keys go first to the child through passKeyToChild. Shared static helpers draw
 * panels, soft-key icons and numbers cut out of a 10-glyph digit sprite strip.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import rpg.Audio;
import rpg.EncodedStrings;
import rpg.IntroScreen;
import rpg.Layout;

public abstract class Window implements EncodedStrings {
    protected byte frame;
    private boolean firstFrame;
    protected int x;
    protected int y;
    protected Window parent;
    protected Window child;
    private static GameImage okIcon;
    public static final GameImage BACK_ICON;
    public static boolean showHint;
    public static int tickCount;
    protected static final int PALETTE[] = {0x660000, 0x3F3F3F, 0x996600, 0x009900, 0x009999, 0x990099};
    protected static final int BLINK_COLORS[] = {0x990000, 0xff0000};

    /**
     * Widens the clip to the full screen so the corner icons are not cut off, then restores the
     * caller's clip even if a draw throws. Bit 1 draws the OK icon and bit 2 the back icon. The
     * hint icon is placed at x 0 on screens at least 240 wide, otherwise at x -32.
     */
    public static void drawOverlay(ScreenGraphics g, int softKeyMask)
    {
        int cX = g.getClipX();
        int cY = g.getClipY();
        int cW = g.getClipWidth();
        int cH = g.getClipHeight();
        g.setClip(0, 0, IntroScreen.screenWidth, IntroScreen.screenHeight);
        try
        {
            if((softKeyMask & 1) != 0)
                g.drawSprite(okIcon, 0, IntroScreen.screenHeight, 36);
            if((softKeyMask & 2) != 0)
                g.drawSprite(BACK_ICON, IntroScreen.screenWidth, IntroScreen.screenHeight, 40);
            if(showHint)
                g.drawSprite(Audio.hintIcon, IntroScreen.screenWidth >= 240 ? 0 : -32, IntroScreen.screenHeight, 36);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        g.setClip(cX, cY, cW, cH);
    }

    abstract boolean handleKeyPress(int keyAction, int keyCode);

    protected abstract void paint(ScreenGraphics g);

    /**
     * Number of selectable entries; cursor stays within 0..count-1.
     */
    protected byte count;

    /**
     * Number of rows (groups of step entries) that moveCursor wraps over.
     */
    protected byte range;

    protected byte step;
    protected byte cursor;
    boolean dirty;
    boolean animated;

    // moves the cursor by a whole step, wrapping around over the full range
    protected final void moveCursor(byte direction)
    {
        if(direction == 4)
        {
            cursor += step;
            if(cursor >= count)
            {
                cursor -= step * range;
                if(cursor < 0)
                    cursor = 0;
            }
        } else
        {
            cursor -= step;
            if(cursor < 0)
            {
                cursor += step * range;
                if(cursor >= count)
                    cursor = (byte)(count - 1);
            }
        }
    }

    /**
     * Single-entry move that wraps around both ends; forward from count-1 goes to 0.
     */
    protected final void stepCursor(byte direction)
    {
        if(direction == 4)
        {
            cursor++;
            if(cursor >= count)
                cursor = 0;
        } else
        {
            cursor--;
            if(cursor < 0)
                cursor = (byte)(count - 1);
        }
    }

    /**
     * Keypad digits and game actions both work. Up moves the cursor back and down moves it
     * forward, one entry at a time.
     */
    protected final boolean handleVerticalKey(int keyAction, int keyCode)
    {
        if(keyCode == Canvas.KEY_NUM2 || keyAction == Canvas.UP)
        {
            stepCursor((byte)3);
            return true;
        }
        if(keyCode == Canvas.KEY_NUM8 || keyAction == Canvas.DOWN)
        {
            stepCursor((byte)4);
            return true;
        } else
        {
            return false;
        }
    }

    protected final boolean handleHorizontalKey(int keyAction, int keyCode)
    {
        if(keyCode == Canvas.KEY_NUM4 || keyAction == Canvas.LEFT)
        {
            stepCursor((byte)3);
            return true;
        }
        if(keyCode == Canvas.KEY_NUM6 || keyAction == Canvas.RIGHT)
        {
            stepCursor((byte)4);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Like handleVerticalKey, but each press jumps a whole step, using moveCursor's row wrapping.
     */
    boolean handleKey(int keyAction, int keyCode)
    {
        if(keyCode == Canvas.KEY_NUM2 || keyAction == Canvas.UP)
        {
            moveCursor((byte)3);
            return true;
        }
        if(keyCode == Canvas.KEY_NUM8 || keyAction == Canvas.DOWN)
        {
            moveCursor((byte)4);
            return true;
        } else
        {
            return false;
        }
    }

    public static final boolean isConfirmKey(int keyAction, int keyCode)
    {
        return keyAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyAction == -6;
    }

    protected static boolean isBackKey(int keyAction, int keyCode)
    {
        return keyCode == 0 || keyAction == -7;
    }

    protected static boolean isLeftKey(int keyAction, int keyCode)
    {
        return keyAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4;
    }

    protected static boolean isRightKey(int keyAction, int keyCode)
    {
        return keyAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6;
    }

    /**
     * Centres the panel; subtraction comes before the shift, so a 240-wide screen with a 160-wide
     * panel gives x = 40. A new window starts dirty so its first frame is painted.
     */
    public Window(Window parent, byte count_, byte range_, byte step_)
    {
        this.parent = parent;
        child = null;
        firstFrame = true;
        dirty = true;
        animated = false;
        count = count_;
        range = range_;
        step = step_;
        cursor = 0;
        x = IntroScreen.screenWidth - Layout.PANEL_WIDTH >> 1;
        y = IntroScreen.screenHeight - Layout.PANEL_HEIGHT >> 1;
    }

    public Window(Window parent, byte mode)
    {
        this(parent, (byte)10, (byte)1, (byte)1);
    }

    /**
     * Closes the child and marks this window and every parent dirty, so the uncovered areas get
     * repainted.
     */
    final void detach()
    {
        child = null;
        if(GameScreen.getInstance() != null)
            GameScreen.getInstance().requestRedraw();
        markDirty();
    }

    protected final void startAnimation()
    {
        animated = true;
        frame = 0;
    }

    void reset(byte code, byte arg)
    {
        detach();
    }

    void markDirty()
    {
        dirty = true;
        if(parent != null)
            parent.markDirty();
    }

    /**
     * Walks down the child chain; markDirty walks up the parent chain.
     */
    public final void markChildrenDirty()
    {
        Window target;
        for(target = this; target != null; target = target.child)
            target.dirty = true;

    }

    /**
     * A pending global full redraw repaints the whole chain once, and the first window drawn
     * clears the flag.
     */
    public final void draw(ScreenGraphics g)
    {
        if(IntroScreen.redrawAll)
        {
            markChildrenDirty();
            IntroScreen.redrawAll = false;
        }
        drawFrame(g);
    }

    /**
     * Frames left before the blink toggles; -1 means idle. It fires only once each time it is set.
     */
    protected int timer = -1;
    protected boolean blink = false;

    /**
     * A dirty parent repaints before its child draws, so the child ends up on top. firstFrame is
     * used only while no child is open. The animation frame advances every call, even when a child
     * covers the window.
     */
    final void drawFrame(ScreenGraphics g)
    {
        boolean painted = false;
        if(timer >= 0)
        {
            timer--;
            if(timer < 0 && child == null)
            {
                dirty = true;
                blink = !blink;
            }
        }
        if(dirty)
        {
            dirty = false;
            paint(g);
            painted = true;
        }
        if(child == null)
        {
            if(firstFrame)
            {
                if(!painted)
                    paint(g);
                firstFrame = false;
            }
            if(animated)
                paintContent(g);
        } else
        {
            child.drawFrame(g);
        }
        if(animated)
        {
            frame++;
            advanceFrame();
        }
    }

    /**
     * With two blink colours, frame goes 0,1,0,1…, so drawColoredFrame alternates the outline
     * colour.
     */
    protected void advanceFrame()
    {
        if(frame >= BLINK_COLORS.length)
            frame = 0;
    }

    protected void paintContent(ScreenGraphics g)
    {
    }

    public final void drawColoredFrame(ScreenGraphics g, int x, int y, int w, int h)
    {
        g.setColor(BLINK_COLORS[frame]);
        g.drawRect(x, y, w, h);
    }

    /**
     * When there is no child, or the child refuses the key, this window is marked dirty and false
     * tells the caller to handle the key itself.
     */
    final boolean passKeyToChild(int keyAction, int keyCode)
    {
        if(child != null && child.handleKeyPress(keyAction, keyCode))
        {
            return true;
        } else
        {
            dirty = true;
            return false;
        }
    }

    /**
     * The +1 covers a partial last tile; a 161-pixel height needs 9 rows of 20. Tiles may spill
     * past the region, and only the current clip limits them.
     */
    protected static final void fillTiles(ScreenGraphics g, int startX, int startY, int regionW, int regionH)
    {
        int cols = regionW / 20 + 1;
        int rows = regionH / 20 + 1;
        for(int col = 0; col < cols; col++)
        {
            for(int row = 0; row < rows; row++)
                g.drawSprite(Audio.tileSprite, startX + col * 20, startY + row * 20, 20);
        }
    }

    protected static final void drawPanelBorder(ScreenGraphics g, int x, int y, int w, int h)
    {
        g.fillRectTinted(x + 1, y, w - 2, h);
        g.drawRect(x, y + 1, w - 1, h - 3);
    }

    protected static final void drawBevel(ScreenGraphics g, int x, int y, int w, int h, int mainColor, int shadowColor)
    {
        g.setColor(shadowColor);
        g.drawRect(x, y - 1, w - 1, h - 1);
        g.drawRect(x - 1, y, w + 1, h - 3);
        g.setColor(mainColor);
        g.fillRectTinted(x, y, w, h - 2);
    }

    protected final void drawWindow(ScreenGraphics g, boolean flagA, boolean showTitle, boolean tileFill, boolean drawPager)
    {
        if(showTitle)
            drawWindowFrame(g, MainMenu.menuTexts.getEntry(MainMenu.openEntry), tileFill, drawPager);
        else
            drawWindowFrame(g, null, tileFill, drawPager);
    }

    protected final void drawWindowWithText(ScreenGraphics g, boolean flagA, boolean flagB, byte text[], boolean drawPager)
    {
        drawWindowFrame(g, null, true, drawPager);
        g.setColor(0xdebe7b);
        DotFont.drawAligned(g, IntroScreen.centerX, y - 1, text, 0, 1);
    }

    /**
     * Screens wider than 120 first get a black margin 2 px around the panel. Then drawing is
     * clipped to the panel: a 13-px title bar, a light rule under it, and tiles below. Pager
     * arrows sit in both top corners and carry the digits 1 and 3.
     */
    protected final void drawWindowFrame(ScreenGraphics g, byte title[], boolean tileFill, boolean showPager)
    {
        if(IntroScreen.screenWidth > 120)
        {
            g.setClip(x - 2, y - 2, 164, 178);
            g.setColor(0);
            g.fillRectTinted(x - 2, y - 2, 164, 178);
        }
        g.setClip(x, y, Layout.PANEL_WIDTH, Layout.PANEL_HEIGHT);
        if(tileFill)
            fillTiles(g, x, y + 13, Layout.PANEL_WIDTH, 161);
        g.setColor(0x362e23);
        g.fillRectTinted(x, y, Layout.PANEL_WIDTH, 13);
        g.setColor(0xefead0);
        g.drawLine(x, y + 13, x + Layout.PANEL_WIDTH, y + 13);
        if(title != null)
        {
            g.setColor(0xdebe7b);
            DotFont.drawAligned(g, IntroScreen.centerX, y, title, 0, 1);
        }
        if(showPager)
        {
            drawArrow(g, x + 1, y + 1, 1, true);
            drawArrow(g, (x + Layout.PANEL_WIDTH) - 2, y + 1, 3, false);
        }
    }

    /**
     * Two short vertical lines make the arrow tip, then a 7×9 box beside it holds the digit.
     */
    private static void drawArrow(ScreenGraphics g, int cx, int cy, int digit, boolean pointsLeft)
    {
        g.setColor(0xd0c8a8);
        int sign = pointsLeft ? 1 : -1;
        for(int i = 0; i < 2; i++)
        {
            int lx = cx + i * sign;
            g.drawLine(lx, cy + 2 - i, lx, (cy + 9) - 3 + i);
        }

        int bx = pointsLeft ? cx + 2 : (cx - 9) + 1;
        int bw = 7;
        g.fillRectTinted(bx, cy, bw, 9);
        drawNumber(g, digit, bx + 1, cy + 1, 4, 0);
    }

    /**
     * Item boxes are 13 px apart, starting 16 px below the panel top. The selected box is red when
     * isBackSelected and light otherwise. With dimUnselected each item has its own icon, shifted
     * by 3 when selected; otherwise every item shares icon 0, or 3 when selected.
     */
    protected final void drawMenuItems(ScreenGraphics g, byte cursorPos, boolean isBackSelected, int itemCount, boolean dimUnselected)
    {
        int startY = y + 16;
        int extras = 12;
        int baseX = (IntroScreen.screenWidth - 105 >> 1) - extras;
        for(int i = 0; i < itemCount; i++)
        {
            int bg = 0x362e23;
            if(i == cursorPos)
                bg = isBackSelected ? 0xff0000 : 0xefead0;
            g.setColor(bg);
            int itemY = startY + i * 13;
            g.fillRectTinted(baseX, itemY, 11, 11);
            g.drawLine(baseX + 11, itemY + 1, baseX + 11, (itemY + 11) - 2);
            int iconIndex = i;
            if(dimUnselected && cursorPos == i)
                iconIndex += 3;
            GameImage icon = dimUnselected ? Audio.menuIcons[iconIndex] : Audio.menuIcons[cursorPos == i ? 3 : 0];
            g.drawSprite(icon, baseX + 1, itemY + 1, 20);
        }

    }

    protected static void drawPanel(ScreenGraphics g, int x, int y, int h)
    {
        g.setColor(0xefead0);
        g.drawRect(x, y - 1, Layout.PANEL_WIDTH - 1, h + 1);
        g.setColor(0x362e23);
        g.fillRectTinted(x, y, Layout.PANEL_WIDTH, h);
    }

    /**
     * Right-aligns the number at x and places the icon just left of the digits, using their
     * measured width.
     */
    protected final void drawScoreText(ScreenGraphics g, int x, int y, int value)
    {
        int digitLen = measureNumber(value);
        IntroScreen.clipToScreen(g);
        g.drawSprite(Audio.scoreIcon, x - digitLen, y, 24);
        drawNumber(g, value, x, y, 8, 0);
    }

    /**
     * Gives the pixel width of a number at 4 px per digit plus 1; for example 123 gives 1+3*4 =
     * 13.
     */
    protected static int measureNumber(int value)
    {
        int len = 1;
        do
        {
            value /= 10;
            len++;
            len += 3;
        } while(value != 0);
        return len;
    }

    protected static void drawCorners(ScreenGraphics g, int x, int y, int length, int color, boolean flip)
    {
        g.setColor(color);
        for(int i = 0; i < 3; i++)
        {
            g.drawLine(x + i, y - i, x + i, y + i);
            g.drawLine((x + length) - i - 1, y - i, (x + length) - i - 1, y + i);
        }

    }

    /**
     * Small triangles above and below a span: the top one widens downward from cy, the bottom one
     * narrows downward from cy+length.
     */
    protected static void drawBracket(ScreenGraphics g, int cx, int cy, int length)
    {
        for(int i = 0; i < 3; i++)
        {
            g.drawLine(cx - i, cy + i, cx + i, cy + i);
            g.drawLine((cx - 2) + i, (cy + length) + i, (cx + 2) - i, (cy + length) + i);
        }

    }

    /**
     * Always shows 9 digits, with the most significant last in the array drawn first. Each cell is
     * clipped to one glyph, and the strip is shifted left by digit×charWidth; digit 7 with 6-px
     * glyphs shifts it 42 px.
     */
    protected static void drawDigitBytes(ScreenGraphics g, byte digits[], int x, int y, int digitSpacing)
    {
        GameImage font = Audio.digitFont;
        int charWidth = font.getWidth() / 10;
        int charHeight = font.getHeight();
        for(int i = 0; i < 9; i++)
        {
            g.setClip(x + i * digitSpacing, y, charWidth, charHeight);
            int charOffset = x + i * digitSpacing - digits[(9 - i) - 1] * charWidth;
            g.drawSprite(font, charOffset, y, 20);
        }

        IntroScreen.clipToScreen(g);
    }

    /**
     * Splits value into digits, least significant first, and pads with zeros to nine places before
     * drawing as drawDigitBytes does.
     */
    protected static void drawDigits(ScreenGraphics g, int value, int x, int y, int digitSpacing)
    {
        byte digits[] = new byte[9];
        GameImage font = Audio.digitFont;
        int charWidth = font.getWidth() / 10;
        int charHeight = font.getHeight();
        int len = 0;
        int val = value;
        do
        {
            digits[len++] = (byte)(val % 10);
            val /= 10;
        } while(val != 0);
        for(int i = 0; i < 9; i++)
        {
            g.setClip(x + i * digitSpacing, y, charWidth, charHeight);
            int charOffset = x + i * digitSpacing - digits[(9 - i) - 1] * charWidth;
            g.drawSprite(font, charOffset, y, 20);
        }

        IntroScreen.clipToScreen(g);
    }

    /**
     * The number ends at x+8, and the icon after it is clipped to 7×7 px.
     */
    protected static void drawCounter(ScreenGraphics g, int value, int x, int y)
    {
        drawNumber(g, value, x + 8, y, 8, 0);
        g.setClip(x + 10, y, 7, 7);
        g.drawSprite(Audio.counterIcon, x + 10, y, 20);
        g.setClip(0, 0, IntroScreen.screenWidth, IntroScreen.screenHeight);
    }

    /**
     * Glyphs are spaced one pixel narrower than their strip cells, so neighbours touch. Align 1
     * centres and align 8 right-aligns; 3 digits at 5-px spacing, right-aligned, start at x-15.
     * Nonzero variants use an alternate font and intersect each glyph clip with the viewport
     * instead of replacing it.
     */
    public static final void drawNumber(ScreenGraphics g, int value, int x, int y, int align, int variant)
    {
        byte digits[] = new byte[9];
        boolean clipHook = false;
        GameImage font;
        if(variant == 0)
        {
            font = Audio.digitFont;
        } else
        {
            font = Audio.digitFonts[variant - 1];
            clipHook = true;
        }
        int charWidth = font.getWidth() / 10 - 1;
        int charHeight = font.getHeight();
        int len = 0;
        do
        {
            digits[len++] = (byte)(value % 10);
            value /= 10;
        } while(value != 0);
        int startX = x;
        if(align == 1)
            startX = x - len * charWidth / 2;
        else if(align == 8)
            startX = x - len * charWidth;
        for(int i = 0; i < len; i++)
        {
            if(clipHook)
            {
                GameScreen.drawViewport(g);
                g.clipRect(startX + i * charWidth, y, charWidth + 1, charHeight);
            } else
            {
                g.setClip(startX + i * charWidth, y, charWidth + 1, charHeight);
            }
            int charOffset = startX + i * charWidth - digits[(len - i) - 1] * (charWidth + 1);
            g.drawSprite(font, charOffset, y, 20);
        }

        if(variant == 0)
            IntroScreen.clipToScreen(g);
        else
            GameScreen.drawViewport(g);
    }

    /**
     * Fills the body, then draws the top and bottom edges inset by a pixel, which rounds off the
     * corners.
     */
    protected static void drawFrameOutline(ScreenGraphics g, int x, int y, int w, int h, int color)
    {
        g.setColor(color);
        g.fillRectTinted(x, y + 1, w, h - 2);
        g.drawLine(x + 1, y, (x + w) - 2, y);
        g.drawLine(x + 1, (y + h) - 1, (x + w) - 2, (y + h) - 1);
    }

    protected static void drawRedFrame(ScreenGraphics g, int x, int y, int w, int h, int color)
    {
        int fW = 40;
        int fH = 13;
        g.setColor(0xff0000);
        int x1 = x;
        int y1 = y + 1;
        g.drawLine(x1, y1, x1, (y1 + fH) - 2);
        int x2 = (x + fW) - 1;
        int y2 = y + 1;
        g.drawLine(x2, y2, x2, (y2 + fH) - 2);
        int x3 = x + 1;
        int y3 = y;
        g.drawLine(x3, y3, (x3 + fW) - 2, y3);
        int x4 = x + 1;
        int y4 = (y + fH) - 1;
        g.drawLine(x4, y4, (x4 + fW) - 2, y4);
    }

    protected final void drawLabel(ScreenGraphics g, int x, int y, int w, byte label[], boolean selected)
    {
        int labelW = w;
        int labelH = 14;
        drawFrameOutline(g, x, y, labelW, labelH, selected ? 0x660000 : 0x362e23);
        g.setColor(0xd0c8a8);
        DotFont.drawAligned(g, x + labelW / 2, y + 1, label, 0, 1);
    }

    /**
     * Fewer than two segments draws nothing. With 5 segments each is 60/5 = 12 px, so step 2
     * highlights y+24 to y+36.
     */
    protected final void drawProgressBar(ScreenGraphics g, int x, int y, int step_, int segments)
    {
        if(segments < 2)
            return;
        int barW = 4;
        int barH = 60;
        int segH = barH / segments;
        g.setColor(0);
        g.fillRectTinted(x, y, barW, barH);
        g.setColor(0x7f7f7f);
        g.drawRect(x, y, barW, barH);
        g.fillRectTinted(x, y + step_ * segH, barW, segH);
        drawBracket(g, x + barW / 2, y - 4, barH + 6);
    }

    /**
     * Loads both soft-key icons once, when the class is initialised.
     */
    static
    {
        okIcon = GameImage.loadFromPath("/sks/ok.png");
        BACK_ICON = GameImage.loadFromPath("/sks/back.png");
        showHint = false;
        tickCount = 0;
    }
}
