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

    abstract boolean onKey(int type, int code);

    abstract void onAction(byte action, byte type);

    protected abstract void drawContents(ScreenGraphics g);

    final boolean hitTest(int type, int code) {
        return onKey(type, code);
    }

    final void reset(byte action, byte type) {
        onAction(action, type);
    }

    protected final void paint(ScreenGraphics g) {
        drawContents(g);
    }

    final boolean dispatchToChild(int type, int code) {
        return routeHit(type, code);
    }

    final void dismissChild() {
        detach();
    }

    final void showMessage(byte[] text) {
        loadData(text);
    }

    final void refreshGrid() {
        markDirty();
    }

    // the item's detail view
    final void showItemInfo(Item item) {
        setTooltip(item);
    }

    // left/right step one cell, up/down one row of the grid
    final boolean moveGridCursor(int type, int code) {
        return handleHorizontalKey(type, code) || handleKey(type, code);
    }

    // window frame with the title; the pager shows the 1/3 keys that switch the view
    final void drawHeader(ScreenGraphics g, byte[] title, boolean withTitle, boolean pager) {
        drawWindowWithText(g, false, withTitle, title, pager);
    }

    static void saveBags() {
        update();
    }
}
