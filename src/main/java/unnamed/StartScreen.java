package unnamed;

import rpg.Audio;
import rpg.IntroScreen;
import rpg.Layout;

/*
 * What follows leaving the warehouse of the title menu (ClassScreen mode 3): the slot's hero is
 * prepared and visible again, and this screen asks (dialog text 14) whether to start playing with
 * that hero. Yes enters the world from the selected slot, like "Continue"; No or Back returns to
 * the title menu on the warehouse entry.
 */
final class StartScreen extends StatusBarWidget {
    private final byte[] text;

    public StartScreen(Window parent) {
        super(parent, (byte) 1);
        this.text = Audio.dialogs.getEntry(14);
        this.child = new IdleState(this, this.text, (byte) 3, true, true);
    }

    final boolean handleKeyPress(int gameAction, int keyCode) {
        if (passKeyToChild(gameAction, keyCode)) {
            return true;
        }
        if (Window.isBackKey(gameAction, keyCode)) {
            close();
        } else if (Window.isConfirmKey(gameAction, keyCode)) {
            CardRegistry.enterScreen(1);
        }
        return true;
    }

    final void reset(byte type, byte choice) {
        detach();
        if (type == 3) {
            if (choice == 0) {
                CardRegistry.enterScreen(1);
            } else {
                close();
            }
        }
    }

    private void close() {
        this.parent.cursor = 3;
        this.parent.detach();
    }

    // Without the dialog (it was backed out of) the question stays on the screen, answered with
    // the soft keys.
    protected final void paint(ScreenGraphics g) {
        IntroScreen.drawTitle(g);
        if (this.child == null) {
            int top = this.y + 62;
            AbstractEntity.drawPanel(g, this.x, top, Layout.PANEL_WIDTH, 50);
            g.setColor(16777215);
            DotFont.drawInWidth(g, this.x + 8, top + 6, 144, 0, this.text);
            Window.drawOverlay(g, 3);
        }
    }
}
