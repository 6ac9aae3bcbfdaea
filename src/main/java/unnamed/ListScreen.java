package unnamed;

/*
 * The item-grid list screens on top of MenuScreen (the shared stash), under the names
 * InventoryScreen is written with: its key, result and paint methods are the Window entry points,
 * and the helpers run the Window / ItemGridPanel / MenuScreen ones.
 */
abstract class ListScreen extends MenuScreen {

    ListScreen(Window parent, byte kind, byte layout, byte style) {
        super(parent, kind, layout, style);
    }

    abstract boolean onKey(int action, int keyCode);

    abstract void onAction(byte dialogId, byte choice);

    protected abstract void drawContents(ScreenGraphics g);

    final boolean handleKeyPress(int action, int keyCode) {
        return onKey(action, keyCode);
    }

    final void reset(byte dialogId, byte choice) {
        onAction(dialogId, choice);
    }

    protected final void paint(ScreenGraphics g) {
        drawContents(g);
    }

    final boolean dispatchToChild(int action, int keyCode) {
        return passKeyToChild(action, keyCode);
    }

    final void dismissChild() {
        detach();
    }

    final void refreshGrid() {
        markDirty();
    }

    // the item's detail view
    final void showItemInfo(Item item) {
        setTooltip(item);
    }

    // left/right step one cell, up/down one row of the grid
    final boolean moveGridCursor(int action, int keyCode) {
        return handleHorizontalKey(action, keyCode) || handleKey(action, keyCode);
    }

    // window frame with the title; the pager shows the 1/3 keys that switch the view
    final void drawHeader(ScreenGraphics g, byte[] title, boolean withTitle, boolean pager) {
        drawWindowWithText(g, false, withTitle, title, pager);
    }

    static void saveBags() {
        update();
    }
}
