/*
 * Three-tab menu, built on ListMenu, that spends points on the hero's cards and skills. Each tab's
 * rows split into a first group of rowSpans[tab] rows and the rest, and getIndex maps a row either
 * through the items array or by a fixed offset per tab. onKey routes keys through the tab bar, a
 * footer submenu, cursor movement and confirm, which shows a popup of text entries or opens a
 * confirm dialog. onCommand then acts on the answer. Changes set skillsChanged and are applied and
 * saved once, when the back key leaves.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

final class SelectionMenu extends ListMenu {
    /**
     * First-group row counts: 2 on tab 0, 4 on tab 1, 2 on tab 2.
     */
    private final byte rowSpans[] = new byte[] {2, 4, 2};
   
    public SelectionMenu(Window window) {
        super(window, ListMenu.rowCount, (byte)4, ListMenu.columns);
        super.subIndex = 0;
        // Adds 4 for each earlier class that isSmallClass accepts and 2 for the others, then
        // divides by 4. With classes 0 and 2 small and class 1 not, selectedClass 3 gives
        // (4+2+4)/4 = 2 after integer division. getIndex uses the result as the page offset on tab
        // 1.
        int count = CardRegistry.selectedClass;

        for(int heroClass = 0; heroClass < count; ++heroClass) {
            if (Hero.isSmallClass((byte)heroClass)) {
                this.subIndex += 4;
            } else {
                this.subIndex += 2;
            }
        }

        this.subIndex /= 4;
    }

    final boolean onKey(int action, int keyCode) {
        if (this.handleCommonKey(action, keyCode)) {
            return true;
        } else {
            // Back saves pending changes once and clears the flag, then sets the parent's cursor
            // to 5 and detaches.
            if (Window.isBackKey(action, keyCode)) {
                if (super.skillsChanged) {
                    super.data.apply();
                    super.data.save();
                    super.skillsChanged = false;
                }

                parent.cursor = 5;
                parent.detach();
                return true;
            } else {
                byte index;
                if (super.onTop) {
                    // On the tab bar, UP or 2 enters the footer submenu only on tab 1; every other
                    // key goes to handleTabKey.
                    if ((action == Canvas.UP || keyCode == Canvas.KEY_NUM2) && super.tab == 1) {
                        super.onTop = false;
                        super.inSubmenu = true;
                    } else {
                        this.handleTabKey(action, keyCode, (byte) 3);
                    }

                    return true;
                }

                if (super.inSubmenu) {
                    // In the submenu, UP, FIRE, 2 or 5 leave it and put the cursor on row
                    // tabRows[tab] - 2.
                    if (action != Canvas.UP && action != Canvas.FIRE && keyCode != Canvas.KEY_NUM2 && keyCode != Canvas.KEY_NUM5) {
                        this.handleFooterKey(action, keyCode, (byte) 5);
                    } else {
                        super.selectedIndex = (byte)(ListMenu.tabRows[super.tab] - 2);
                        super.inSubmenu = false;
                    }

                    return true;
                }

                if (Window.isConfirmKey(action, keyCode)) {
                    if (super.tab == 2) {
                        index = this.getIndex(super.selectedIndex, false);
                        byte level = CardRegistry.hero.getSkillCounter(index);
                        if (super.hasSkillPoints && level < super.maxLevel) {
                            super.showPopup(MainMenu.menuTexts.getEntries(24, 25));
                        } else {
                            super.openConfirm(index, level, true, true);
                        }
                    } else if (super.tab == 0) {
                        return super.confirmSelection(false, this.rowSpans[super.tab]);
                    } else {
                        // Tab 1, and any tab above 2, lands here. Rows past the first group are
                        // rebased: with rowSpans 4, selectedIndex 5 becomes row 1, and getIndex(1,
                        // false) gives 1 + subIndex * (tabRows[1] - 4).
                        boolean inFirstRows = super.selectedIndex < this.rowSpans[super.tab];
                        byte row;
                        if (!inFirstRows) {
                            row = (byte) (super.selectedIndex - this.rowSpans[super.tab]);
                        } else {
                            row = super.selectedIndex;
                        }

                        index = this.getIndex(row, inFirstRows);
                        // A negative index or level skips the confirm without a popup.
                        if (index >= 0) {
                            byte level = super.data.getSkillLevel(index);
                            if (level >= 0) {
                                if (super.selectedIndex < this.rowSpans[super.tab]) {
                                    if (super.hasSkillPoints && level < super.maxLevel) {
                                        super.showPopup(MainMenu.menuTexts.getEntries(24, 28, 25));
                                    } else {
                                        super.showPopup(MainMenu.menuTexts.getEntries(28, 25));
                                    }
                                } else if (super.hasSkillPoints && level < super.maxLevel) {
                                    if (level == 0) {
                                        super.showPopup(MainMenu.menuTexts.getEntries(24, 25));
                                    } else {
                                        super.showPopup(MainMenu.menuTexts.getEntries(new int[]{24, 33, 34, 35, 36, 25}));
                                    }
                                } else if (level == 0) {
                                    super.openConfirm(index, level, false, true);
                                } else {
                                    super.showPopup(MainMenu.menuTexts.getEntries(new int[]{33, 34, 35, 36, 25}));
                                }
                            }
                        }
                    }
                } else {
                    // Other keys try cursor movement first and scroll only if moveCursor did not
                    // consume the key.
                    if (super.moveCursor(action, keyCode, ListMenu.tabRows[super.tab], super.tab == 1)) {
                        return true;
                    }

                    this.handleScroll(action, keyCode);
                }

                return true;
            }
        }
    }

    final void onCommand(byte command, byte choice) {
        // The dialog is closed before anything else; only command 6 leads to an action.
        this.closeDialog();
        if (command == 6) {
            boolean inFirstRows;
            switch (super.tab) {
                case 0:
                    inFirstRows = super.selectedIndex < this.rowSpans[super.tab];
                    byte cardRow = super.selectedIndex;
                    if (!inFirstRows) {
                        cardRow -= this.rowSpans[super.tab];
                    }

                    cardRow = this.getIndex(cardRow, inFirstRows);
                    super.buyItem(choice, cardRow, CardRegistry.hero.getSkillCounter(cardRow), this.rowSpans[super.tab], true);
                    break;
                case 1:
                    inFirstRows = super.selectedIndex < this.rowSpans[super.tab];
                    byte skillRow = super.selectedIndex;
                    if (!inFirstRows) {
                        skillRow -= this.rowSpans[super.tab];
                    }

                    skillRow = this.getIndex(skillRow, inFirstRows);
                    super.upgradeItem(choice, skillRow, super.data.getSkillLevel(skillRow), this.rowSpans[super.tab], true);
                    break;
                default:
                    // On tab 2, choice 0 spends the point through selectItem; any other choice
                    // reopens the confirm for the same index.
                    byte index = this.getIndex(super.selectedIndex, false);
                    if (choice == 0) {
                        this.selectItem(index);
                    } else {
                        super.openConfirm(index, super.data.getLevel(index), true, true);
                    }
            }
        }

    }

    protected final void selectItem(byte index) {
        // Spends a point, then adds a skill point on tab 1 or increments the hero's counter for
        // the selected class on other tabs.
        super.spendPoint();
        if (super.tab == 1) {
            CardRegistry.hero.addSkillPoint(index);
        } else {
            CardRegistry.hero.incrementSkillCounter(CardRegistry.selectedClass, index);
        }
    }

    protected final void paintItems(ScreenGraphics g) {
        // Tab labels start 13 pixels below the menu top, and the grid starts 16 pixels below that.
        int labelTop = super.y + 13;
        int gridTop = labelTop + 16;
        drawGrid(g, labelTop, gridTop, this.rowSpans[super.tab]);
        int row;
        int column;
        switch (super.tab) {
            case 0:
                for(row = 0; row < 2; ++row) {
                    if (CardRegistry.cards[row] > 0) {
                        // Numbers 1 and 3 (1 + row * 2) are drawn over the two card columns, 80
                        // pixels apart, for each non-zero cards entry.
                        Window.drawNumber(g, 1 + (row << 1), super.x + 1 + row * 80, gridTop + 10, 4, 0);
                    }
                }
                break;
            case 2:
                // Rows 1 to 3, spaced 29 pixels apart, get one box per column.
                for(row = 1; row < 4; ++row) {
                    for(column = 0; column < ListMenu.columns; ++column) {
                        ListMenu.drawBox(g, super.x + 2 + column * 80, gridTop + 10 + row * 29, (byte)76, (byte)14, super.levelTabWidth, (byte)3, 15723216);
                    }
                }
                break;
            case 1:
                this.drawPageCounter(g, (byte)5);
        }

    }

    final boolean canSelect(byte item) {
        return super.tab == 0 ? CardRegistry.hasCard(item, true) : super.data.isUnlocked(item);
    }

    final byte getValue(byte item) {
        return super.tab == 1 ? super.data.getSkillLevel(item) : super.data.getLevel(item);
    }

    final byte getIndex(byte row, boolean fromItems) {
        byte index;
        // With fromItems false, or on tab 2, the row gets a fixed offset: +4 on tab 0, +10 on tab
        // 2, and subIndex pages of tabRows[1] - 4 rows on tab 1. Otherwise the row indexes items,
        // which setupLayout sets.
        if (!fromItems || super.tab == 2) {
            index = row;
            switch(super.tab) {
                case 0:
                    index = (byte)(row + 4);
                    break;
                case 1:
                    int rows = ListMenu.tabRows[super.tab] - this.rowSpans[super.tab];
                    index = (byte)(row + this.subIndex * rows);
                    break;
                case 2:
                    index = (byte)(row + 10);
            }

            return index;
        } else {
            return super.items[row];
        }
    }

    protected final byte toIndex( byte item) {
        // Subtracts 4 on every tab except tab 1, which undoes getIndex's tab-0 offset.
        if (super.tab != 1) {
            item = (byte)(item - 4);
        }

        return item;
    }

    protected final void setupLayout() {
        ListMenu.rowCount = ListMenu.tabRows[super.tab];
        super.count = ListMenu.rowCount;
        super.range = 4;
        super.items = super.tab == 0 ? CardRegistry.cards : super.data.slots;
        super.iconSet = super.tab == 1 ? MainMenu.skillTexts : MainMenu.classSkillTexts;
        super.tabChanged = false;
    }

    final void loadImages() {
       // Class texts load from a path per class, such as /t/s2 for class 2.
       MainMenu.classSkillTexts = new DataPack("/t/s" + CardRegistry.selectedClass);
       MainMenu.skillTexts = new DataPack("/t/ps");
    }

    protected final void setItem(byte slot, byte value) {
        super.data.setSlot(slot, value);
        // Marks the change so the back key applies and saves it.
        super.skillsChanged = true;
    }

    protected final void applySelection() {
        super.data.toggle(super.selectedIndex);
        super.skillsChanged = true;
    }

    protected final void drawCell(ScreenGraphics g, byte cell, int x, int y) {
        GameScreen.drawStatusIcon(cell + 4, x, y);
    }
}
