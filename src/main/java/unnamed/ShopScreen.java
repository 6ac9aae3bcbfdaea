/*
 * The NPC shop. Row A lists the shop's stock (ten gold per point of value), rows B to D the hero's
 * three bags (sold at half the price). Left/right and up/down move over the 7x4 grid; the row
 * column takes focus with left from the first column. Confirming an item asks for the quantity in
 * a CounterPopup, whose result (reset 0, n) buys or sells n. The stock is the list of the current
 * level in /itm/shop (one record per level: kind, variant pairs). Opened by Rules op 41 (no
 * parent: Back closes the script sub-screen) and by the portable shop menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import rpg.Audio;
import rpg.Layout;

final class ShopScreen extends LotteryScreenBase {
    private final DataPack texts;
    private final CardSource stock;
    private byte row = 0;
    private boolean rowFocus = true;
    private Item pending = null;

    public ShopScreen(Window parent) {
        super(parent);
        this.texts = new DataPack("/t/ns");
        this.stock = new CardSource((byte)28);
        byte[] list = Audio.loadRecord("/itm/shop", CardRegistry.levelIndex);
        if (!Audio.isValid(list)) list = Audio.loadRecord("/itm/shop", 0);
        if (Audio.isValid(list)) {
            for (int i = 0; i + 1 < list.length; i += 2) {
                Item item = Item.create(list[i], list[i + 1]);
                if (item != null) this.stock.add(item, 1);
            }
        }
        GameScreen.needsRedraw = true;
    }

    private CardSource source() {
        switch (this.row) {
            case 1: return CardRegistry.firstShopTab();
            case 2: return CardRegistry.secondShopTab();
            case 3: return CardRegistry.thirdShopTab();
        }
        return this.stock;
    }

    // Prices are in gold: an item's value counts ten gold when bought and five when sold.
    private static int buyPrice(Item item) {
        return item.value * 10;
    }

    private static int sellPrice(Item item) {
        return item.value * 5;
    }

    final boolean handleKeyPress(int action, int keyCode) {
        if (this.passKeyToChild(action, keyCode)) return true;
        // Any key dismisses a shown message.
        if (this.mode > 0) {
            this.mode = 0;
            this.data = null;
            this.markDirty();
            return true;
        }
        this.markDirty();
        if (Window.isBackKey(action, keyCode)) {
            if (!this.rowFocus) {
                this.rowFocus = true;
            } else if (this.parent == null) {
                Rules.closeSubScreen();
                GameScreen.needsRedraw = true;
            } else {
                this.parent.detach();
            }
            return true;
        }
        if (this.rowFocus) {
            if (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP) {
                this.row = (byte)((this.row + 3) % 4);
                this.cursor = 0;
            } else if (keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN) {
                this.row = (byte)((this.row + 1) % 4);
                this.cursor = 0;
            } else if (Window.isConfirmKey(action, keyCode) || Window.isRightKey(action, keyCode)) {
                this.rowFocus = false;
            }
            return true;
        }
        if (Window.isConfirmKey(action, keyCode)) {
            this.choose(this.source().itemAt(this.cursor));
            return true;
        }
        if (Window.isLeftKey(action, keyCode) && this.cursor % 7 == 0) {
            this.rowFocus = true;
            return true;
        }
        this.handleHorizontalKey(action, keyCode);
        this.handleKey(action, keyCode);
        return true;
    }

    private void choose(Item item) {
        if (item == null) return;
        this.pending = item;
        if (this.row == 0) {
            int price = buyPrice(item);
            if (price <= 0 || price > CardRegistry.gold) {
                this.showMessage(this.shopTexts.getEntry(5));
                return;
            }
            CardSource bag = CardRegistry.bagFor(item.kind);
            int fit = 99;
            while (fit > 0 && !bag.canAdd(item.kind, item.variant, fit)) fit--;
            if (fit == 0) {
                this.showMessage(this.shopTexts.getEntry(6));
                return;
            }
            this.child = new CounterPopup(this, (byte)fit, item.variant, price, true, item.key);
        } else {
            if (item.hasSlot() || sellPrice(item) <= 0) {
                this.showMessage(this.texts.getEntry(4));
                return;
            }
            this.child = new CounterPopup(this, item.count, item.variant, sellPrice(item), false, item.key);
        }
    }

    private void showMessage(byte[] text) {
        this.mode = 15;
        this.data = text;
    }

    // The CounterPopup answers (0, quantity); quantity 0 is a cancel.
    final void reset(byte type, byte quantity) {
        this.detach();
        this.markDirty();
        Item item = this.pending;
        this.pending = null;
        if (type != 0 || quantity <= 0 || item == null) return;
        if (this.row == 0) {
            int cost = buyPrice(item) * quantity;
            if (cost > CardRegistry.gold) {
                this.showMessage(this.shopTexts.getEntry(5));
                return;
            }
            Item bought = Item.create(item.kind, item.variant);
            int added = bought == null ? 0 : CardRegistry.bagFor(item.kind).add(bought, quantity);
            if (added <= 0) {
                this.showMessage(this.shopTexts.getEntry(6));
                return;
            }
            CardRegistry.gold -= buyPrice(item) * added;
        } else {
            CardSource bag = this.source();
            int index = bag.indexOf(item);
            if (index < 0) return;
            int sold = Math.min(quantity, item.count);
            bag.remove(index, sold);
            CardRegistry.gold += sellPrice(item) * sold;
        }
        CardRegistry.update();
        this.showMessage(this.shopTexts.getEntry(3));
    }

    public final void markDirty() {
        super.markDirty();
        rpg.IntroScreen.redrawAll = true;
    }

    protected final void paint(ScreenGraphics g) {
        // Under a script the screen is cleared every frame, so the shop asks to be drawn again.
        GameScreen.requestRedraw();
        CardSource source = this.source();
        this.drawWindowWithText(g, false, true, this.texts.getEntry(0), false);
        Window.drawOverlay(g, 3);
        this.drawRows(g, (byte)4, this.row, this.rowFocus);
        int panelY = this.y + 80;
        Window.drawPanel(g, this.x, panelY, 16);
        this.drawItems(g, source);
        Item item = source.itemAt(this.cursor);
        if (!this.rowFocus) {
            this.drawSelector(g);
        }
        this.drawItem(g, this.x, panelY + 2, this.rowFocus ? null : item);
        g.setClip(this.x, this.y, Layout.PANEL_WIDTH, Layout.PANEL_HEIGHT);
        int footerY = this.y + Layout.PANEL_HEIGHT - 11;
        g.setColor(3550755);
        DotFont.draw(g, this.x + 9, footerY - 2, this.texts.getEntry(this.row == 0 ? 1 : 2), 0);
        if (!this.rowFocus && item != null) {
            g.setColor(16777215);
            Window.drawNumber(g, this.row == 0 ? buyPrice(item) : sellPrice(item), this.x + 75, footerY + 2, 8, 0);
        }
        this.drawScoreText(g, this.x + 111, footerY + 2, CardRegistry.gold);
        if (this.mode > 0 && this.data != null) {
            LotteryScreenBase.drawPanel(g, this.x, this.y, this.data, 1);
        }
    }
}
