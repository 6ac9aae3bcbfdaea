package unnamed;

final class NumberInputScreen extends MenuScreen {

    private byte mode = 0;
    private boolean selectingRow = true;
    private byte[] digits = new byte[9];
    private int digitCursor = 0;

    public NumberInputScreen(Window parent) {
        super(parent, (byte) 2, (byte) 2, (byte) 1);
        cursor = 0;
    }

    final boolean hitTest(int cmdId, int cmdType) {
        if (routeHit(cmdId, cmdType)) {
            return true;
        }
        if (Window.isBackKey(cmdId, cmdType)) {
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
        if (Window.isConfirmKey(cmdId, cmdType)) {
            if (selectingRow) {
                mode = cursor;
                cursor = digits[digitCursor];
                range = 10;
                count = (byte) 10;
                selectingRow = false;
            } else {
                NumberInputScreen self = this;
                int value = 0;
                for (int idx = self.digits.length - 1; idx >= 0; idx--) {
                    value = (value * 10) + self.digits[idx];
                }
                int amount = value;
                if (value != 0) {
                    boolean ok = mode == 0 ? amount <= CardRegistry.gold : amount <= MenuScreen.saveVersion;
                    if (!ok) {
                        loadData(rpg.Audio.messages.getEntry(25));
                    } else if (mode == 0) {
                        CardRegistry.gold -= amount;
                        CardRegistry.refresh();
                        MenuScreen.saveVersion += amount;
                        MenuScreen.update();
                    } else {
                        CardRegistry.gold += amount;
                        CardRegistry.refresh();
                        MenuScreen.saveVersion -= amount;
                        MenuScreen.update();
                    }
                }
            }
            return true;
        }
        if (!selectingRow) {
            if (cmdType == 52 || cmdId == 2) {
                digitCursor++;
                if (digitCursor > 8) {
                    digitCursor = 0;
                }
                cursor = digits[digitCursor];
                return true;
            } else if (cmdType == 54 || cmdId == 5) {
                digitCursor--;
                if (digitCursor < 0) {
                    digitCursor = 8;
                }
                cursor = digits[digitCursor];
                return true;
            }
        }
        return handleEdit(cmdId, cmdType);
    }

    protected final boolean handleEdit(int cmdId, int cmdType) {
        if (selectingRow) {
            return super.handleKey(cmdId, cmdType);
        } else if (cmdType == 50 || cmdId == 1) {
            moveCursor((byte) 4);
            digits[digitCursor] = cursor;
            return true;
        } else if (cmdType == 56 || cmdId == 6) {
            moveCursor((byte) 3);
            digits[digitCursor] = cursor;
            return true;
        } else {
            return false;
        }
    }

    protected final void paint(ScreenGraphics g) {
        boolean wasCup = false;
        int panelTop = 0;
        drawWindowFrame(g, rpg.Audio.texts.get(0), true, false);
        for (byte i = 0; i < 2; i++) {
            wasCup = selectingRow ? cursor == i : mode == i;
            panelTop = y + 25 + (24 * i);
            Window.drawBevel(g, x + 3, panelTop, 154, 18, wasCup ? 0x660000 : 0x362E23, wasCup ? 0xBD0000 : 0x6B3B00);
            g.setColor(wasCup ? 0xffffff : 0xC0B890);
            DotFont.drawText(g, rpg.IntroScreen.centerX, panelTop, rpg.Audio.texts.get(20 + i), 0, 1);
        }
        Window.drawDigitBytes(g, digits, x + 14, panelTop + 25, 7);
        if (!selectingRow) {
            Window.drawCorners(g, x + 8, panelTop + 21 + 7, 123, 0x362E23, false);
            Window.drawBracket(g, x + 16 + ((8 - digitCursor) * 7), panelTop + 15 + 6, 12);
        }
        g.setColor(0xff0000);
        Window.drawPanelBorder(g, x + 78 + 18, panelTop + 15 + 7, 27, 14);
        g.setColor(0xffffff);
        if (selectingRow) {
            if (cursor == 0) {
                DotFont.drawText(g, x + 80 + 18, panelTop + 15 + 7, rpg.Audio.texts.get(48), 0);
            } else {
                DotFont.drawText(g, x + 80 + 18, panelTop + 15 + 7, rpg.Audio.texts.get(49), 0);
            }
        } else if (mode == 0) {
            DotFont.drawText(g, x + 80 + 18, panelTop + 15 + 7, rpg.Audio.texts.get(48), 0);
        } else {
            DotFont.drawText(g, x + 80 + 18, panelTop + 15 + 7, rpg.Audio.texts.get(49), 0);
        }
        g.setColor(0xEFEAD0);
        g.drawLine(x, panelTop + 30 + 10, (x + 160) - 1, panelTop + 30 + 10);
        g.setColor(0x362E23);
        Window.drawPanelBorder(g, x + 3, panelTop + 33 + 10, 154, 73);
        if (selectingRow) {
            wasCup = cursor == 0;
        } else {
            wasCup = mode == 0;
        }
        g.setColor(wasCup ? 0x89D330 : 0xC0B890);
        DotFont.drawText(g, rpg.IntroScreen.centerX, panelTop + 34 + 10 + 5, rpg.Audio.texts.get(23), 0, 1);
        Window.drawDigits(g, MenuScreen.saveVersion, x + 28 + 20, panelTop + 47 + 10 + 10, 7);
        g.setColor(wasCup ? 0xC0B890 : 0x89D330);
        DotFont.drawText(g, rpg.IntroScreen.centerX, panelTop + 63 + 10 + 15, rpg.Audio.texts.get(24), 0, 1);
        Window.drawDigits(g, CardRegistry.gold, x + 28 + 20, panelTop + 76 + 10 + 20, 7);
        g.setColor(0);
        Window.drawPanelBorder(g, rpg.IntroScreen.centerX - 6, panelTop + 55 + 23, 9, 6);
        g.setColor(0x89D330);
        if (wasCup) {
            g.drawLine(rpg.IntroScreen.centerX - 2, panelTop + 57 + 23, rpg.IntroScreen.centerX - 2, panelTop + 57 + 23);
            g.drawLine(rpg.IntroScreen.centerX - 3, panelTop + 58 + 23, rpg.IntroScreen.centerX - 1, panelTop + 58 + 23);
            g.drawLine(rpg.IntroScreen.centerX - 4, panelTop + 59 + 23, rpg.IntroScreen.centerX, panelTop + 59 + 23);
        } else {
            g.drawLine(rpg.IntroScreen.centerX - 4, panelTop + 57 + 23, rpg.IntroScreen.centerX, panelTop + 57 + 23);
            g.drawLine(rpg.IntroScreen.centerX - 3, panelTop + 58 + 23, rpg.IntroScreen.centerX - 1, panelTop + 58 + 23);
            g.drawLine(rpg.IntroScreen.centerX - 2, panelTop + 59 + 23, rpg.IntroScreen.centerX - 2, panelTop + 59 + 23);
        }
    }
}
