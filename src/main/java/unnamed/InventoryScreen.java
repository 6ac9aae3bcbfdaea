package unnamed;

final class InventoryScreen extends ListScreen {
    private byte mode; // 模式 (1 = 為上層選取物品)
    private boolean shopMode;
    private boolean selecting = false;
    private byte selIndex = 0;
    private byte selCount = 1;
    private CardSource itemList = null;
    private Item selected = null;

    public InventoryScreen(Window mainContext, byte mode) {
        super(mainContext, (byte) 28, (byte) 4, (byte) 7);
        
        this.mode = mode;
        this.shopMode = this.mode == 0;
        
        // 初始化選中項目
        this.selectIndex((byte) 0);
        cursor = 0;
        initLayout();
    }

    private final void selectIndex(byte index) {
        this.selIndex = index;
        cursor = 0;
        
        if (this.shopMode) {
            this.selCount = 3;
            if (index == 0) {
                this.itemList = CardRegistry.firstShopTab();
            } else if (index == 2) {
                this.itemList = CardRegistry.thirdShopTab();
            } else {
                this.itemList = CardRegistry.secondShopTab();
            }
        } else {
            this.selCount = (byte) ListScreen.saveSlots.length;
            this.itemList = ListScreen.saveSlots[this.selIndex];
        }
        
        // 重新計算格子數
        InventoryScreen self = this;
        self.range = (byte) (self.itemList.capacity / 7);
        self.count = (byte) (self.range * self.step);
        
        // 確保捲動位置有效
        if (self.cursor > self.count) {
            self.cursor = (byte) java.lang.Math.min(self.count - 1, 0);
        }
    }

    final boolean onKey(int type, int code) {
        if (dispatchToChild(type, code)) {
            return true;
        }
        
        if (Window.isBackKey(type, code)) {
            this.parent.detach();
            return true;
        }

        // 模式切換 (key 1 或 3)
        if ((code == 49 || code == 51) && this.mode == 0) {
            this.shopMode = !this.shopMode;
            this.selectIndex((byte) 0);
            return true;
        }

        if (this.selecting) {
            // 子選單選擇模式
            if (code == 50 || type == 1) { // 上
                this.selIndex = (byte) ((this.selIndex + this.selCount - 1) % this.selCount);
                this.selectIndex(this.selIndex);
                return true;
            } else if (code != 56 && type != 6) { // 非下
                if (code == 54 || type == 5) { // 取消 (右)
                    cursor = 0;
                    this.selecting = false;
                    return true;
                }
            } else { // 下
                this.selIndex = (byte) ((this.selIndex + 1) % this.selCount);
                this.selectIndex(this.selIndex);
                return true;
            }
            return true; // 攔截其他按鍵
        }

        if (Window.isConfirmKey(type, code)) {
            // 選擇物品
            this.selected = this.itemList.itemAt(cursor);
            
            if (this.mode == 1) {
                // 選擇模式，回傳物品給父視窗
                ((PickerScreen) this.parent).pickedItem = this.selected;
                this.parent.detach();
            } else if (this.selected != null) {
                // 顯示彈出選單
                if (this.shopMode) {
                    this.child = new PopupMenu(this, rpg.Audio.menuText.wrappedTextRange(48, 50, 16));
                } else {
                    this.child = new PopupMenu(this, rpg.Audio.menuText.wrappedTextRange(49, 50, 16));
                }
            }
            return true;
        }

        // 進入側邊選單 (key 4 或左鍵)
        if (((code == 52 || type == 2) && cursor % step == 0)) {
            this.selecting = true;
            return true;
        }

        if (moveGridCursor(type, code)) {
            return true;
        }
        
        return handlePageKey(type, code);
    }

    final void onAction(byte action, byte type) {
        dismissChild();
        
        if (action == 6) {
            if (this.shopMode) {
                // 商店模式動作
                switch (type) {
                    case 0: // 購買
                        if (this.selected.hasSlot()) {
                            showMessage(rpg.Audio.menuText.text(52));
                        }

                        if (!ListScreen.saveSlots[this.selIndex].canAdd(this.selected.kind, this.selected.variant, this.selected.count)) {
                            showMessage(rpg.Audio.menuText.text(55));
                        } else {
                            if (this.selected.hasSlot()) return;
                            
                            if (ListScreen.saveSlots[this.selIndex].add(this.selected, this.selected.count) > 0) {
                                ListScreen.saveBags();
                                this.itemList.removeAt(cursor);
                                CardRegistry.update();
                                this.selected = null;
                                refreshGrid();
                                this.child = new Form(this, rpg.Audio.texts.text(29), (byte) 1);
                            }
                        }
                        break;
                    case 1:
                        InventoryScreen self = this;
                        if (self.selected.hasSlot()) {
                            self.showMessage(rpg.Audio.menuText.text(52));
                        } else if (!self.selected.isEnabled()) {
                            self.showMessage(rpg.Audio.menuText.text(56));
                        } else {
                            self.child = new IdleState(self, rpg.Audio.menuText.text(51), (byte) 4, true, true);
                        }
                        break;
                    case 2:
                        showItemInfo(this.selected);
                        break;
                }
            } else {
                // 庫存模式動作
                switch (type) {
                    case 0:
                        CardSource bag;
                        if (!(bag = CardRegistry.bagFor(this.selected.kind)).canAdd(this.selected.kind, this.selected.variant, this.selected.count)) {
                            showMessage(rpg.Audio.menuText.text(55));
                        } else if (bag.add(this.selected, this.selected.count) > 0) {
                            ListScreen.saveSlots[this.selIndex].removeAt(cursor);
                            refreshGrid();
                            ListScreen.saveBags();
                            CardRegistry.update();
                            this.selected = null;
                        }
                        break;
                    case 1:
                        this.child = new IdleState(this, rpg.Audio.menuText.text(51), (byte) 4, true, true);
                        break;
                    case 2:
                        showItemInfo(this.selected);
                        break;
                }
            }
        } else if (action == 4 && type == 0) {
            // 刪除
            if (this.shopMode) {
                this.itemList.removeAt(cursor);
                refreshGrid();
                CardRegistry.update();
            } else {
                ListScreen.saveSlots[this.selIndex].removeAt(cursor);
                refreshGrid();
                ListScreen.saveBags();
            }
        }
    }

    protected final void drawContents(ScreenGraphics graphics) {
        // 繪製標題
        drawHeader(graphics, rpg.Audio.menuText.text(this.shopMode ? 47 : 0), true, this.mode == 0);
        
        // 繪製分頁
        drawTabs(graphics, this.selIndex, this.selecting, this.shopMode ? 3 : ListScreen.saveSlots.length, this.shopMode);
        
        // 繪製物品列表
        drawGrid(graphics, this.itemList, this.shopMode ? this.selIndex : 0, this.selecting, this.step, this.range, this.shopMode ? CardRegistry.gold : ListScreen.saveVersion);
    }

    protected final void drawLabel(ScreenGraphics graphics, byte index, int x, int y, boolean isShop) {
        graphics.setColor(0xFFFFFF);
        
        // 組合標籤文字與序號
        byte[] label = rpg.Dice.concat(rpg.EncodedStrings.tabLabel, new StringBuffer().append(" ").append(index).toString().getBytes());
        label = rpg.Dice.concat(label, rpg.EncodedStrings.tabLabelExtra);
        
        // 繪製標籤
        DotFont.drawText(graphics, x, y, label, 1);
    }

    // '*' and '#' step to the previous and the next tab
    private boolean handlePageKey(int type, int code) {
        if (code == 42) {
            this.selectIndex((byte) ((this.selIndex + this.selCount - 1) % this.selCount));
            return true;
        } else if (code == 35) {
            this.selectIndex((byte) ((this.selIndex + 1) % this.selCount));
            return true;
        }
        return false;
    }

    // the full detail of the item under the cursor, in the panel below the grid
    private void drawItemDescription(ScreenGraphics graphics) {
        drawItemDetail(graphics, this.x, this.y + 100, this.itemList.itemAt(cursor), true, true);
    }

    protected final void drawOverlay(ScreenGraphics graphics) {
        if (!this.selecting) {
            drawItemDescription(graphics);
        }
    }
}
