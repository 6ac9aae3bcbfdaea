/*
 * Runs a two-button dialog that takes its labels from text entries 0 and 1 and shows a message
 * chosen by the current selection. Key presses turn into selection changes, a record upload, an
 * exit prompt or a request for screen 2.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class LoadingScreen extends GameScreen2 {
    public final void reset() {
        super.reset();
        byte[] yesLabel = rpg.Audio.texts.getEntry(0);
        byte[] noLabel = rpg.Audio.texts.getEntry(1);
        super.setLabels(yesLabel, noLabel);
    }

    public final void onExit() {
        super.onExit();
    }

    public final void setLabels(byte[] leftLabel, byte[] rightLabel) {
        super.setLabels(leftLabel, rightLabel);
    }

    public final void paintDialog(ScreenGraphics g) {
        super.paintDialog(g);
        g.setColor(3550755);
        // Selection 1 shows text 7 and the buttons; selection 0 shows text 6 without them. The y
        // is half the height the panel leaves free, plus 10.
        if (getSelection() == 1) {
            DotFont.drawInWidth(g, rpg.Layout.originX + 10,
                    (rpg.IntroScreen.screenHeight - ChoiceDialog.panelHeight >> 1) + 10, 150, 1,
                    rpg.Audio.texts.getEntry(7));
            ChoiceDialog.paintButtons(g, ChoiceDialog.leftSelected);
        } else if (getSelection() == 0) {
            DotFont.drawInWidth(g, rpg.Layout.originX + 10,
                    (rpg.IntroScreen.screenHeight - ChoiceDialog.panelHeight >> 1) + 10, 150, 1,
                    rpg.Audio.texts.getEntry(6));
        }
    }

    public final int getResult(long now) {
        // While selection 1 is shown, the labels are set again before each result.
        if (getSelection() == 1) {
            byte[] yesLabel = rpg.Audio.texts.getEntry(0);
            byte[] noLabel = rpg.Audio.texts.getEntry(1);
            super.setLabels(yesLabel, noLabel);
        }
        return super.getResult(now);
    }

    public final void handleKey(int gameAction, int key) {
        // Base handling runs first. LEFT, RIGHT and FIRE are then folded into keys 4, 6 and 5, and
        // of those only 5 reaches a case below.
        super.handleKey(gameAction, key);
        switch (gameAction) {
            case Canvas.LEFT:
                key = Canvas.KEY_NUM4;
                break;
            case Canvas.RIGHT:
                key = Canvas.KEY_NUM6;
                break;
            case Canvas.FIRE:
                key = Canvas.KEY_NUM5;
                break;
        }
        switch (key) {
            // Every press of key code -7 ends in the clear-and-switch after the switch, even after
            // the exit prompt or the move to selection 2.
            case -7:
                if (getSelection() == 0) {
                    ExitPrompt.show();
                } else if (getSelection() == 1) {
                    setSelection(2);
                }
                break;
            case -6:
            case Canvas.KEY_NUM5:
                // With the left button chosen, selections 0 and -1 switch at once, and selection 1
                // moves to 2 and sends records; both return before the shared tail. Otherwise the
                // selection becomes 2 and the tail runs.
                if (ChoiceDialog.leftSelected) {
                    switch (getSelection()) {
                        case 0:
                        case -1:
                            Sequencer.clearAll();
                            CardRegistry.pendingScreen = 2;
                            return;
                        case 1:
                            setSelection(2);
                            Registry.getInstance().sendRecords();
                            return;
                        case 2:
                        default:
                            return;
                    }
                }
                setSelection(2);
                break;
            default:
                return;
        }
        Sequencer.clearAll();
        CardRegistry.pendingScreen = 2;
    }
}
