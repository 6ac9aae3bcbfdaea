/*
 * Sells the next open slot of a card item. A list mode picks the item, and a summary mode shows
 * its price and requirement; focus toggles there between the item box and a confirm button.
 * Confirming checks gold, then requirement against the limit read from store 20, then whether a
 * slot marked -2 remains. If all pass, a 15-tick countdown starts, and paintContent completes the
 * purchase on its last tick. A positive mode shows a message panel until the next key.
 * reset repeats the same checks for results from child dialogs.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import rpg.IntroScreen;
import rpg.Layout;

public final class ShopScreen2 extends LotteryScreenBase {
    private Item selectedItem = null;
    private int price = 0;
    private int requirement = 0;
    private int limit = 0;
    private boolean choosingItem = false;
    /**
     * 0 selects the item box and 1 the confirm toggle.
     */
    private byte focus = 0;
    private CardSource itemList = null;
    /**
     * Nonzero while a purchase is pending. It is counted down once per paint and acts at 1, and
     * every key is ignored meanwhile.
     */
    private long purchaseCountdown = 0L;
    private byte[] title = null;
    private DataPack textArchive = null;

    public ShopScreen2(Window owner) {
        super(null);
        this.textArchive = new DataPack("/t/nb");
        this.itemList = CardRegistry.getPrimarySource();
        this.title = this.textArchive.getEntry(0);
        // Store 20 holds the value compared against requirement, and each purchase takes the
        // requirement from it.
        this.limit = CardRegistry.getStore((byte)20).get((byte)20, (byte)0);
        GameScreen.needsRedraw = true;
    }

    protected final boolean canUse(Item item) {
        if (item != null) {
            return item.isEquipment();
        }
        return false;
    }

    /**
     * Scans slots until the -3 terminator and squares the 1-based position of the first -2 slot,
     * so index 2 gives 9. Returns -1 when no -2 slot comes before the terminator or the array end.
     */
    private static int socketRequirement(Item item) {
        Coin coin = (Coin)item;
        for (int i = 0; i < coin.slots.length; i++) {
            if (coin.slots[i] == -3) break;
            if (coin.slots[i] == -2) {
                return (i + 1) * (i + 1);
            }
        }
        return -1;
    }

    /**
     * Same scan as socketRequirement, but returns position times 100 times (level + 1), so index 2 at
     * level 1 costs 600.
     */
    private static int socketPrice(Item item) {
        Coin coin = (Coin)item;
        for (int i = 0; i < coin.slots.length; i++) {
            if (coin.slots[i] == -3) break;
            if (coin.slots[i] == -2) {
                return (i + 1) * 100 * (coin.level + 1);
            }
        }
        return -1;
    }

    final void reset(byte dialogId, byte action) {
        this.detach();
        this.markDirty();
        // (-1,-1) shows shopTexts entry 5. (-2,-2) repeats handleKeyPress's purchase checks in the same
        // order: gold, then limit, then a -2 slot.
        if (dialogId == -1 && action == -1) {
            this.mode = 15;
            this.data = this.shopTexts.getEntry(5);
            return;
        }
        if (dialogId == -2 && action == -2) {
            if (this.price > CardRegistry.gold) {
                // The currency menu opens only when soundEnabled is false; otherwise the
                // not-enough-gold message is shown.
                if (!AbstractEntity.soundEnabled) {
                    this.child = new ShopMenu(this);
                    ((ShopMenu)this.child).openVirtualCurrency();
                    Logger.addEvent(61, "No money");
                    Logger.addEvent(62, "Confirm yes");
                    return;
                }
                this.mode = 15;
                this.data = this.shopTexts.getEntry(5);
                return;
            }
            if (this.requirement > this.limit) {
                this.mode = 15;
                this.data = this.textArchive.getEntry(4);
                return;
            }
            Coin coin = (Coin)this.selectedItem;
            boolean hasClosedSocket = false;
            // Finds a -2 before the -3 terminator, as the purchase does.
            for (int i = 0; i < coin.slots.length; i++) {
                if (coin.slots[i] == -3) break;
                if (coin.slots[i] != -2) continue;
                hasClosedSocket = true;
            }
            if (hasClosedSocket) {
                // Only starts the countdown; the purchase itself happens in paintContent when the
                // timer reaches 1.
                this.purchaseCountdown = 15L;
                this.data = this.textArchive.getEntry(5);
                return;
            }
            this.mode = 15;
            this.data = this.shopTexts.getEntry(8);
        }
    }

    final boolean handleKeyPress(int action, int keyCode) {
        // Only a ShopMenu child gets first claim on keys.
        if (this.child != null && this.child instanceof ShopMenu && this.passKeyToChild(action, keyCode)) {
            return true;
        }
        if (this.purchaseCountdown > 0L) {
            return true;
        }
        // Any key dismisses a shown message and returns to the normal state.
        if (this.mode > 0) {
            this.data = null;
            this.purchaseCountdown = 0L;
            this.mode = 0;
            this.markDirty();
            return true;
        }
        this.markDirty();
        if (this.choosingItem) {
            if (Window.isBackKey(action, keyCode)) {
                this.choosingItem = false;
                return true;
            }
            if (Window.isConfirmKey(action, keyCode)) {
                // A non-card pick is rejected and leaves nothing selected. A valid pick is priced
                // and returns to the summary.
                this.selectedItem = this.itemList.itemAt(this.cursor);
                if (!this.canUse(this.selectedItem)) {
                    this.selectedItem = null;
                    return true;
                }
                if (this.selectedItem != null) {
                    this.price = ShopScreen2.socketPrice(this.selectedItem);
                    this.requirement = ShopScreen2.socketRequirement(this.selectedItem);
                }
                this.choosingItem = false;
                return true;
            }
            this.handleHorizontalKey(action, keyCode);
            this.handleKey(action, keyCode);
        } else {
            // Both vertical keys toggle focus, since there are only two targets.
            if (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP) {
                this.focus = (byte)((this.focus + 1) % 2);
            } else if (keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN) {
                this.focus = (byte)((this.focus + 1) % 2);
            }
            if (Window.isConfirmKey(action, keyCode)) {
                if (this.focus == 0) {
                    this.choosingItem = true;
                } else {
                    // With nothing selected, text entry 6 is shown instead of running the checks.
                    if (this.selectedItem == null) {
                        this.mode = 15;
                        this.data = this.textArchive.getEntry(6);
                        return true;
                    }
                    if (this.price > CardRegistry.gold) {
                        if (AbstractEntity.soundEnabled) {
                            this.mode = 15;
                            this.data = this.shopTexts.getEntry(5);
                            return true;
                        }
                        this.child = new ShopMenu(this);
                        ((ShopMenu)this.child).openVirtualCurrency();
                        Logger.addEvent(61, "No money");
                        Logger.addEvent(62, "Confirm yes");
                        return true;
                    }
                    if (this.requirement > this.limit) {
                        this.mode = 15;
                        this.data = this.textArchive.getEntry(4);
                        return true;
                    }
                    Coin coin = (Coin)this.selectedItem;
                    boolean hasClosedSocket = false;
                    for (int i = 0; i < coin.slots.length; i++) {
                        if (coin.slots[i] == -3) break;
                        if (coin.slots[i] != -2) continue;
                        hasClosedSocket = true;
                    }
                    if (hasClosedSocket) {
                        this.purchaseCountdown = 15L;
                        this.data = this.textArchive.getEntry(5);
                        return true;
                    }
                    this.mode = 15;
                    this.data = this.shopTexts.getEntry(8);
                    return true;
                }
            } else if (Window.isBackKey(action, keyCode)) {
                // Back on the summary leaves the screen.
                Rules.closeSubScreen();
                GameScreen.needsRedraw = true;
            }
        }
        return true;
    }

    public final void markDirty() {
        super.markDirty();
        IntroScreen.redrawAll = true;
    }

    protected final void paint(ScreenGraphics g) {
        GameScreen.requestRedraw();
        this.drawWindowWithText(g, false, true, this.title, false);
        Window.drawOverlay(g, 3);
        if (this.choosingItem) {
            this.drawMenuItems(g, (byte)0, false, 1, true);
            int panelY = this.y + 80;
            Window.drawPanel(g, this.x, panelY, 16);
            this.drawItems(g, this.itemList);
            int footerY = this.y + Layout.PANEL_HEIGHT - 11;
            this.drawSelector(g);
            Item item = this.itemList.itemAt(this.cursor);
            if (item != null) {
                this.drawItem(g, this.x, panelY + 2, item);
            }
            g.setClip(this.x, this.y, Layout.PANEL_WIDTH, Layout.PANEL_HEIGHT);
            g.setColor(3550755);
            this.drawScoreText(g, this.x + 111, footerY + 2, CardRegistry.gold);
        } else {
            Window.drawFrameOutline(g, this.x + 73, this.y + 15, 14, 14, 0);
            if (this.selectedItem != null) {
                this.selectedItem.draw(g, this.x + 73, this.y + 15);
            }
            if (this.focus == 0) {
                LotteryScreenBase.drawCursor(g, this.x + 73, this.y + 15);
            }
            Window.drawPanel(g, this.x, this.y + 31, 16);
            this.drawItem(g, this.x, this.y + 31 + 2, this.selectedItem);
            int rowY = this.y + 31 + 2 + 80;
            this.drawPriceRow(g, this.x, rowY, this.textArchive.getEntry(1), this.limit, this.requirement);
            this.drawPriceRow(g, this.x, rowY + 15, this.textArchive.getEntry(2), CardRegistry.gold, this.price);
            this.drawLabel(g, this.x + 3, this.y + Layout.PANEL_HEIGHT - 16, 154, this.textArchive.getEntry(3), this.focus == 1);
        }
        if (this.purchaseCountdown > 0L || this.mode > 0) {
            // On the last tick, marks the first -2 slot before -3 as -1 and picks shopTexts entry 3,
            // or entry 8 if no slot is found. It then takes requirement from store 20, rereads
            // limit and subtracts the price. Finally it reprices from the next -2 slot (both
            // values become -1 when none remain) and keeps mode 15, so the result stays until a
            // key is pressed.
            if (this.purchaseCountdown == 1L) {
                Coin coin = (Coin)this.selectedItem;
                int resultOffset = 5;
                for (int i = 0; i < coin.slots.length; i++) {
                    if (coin.slots[i] == -3) {
                        break;
                    }
                    if (coin.slots[i] != -2) continue;
                    coin.slots[i] = -1;
                    resultOffset = 0;
                    break;
                }
                this.data = shopTexts.getEntry(resultOffset + 3);
                CardRegistry.getStore((byte)20).set((byte)20, (byte)0, this.limit - this.requirement);
                this.limit = CardRegistry.getStore((byte)20).get((byte)20, (byte)0);
                CardRegistry.gold -= this.price;
                this.price = ShopScreen2.socketPrice(this.selectedItem);
                this.requirement = ShopScreen2.socketRequirement(this.selectedItem);
                this.purchaseCountdown = 0L;
                this.mode = 15;
            } else if (this.purchaseCountdown > 0L) {
                this.purchaseCountdown -= 1L;
            }
            LotteryScreenBase.drawPanel(g, this.x, this.y, this.data, 1);
            // Keeps repainting so the countdown advances every frame.
            this.markDirty();
        }
    }

    /**
     * Draws two boxes: value on the left, in another color when it is below max, then max on the
     * right. When max is 0 or less, as before any selection or after the last slot is bought,
     * shopTexts entry 2 replaces both numbers.
     */
    private void drawPriceRow(ScreenGraphics g, int x, int y, byte[] label, int value, int max) {
        Window.drawFrameOutline(g, x + 3, y, 80, 14, 3550755);
        g.setColor(15723216);
        DotFont.draw(g, x + 3 + 2, y, label, 0);
        if (max > 0) {
            g.setColor(value < max ? 16711680 : 15723216);
            Window.drawNumber(g, value, x + 3 + 80 - 3, y + 2, 8, 0);
        } else {
            DotFont.drawAligned(g, x + 3 + 80 - 3, y + 2, this.shopTexts.getEntry(2), 0, 8);
        }
        Window.drawFrameOutline(g, x + 3 + 80 + 2, y, 72, 14, 3550755);
        g.setColor(15723216);
        if (max > 0) {
            Window.drawNumber(g, max, x + 3 + 80 + 2 + 72 - 3, y + 2, 8, 0);
        } else {
            DotFont.drawAligned(g, x + 3 + 80 + 2 + 72 - 3, y + 2, this.shopTexts.getEntry(2), 0, 8);
        }
    }
}
