package unnamed;

import rpg.Audio;

final class GamePanel extends ItemGridPanel {
    // parent item
    private Item panel = null;
    // panel origin under this panel's names
    private final int left = x;
    private final int top = y;

    public GamePanel(Window window, Item itemData) {
        super(window, (byte)0, (byte)0, (byte)0);
        this.panel = itemData;
    }

    final boolean hitTest(int x, int y) {
        if (handleTouch(x, y)) return true;
        if (Window.isBackKey(x, y) || Window.isConfirmKey(x, y))
        parent.detach();
        return true;
    }

    private boolean handleTouch(int action, int keyCode) {
        return routeHit(action, keyCode);
    }

    private void drawFrame(ScreenGraphics g, boolean flagA, boolean flagB, byte[] title, boolean pager) {
        drawWindowWithText(g, flagA, flagB, title, pager);
    }

    protected final void paint(ScreenGraphics g) {
        drawFrame(g, false, true, Audio.texts.get(29), false);
        drawItem(g, left, top + 13 + 1, panel);
    }
}
