package unnamed;

import rpg.IntroScreen;
import rpg.Layout;

/*
 * The tutorial of GameScreen mode 12: the pages of the /t/tut text pack, one per screen, drawn
 * wrapped in the 160x174 panel over a black screen. Confirm turns the page; after the last page
 * the game goes back to the map (mode 3).
 */
final class Tutorial {
    private static final int PAGE_COUNT = 4;
    private static DataPack pages;
    private static int page;

    static void drawPage(ScreenGraphics g, int offsetY) {
        if (Tutorial.pages == null)
            Tutorial.pages = new DataPack("/t/tut");
        IntroScreen.fillScreenWithColor(g, 0);
        AbstractEntity.drawPanel(g, Layout.originX, Layout.originY + offsetY, Layout.PANEL_WIDTH, Layout.PANEL_HEIGHT);
        g.setColor(16777215);
        DotFont.drawInWidth(g, Layout.originX + 8, Layout.originY + offsetY + 8, 144, 1,
            Tutorial.pages.getEntry(Tutorial.page));
        Window.drawNumber(g, Tutorial.page + 1, Layout.originX + 152, Layout.originY + offsetY + 162, 8, 0);
    }

    static void handlePageKey(int action, int key) throws InterruptedException {
        if (!Window.isConfirmKey(action, key)) return;
        if (++Tutorial.page < PAGE_COUNT) return;
        Tutorial.pages = null;
        Tutorial.page = 0;
        // a short pause so the confirm key is not taken again by the map
        Thread.sleep(150);
        CardRegistry.changeMode((byte)3, (byte)3, (byte)1);
        GameScreen.requestRedraw();
    }
}
