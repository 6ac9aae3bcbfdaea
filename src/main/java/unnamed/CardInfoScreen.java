/*
 * Full detail card of one equipment item (name, tier, kind, level, damage or armour and the six
 * sockets), opened from the equipment picker. Back or confirm closes it.
 */
package unnamed;

import rpg.Audio;

final class CardInfoScreen extends ItemGridPanel {
    private Coin item = null;

    public CardInfoScreen(Window parent, Coin item) {
        super(parent, (byte)0, (byte)0, (byte)0);
        this.item = item;
    }

    final boolean handleKeyPress(int action, int keyCode) {
        if (passKeyToChild(action, keyCode)) return true;
        if (Window.isBackKey(action, keyCode) || Window.isConfirmKey(action, keyCode))
        parent.detach();
        return true;
    }

    protected final void paint(ScreenGraphics g) {
        drawWindowWithText(g, false, true, Audio.texts.getEntry(29), false);
        if (item != null) drawItemCell(g, x, y + 13 + 1, item);
    }
}
