/*
 * Lets the player choose a card for one of the hero's equipment slots from a paged grid of 12
 * cards per page, 4 to a row. Moving the cursor marks the view stale, and the next paint equips
 * the card under the cursor on the hero and rebuilds comparedStats, so the stats preview the
 * change. Back undoes the preview and re-equips the card from itemIds[slot]. Confirm opens a
 * PopupMenu whose reply, in reset, either keeps the card or opens its details.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

final class CardPicker extends CardPanel {
    private byte slot = 0;
    private Coin pendingCard = null;
    private Coin currentCard;
    /**
     * True after the cursor moves; the next paint recomputes the preview.
     */
    private boolean stale;
    // page arrow focus: left or right page arrow selected
    private boolean leftArrowFocus = false;
    private boolean rightArrowFocus = false;
    // the shared CardPanel tables under this screen's names
    private static final byte[] soundIds = CardPanel.equipSounds;

    public CardPicker(Window parent, byte slot) {
        super(parent, (byte) 12, (byte) 3, (byte) 4);
        this.slot = slot;
        this.pageIndex = 0;
        this.stale = true;
    }

    final boolean handleKeyPress(int action, int keyCode) {
        if (passKeyToChild(action, keyCode)) {
            return true;
        }

        if (Window.isBackKey(action, keyCode)) {
            Hero hero = CardRegistry.hero;
            if (pendingCard != null) {
                
                hero.unequip(pendingCard);
                pendingCard = null;
            }
            
            // Restores the slot's earlier card; a negative id means the slot was empty.
            byte id = itemIds[slot];
            
            if (id >= 0) {
                Coin card = (Coin) CardRegistry.getPrimarySource().itemAt(id);
                hero.equip(slot, card);
            }
            
            hero.recalculateStats();
            parent.cursor = this.slot;
            parent.detach();
            return true;
        }

        if (Window.isConfirmKey(action, keyCode)) {
            // cursor is relative to the page, so the absolute index adds 12 per page.
            Coin card = cardAt(cursor + (pageIndex * 12));
            if (card == null) {
                return true;
            }

            child = new PopupMenu(this, MainMenu.menuTexts.getEntries(39, 25), 1);
            return true;
        }

        if (keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT) {

            if (leftArrowFocus) {
                // With the left arrow focused, left turns the page back with wrap-around (page 0
                // of 3 goes to 2); with the right arrow focused, left returns to the grid.
                pageIndex = (pageIndex + pageCount - 1) % pageCount;
            } else if (rightArrowFocus) {
                rightArrowFocus = false;
            } else {
                
                // From the first column with several pages, focus moves to the left arrow instead
                // of the cursor.
                if ((pageCount > 1) && (((cursor % 4) == 0))) {
                    leftArrowFocus = true;
                    
                } else {
                    stepCursor((byte) 3);
                    stale = true;
                }
            }
            return true;
        }

        if (keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT) {

            if (leftArrowFocus) {
                leftArrowFocus = false;
                
            } else if (rightArrowFocus) {
                pageIndex = (pageIndex + 1) % pageCount;
            } else {
                
                
                // From the last column with several pages, focus moves to the right arrow.
                if ((pageCount > 1) && (cursor % 4 == 3)) {
                    rightArrowFocus = true;
                    
                } else {
                    stepCursor((byte) 4);
                    stale = true;
                }
            }

            return true;
        }

        if (handleVerticalKey(action, keyCode)) {
            stale = true;
            return true;
        }

        return true;
    }

    final void reset(byte choiceId, byte selection) {
        detach();
        if (choiceId == 6) {
            // Selection 0 keeps the previewed card in the slot and plays the slot's sound when its
            // id is not negative, then closes and shows a Form with menu entry 57.
            if (selection == 0) {
                Hero hero = CardRegistry.hero;

                hero.equip(slot, pendingCard);
                hero.recalculateStats();

                byte id = soundIds[slot];
                if (id >= 0) {
                    Sound.play(Sound.sounds, id);
                }
                
                initialized = true;
                parent.detach();
                parent.child = new Form(parent, MainMenu.menuTexts.getEntry(57), (char) 0);
            } else if (selection == 1) {
                child = new CardInfoScreen(this, pendingCard);
            }
        }
    }

    protected final void paint(ScreenGraphics g) {

        if (stale) {
            // compute card at cursor
            currentCard = cardAt(cursor + (pageIndex * 12));
            if (currentCard != null) {
                Hero hero = CardRegistry.hero;

                pendingCard = currentCard;
                hero.equip(slot, pendingCard);
                hero.recalculateStats();
                comparedStats = new int[7];
                comparedStats = buildStats();
            }
            stale = false;
        }

        drawPage(g, slot, currentCard, currentCard != null, slot == 5);
    }

    protected final void paintContent(ScreenGraphics g) {
        if (leftArrowFocus) {
            drawLeftArrow(g, Window.BLINK_COLORS[frame], x + 19 + 17 + 39 - 6, y + 17 + 21);
            return;
        } else if (rightArrowFocus) {
            drawRightArrow(g, Window.BLINK_COLORS[frame], (x + 75) + 73 - 11, y + 17 + 21);
            return;
        }
        // step is the grid width; cells are 15 px apart.
        int row = cursor / step;
        int col = cursor % step;
        drawColoredFrame(g, x + 19 + 17 + 39 + col * 15, y + 17 + row * 15, 13, 13);
    }

    /**
     * Card at an absolute offset in the slot's wearable list, or null past its end or when there
     * is no list.
     */
    private Coin cardAt(int offset) {
        byte[] cards = wearableIndices[slot];
        Coin card = null;
        if (cards != null && offset < cards.length) {
            card = (Coin) CardRegistry.getPrimarySource().itemAt(cards[offset]);
        }
        return card;
    }
}
