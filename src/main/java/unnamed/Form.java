package unnamed;

import javax.microedition.lcdui.Canvas;
import rpg.IntroScreen;

/**
 * Message box: a panel with a wrapped text, centred on the screen. Confirm or back closes it; a
 * box made with an id reports that id to its parent (reset(id, 0)), the others only detach.
 * Text that does not fit scrolls with up/down.
 */
class Form extends AbstractEntity {
    private static final int TEXT_WIDTH = 140;
    private static final int MAX_LINES = 8;
    private final byte[] text;
    private final byte id;
    private final boolean reportsId;
    private final int textLines;
    private int firstLine = 0;
    protected int formX;
    protected int formY;
    protected int formWidth = 160;
    /** Panel height in lines. */
    protected int height;
    /** Lines the content takes (text lines, plus what a subclass adds). */
    protected int row;
    /** Darkens the screen behind the box when it is drawn. */
    public boolean fadeIn = false;

    Form(Window parent, byte[] text, char unused) {
        this(parent, text, (byte) 0, false);
    }

    Form(Window parent, byte[] text) {
        this(parent, text, (byte) 0, false);
    }

    Form(Window parent, byte[] text, byte id) {
        this(parent, text, id, true);
    }

    private Form(Window parent, byte[] text, byte id, boolean reportsId) {
        super(parent, 1, 1, 1, id);
        this.text = text;
        this.id = id;
        this.reportsId = reportsId;
        textLines = text == null ? 0 : DotFont.countWrappedLines(text, TEXT_WIDTH);
        formX = IntroScreen.screenWidth - formWidth >> 1;
        setRow(textLines > 0 ? textLines : 1);
    }

    static int lineHeight() {
        return DotFont.glyphHeight > 0 ? DotFont.glyphHeight + 2 : 14;
    }

    final void setRow(int lines) {
        row = lines;
        setHeight(lines > MAX_LINES ? MAX_LINES : lines);
    }

    final void setHeight(int lines) {
        height = lines;
        formY = IntroScreen.screenHeight - panelHeight() >> 1;
        markDirty();
    }

    final int panelHeight() {
        return height * lineHeight() + 16;
    }

    /** Gives the key to the child, then scrolls a long text. Never closes the box. */
    final boolean handleFormKey(int gameAction, int keyCode) {
        if (passKeyToChild(gameAction, keyCode))
            return true;
        if ((keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) && firstLine + height < textLines) {
            firstLine++;
            markDirty();
            return true;
        }
        if ((keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) && firstLine > 0) {
            firstLine--;
            markDirty();
            return true;
        }
        return false;
    }

    boolean handleKeyPress(int gameAction, int keyCode) {
        if (handleFormKey(gameAction, keyCode))
            return true;
        if (parent != null && (Window.isConfirmKey(gameAction, keyCode) || Window.isBackKey(gameAction, keyCode))) {
            if (reportsId)
                parent.reset(id, (byte) 0);
            else
                parent.detach();
        }
        return true;
    }

    protected void paint(ScreenGraphics g) {
        if (fadeIn) {
            g.setClip(0, 0, IntroScreen.screenWidth, IntroScreen.screenHeight);
            g.setTint(160);
            g.setColor(0);
            g.fillRectTinted(0, 0, IntroScreen.screenWidth, IntroScreen.screenHeight);
            g.setTint(255);
        }
        AbstractEntity.drawPanel(g, formX, formY, formWidth, panelHeight());
        if (text == null)
            return;
        g.setColor(0x362e23);
        int start = DotFont.measureText(text, 0, TEXT_WIDTH, firstLine);
        int end = DotFont.measureText(text, 0, TEXT_WIDTH, firstLine + height);
        DotFont.drawText(g, formX + 10, formY + 8, TEXT_WIDTH, 0, text, start, 0, end - start);
        if (firstLine > 0)
            Window.drawCorners(g, formX + 76, formY + 3, 8, 0xefead0, false);
        if (firstLine + height < textLines)
            Window.drawCorners(g, formX + 76, formY + panelHeight() - 4, 8, 0xefead0, true);
    }
}
