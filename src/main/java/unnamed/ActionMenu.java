/*
 * Provides the shared base for a two-column menu: a title bar with tabs, a grid of options split
 * into two pages, and a footer that can show the hero's skill points. Focus sits in one of three places: the title
 * (onTop), a grid cell (selectedIndex) or the footer submenu (inSubmenu). The move helpers pass
 * focus between them, and drawHeader outlines whichever holds it. Subclasses supply option
 * contents, levels and actions. confirmSelection opens a popup built from the shared menu images,
 * and handleChoice or handleAltChoice turn the picked entry into a card call, a subclass action or
 * an ItemSlotView.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

abstract class ActionMenu extends StatusBarWidget {
    protected static final byte[] stepCounts = {8, 8, 2};
    /**
     * pageSize is four rows of columns, so 8 with two columns. Both fields are static and shared
     * by every menu.
     */
    protected static byte columns = 2, pageSize = (byte) (4*columns);
    protected byte levelTabWidth = 25;
    protected int tab = 0;
    protected byte selectedIndex;
    protected boolean onTop = true;
    protected boolean inSubmenu = false;
    protected boolean tabChanged;
    protected byte subIndex;
    protected DataPack iconSet;
    protected boolean skillsChanged, hasSkillPoints;
    protected byte[] buffer;
    protected byte maxLevel;
    protected Hero hero;

    abstract void buildRows();

    abstract void setUpTab();

    abstract byte optionAt(byte index, boolean inSecondPage);

    abstract byte levelOf(byte index);

    abstract boolean isEnabled(byte index);

    protected abstract void selectItem(byte i);

    protected abstract void applyChoice(byte index, byte level);

    protected abstract void showInfo();

    protected abstract void drawSlot(ScreenGraphics g, byte iconIndex, int x, int y);

    /**
     * Skill points are shown only when the hero has some. buildRows runs last, so it sees hero, hasSkillPoints
     * and maxLevel already set and may change maxLevel from its starting value of 3.
     */
    public ActionMenu(Window window, byte count, byte range, byte step) {
        super(window, count, (byte) 4, step);
        this.tab = 0;
        this.hero = CardRegistry.hero;
        this.hasSkillPoints = this.hero.skillPoints > 0;
        this.tabChanged = true;
        this.animated = true;
        this.skillsChanged = false;
        this.maxLevel = 3;
        this.buildRows();
    }

    /**
     * Cycles tab through count title tabs. Adding count-1 before the modulo keeps it
     * non-negative: with count 3, tab 0 moves left to 2. A down key moves focus into the grid
     * at index 0. Unhandled keys return false so the caller can try other handling.
     */
    protected final boolean moveCursorWrap(int action, int keyCode, byte count) {
        if (Window.isLeftKey(action, keyCode)) {
            this.tab = (this.tab+count-1)%count;
            this.tabChanged = true;
        } else if (Window.isRightKey(action, keyCode)) {
            this.tab = (this.tab+1)%count;
            this.tabChanged = true;
        } else {
            if (action == Canvas.DOWN || action == Canvas.FIRE || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM5) {
                this.selectedIndex = 0;
                this.onTop = false;
            } else
                return false;
        }
        return true;
    }

    /**
     * Same wrap for subIndex inside the footer. Pressing down there sends focus back to the title,
     * so vertical movement loops.
     */
    protected final boolean moveIndexWrap(int action, int keyCode, byte count) {
        if (Window.isLeftKey(action, keyCode)) {
            this.subIndex = (byte) ((this.subIndex+count-1)%count);
        } else if (Window.isRightKey(action, keyCode)) {
            this.subIndex = (byte) ((this.subIndex+1)%count);
        } else {
            if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                this.inSubmenu = false;
                this.onTop = true;
            } else
                return false;
        }
        return true;
    }

    /**
     * halfRows rows come from the first page and are always drawn enabled. Unless tab is 2, the
     * remaining 4-halfRows rows come from the second page on a dark fill, and isEnabled greys out
     * their options. For example, numItems 4 gives 2 rows from each page. The title text is menu
     * image 20+tab.
     */
    protected final void drawMenu(ScreenGraphics g, int titleY, int gridY, byte numItems) {
        if (this.tabChanged)
            this.setUpTab();
        int halfRows = numItems >> 1;
        this.drawWindow(g, false, true, true, false);
        int titleX = rpg.IntroScreen.centerX-50+2;

        g.setColor(0);
        g.fillRectTinted(titleX, titleY, 104-8, 16);

        if (this.onTop == false)
            Window.drawCorners(g, titleX-4, titleY+7, 104, 0, false);
        g.setColor(14597755);
        DotFont.drawAligned(g, rpg.IntroScreen.centerX, titleY+1, MainMenu.menuTexts.getEntry(20+this.tab), 0, 1);

        g.setColor(15723216);
        g.drawLine(this.x, gridY+1, this.x+rpg.Layout.PANEL_WIDTH-1, gridY+1);
        g.drawLine(this.x, gridY+120, this.x+rpg.Layout.PANEL_WIDTH-1, gridY+120);

        for (int row = 0; row < halfRows; row ++) {
            for (int col = 0; col < this.columns; col ++) {
                byte option = this.optionAt((byte) (col+row*this.columns), true);
                this.drawOption(g, this.x+2+col*80, gridY+10+row*29, option, true);
            }
        }
        if (this.tab != 2) {
            int secondPageY = gridY+1+halfRows*30;
            g.setColor(3550755);
            g.fillRectTinted(this.x, secondPageY, rpg.Layout.PANEL_WIDTH, 30*(4-halfRows)-1);
            int remRows = 4-halfRows;

            for (int row = 0; row < remRows; row ++) {
                for (int col = 0; col < this.columns; col ++) {
                    byte option = this.optionAt((byte) (col+row*this.columns), false);
                    this.drawOption(g, this.x+2+col*80, gridY+10+(row+halfRows)*29, option, this.isEnabled(option));
                }
            }
        }
        if (this.hasSkillPoints) {
            int pointsX = this.x+rpg.Layout.PANEL_WIDTH-30-1, pointsY = this.y+rpg.Layout.PANEL_HEIGHT-10-1;
            g.setColor(3550755);
            g.fillRectTinted(pointsX, pointsY, 30, 10);
            g.drawSprite(rpg.Audio.palette[1], pointsX+4, pointsY+1, 20);
            Window.drawNumber(g, this.hero.skillPoints, pointsX+30-4, pointsY+1, 8, 0);
        }
    }

    /**
     * Outlines whichever part has focus, using the blinking colour for the current frame. For a
     * grid cell, the row is selectedIndex/columns, and the second column sits 76+4 = 80 pixels
     * right, matching the col*80 spacing in drawMenu.
     */
    protected final void drawHeader(ScreenGraphics g) {
        int headerY = this.y+13;

        if (this.onTop) {
            int left = rpg.IntroScreen.centerX-50+2;
            Window.drawCorners(g, left-4, headerY+5, 104, this.onTop ? Window.BLINK_COLORS[this.frame] : 0, false);
            g.drawRect(left+1, headerY+1, 93, 13);
            return;
        }
        if (this.inSubmenu) {
            int left = this.x+1;
            int top = this.y+rpg.Layout.PANEL_HEIGHT-14-2;
            g.setColor(Window.BLINK_COLORS[this.frame]);
            g.drawRect(left, top, 60, 14);
            return;
        }
        int row = this.selectedIndex/this.columns;
        int colOffset;
        int pad = (colOffset = this.selectedIndex%this.columns) == 0 ? 0 : 4;
        this.drawCell(g, this.x+2+(colOffset*76+pad), headerY+16+10+row*29,
                      (byte) 76, (byte) 14,
                      (byte) (this.levelTabWidth+2), (byte) 4,
                      Window.BLINK_COLORS[this.frame]);
    }

    /**
     * Draws a 76 by 14 cell outline with a tab textWidth wide and lineLen tall, centred under it.
     * The shift binds after the subtraction, so textWidth 27 gives cx = x+24. The bottom edge is
     * drawn in two pieces to leave a gap where the tab opens.
     */
    protected static void drawCell(ScreenGraphics g, int x, int y,
                                   byte width, byte height,
                                   byte textWidth, byte lineLen, int color) {
        int cx = x+(76-textWidth>>1),
            cy = y+14-1;
        g.setColor(color);

        int span = textWidth-1;
        //top
        g.drawLine(x, y, x+75, y);
        //bottom line of the tab below the cell
        g.drawLine(cx, cy+lineLen, cx+span, cy+lineLen);
        for (int side = 0; side < 2; ++side) {
            //left and right side of the cell
            g.drawLine(x+side*75, y, x+side*75, cy);
            //left and right side of the tab
            g.drawLine(cx+side*span, cy, cx+side*span, cy+lineLen-1);
        }
        //bottom edge left of the tab
        g.drawLine(x, cy, cx, cy);
        //bottom edge right of the tab
        g.drawLine(cx+textWidth, cy, x+75, cy);
    }

    /**
     * Option -2 draws an empty outline, and any other negative option only clears its area. Level
     * above 0 draws that many bars in the tab, 7 pixels wide when maxLevel is 3 and 4 otherwise, using
     * one colour for enabled and another for disabled. Level -1 draws only an image, and levels
     * below -1 stop there. The label is iconSet entry icon*2. On tab 0 a slot image is drawn and
     * the label moves 7 pixels right.
     */
    private void drawOption(ScreenGraphics g, int x, int y, byte option, boolean enabled) {
        int tabX = x+(76-this.levelTabWidth>>1), tabY = y+14;
        if (option == -2) {
            ActionMenu.drawCell(g, x, y, (byte) 76, (byte) 14, this.levelTabWidth, (byte) 3, 0);
            return;
        }
        g.setColor(0);
        g.fillRectTinted(x, y, 76, 14);
        g.fillRectTinted(tabX, tabY, this.levelTabWidth, 3);
        if (option < 0) return;

        byte level;
        if ((level = this.levelOf(option)) > 0) {
            int step = this.maxLevel == 3 ? 7 : 4;
            g.setColor(enabled ? 16755968 : 9531436);
            for (int k = 0; k < level; ++k)
                g.fillRectTinted(tabX+1+k*(step+1), tabY, step, 2);
        } else if (level == -1) {
            g.drawSprite(rpg.Audio.highlightIcon, x+38, y+1, 17);
            return;
        } else if (level < -1)
            return;

        g.setColor(level > 0 ? 16777215 : 8355711);
        byte icon = this.iconIndex(option);
        int textX = x+38;
        if (this.tab == 0) {
            this.drawSlot(g, icon, x+1, y+1);
            rpg.IntroScreen.clipToScreen(g);
            textX += 7;
        }
        DotFont.drawAligned(g, textX, y, this.iconSet.getEntry(icon<<1), 1, 1);
    }

    /**
     * Shows subIndex+1 out of bars in the footer box, at the same spot drawHeader outlines for the
     * submenu.
     */
    protected final void drawFooter(ScreenGraphics g, byte bars) {
        int x0 = this.x+1,
                 y0 = this.y+rpg.Layout.PANEL_HEIGHT-14-1;
        g.setColor(3550755);
        g.fillRectTinted(x0, y0, 60, 14);
        g.setColor(14597755);
        DotFont.draw(g, x0+29, y0, rpg.Audio.labelTexts.getEntry(4), 0);
        drawPageCount(g, x0+8, y0+1, this.subIndex+1, bars, 4);
        Window.drawCorners(g, x0+2, y0+4, 56, 0xFFFFFF, false);
    }

    /**
     * The popup opens right of the centre (xAlign 8) or left of it (4) depending on the selected
     * column's parity, and the rule is reversed on tab 2. For example, tab 0 with selectedIndex 2
     * gives 8.
     */
    protected final void openPopup(byte[][] options) {
        int xAlign = this.tab == 2 ?
                        this.selectedIndex%2 == 1 ? 8 : 4 
                        : this.selectedIndex%2 == 0 ? 8 : 4;
        this.child = new PopupMenu(this, options, xAlign);
    }

    /**
     * When shifted is set, 4 is subtracted from item before the view is built. confirm selects
     * mode 3 rather than 5.
     */
    protected final void openSelection(byte item, byte level, boolean shifted, boolean confirm) {
        if (shifted)
            item -= 4;
        this.child = new ItemSlotView(this, item, (byte) this.tab, level,
                                           confirm ? (byte) 3 : (byte) 5);
    }

    /**
     * split separates first-page indices from second-page ones, and the index passed to optionAt
     * is made relative to its page. It returns true even when a negative option or level opens
     * nothing, so the key still counts as handled. useKey shifts the two middle images by 2. On
     * the second page without skill points, level 0 skips the popup and opens an ItemSlotView directly.
     */
    protected final boolean confirmSelection(boolean useKey, byte split) {
        boolean inFirstPage = this.selectedIndex < split;
        byte index = inFirstPage ?
                     (byte) this.selectedIndex : (byte) (this.selectedIndex-split),
             option;
        if ((option = this.optionAt(index, inFirstPage)) < 0)
            return true;
        byte level;
        if ((level = this.levelOf(option)) < 0)
            return true;
        int offset = useKey ? 2 : 0;
        if (this.selectedIndex < split) {
            if (this.hasSkillPoints && level < this.maxLevel) {
                this.openPopup(MainMenu.menuTexts.getEntries(24, 28, 25));
            } else
                this.openPopup(MainMenu.menuTexts.getEntries(28, 25));
        } else {
            if (this.hasSkillPoints && level < this.maxLevel) {
                if (level == 0) {
                    this.openPopup(MainMenu.menuTexts.getEntries(24, 25));
                } else {
                    this.openPopup(MainMenu.menuTexts.getEntries(24, offset+29, offset+30, 25));
                }
            } else if (level == 0) {
                this.openSelection(option, level, !useKey, !useKey);
            } else {
                this.openPopup(MainMenu.menuTexts.getEntries(offset+29, offset+30, 25));
            }
        }
        return true;
    }

    /**
     * On the first page, options either pick a card by selectedIndex or call selectItem. On the
     * second page they call useCard with an index that adds 2 when not primary. For example,
     * action 2 with primary false gives 2-1+2 = 3. Any action not handled opens an ItemSlotView.
     */
    protected final void handleChoice(byte action, byte slot,
                                      byte level, byte cutoff, boolean primary) {
        if (this.selectedIndex < cutoff) {
            if (this.hasSkillPoints && level < this.maxLevel) {
                if (action == 0)
                    this.selectItem(slot);
                else if (level > 0 && action == 1)
                    CardRegistry.chooseCard(this.selectedIndex, primary);
                else
                    this.openSelection(slot, level, primary, primary);
            } else if (action == 0)
                CardRegistry.chooseCard(this.selectedIndex, primary);
            else
                this.openSelection(slot, level, primary, primary);
        } else if (this.hasSkillPoints && level < this.maxLevel) {
            if (action == 0)
                this.selectItem(slot);
            else if (level > 0 && (action == 1 || action == 2))
                CardRegistry.useCard(action-1+(primary ? 0 : 2), slot);
            else
                this.openSelection(slot, level, primary, primary);
        } else if (action == 0 || action == 1)
            CardRegistry.useCard(action+(primary ? 0 : 2), slot);
        else
            this.openSelection(slot, level, primary, primary);
    }

    /**
     * Mirrors handleChoice but shows info instead of choosing a card and sends actions to
     * applyChoice. With skill points and level below maxLevel, actions 1 to cutoff apply action-1. Without
     * skill points, actions 0 to cutoff-1 apply as given, and every other value opens the item view.
     */
    protected final void handleAltChoice(byte action, byte slot, byte level,
                                         byte cutoff, boolean primary) {
        if (this.selectedIndex < cutoff) {
            if (this.hasSkillPoints && level < this.maxLevel) {
                if (action == 0)
                    this.selectItem(slot);
                else if (action == 1)
                    this.showInfo();
                else
                    this.openSelection(slot, level, false, primary);
            } else if (action == 0)
                this.showInfo();
            else
                this.openSelection(slot, level, false, primary);
        } else if (this.hasSkillPoints && level < this.maxLevel) {
            if (action == 0)
                this.selectItem(slot);
            else if (level > 0 && action > 0 && action <= cutoff)
                this.applyChoice((byte) (action-1), slot);
            else
                this.openSelection(slot, level, false, primary);
        } else if (action < 0 || action > cutoff-1)
            this.openSelection(slot, level, false, primary);
        else
            this.applyChoice(action, slot);
    }

    /**
     * Up from the first row (index 0 or 1) returns to the title, and otherwise moves back one row
     * of two. Down from the last row (index count-2 or more) enters the footer when toSubmenu is
     * set and otherwise wraps to the title. For example, with count 8, index 6 is on the last row.
     */
    protected final boolean moveCursorPage(int action, int keyCode, int count, boolean toSubmenu) {
        if (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP) {
            if (this.selectedIndex == 0 || this.selectedIndex == 1)
                this.onTop = true;
            else
                this.selectedIndex -= 2;
            return true;
        } else if (keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN) {
            if (this.selectedIndex >= count-2) {
                if (toSubmenu)
                    this.inSubmenu = true;
                else
                    this.onTop = true;
            } else
                this.selectedIndex += this.columns;
            return true;
        } else
            return false;
    }

    /**
     * Spends one skill point. At zero, the footer counter stops drawing and the hasSkillPoints branches in
     * confirmSelection and the handlers fall to their no-points paths. skillsChanged records that the
     * skills need saving.
     */
    protected final void spendSkillPoint() {
        --this.hero.skillPoints;
        this.hasSkillPoints = this.hero.skillPoints > 0;
        this.skillsChanged = true;
    }

    /**
     * By default the icon index equals the option. Subclasses may override this to map options
     * onto other iconSet entries.
     */
    protected byte iconIndex(byte opt) {
        return opt;
    }
}
