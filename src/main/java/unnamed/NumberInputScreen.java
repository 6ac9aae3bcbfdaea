/*
 * Screen for moving gold between carried gold (CardRegistry.gold) and the stash
 * (MenuScreen.stashGold), in two phases. First the player picks a direction row: mode 0 moves
 * carried gold into the stash and mode 1 moves it back. Then the player edits a nine-digit amount
 * one digit at a time, and a confirm key transfers it if the source holds enough. The widget's
 * cursor, range and count are reused for both phases. With range 2 the cursor picks a row; with
 * range 10 it holds the value of the digit being edited.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

final class NumberInputScreen extends MenuScreen {

    /**
     * 0 moves carried gold into the stash; 1 moves stash gold to carried.
     */
    private byte mode = 0;
    private boolean selectingRow = true;
    /**
     * Least significant digit first: digits[0] is units and digits[8] is hundreds of millions, so
     * the largest amount is 999,999,999, which fits in an int.
     */
    private byte[] digits = new byte[9];
    private int digitCursor = 0;

    public NumberInputScreen(Window parent) {
        super(parent, (byte) 2, (byte) 2, (byte) 1);
        cursor = 0;
    }

    final boolean handleKeyPress(int action, int keyCode) {
        if (passKeyToChild(action, keyCode)) {
            return true;
        }
        // Back in the digit phase returns to the row phase with the cursor on the chosen mode;
        // back in the row phase closes the screen through the parent.
        if (Window.isBackKey(action, keyCode)) {
            if (selectingRow) {
                parent.detach();
            } else {
                range = 2;
                count = (byte) 2;
                cursor = mode;
                selectingRow = true;
            }
            return true;
        }
        if (Window.isConfirmKey(action, keyCode)) {
            if (selectingRow) {
                mode = cursor;
                // The cursor takes the current digit's value so that up and down edit that digit.
                cursor = digits[digitCursor];
                range = 10;
                count = (byte) 10;
                selectingRow = false;
            } else {
                int amount = 0;
                // Builds the number from the most significant digit down; digits {5, 2, 0, …} give
                // 25.
                for (int idx = digits.length - 1; idx >= 0; idx--) {
                    amount = (amount * 10) + digits[idx];
                }
                // An amount of zero does nothing. An amount larger than the source shows message
                // 25. The digits are kept after a transfer, and the screen stays in the digit
                // phase.
                if (amount != 0) {
                    boolean ok = mode == 0 ? amount <= CardRegistry.gold : amount <= MenuScreen.stashGold;
                    if (!ok) {
                        openMessage(rpg.Audio.messages.getEntry(25));
                    } else if (mode == 0) {
                        CardRegistry.gold -= amount;
                        CardRegistry.update();
                        MenuScreen.stashGold += amount;
                        MenuScreen.update();
                    } else {
                        CardRegistry.gold += amount;
                        CardRegistry.update();
                        MenuScreen.stashGold -= amount;
                        MenuScreen.update();
                    }
                }
            }
            return true;
        }
        if (!selectingRow) {
            // Left moves to the next more significant digit (higher index), wrapping from 8 to 0;
            // right goes the other way, wrapping from 0 to 8.
            if (keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT) {
                digitCursor++;
                if (digitCursor > 8) {
                    digitCursor = 0;
                }
                // Reloads the cursor so the widget shows and edits the new digit's value.
                cursor = digits[digitCursor];
                return true;
            } else if (keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT) {
                digitCursor--;
                if (digitCursor < 0) {
                    digitCursor = 8;
                }
                cursor = digits[digitCursor];
                return true;
            }
        }
        return handleEdit(action, keyCode);
    }

    protected final boolean handleEdit(int action, int keyCode) {
        if (selectingRow) {
            // In the row phase the default list key handling moves between the two rows.
            return super.handleKey(action, keyCode);
        } else if (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP) {
            // Steps the cursor up (4) or down (3) and writes the result back into the digit being
            // edited.
            moveCursor((byte) 4);
            digits[digitCursor] = cursor;
            return true;
        } else if (keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN) {
            moveCursor((byte) 3);
            digits[digitCursor] = cursor;
            return true;
        } else {
            return false;
        }
    }

    protected final void paint(ScreenGraphics g) {
        boolean highlighted = false;
        int rowY = 0;
        drawWindowFrame(g, rpg.Audio.texts.getEntry(0), true, false);
        for (byte i = 0; i < 2; i++) {
            // The highlight follows the cursor while picking a row and the chosen mode after that.
            // After the loop, rowY holds the second row's y (y + 49), and everything below is
            // placed from it.
            highlighted = selectingRow ? cursor == i : mode == i;
            rowY = y + 25 + (24 * i);
            Window.drawBevel(g, x + 3, rowY, 154, 18, highlighted ? 0x660000 : 0x362E23, highlighted ? 0xBD0000 : 0x6B3B00);
            g.setColor(highlighted ? 0xffffff : 0xC0B890);
            DotFont.drawAligned(g, rpg.IntroScreen.centerX, rowY, rpg.Audio.texts.getEntry(20 + i), 0, 1);
        }
        Window.drawDigitBytes(g, digits, x + 14, rowY + 25, 7);
        if (!selectingRow) {
            Window.drawCorners(g, x + 8, rowY + 21 + 7, 123, 0x362E23, false);
            // The bracket x is x + 16 + (8 - digitCursor) * 7, so the most significant digit is
            // leftmost; digitCursor 0 puts it at x + 72.
            Window.drawBracket(g, x + 16 + ((8 - digitCursor) * 7), rowY + 15 + 6, 12);
        }
        g.setColor(0xff0000);
        Window.drawPanelBorder(g, x + 78 + 18, rowY + 15 + 7, 27, 14);
        g.setColor(0xffffff);
        // Label 48 stands for mode 0 and label 49 for mode 1, taken from the cursor while picking
        // and from the mode afterwards.
        if (selectingRow) {
            if (cursor == 0) {
                DotFont.draw(g, x + 80 + 18, rowY + 15 + 7, rpg.Audio.texts.getEntry(48), 0);
            } else {
                DotFont.draw(g, x + 80 + 18, rowY + 15 + 7, rpg.Audio.texts.getEntry(49), 0);
            }
        } else if (mode == 0) {
            DotFont.draw(g, x + 80 + 18, rowY + 15 + 7, rpg.Audio.texts.getEntry(48), 0);
        } else {
            DotFont.draw(g, x + 80 + 18, rowY + 15 + 7, rpg.Audio.texts.getEntry(49), 0);
        }
        g.setColor(0xEFEAD0);
        g.drawLine(x, rowY + 30 + 10, (x + rpg.Layout.PANEL_WIDTH) - 1, rowY + 30 + 10);
        g.setColor(0x362E23);
        Window.drawPanelBorder(g, x + 3, rowY + 33 + 10, 154, 73);
        if (selectingRow) {
            highlighted = cursor == 0;
        } else {
            highlighted = mode == 0;
        }
        // Green marks the destination: the stash line in mode 0 and the carried line in mode 1.
        g.setColor(highlighted ? 0x89D330 : 0xC0B890);
        DotFont.drawAligned(g, rpg.IntroScreen.centerX, rowY + 34 + 10 + 5, rpg.Audio.texts.getEntry(23), 0, 1);
        Window.drawDigits(g, MenuScreen.stashGold, x + 28 + 20, rowY + 47 + 10 + 10, 7);
        g.setColor(highlighted ? 0xC0B890 : 0x89D330);
        DotFont.drawAligned(g, rpg.IntroScreen.centerX, rowY + 63 + 10 + 15, rpg.Audio.texts.getEntry(24), 0, 1);
        Window.drawDigits(g, CardRegistry.gold, x + 28 + 20, rowY + 76 + 10 + 20, 7);
        g.setColor(0);
        Window.drawPanelBorder(g, rpg.IntroScreen.centerX - 6, rowY + 55 + 23, 9, 6);
        g.setColor(0x89D330);
        // The small triangle points up toward the stash in mode 0 and down toward carried gold in
        // mode 1.
        if (highlighted) {
            g.drawLine(rpg.IntroScreen.centerX - 2, rowY + 57 + 23, rpg.IntroScreen.centerX - 2, rowY + 57 + 23);
            g.drawLine(rpg.IntroScreen.centerX - 3, rowY + 58 + 23, rpg.IntroScreen.centerX - 1, rowY + 58 + 23);
            g.drawLine(rpg.IntroScreen.centerX - 4, rowY + 59 + 23, rpg.IntroScreen.centerX, rowY + 59 + 23);
        } else {
            g.drawLine(rpg.IntroScreen.centerX - 4, rowY + 57 + 23, rpg.IntroScreen.centerX, rowY + 57 + 23);
            g.drawLine(rpg.IntroScreen.centerX - 3, rowY + 58 + 23, rpg.IntroScreen.centerX - 1, rowY + 58 + 23);
            g.drawLine(rpg.IntroScreen.centerX - 2, rowY + 59 + 23, rpg.IntroScreen.centerX - 2, rowY + 59 + 23);
        }
    }
}
