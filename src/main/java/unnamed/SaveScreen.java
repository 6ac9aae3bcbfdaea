package unnamed;

import rpg.Audio;
import rpg.Dice;
import rpg.IntroScreen;

/*
 * In-game menu entry 7: saves the running game into one of the three save slots. The slots are
 * listed like on the title's slot screen (class, level, or "empty"); the cursor starts on the
 * slot the game was loaded from. Saving over another filled slot asks first (default No). Back
 * returns to the in-game menu on entry 7.
 */
final class SaveScreen extends StatusBarWidget {

    public SaveScreen(Window parent) {
        super(parent, (byte) 3);
        CardRegistry.readSlots();
        this.cursor = CardRegistry.selectedSlot;
    }

    final boolean handleKeyPress(int gameAction, int keyCode) {
        if (passKeyToChild(gameAction, keyCode)) {
            return true;
        }
        if (Window.isBackKey(gameAction, keyCode)) {
            this.parent.cursor = 7;
            this.parent.detach();
            return true;
        }
        if (Window.isConfirmKey(gameAction, keyCode)) {
            if (CardRegistry.saveSlots[this.cursor] != null && this.cursor != CardRegistry.selectedSlot) {
                this.child = new IdleState(this, Audio.slotTexts.getEntry(8), (byte) 3, false, true);
            } else {
                save();
            }
            return true;
        }
        return handleVerticalKey(gameAction, keyCode);
    }

    final void reset(byte type, byte choice) {
        detach();
        if (type == 3 && choice == 0) {
            save();
        }
    }

    private void save() {
        CardRegistry.selectedSlot = this.cursor;
        CardRegistry.saveGame();
        CardRegistry.readSlots();
        this.child = new Form(this, MainMenu.menuTexts.getEntry(16), '\000');
    }

    protected final void paint(ScreenGraphics g) {
        drawWindow(g, false, true, true, false);
        for (byte slotIndex = 0; slotIndex < 3; slotIndex++) {
            int rowY = this.y + 20 + slotIndex * 40;
            byte[] slotData = CardRegistry.saveSlots[slotIndex];
            Window.drawBevel(g, this.x, rowY, rpg.Layout.PANEL_WIDTH, 36,
                    this.cursor == slotIndex ? 6684672 : 3550755,
                    this.cursor == slotIndex ? 12386304 : 7027456);
            g.setColor(slotIndex == this.cursor ? 16777215 : slotData == null ? 8355711 : 12630160);
            DotFont.drawAligned(g, IntroScreen.centerX, rowY,
                    Dice.concat(Audio.messages.getEntry(27), (" " + (slotIndex + 1)).getBytes()), 0, 1);
            if (slotData == null) {
                DotFont.drawAligned(g, IntroScreen.centerX, rowY + 17, Audio.messages.getEntry(28), 0, 1);
            } else {
                // class badge and name, then the level
                byte heroClass = slotData[13];
                g.setColor(Window.PALETTE[heroClass]);
                Window.drawPanelBorder(g, this.x + 4, rowY + 18, 22, 14);
                g.drawSprite(Audio.classIcons[heroClass], this.x + 10, rowY + 19, 20);
                g.setColor(16777215);
                DotFont.draw(g, this.x + 30, rowY + 18, Audio.stringTable.getEntry(heroClass + 1), 0);
                g.setColor(14597755);
                DotFont.draw(g, this.x + 110, rowY + 18, Audio.stringTable.getEntry(10), 0);
                Window.drawNumber(g, slotData[14], this.x + 155, rowY + 22, 8, 0);
            }
        }
        if (this.child == null) {
            Window.drawOverlay(g, 3);
        }
    }
}
