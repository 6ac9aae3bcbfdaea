package unnamed;

import rpg.Audio;
import rpg.IntroScreen;

/*
 * The new-game step after ClassScreen (mode 0) has chosen a save slot: the player picks one of the
 * six hero classes (left/right; every class can be taken by a new hero, the locks of SkillRow are
 * for the class change in the game), then names the hero in a TextInputScreen (mode 0, at most 5
 * characters). The name comes back through reset(10, ...) in MenuScreen.statusText, and the new
 * game starts in CardRegistry.selectedSlot. Back returns to the slot list.
 */
final class ReturnScreen extends SkillRow {

    public ReturnScreen(Window parent) {
        super(openClasses(parent), (byte) 6, (byte) 1, (byte) 1);
        this.cursor = 0;
        CardRegistry.selectedClass = this.cursor;
    }

    // A new hero may start in any class: open all six for SkillRow's descriptions. The new game
    // resets these flags (CardRegistry.newGame), so only the started class stays open.
    private static Window openClasses(Window parent) {
        for (byte i = 0; i < 6; i++) {
            CardRegistry.unlockFeature(true, i);
        }
        return parent;
    }

    final boolean handleKeyPress(int gameAction, int keyCode) {
        if (passKeyToChild(gameAction, keyCode)) {
            return true;
        }
        if (Window.isBackKey(gameAction, keyCode)) {
            this.parent.detach();
            return true;
        }
        if (Window.isConfirmKey(gameAction, keyCode)) {
            if (isEnabled(this.cursor)) {
                CardRegistry.selectedClass = this.cursor;
                this.child = new TextInputScreen(this, (byte) 0, Audio.stringTable.getEntry(this.cursor + 1));
            }
            return true;
        }
        if (handleHorizontalKey(gameAction, keyCode)) {
            // the panel title and badge of BaseMenu show the class under the cursor
            CardRegistry.selectedClass = this.cursor;
        }
        return true;
    }

    final void reset(byte type, byte choice) {
        detach();
        if (type == 10) {
            CardRegistry.newGame(MenuScreen.statusText);
        }
    }

    protected final void paint(ScreenGraphics g) {
        int top = drawRow(g, this.cursor);
        g.setColor(14597755);
        DotFont.drawAligned(g, IntroScreen.centerX, this.y, Audio.slotTexts.getEntry(0), 0, 1);
        // the six classes side by side; a locked one is drawn without its icon
        for (byte i = 0; i < 6; i++) {
            BaseMenu.drawSelectionBox(g, i, this.x + 17 + i * 25, top + 30,
                    i == this.cursor ? Window.PALETTE[i] : 3550755, 16711680, i == this.cursor, isEnabled(i));
        }
        Window.drawOverlay(g, 3);
    }
}
