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
        if (routeHit(x, y)) return true;
        if (Window.isBackKey(x, y) || Window.isConfirmKey(x, y))
        parent.detach();
        return true;
    }

    protected final void paint(ScreenGraphics g) {
        drawWindowWithText(g, false, true, Audio.texts.getEntry(29), false);
        drawItem(g, x, y + 13 + 1, panel);
    }
}
