package unnamed;

import javax.microedition.lcdui.Canvas;
import rpg.Audio;
import rpg.IntroScreen;
import rpg.Layout;

/**
 * Shows a message the server sent with a reply (action 0 with result 0, see ScriptCommand) in
 * the dialog panel, with an OK button; confirm closes it.
 */
public final class StubScreen extends ChoiceDialog {
    private final byte[] message;

    public StubScreen(ScriptCommand source, byte[] message) {
        this.message = message;
    }

    public final void reset() {
        selection = 0;
        setLabels(Audio.texts.getEntry(2), null);
        ChoiceDialog.leftSelected = true;
    }

    public final void paintDialog(ScreenGraphics g) {
        super.paintDialog(g);
        g.setColor(0x362e23);
        DotFont.drawInWidth(g, Layout.originX + 10, (IntroScreen.screenHeight - ChoiceDialog.panelHeight >> 1) + 10, 140, 1, message);
        ChoiceDialog.paintButtons(g, true);
    }

    public final void handleKey(int gameAction, int key) {
        if (gameAction == Canvas.FIRE || key == Canvas.KEY_NUM5 || key == -6 || key == -7)
            setSelection(1);
    }
}
