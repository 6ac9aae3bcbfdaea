package unnamed;

import javax.microedition.lcdui.Canvas;

final class CardPicker extends CardPanel {
    private byte variant = 0;
    private Coin pendingCard = null;
    private Coin currentCard;
    private boolean stale;

    public CardPicker(Window parent, byte variantId) {
        super(parent, (byte) 12, (byte) 3, (byte) 4);
        this.variant = variantId;
        this.selectedIndex = 0;
        this.stale = true;
    }

    final boolean handleKey(int keyMask, int keyCode) {
        if (routeHit(keyMask, keyCode)) {
            return true;
        }

        if (Window.isBackKey(keyMask, keyCode)) {
            Hero hero = CardRegistry.hero;
            if (pendingCard != null) {
                
                hero.removeEquipment(pendingCard);
                pendingCard = null;
            }
            
            byte id = variantIds[variant];
            
            if (id >= 0) {
                Coin card = (Coin) CardRegistry.getPrimarySource().itemAt(id);
                hero.setEquipment(variant, card);
            }
            
            hero.recalculateStats();
            parent.cursor = this.variant;
            parent.detach();
            return true;
        }

        if (Window.isConfirmKey(keyMask, keyCode)) {
            Coin card = cardAt(cursor + (selectedIndex * 12));
            if (card == null) {
                return true;
            }

            child = new PopupMenu(this, MainMenu.menuImages.getEntries(39, 25), 1);
            return true;
        }

        if (keyCode == Canvas.KEY_NUM4 || keyMask == Canvas.LEFT) {

            if (leftPending) {
                selectedIndex = (selectedIndex + itemCount - 1) % itemCount;
            } else if (rightPending) {
                rightPending = false;
            } else {
                
                if ((itemCount > 1) && (((cursor % 4) == 0))) {
                    leftPending = true;
                    
                } else {
                    moveCursorBack((byte) 3);
                    stale = true;
                }
            }
            return true;
        }

        if (keyCode == Canvas.KEY_NUM6 || keyMask == Canvas.RIGHT) {

            if (leftPending) {
                leftPending = false;
                
            } else if (rightPending) {
                selectedIndex = (selectedIndex + 1) % itemCount;
            } else {
                
                
                if ((itemCount > 1) && (cursor % 4 == 3)) {
                    rightPending = true;
                    
                } else {
                    moveCursorBack((byte) 4);
                    stale = true;
                }
            }

            return true;
        }

        if (handleVerticalKey(keyMask, keyCode)) {
            stale = true;
            return true;
        }

        return true;
    }

    final void onChoice(byte choiceId, byte selection) {
        detach();
        if (choiceId == 6) {
            if (selection == 0) {
                child = new Form(this, MainMenu.menuImages.getEntry(57), (char) 0);
                Hero hero = CardRegistry.hero;

                hero.setEquipment(variant, pendingCard);
                hero.recalculateStats();

                byte id = soundIds[variant];
                if (id >= 0) {
                    Audio.play(Audio.soundBank, id);
                }
                
                needsRefresh = true;
                parent.detach();
            } else if (selection == 1) {
                child = new CardInfoScreen(this, pendingCard);
            }
        }
    }

    protected final void paint(ScreenGraphics g) {

        if (stale) {
            // compute card at cursor
            currentCard = cardAt(cursor + (selectedIndex * 12));
            if (currentCard != null) {
                Coin empty = currentCard;
                Hero hero = CardRegistry.hero;

                pendingCard = empty;
                hero.setEquipment(variant, pendingCard);
                hero.recalculateStats();
                statValues = new int[7];
                statValues = computeStatValues();
            }
            stale = false;
        }

        drawCardPanel(g, variant, currentCard, currentCard != null, variant == 5);
    }

    protected final void paintCursor(ScreenGraphics g) {
        if (leftPending) {
            drawArrowLeft(g, Window.BLINK_COLORS[frame], x + 19 + 17 + 39, y + 17 + 21);
            return;
        } else if (rightPending) {
            drawArrowRight(g, Window.BLINK_COLORS[frame], (x + 63 + 10) + 63 - 11, y + 17 + 21);
            return;
        }
        int row = cursor / step;
        int col = cursor % step;
        drawColoredFrame(g, x + 19 + 17 + 39 + col * 15, y + 17 + row * 15, 13, 13);
    }

    private Coin cardAt(int offset) {
        byte[] cards = cardLists[variant];
        Coin card = null;
        if (cards != null && offset < cards.length) {
            card = (Coin) CardRegistry.getPrimarySource().itemAt(cards[offset]);
        }
        return card;
    }
}
