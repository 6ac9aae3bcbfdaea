/*
 * A grid screen with two views: bag tabs from CardRegistry and storage tabs from
 * ListScreen.saveSlots. Keys 1 and 3 switch views only in mode 0. selectTab picks the list for the
 * current view and tab and sizes the grid from its capacity. onKey gives keys first to a child,
 * then back, the view toggle, the tab column, confirm, the left-edge entry to the tab column, grid
 * movement and finally the page keys. Confirm opens a PopupMenu built with id 6, which onAction
 * handles under dialogId 6. In mode 1, confirm instead hands the item to the parent PickerScreen
 * and closes the screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

final class InventoryScreen extends ListScreen {
    private byte mode; // 模式 (1 = 為上層選取物品)
    /**
     * True shows bag tabs, false shows storage tabs; it starts true only in mode 0, so mode 1
     * always shows storage.
     */
    private boolean showingBags;
    /**
     * While true, the side tab column has focus and up and down change the tab instead of the grid
     * cursor.
     */
    private boolean choosingTab = false;
    private byte tab = 0;
    /**
     * Set by selectTab: 3 in the bag view, the number of save slots in the storage view.
     */
    private byte tabCount = 1;
    private CardSource itemList = null;
    /**
     * The item last confirmed; onAction acts on it, and it is cleared after a successful move.
     */
    private Item selected = null;

    public InventoryScreen(Window mainContext, byte mode) {
        super(mainContext, (byte) 28, (byte) 4, (byte) 7);
        
        this.mode = mode;
        this.showingBags = this.mode == 0;
        
        // 初始化選中項目
        this.selectTab((byte) 0);
        cursor = 0;
        initLayout();
    }

    /**
     * In the bag view, any index other than 0 and 2 yields the second shop tab; in the storage
     * view the index selects saveSlots directly and must be below its length.
     */
    private final void selectTab(byte index) {
        this.tab = index;
        cursor = 0;
        
        if (this.showingBags) {
            this.tabCount = 3;
            if (index == 0) {
                this.itemList = CardRegistry.firstShopTab();
            } else if (index == 2) {
                this.itemList = CardRegistry.thirdShopTab();
            } else {
                this.itemList = CardRegistry.secondShopTab();
            }
        } else {
            this.tabCount = (byte) ListScreen.saveSlots.length;
            this.itemList = ListScreen.saveSlots[this.tab];
        }
        
        // 重新計算格子數
        this.range = (byte) (this.itemList.capacity / 7);
        this.count = (byte) (this.range * this.step);
        
        // 確保捲動位置有效
        if (this.cursor > this.count) {
            this.cursor = (byte) java.lang.Math.min(this.count - 1, 0);
        }
    }

    final boolean onKey(int action, int keyCode) {
        if (dispatchToChild(action, keyCode)) {
            return true;
        }
        
        // Back closes the whole screen before any mode or tab handling.
        if (Window.isBackKey(action, keyCode)) {
            this.parent.detach();
            return true;
        }

        // 模式切換 (key 1 或 3)
        if ((keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3) && this.mode == 0) {
            this.showingBags = !this.showingBags;
            this.selectTab((byte) 0);
            return true;
        }

        if (this.choosingTab) {
            // 子選單選擇模式
            if (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP) { // 上
                // Adding tabCount before subtracting keeps the result non-negative, e.g. tab 0 of
                // 3 becomes 2.
                this.tab = (byte) ((this.tab + this.tabCount - 1) % this.tabCount);
                this.selectTab(this.tab);
                return true;
            } else if (keyCode != Canvas.KEY_NUM8 && action != Canvas.DOWN) { // 非下
                if (keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT) { // 取消 (右)
                    cursor = 0;
                    this.choosingTab = false;
                    return true;
                }
            } else { // 下
                // Wraps forward, e.g. tab 2 of 3 becomes 0.
                this.tab = (byte) ((this.tab + 1) % this.tabCount);
                this.selectTab(this.tab);
                return true;
            }
            return true; // 攔截其他按鍵
        }

        if (Window.isConfirmKey(action, keyCode)) {
            // 選擇物品
            this.selected = this.itemList.itemAt(cursor);
            
            if (this.mode == 1) {
                // 選擇模式，回傳物品給父視窗
                ((PickerScreen) this.parent).pickedItem = this.selected;
                this.parent.detach();
            } else if (this.selected != null) {
                // 顯示彈出選單
                if (this.showingBags) {
                    // The two menus differ only in their first entry, 48 for bags and 49 for
                    // storage; onAction reads the choice index.
                    this.child = new PopupMenu(this, rpg.Audio.menuText.getEntries(48, 50, 16));
                } else {
                    this.child = new PopupMenu(this, rpg.Audio.menuText.getEntries(49, 50, 16));
                }
            }
            return true;
        }

        // 進入側邊選單 (key 4 或左鍵)
        if (((keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT) && cursor % step == 0)) {
            this.choosingTab = true;
            return true;
        }

        if (moveGridCursor(action, keyCode)) {
            return true;
        }
        
        // Keys that the grid did not use fall through to * and #.
        return handlePageKey(action, keyCode);
    }

    final void onAction(byte dialogId, byte choice) {
        // The popup is closed first, so any child set in the branches below replaces it.
        dismissChild();
        
        if (dialogId == 6) {
            if (this.showingBags) {
                // 背包模式動作
                switch (choice) {
                    case 0: // 存入倉庫
                        // An item with hasSlot is never moved: message 52 opens here, and the
                        // return below exits before add.
                        if (this.selected.hasSlot()) {
                            openMessage(rpg.Audio.menuText.getEntry(52));
                        }

                        if (!ListScreen.saveSlots[this.tab].canAdd(this.selected.kind, this.selected.variant, this.selected.count)) {
                            openMessage(rpg.Audio.menuText.getEntry(55));
                        } else {
                            if (this.selected.hasSlot()) return;
                            
                            // add returns the amount stored; only a positive result removes the
                            // item from the bag at the cursor, saves, updates totals and shows the
                            // Form.
                            if (ListScreen.saveSlots[this.tab].add(this.selected, this.selected.count) > 0) {
                                ListScreen.saveBags();
                                this.itemList.removeAt(cursor);
                                CardRegistry.update();
                                this.selected = null;
                                refreshGrid();
                                this.child = new Form(this, rpg.Audio.texts.getEntry(29), (byte) 1);
                            }
                        }
                        break;
                    case 1:
                        if (this.selected.hasSlot()) {
                            openMessage(rpg.Audio.menuText.getEntry(52));
                        } else if (!this.selected.isEnabled()) {
                            openMessage(rpg.Audio.menuText.getEntry(56));
                        } else {
                            // This IdleState is created with id 4, and onAction handles dialogId 4
                            // with choice 0 as a deletion.
                            this.child = new IdleState(this, rpg.Audio.menuText.getEntry(51), (byte) 4, true, true);
                        }
                        break;
                    case 2:
                        showItemInfo(this.selected);
                        break;
                }
            } else {
                // 庫存模式動作
                switch (choice) {
                    case 0:
                        CardSource bag;
                        // bagFor chooses the bag from the item's kind, so a stored item returns to
                        // its own bag whatever tab is shown.
                        if (!(bag = CardRegistry.bagFor(this.selected.kind)).canAdd(this.selected.kind, this.selected.variant, this.selected.count)) {
                            openMessage(rpg.Audio.menuText.getEntry(55));
                        } else if (bag.add(this.selected, this.selected.count) > 0) {
                            ListScreen.saveSlots[this.tab].removeAt(cursor);
                            refreshGrid();
                            ListScreen.saveBags();
                            CardRegistry.update();
                            this.selected = null;
                        }
                        break;
                    case 1:
                        this.child = new IdleState(this, rpg.Audio.menuText.getEntry(51), (byte) 4, true, true);
                        break;
                    case 2:
                        showItemInfo(this.selected);
                        break;
                }
            }
        } else if (dialogId == 4 && choice == 0) {
            // 刪除
            if (this.showingBags) {
                this.itemList.removeAt(cursor);
                refreshGrid();
                CardRegistry.update();
            } else {
                ListScreen.saveSlots[this.tab].removeAt(cursor);
                refreshGrid();
                ListScreen.saveBags();
            }
        }
    }

    protected final void drawContents(ScreenGraphics graphics) {
        // 繪製標題
        drawHeader(graphics, rpg.Audio.menuText.getEntry(this.showingBags ? 47 : 0), true, this.mode == 0);
        
        // 繪製分頁
        drawTabs(graphics, this.tab, this.choosingTab, this.showingBags ? 3 : ListScreen.saveSlots.length, this.showingBags);
        
        // 繪製物品列表
        drawGrid(graphics, this.itemList, this.showingBags ? this.tab : 0, this.choosingTab, this.step, this.range, this.showingBags ? CardRegistry.gold : ListScreen.stashGold);
    }

    protected final void drawLabel(ScreenGraphics graphics, byte index, int x, int y, boolean showingBags) {
        graphics.setColor(0xFFFFFF);
        
        // 組合標籤文字與序號
        byte[] label = rpg.Dice.concat(rpg.EncodedStrings.tabLabel, new StringBuffer().append(" ").append(index).toString().getBytes());
        label = rpg.Dice.concat(label, rpg.EncodedStrings.tabLabelExtra);
        
        // 繪製標籤
        DotFont.draw(graphics, x, y, label, 1);
    }

    // '*' and '#' step to the previous and the next tab
    private boolean handlePageKey(int action, int keyCode) {
        if (keyCode == Canvas.KEY_STAR) {
            this.selectTab((byte) ((this.tab + this.tabCount - 1) % this.tabCount));
            return true;
        } else if (keyCode == Canvas.KEY_POUND) {
            this.selectTab((byte) ((this.tab + 1) % this.tabCount));
            return true;
        }
        return false;
    }

    // the full detail of the item under the cursor, in the panel below the grid
    private void drawItemDescription(ScreenGraphics graphics) {
        // The detail panel sits 100 px below the screen origin and shows the cell under the
        // cursor.
        drawItemDetail(graphics, this.x, this.y + 100, this.itemList.itemAt(cursor), true, true);
    }

    protected final void drawOverlay(ScreenGraphics graphics) {
        // The description is hidden while the tab column has focus.
        if (!this.choosingTab) {
            drawItemDescription(graphics);
        }
    }
}
