package unnamed;

import rpg.IntroScreen;
import rpg.RPGHeroEx;

final class HelpScreen extends StatusBarWidget
{
	private GameImage[] frames;
	private DataPack frameSet;
	private byte[] currentPixels;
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
		
		frameSet = new DataPack("/t/mg");
		this.currentPixels = frameSet.getEntry(0);
	}

	final boolean hitTest(int method, int key)
	{
		if(routeHit(method, key))
			return true;

		if(Window.isBackKey(method, key))
		{
			parent.cursor = 8;
			parent.detach();
			this.frames= null;
			return true;
		}
	
		else if(Window.isConfirmKey(method, key))
		{
			this.child = new IdleState(this, this.frameSet.getEntry(3), (byte) 3, true, true);
			return true;
		}
		else if(method == 2 || key == 52)
		{
			this.moveCursorBack((byte) 3);
			this.currentPixels = this.frameSet.getEntry(this.cursor);
			return true;
		}
		else if(method == 5 || key == 54)
		{
			this.moveCursorBack((byte) 4);
			this.currentPixels = this.frameSet.getEntry(this.cursor);
			
			return true;
		}
		return true;
	
	}

	@Override
	protected final void paint(ScreenGraphics g)
	{
		boolean colorSet1= true;
		
		IntroScreen.drawTiledBand(g, colorSet1);
		colorSet1= false;

		int x= IntroScreen.centerX;
		int y= IntroScreen.centerY;

		y -= 50;

		g.drawSprite(this.frames[this.cursor], x, y, 3);
	
		Window.drawCorners(g, x - (this.barWidth >>1), y, this.barWidth, 0xffffff, colorSet1);
		
		y += 80;

        DotFont.drawWrappedRange(g, IntroScreen.centerX - 60, y, 120, 1, currentPixels, 0, 0, currentPixels.length);

		// the bar width bounces between 100 and 120
		this.barWidth += this.barStep;

		if(this.barWidth >= 120 || this.barWidth <=100)
		{
			this.barStep= (byte) -this.barStep;
		}

		if(GameScreen.getInstance() != null)
			GameScreen.getInstance().requestRedraw();

		Window.drawOverlay(g, 3);
	}

	@Override
	final void reset(byte actionID, byte eventID)
	{
		detach();
		if(actionID == 3 && eventID == 0)
			RPGHeroEx.instance.openLink("Tj" + (this.cursor + 1) +  "URL");
	}
}
