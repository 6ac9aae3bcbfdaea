/*
 * Shows a two-entry menu whose confirm key opens either a number input screen or an inventory
 * screen as its child, and draws both entries as bevel buttons.
 */
package unnamed;

final class OptionsMenu extends MenuScreen {
    static final int ENTRY_GOLD = 0;
    static final int ENTRY_ITEMS = 1;
    public OptionsMenu(Window parentWindow) {
        super(parentWindow, (byte) 2);
        cursor = 0;
        initLayout();
        // Save data and menus are prepared when the screen is built, before any key or paint
        // reaches it.
        MenuScreen.loadSave();
        CardRegistry.prepareMenus();
    }

    final boolean handleKey(int gameAction, int key) {
        if (passKeyToChild(gameAction, key))
            return true;

        if (Window.isBackKey(gameAction, key)) {
            // leaving the warehouse of the title menu goes on through the slot screen's exit step
            if (parent instanceof ClassScreen)
                parent.reset((byte) 3, (byte) 0);
            else
            parent.detach();
            return true;
        }

        if (Window.isConfirmKey(gameAction, key)) {
            // Cursor values other than the two entries open nothing but still consume the key.
            switch (cursor) {
                case ENTRY_GOLD:
                    child = new NumberInputScreen(this);
                    break;
                case ENTRY_ITEMS:
                    child = new InventoryScreen(this, (byte) 0);
                    break;
            }
            return true;
        }

        return handleVerticalKey(gameAction, key);
    }

    protected final void paint(ScreenGraphics g) {
        // Tile-fill the background
        rpg.IntroScreen.drawTiledBand(g, true);

        // Title
        g.setColor(14597755);
        DotFont.drawAligned(g, rpg.IntroScreen.centerX, rpg.IntroScreen.centerY - 64, rpg.Audio.labelTexts.getEntry(9), 0, 1);

        // Draw 2 options
        for (byte i = 0; i < 2; i++) {
            // Entries sit 17 px apart starting at y + 25, so entry 1 is at y + 42.
            int optY = y + 25 + 17 * i;

            // Bevel button, highlighted when selected
            Window.drawBevel(g, x, optY, rpg.Layout.PANEL_WIDTH, 15, cursor == i ? 6684672 : 3550755, cursor == i ? 12386304 : 7027456);

            // The selected entry gets white text and stronger bevel colours.
            g.setColor(cursor == i ? 16777215 : 12630160);
            // Labels come from message entries 18 and 19, matching the cursor index.
            DotFont.drawAligned(g, rpg.IntroScreen.centerX, optY, rpg.Audio.messages.getEntry(18 + i), 0, 1);
        }

        Window.drawOverlay(g, (byte) 3);
    }

    final boolean handleKeyPress(int gameAction, int key) {
        return handleKey(gameAction, key);
    }
}
