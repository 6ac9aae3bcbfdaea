/*
 * Paged text viewer. The constructor splits one body text into pages that fit a 160 px width, and
 * the widget's cursor is the page index, moved with the vertical keys. Paint draws the header, the
 * current page's slice, a page counter and a progress bar. Confirm and back keys are always
 * consumed, but only action -7 closes the screen.
 */
package unnamed;

final class SelectListScreen extends StatusBarWidget {

    private byte[] headerText;
    private byte[] bodyText;
    private short[] pageStarts;
    private int textWidth = 160;

    SelectListScreen(Window parent) {
        super(parent, (byte) 1);
        this.headerText = rpg.Audio.pageTexts.getEntry(0);
        this.bodyText = rpg.Audio.pageTexts.getEntry(1);
        // Room for at most 20 page starts; each step advances by the length DotFont.measureText
        // returns from pos.
        short[] offsets = new short[20];
        int count = 0;
        int pos = 0;
        while (pos < this.bodyText.length) {
            offsets[count++] = (short) pos;
            pos += DotFont.measureText(this.bodyText, pos, this.textWidth, 8);
        }
        this.pageStarts = new short[count];
        System.arraycopy(offsets, 0, this.pageStarts, 0, this.pageStarts.length);
        this.count = (byte) this.pageStarts.length;
        this.cursor = 0;
    }

    final boolean handleKeyPress(int action, int keyCode) {
        if (passKeyToChild(action, keyCode)) {
            return true;
        }
        if (Window.isConfirmKey(action, keyCode) || Window.isBackKey(action, keyCode)) {
            // Closing puts the parent's cursor on item 6 before detaching; other confirm or back
            // keys do nothing.
            if (action == -7) {
                parent.cursor = 6;
                parent.detach();
            }
            return true;
        }
        return handleVerticalKey(action, keyCode);
    }

    protected final void paint(ScreenGraphics g) {
        int top = rpg.IntroScreen.centerY;
        rpg.IntroScreen.drawTiledBand(g, true);
        top -= 36;
        g.setColor(0xDEBE7B);
        DotFont.drawAligned(g, rpg.IntroScreen.centerX, rpg.Layout.titleY, headerText, 0, 1);
        // Shifting drops the low byte, giving 0xCCCCCC.
        g.setColor(0xccccccff >>> 8);
        short start = pageStarts[cursor];
        // The last page runs to the end of the text; any other page ends where the next one
        // starts.
        short end = (cursor == count - 1) ? (short) bodyText.length : pageStarts[cursor + 1];
        int left = (rpg.IntroScreen.screenWidth - textWidth) >> 1;
        DotFont.drawText(g, left + 5, top,
                textWidth, 1, bodyText, start, 0, end - start);
        if (count > 1) {
            drawPageCount(g, (x + rpg.Layout.PANEL_WIDTH) - 10, top - 10, cursor + 1, count, 8);
        }
        drawProgressBar(g, left + textWidth + 2, top - 2, cursor, count);
        Window.drawOverlay(g, 2);
    }
}
