package unnamed;

import javax.microedition.lcdui.Canvas;
import rpg.Audio;
import rpg.IntroScreen;

/**
 * Yes/no or multiple-choice dialog: a question over a row of choices. Left/right (and up/down)
 * move the choice; confirm reports parent.reset(id, choice), where choice 0 is Yes; back only
 * closes the dialog. The yes/no form takes its id and whether Yes is preselected; a choice
 * dialog reports id 3 unless it is given one. With softKeys the OK/Back soft-key icons are drawn
 * under it. Without a parent (script dialogs) the owner reads selectedIndex() and handles confirm itself.
 */
class IdleState extends AbstractEntity {
    private static final int TEXT_WIDTH = 140;
    private final byte[] text;
    private final byte[][] options;
    private final byte id;
    private final boolean softKeys;
    private final int textLines;
    private int boxX;
    private int boxY;
    private int boxHeight;

    IdleState(Window parent, byte[] text, byte id, boolean defaultYes) {
        this(parent, text, id, defaultYes, false);
    }

    IdleState(Window parent, byte[] text, byte id, boolean defaultYes, boolean softKeys) {
        this(parent, text, new byte[][] {Audio.texts.getEntry(0), Audio.texts.getEntry(1)}, id, softKeys);
        cursor = (byte) (defaultYes ? 0 : 1);
    }

    IdleState(Window parent, byte[] text, byte[][] options) {
        this(parent, text, options, (byte) 3, false);
    }

    IdleState(Window parent, byte[] text, byte[][] options, boolean softKeys) {
        this(parent, text, options, (byte) 3, softKeys);
    }

    IdleState(Window parent, byte[] text, byte[][] options, byte id, boolean softKeys) {
        super(parent, options.length, 1, 1, id);
        this.text = text;
        this.options = options;
        this.id = id;
        this.softKeys = softKeys;
        textLines = text == null ? 0 : DotFont.countWrappedLines(text, TEXT_WIDTH);
        int lh = Form.lineHeight();
        boxHeight = textLines * lh + 16 + (isYesNo() ? 24 : options.length * 16 + 4);
        boxX = IntroScreen.screenWidth - 160 >> 1;
        boxY = IntroScreen.screenHeight - boxHeight >> 1;
    }

    private boolean isYesNo() {
        return options.length == 2;
    }

    boolean handleKeyPress(int gameAction, int keyCode) {
        if (passKeyToChild(gameAction, keyCode))
            return true;
        if (Window.isLeftKey(gameAction, keyCode) || keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
            stepCursor((byte) 3);
            markDirty();
            return true;
        }
        if (Window.isRightKey(gameAction, keyCode) || keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
            stepCursor((byte) 4);
            markDirty();
            return true;
        }
        if (parent == null)
            return true;
        if (Window.isConfirmKey(gameAction, keyCode)) {
            parent.reset(id, cursor);
            return true;
        }
        if (Window.isBackKey(gameAction, keyCode))
            parent.detach();
        return true;
    }

    protected void paint(ScreenGraphics g) {
        AbstractEntity.drawPanel(g, boxX, boxY, 160, boxHeight);
        int y = boxY + 8;
        if (text != null) {
            g.setColor(0x362e23);
            DotFont.drawInWidth(g, boxX + 10, y, TEXT_WIDTH, 0, text);
            y += textLines * Form.lineHeight();
        }
        y += 4;
        if (isYesNo()) {
            for (int i = 0; i < 2; i++) {
                int cx = IntroScreen.centerX + (i == 0 ? -40 : 40);
                if (i == cursor) {
                    g.setColor(0x660000);
                    g.fillRectTinted(cx - 25, y, 50, 18);
                    g.setColor(0xffffff);
                } else {
                    g.setColor(0x362e23);
                }
                DotFont.drawAligned(g, cx, y + 3, options[i], 0, 1);
            }
        } else {
            for (int i = 0; i < options.length; i++) {
                if (i == cursor) {
                    g.setColor(0x660000);
                    g.fillRectTinted(boxX + 6, y, 148, 15);
                    g.setColor(0xffffff);
                } else {
                    g.setColor(0x362e23);
                }
                DotFont.drawAligned(g, IntroScreen.centerX, y + 2, options[i], 0, 1);
                y += 16;
            }
        }
        if (softKeys)
            Window.drawOverlay(g, 3);
    }
}
