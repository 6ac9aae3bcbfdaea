package unnamed;

import rpg.Audio;

final class GamePanel extends ItemGridPanel {
    // parent item
    private Item panel = null;

    public GamePanel(Window window, Item itemData) {
        super(window, (byte)0, (byte)0, (byte)0);
        this.panel = itemData;
    }

    final boolean hitTest(int x, int y) {
        if (handleTouch(x, y)) return true;
        if (Window.isBackKey(x, y) || Window.isConfirmKey(x, y))
        window.close();
        return true;
    }

    protected final void paint(ScreenGraphics g) {
        drawFrame(g, false, true, Audio.texts.get(29), false);
        drawItem(g, left, top + 13 + 1, panel);
    }
}
