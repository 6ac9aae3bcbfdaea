/*
 * Window base that adds drawing of a "current / max" counter and a three-dash ellipsis, and opens
 * a Form message as its child. The short constructor fixes range and step at 1.
 */
package unnamed;

import rpg.Audio;

abstract class StatusBarWidget extends Window {
    StatusBarWidget(Window parent, byte count, byte range, byte step) {
        super(parent, count, range, step);
    }

    StatusBarWidget(Window parent, byte count) {
        this(parent, count, (byte) 1, (byte) 1);
    }

    protected final void drawPageCount(ScreenGraphics g, int startX, int y, int currentVal, int maxVal, int align) {
        int currentWidth = Window.measureNumber(currentVal);
        int drawX = startX;
        if (align == 8) {
            // Align 8 right-aligns the whole counter at startX, align 1 centres it, and any other
            // value starts at startX. For example, two numbers measuring 10 each, with align 8 at
            // 100, start at 73.
            drawX = startX - (currentWidth + 7 + Window.measureNumber(maxVal));
        } else if (align == 1) {
            drawX = startX - (currentWidth + 7 + Window.measureNumber(maxVal) >> 1);
        }

        Window.drawNumber(g, currentVal, drawX, y, 4, 0);
        // The 7×7 clip starts just after the first number while the sprite is drawn 7 px further
        // left, so only the sprite's columns 7–13 show. The clip is left set after return.
        g.setClip(drawX + currentWidth, y, 7, 7);
        g.drawSprite(Audio.counterIcon, drawX + currentWidth - 7, y, 20);
        Window.drawNumber(g, maxVal, drawX + currentWidth + 7, y, 4, 0);
    }

    protected static void drawDots(ScreenGraphics g, int x, int y) {
        g.setColor(0xFFFFFF);
        for (int i = 0; i < 3; i++) {
            // Draws three 3 px dashes, 4 px apart.
            g.drawLine(x + (i << 2), y, x + (i << 2) + 2, y);
        }
    }

    protected final void openMessage(byte[] buffer) {
        child = new Form(this, buffer, (char) 0);
    }
}
