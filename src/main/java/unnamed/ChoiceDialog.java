/*
 * Confirmation panel with up to two buttons, drawn over a tiled band and the title image. The
 * labels, the highlighted side and panelHeight are static, so all dialogs share them, while each
 * instance has its own selection. handleKey folds directional and fire actions into keypad codes
 * and moves the highlight between enabled buttons. On confirm it sets selection to 1, which
 * getResult reports as -1, and reset returns to a single OK button.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import rpg.Audio;
import rpg.Layout;
import rpg.IntroScreen;

public class ChoiceDialog {
    private static byte[] 
    leftLabel, rightLabel; // Text on left/right buttons
    /**
     * paintDialog and paintButtons both read this height: it fixes the panel's vertical centring
     * and the button row.
     */
    public static int 
    panelHeight = 110;
    /**
     * Which button is highlighted. It is static and reset leaves it alone, so it carries over to
     * the next dialog.
     */
    public static boolean
    leftSelected = true;
    /**
     * 0 while the dialog is open; handleKey sets it to 1 on confirm.
     */
    int selection;
    
    public void setLabels(byte[] _leftLabel, byte[] _rightLabel) {
        if (_leftLabel == null) {
            leftLabel = null; // Disable left button
         } else {
            leftLabel = _leftLabel; // Enable left button
        }
        if (_rightLabel == null) {
            rightLabel = null; // Disable right button
        } else {
            rightLabel = _rightLabel; // Enable right button
        }
    }
    
    public void paintDialog(ScreenGraphics g2d) {
        IntroScreen.drawTiledBand(g2d, false);
        g2d.drawSprite(Audio.titleImage, IntroScreen.centerX, IntroScreen.centerY - IntroScreen.centerY / 3, 3);
        // (screenHeight - panelHeight) >> 1 centres the panel vertically: a 320-pixel screen and
        // height 110 give a top of 105. The outline below is one pixel smaller, so it stays inside
        // the panel.
        AbstractEntity.drawPanel(g2d, Layout.originX, ((IntroScreen.screenHeight - panelHeight) >> 1), Layout.PANEL_WIDTH, panelHeight);
        g2d.setColor(0xefead0);
        g2d.drawRect(Layout.originX, ((IntroScreen.screenHeight - panelHeight) >> 1), Layout.PANEL_WIDTH - 1, panelHeight - 1);
     }
    
    public static void paintButtons(ScreenGraphics g2d, boolean leftActive) {
        // The button row is 30 pixels above the panel bottom, 185 for a top of 105. Highlighting
        // follows the leftActive argument, not the leftSelected field. The highlighted button gets
        // a 50x20 dark red box that starts 25 pixels left of its label centre (centerX minus or
        // plus 50) and white text; the other label is black.
        int y = ((IntroScreen.screenHeight - panelHeight) >> 1) + panelHeight - 30;
        g2d.setColor(0x660000);
        if (leftActive) { // Left selected
            if (leftLabel != null) {
                g2d.fillRectTinted(IntroScreen.centerX - 50 - 25, y, 50, 20);
            }
            g2d.setColor(0xffffff);
            if (leftLabel != null) {
                DotFont.drawAligned(g2d, IntroScreen.centerX - 50, y + 4, leftLabel, 0, 1);
            }
            g2d.setColor(0);
            if (rightLabel != null) {
                DotFont.drawAligned(g2d, IntroScreen.centerX + 50, y + 4, rightLabel, 0, 1);
            }
            
        } else {
            if (rightLabel != null) {
                g2d.fillRectTinted(IntroScreen.centerX + 25, y, 50, 20);
            }
            g2d.setColor(0);
            if (leftLabel != null) {
                DotFont.drawAligned(g2d, IntroScreen.centerX - 50, y + 4, leftLabel, 0, 1);
            }
            g2d.setColor(0xffffff);
            if (rightLabel != null) {
                DotFont.drawAligned(g2d, IntroScreen.centerX + 50, y + 4, rightLabel, 0, 1);
            }
        }
        
    }
    
    public void setSelection(int i) {
        selection = i;
    }
    
    public final int getSelection() {
        return selection;
    }
    
    /**
     * Clears the result and leaves only a left OK button; leftSelected is kept.
     */
    public void reset() {
        selection = 0;
        setLabels("OK".getBytes(), null);
    }
    
    public void onExit() {
        System.out.print("exit");
    }
    
    /**
     * now is ignored; the answer depends only on selection.
     */
    public int getResult(long now) {
        if (selection != 0) {
            return -1;
        }
        return 0; 
    }
    
     public void handleKey(int action, int keyCode) {
        switch (action) {
            // LEFT, RIGHT and FIRE are rewritten to keypad 4, 6 and 5, so both kinds of input
            // share the second switch.
            case Canvas.LEFT: 
                keyCode = Canvas.KEY_NUM4;
                break;
            case Canvas.RIGHT: 
                keyCode = Canvas.KEY_NUM6;
                break;
            case Canvas.FIRE: 
                keyCode = Canvas.KEY_NUM5;
                break;
        }
        switch (keyCode) {
            case Canvas.KEY_NUM4: 
            case Canvas.KEY_NUM6: 
                // With both buttons, 4 and 6 each flip the highlight. With one button the
                // highlight is forced to that side, and with none it stays where it is.
                if (rightLabel != null && leftLabel != null) {
                    leftSelected = !leftSelected;
                } else if (leftLabel != null) {
                    leftSelected = true;
                } else if (rightLabel != null) {
                    leftSelected = false;
                }
                break;
            case Canvas.KEY_NUM5:
            case -6:
                // confirm ends a dialog still open (getResult answers -1 once selection is set)
                if (selection == 0) {
                    selection = 1;
                }
                break;
            default:
                break;
        }
        
     }
}
