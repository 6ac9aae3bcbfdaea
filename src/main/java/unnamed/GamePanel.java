/*
 * Shows one item in a titled window, with its title from text entry 29. Keys go to a child first;
 * back or confirm detaches the parent window.
 */
package unnamed;

import rpg.Audio;

final class GamePanel extends ItemGridPanel {
    // the item shown
    private Item item = null;
    // panel origin under this panel's names
    private final int left = x;
    /**
     * Field initializers run after the superclass constructor, so left and top hold the x and y it
     * set.
     */
    private final int top = y;

    public GamePanel(Window window, Item item) {
        super(window, (byte)0, (byte)0, (byte)0);
        this.item = item;
    }

    final boolean handleKeyPress(int gameAction, int keyCode) {
        if (passToChild(gameAction, keyCode)) return true;
        if (Window.isBackKey(gameAction, keyCode) || Window.isConfirmKey(gameAction, keyCode))
        parent.detach();
        // Returns true for every key, whether or not anything reacted to it.
        return true;
    }

    private boolean passToChild(int action, int keyCode) {
        return passKeyToChild(action, keyCode);
    }

    private void drawFrame(ScreenGraphics g, boolean flagA, boolean flagB, byte[] title, boolean pager) {
        drawWindowWithText(g, flagA, flagB, title, pager);
    }

    protected final void paint(ScreenGraphics g) {
        drawFrame(g, false, true, Audio.texts.getEntry(29), false);
        drawItem(g, left, top + 13 + 1, item);
    }
}
