/*
 * Shows a yes/no style confirmation panel whose state lives in one static flag. handleKey turns
 * FIRE, LEFT and RIGHT into keypad keys, flips the selection or acts on it, and drawConfirm paints
 * the panel with the current selection highlighted. Confirming the first choice calls
 * Registry.sendRecords(); the second choice, or key code -7, sets CardRegistry.pendingScreen to 2.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import rpg.Audio;
import rpg.IntroScreen;
import rpg.Layout;

public final class ConfirmDialog
{
	/**
	 * Starts true, so confirming without moving picks text entry 0; being static, the choice
	 * persists between dialog openings.
	 */
	private static boolean yesSelected= true;


	public static void handleKey(int gameAction, int key)
	{
		// Game actions are rewritten to keypad codes so the second switch handles both input
		// styles; other actions leave key untouched.
		switch(gameAction)
		{
		case Canvas.FIRE:
			key= Canvas.KEY_NUM5;
			break;
		case Canvas.RIGHT:
			key= Canvas.KEY_NUM6;
			break;
		case Canvas.LEFT:
			key= Canvas.KEY_NUM4;
		}

		switch(key)
		{
		case Canvas.KEY_NUM5:
		case -6:
			if(yesSelected)
			{
				Registry.getInstance().sendRecords();
			}
			else
			{
				CardRegistry.pendingScreen= 2;
			}
			break;
		case -7:
			CardRegistry.pendingScreen= 2;
			break;
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM6:
			// With only two choices, both left and right simply flip the flag.
			yesSelected = !yesSelected;
			break;
		}
	}


	public static void drawConfirm(ScreenGraphics g, int unused)
	{
		int w= Layout.PANEL_WIDTH;
		int h= 110;
		
		int x= Layout.originX;
		int y= (IntroScreen.screenHeight - h) >>1;
		IntroScreen.drawTiledBand(g, false);

		AbstractEntity.drawPanel(g, x, y, w, h);
		g.setColor(15723216);
		g.drawRect(x, y, w - 1, h - 1);

		g.setColor(3550755);
		
		x += 10;
		y += 10;

		DotFont.drawInWidth(g, x, y, 150, 1, Audio.texts.getEntry(4));

        int x1= IntroScreen.centerX;
        // Subtraction binds tighter than the shift, so this is the panel top plus 80: with
        // screenHeight 320, (210>>1)+80 = 185, leaving the buttons 30 pixels above the panel
        // bottom.
        int y1= (IntroScreen.screenHeight - 110 >> 1) + 110 - 30;

        g.setColor(6684672);

        if(yesSelected)
        {
            // The 50-wide box spans x1-75 to x1-25, centred under entry 0, which is drawn at
            // x1-50.
            g.fillRectTinted(x1 - 50 - 25, y1, 50, 20);
            g.setColor(16777215);
            DotFont.drawAligned(g, x1 - 50, y1 + 4, Audio.texts.getEntry(0), 0, 1);

            g.setColor(0);
            DotFont.drawAligned(g, x1 + 50, y1 + 4, Audio.texts.getEntry(1), 0, 1);

            return;
        }
        else
        {
            // Mirror of the other branch: the box spans x1+25 to x1+75, centred under entry 1 at
            // x1+50.
            g.fillRectTinted(x1 + 25, y1, 50, 20);
            g.setColor(0);
            DotFont.drawAligned(g, x1 - 50, y1 + 4, Audio.texts.getEntry(0), 0, 1);

            g.setColor(16777215);
            DotFont.drawAligned(g, x1 + 50, y1 + 4, Audio.texts.getEntry(1), 0, 1);
        }
    }
}
