package rpg;

/**
 * Origin of the centred 160 by 174 panel that the menus and dialogs draw on a 240 by 320 screen.
 */
public interface Layout {
    int SCREEN_WIDTH = 240;
    int SCREEN_HEIGHT = 320;
    int PANEL_WIDTH = 160;
    int PANEL_HEIGHT = 174;

    /** Left edge of the panel. */
    int originX = (SCREEN_WIDTH - PANEL_WIDTH) >> 1;
    /** Top edge of the panel. */
    int originY = (SCREEN_HEIGHT - PANEL_HEIGHT) >> 1;
    int panelHalfHeight = PANEL_HEIGHT >> 1;
    /** Baseline of a screen title drawn over the tiled band. */
    int titleY = 12;
}
