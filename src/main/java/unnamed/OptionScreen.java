package unnamed;

import rpg.Audio;
import rpg.Engine;
import rpg.EncodedStrings;
import rpg.IntroScreen;
import rpg.Storage;

/**
 * Options: music on/off, effects on/off, the volume (0..4) and whether '*' quick-saves in the world
 * (yes) or opens the map (no). Up/down picks a row,
 * left/right (or confirm) changes it, and the change is heard at once. Back stores the settings
 * (Storage reads them again at the next start) and returns to the entry that opened the screen:
 * title menu entry 4, or entry 1 of the in-game system menu when embedded.
 */
final class OptionScreen extends StatusBarWidget {
    private static final int MAX_VOLUME = 4;
    private final boolean embedded;

    OptionScreen(Window owner, boolean embedded) {
        super(owner, (byte) 4);
        this.embedded = embedded;
        this.cursor = 0;
    }

    final boolean handleKeyPress(int action, int keyCode) {
        if (passKeyToChild(action, keyCode))
            return true;
        if (Window.isBackKey(action, keyCode)) {
            Storage.flush();
            this.parent.cursor = this.embedded ? (byte) 1 : (byte) 4;
            this.parent.detach();
            Window.showHint = false;
            return true;
        }
        if (Window.isLeftKey(action, keyCode)) {
            change(-1);
            return true;
        }
        if (Window.isRightKey(action, keyCode) || Window.isConfirmKey(action, keyCode)) {
            change(1);
            return true;
        }
        return handleVerticalKey(action, keyCode);
    }

    private void change(int delta) {
        switch (this.cursor) {
        case 0:
            Engine.musicOn = !Engine.musicOn;
            if (Engine.musicOn)
                Sound.play();
            else
                Sound.stop();
            break;
        case 1:
            Engine.soundOn = !Engine.soundOn;
            if (Engine.soundOn)
                Sound.play((byte) 0);
            break;
        default:
            Engine.volume += delta;
            if (Engine.volume > MAX_VOLUME)
                Engine.volume = 0;
            if (Engine.volume < 0)
                Engine.volume = MAX_VOLUME;
            Sound.refresh();
            break;
        case 3:
            Engine.starKeyAction = (byte) (1 - Engine.starKeyAction);
            break;
        }
        markDirty();
    }

    protected final void paint(ScreenGraphics g) {
        int top;
        if (this.embedded) {
            drawWindow(g, false, false, true, false);
            top = this.y + 30;
        } else {
            IntroScreen.drawTiledBand(g, true);
            top = this.y + 40;
        }
        g.setColor(0xdebe7b);
        DotFont.drawAligned(g, IntroScreen.centerX, this.y, Audio.menuLabels.getEntry(4), 0, 1);
        for (int i = 0; i < 4; i++) {
            int rowY = top + i * 30;
            drawFrameOutline(g, this.x + 8, rowY, 144, 22, i == this.cursor ? 0x660000 : 0x362e23);
            GameImage icon = i == 0 ? Audio.musicIcon : Audio.soundIcon;
            g.setColor(0xd0c8a8);
            if (i == 3)
                DotFont.drawAligned(g, this.x + 18, rowY + 5, EncodedStrings.STAR_KEY_LABEL, 0, 1);
            else if (icon != null)
                g.drawSprite(icon, this.x + 14, rowY + 11, 6);
            if (i != 2) {
                boolean on = i == 0 ? Engine.musicOn : i == 1 ? Engine.soundOn : Engine.starKeyAction == 1;
                DotFont.drawAligned(g, this.x + 100, rowY + 5, Audio.texts.getEntry(on ? 0 : 1), 0, 1);
            } else {
                for (int v = 0; v < MAX_VOLUME; v++) {
                    g.setColor(v < Engine.volume ? 0xdebe7b : 0x3f3f3f);
                    g.fillRectTinted(this.x + 72 + v * 12, rowY + 14 - v * 3, 9, 4 + v * 3);
                }
                Window.drawNumber(g, Engine.volume, this.x + 134, rowY + 7, 4, 0);
            }
        }
        Window.drawOverlay(g, 2);
    }
}
