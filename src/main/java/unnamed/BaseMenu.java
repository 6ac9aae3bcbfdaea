/*
 * Draws shared menu chrome on a StatusBarWidget: a titled panel header with a class badge and the
 * selected class name, and a column of up to ten row slots labelled from the menu text table.
 * Subclasses call drawFrame or drawTitledPanel at the top of their paint and lay out their content
 * from the y it returns; drawEntries likewise returns the top of its rows. Both read
 * CardRegistry.selectedClass and the widget's cursor and count, and drawEntries also arms the
 * widget's blink timer.
 */
package unnamed;

abstract class BaseMenu extends StatusBarWidget {

    BaseMenu(Window parent, byte cursor, byte speed, byte count) {
        super(parent, cursor, speed, count);
    }

    /**
     * Compact header: same as drawTitledPanel with the wide layout turned off.
     */
    protected final int drawFrame(ScreenGraphics g, boolean highlight, boolean hasSubtitle, boolean hasFooter, boolean hasChevron) {
        return drawTitledPanel(g, highlight, hasSubtitle, hasFooter, hasChevron, false);
    }

    protected final int drawTitledPanel(ScreenGraphics g, boolean highlight, boolean hasSubtitle, boolean hasFooter, boolean hasChevron, boolean wideLayout) {
        drawWindow(g, highlight, hasSubtitle, hasFooter, hasChevron);
        // The title sits 13 px below the panel top and the badge one pixel lower; the wide layout
        // pushes the badge down one more 13 px row so it sits under the title.
        int titleY = y + 13;
        int boxY = titleY + 1;
        if (wideLayout) {
            boxY += 13;
        }
        // The badge border colour comes from the palette entry of the selected class, and the
        // light colour is used for its outline.
        drawSelectionBox(g, CardRegistry.selectedClass, rpg.IntroScreen.centerX, boxY, Window.PALETTE[CardRegistry.selectedClass], 0xEFEAD0, true, true);
        g.setColor(0);
        int textX = x + 12;
        // Compact layout puts the heading at the left margin with anchor 4; the wide layout
        // centres it on the screen with anchor 1.
        int anchor = 4;
        if (wideLayout) {
            textX = rpg.IntroScreen.centerX;
            anchor = 1;
        }
        // Wide layout stacks the class name 28 px under the title; compact layout keeps it on the
        // title row near the right edge, at x + PANEL_WIDTH - 23.
        int valueY = wideLayout ? titleY + 0x1c : titleY;
        DotFont.drawAligned(g, textX, titleY, rpg.Audio.panelTexts.getEntry(0), 1, anchor);
        int valueX = wideLayout ? textX : (x + rpg.Layout.PANEL_WIDTH - 30) + 7;
        // Entry 0 is the heading, so class n's name is entry n + 1.
        DotFont.drawAligned(g, valueX, valueY, rpg.Audio.panelTexts.getEntry(1 + CardRegistry.selectedClass), 1, 1);
        g.setColor(0xEFEAD0);
        titleY += 13;
        // The separator spans the full panel width, one row below the title; the wide layout adds
        // a second separator a row lower.
        g.drawLine(x, titleY, (x + rpg.Layout.PANEL_WIDTH) - 1, titleY);
        if (wideLayout) {
            g.drawLine(x, titleY + 13, (x + rpg.Layout.PANEL_WIDTH) - 1, titleY + 13);
        }
        // Returns one pixel below the first separator.
        return titleY + 1;
    }

    /**
     * Draws a 28 x 12 frame whose left edge is cx - 16 (cx - (28 - 13) - 1). When outlined, two
     * overlapping rectangles in the shadow colour form a one-pixel halo first. The icon is the
     * per-class selected icon when active, otherwise the shared plain icon.
     */
    protected static void drawSelectionBox(ScreenGraphics g, byte index, int cx, int top, int border, int shadow, boolean outlined, boolean active) {
        int width = 28;
        int height = 12;
        int left = cx - (width - 13) - 1;
        if (outlined) {
            g.setColor(shadow);
            g.drawRect(left + 1, top - 1, width - 1, height + 1);
            g.drawRect(left, top, width + 1, height - 1);
        }
        g.setColor(border);
        Window.drawPanelBorder(g, left + 1, top, width, height);
        g.drawSprite(active ? rpg.Audio.selectedIcons[index] : rpg.Audio.plainIcon, cx, top + 1, 17);
    }

    public BaseMenu(Window parent, byte cursor) {
        super(parent, cursor);
    }

    /**
     * Rows start 16 px below the widget top and step 15 px (14 px tall plus a 1 px gap). The first
     * count rows are filled, with the cursor row in red. The slots from count up to 10 are drawn
     * as outlines only. Labels are drawn only when firstEntry is not negative. Returns the top of
     * the first row.
     */
    protected int drawEntries(ScreenGraphics g, int firstEntry, int w, boolean numbered) {
        int top = this.y + 3 + 9 + 4;
        int rowY = top;
        int left = rpg.IntroScreen.centerX - (w >> 1);
        int textX = rpg.IntroScreen.centerX + (numbered ? 5 : 0);
        for (int i = 0; i < count; i++) {
            boolean sel = i == cursor;
            g.setColor(sel ? 0x810000 : 0x6B3B00);
            Window.drawPanelBorder(g, left, rowY, w, 14);
            g.setColor(sel ? 0x660000 : 0x362E23);
            g.fillRectTinted(left + 1, rowY + 1, w - 2, 12);
            rowY += 15;
        }
        for (int l = count; l < 10; l++) {
            g.setColor(0xEFEAD0);
            g.drawLine(left + 1, rowY, left + w - 2, rowY);
            g.drawLine(left + 1, rowY + 14 - 1, left + w - 2, rowY + 14 - 1);
            g.drawLine(left, rowY + 1, left, rowY + 14 - 2);
            g.drawLine(left + w - 1, rowY + 1, left + w - 1, rowY + 14 - 2);
            rowY += 15;
        }
        if (firstEntry >= 0) {
            int textY = top + 1;
            for (int i = 0; i < count; i++) {
                if (i != cursor) {
                    // In the numbered menu, row 0 is greyed while sound is enabled, row 3 while
                    // slot four is locked and row 6 while there is no save game.
                    if (numbered && (i == 0 && AbstractEntity.soundEnabled
                            || i == 3 && !MainMenu.slotFourUnlocked
                            || i == 6 && !MainMenu.hasSaveGame)) {
                        g.setColor(0x666666);
                    } else {
                        g.setColor(0xC0B890);
                    }
                    DotFont.drawAligned(g, textX, textY, MainMenu.menuTexts.getEntry(firstEntry + i), 0, 1);
                    if (numbered) {
                        // Numbers follow the keypad: rows 0–8 show 1–9 and row 9 shows 0.
                        DotFont.drawAligned(g, left + 5, textY, ("" + (i == 9 ? 0 : i + 1) + ".").getBytes(), 0, 4);
                    }
                }
                if (numbered) {
                    if (i == 1 && CardRegistry.hero.statPoints > 0) {
                        // The timer is armed only when it is below zero, so repainting does not
                        // restart a countdown that is already running.
                        if (timer < 0) {
                            timer = 10;
                        }
                        if (blink) {
                            g.drawSprite(rpg.Audio.badgeIcons[0], textX + 50, textY + 2, 20);
                        }
                    } else if ((i == 5 || i == 6 && MainMenu.hasSaveGame)
                            && CardRegistry.hero.skillPoints > 0) {
                        if (timer < 0) {
                            timer = 10;
                        }
                        if (blink) {
                            g.drawSprite(rpg.Audio.badgeIcons[1], textX + 50, textY + 2, 20);
                        }
                    }
                }
                textY += 15;
            }
            // The selected row is skipped in the loop and drawn last in white. Its y is top + 1 +
            // 15 * cursor, so for cursor 2 that is top + 31.
            g.setColor(0xffffff);
            textY = top + 1 + 15 * cursor;
            DotFont.drawAligned(g, textX, textY, MainMenu.menuTexts.getEntry(firstEntry + cursor), 0, 1);
            if (numbered) {
                DotFont.drawAligned(g, left + 5, textY, ("" + (cursor == 9 ? 0 : cursor + 1) + ".").getBytes(), 0, 4);
            }
        }
        return top;
    }
}
