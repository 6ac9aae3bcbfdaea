package unnamed;

final class SelectListScreen extends StatusBarWidget {

    private byte[] headerImage;
    private byte[] bodyImage;
    private short[] itemOffsets;
    private int itemWidth = 160;

    SelectListScreen(Window parent) {
        super(parent, (byte) 1);
        SelectListScreen list = this;
        list.headerImage = rpg.Audio.pageTexts.getEntry(0);
        list.bodyImage = rpg.Audio.pageTexts.getEntry(1);
        short[] offsets = new short[20];
        int count = 0;
        int pos = 0;
        while (pos < list.bodyImage.length) {
            offsets[count++] = (short) pos;
            pos += DotFont.measureText(list.bodyImage, pos, list.itemWidth, 8);
        }
        list.itemOffsets = new short[count];
        System.arraycopy(offsets, 0, list.itemOffsets, 0, list.itemOffsets.length);
        list.count = (byte) list.itemOffsets.length;
        list.cursor = 0;
    }

    final boolean hitTest(int cmdId, int cmdType) {
        if (routeHit(cmdId, cmdType)) {
            return true;
        }
        if (Window.isConfirmKey(cmdId, cmdType) || Window.isBackKey(cmdId, cmdType)) {
            if (cmdId == -7) {
                parent.cursor = 6;
                parent.detach();
            }
            return true;
        }
        return handleVerticalKey(cmdId, cmdType);
    }

    protected final void paint(ScreenGraphics g) {
        int bottom = rpg.IntroScreen.centerY;
        rpg.IntroScreen.drawTiledBand(g, true);
        bottom -= 36;
        g.setColor(0xDEBE7B);
        DotFont.drawAligned(g, rpg.IntroScreen.centerX, rpg.Layout.titleY, headerImage, 0, 1);
        g.setColor(0xccccccff >>> 8);
        short start = itemOffsets[cursor];
        short end = (cursor == count - 1) ? (short) bodyImage.length : itemOffsets[cursor + 1];
        int left = (rpg.IntroScreen.screenWidth - itemWidth) >> 1;
        DotFont.drawText(g, left + 5, bottom,
                itemWidth, 1, bodyImage, start, 0, end - start);
        if (count > 1) {
            drawLabeledBar(g, (x + 160) - 10, bottom - 10, cursor + 1, count, 8);
        }
        drawProgressBar(g, left + itemWidth + 2, bottom - 2, cursor, count);
        Window.drawOverlay(g, 2);
    }
}
