/*
 * Three-page help screen: cursor picks a page, which selects both an image (/mg1.png to /mg3.png)
 * and a text entry from the "/t/mg" pack. Left and right step the cursor and reload the text, and
 * confirm opens an IdleState child showing entry 3. Its answer comes back through reset, which may
 * open a per-page link. paint draws the page under a bracket whose width pulses and requests
 * another redraw every frame to keep it moving.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import rpg.IntroScreen;
import rpg.RPGHeroEx;

final class HelpScreen extends StatusBarWidget
{
	private GameImage[] frames;
	private DataPack pageTexts;
	private byte[] pageText;
	private byte barWidth= 100;
	private byte barStep= 2;

	HelpScreen(Window parent)
	{
		super(parent, (byte) 3);
		this.count = 3;
		this.frames = new GameImage[3];

		for(int i= 0; i < 3; i++)
		{
			frames[i] = GameImage.loadFromPath("/mg"+(i+1)+".png");
		}
		
		this.cursor= 0;
		
		this.barWidth= 100;
		this.barStep= 2;
		
		pageTexts = new DataPack("/t/mg");
		this.pageText = pageTexts.getEntry(0);
	}

	final boolean handleKeyPress(int action, int keyCode)
	{
		// While the IdleState child is open, it gets every key first.
		if(passKeyToChild(action, keyCode))
			return true;

		if(Window.isBackKey(action, keyCode))
		{
			// Leaving sets the parent's cursor to 8, detaches, and drops the frames so the images
			// can be collected.
			parent.cursor = 8;
			parent.detach();
			this.frames= null;
			return true;
		}
	
		else if(Window.isConfirmKey(action, keyCode))
		{
			this.child = new IdleState(this, this.pageTexts.getEntry(3), (byte) 3, true, true);
			return true;
		}
		else if(action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
		{
			this.stepCursor((byte) 3);
			// Text entries 0 to 2 are pages indexed by cursor; entry 3 is the prompt used on
			// confirm.
			this.pageText = this.pageTexts.getEntry(this.cursor);
			return true;
		}
		else if(action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
		{
			this.stepCursor((byte) 4);
			this.pageText = this.pageTexts.getEntry(this.cursor);
			
			return true;
		}
		// Unhandled keys are still reported as consumed.
		return true;
	
	}

	@Override
	protected final void paint(ScreenGraphics g)
	{
		boolean withEdges= true;
		
		IntroScreen.drawTiledBand(g, withEdges);
		withEdges= false;

		int x= IntroScreen.centerX;
		int y= IntroScreen.centerY;

		y -= 50;

		g.drawSprite(this.frames[this.cursor], x, y, 3);
	
		Window.drawCorners(g, x - (this.barWidth >>1), y, this.barWidth, 0xffffff, withEdges);
		
		y += 80;

        DotFont.drawText(g, IntroScreen.centerX - 60, y, 120, 1, pageText, 0, 0, pageText.length);

		// the bar width bounces between 100 and 120
		this.barWidth += this.barStep;

		// Trace: from 100 with step 2 the width goes 102, 104 up to 120, where the step becomes
		// -2, then back down to 100, where it flips to +2.
		if(this.barWidth >= 120 || this.barWidth <=100)
		{
			this.barStep= (byte) -this.barStep;
		}

		// Asking for a redraw from inside paint keeps the animation running frame after frame.
		if(GameScreen.getInstance() != null)
			GameScreen.getInstance().requestRedraw();

		Window.drawOverlay(g, 3);
	}

	@Override
	final void reset(byte type, byte choice)
	{
		detach();
		// Type 3 matches the IdleState created on confirm; choice 0 on page cursor 0 opens
		// "Tj1URL".
		if(type == 3 && choice == 0)
			RPGHeroEx.instance.openLink("Tj" + (this.cursor + 1) +  "URL");
	}
}
