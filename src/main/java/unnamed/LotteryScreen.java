/*
 * Runs a lottery dialog on top of LotteryPanel. showResult decides whether a prize was revealed.
 * paintDialog then draws one of three pages: a notice with a single button, a picker with three
 * balls and a highlight, or the prize, shown either as an entry with a count or as an amount of
 * gold. handleKey moves the highlight, confirms the pick by setting state to 1, and ends the
 * screen by clearing Sequencer and setting CardRegistry.pendingScreen to 2. state and revealed are
 * static, so every instance shares them until reset or showResult changes them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class LotteryScreen extends LotteryPanel {

	/**
	 * 0 while the player picks a ball and 1 once the pick is confirmed; only reset puts it back to
	 * 0.
	 */
	private static int state = 0;
	/**
	 * Index 0..2 of the highlighted ball, wrapped around by handleKey; reset leaves it unchanged.
	 */
	private int chosenBall = 0;
	/**
	 * Index 0 is the ball drawn three times and index 1 is the wider highlight drawn over the
	 * chosen ball; each constructor replaces the shared array.
	 */
	public static GameImage[] ballImages;
	private static boolean revealed = false;
	
	private GameImage goldIcon;
	
	public LotteryScreen(SplashScreen owner) {
		ballImages = new GameImage[2];
		for (int i = 0; i < ballImages.length; i++) {
			ballImages[i] = GameImage.loadFromPath("/lottery" + i + ".png");
		}
	}
	
	/**
	 * Puts the dialog back on the picking page and restores the labels from text entries 0 and 1.
	 */
	public final void reset() {
		state = 0;
		super.setLabels(rpg.Audio.texts.getEntry(0), rpg.Audio.texts.getEntry(1));
	}

	public final void onExit() {
		super.onExit();
	}
	
	public final void setLabels(byte[] leftLabel, byte[] rightLabel) {
		super.setLabels(leftLabel, rightLabel);
	}
	
	/**
	 * An item of 0 means nothing is revealed, so paintDialog shows the notice page; any other
	 * value enables the picker and result pages.
	 */
	public final void showResult(int item, int quantity) {
		super.showResult(item, quantity);
		if (item == 0) {
			revealed = false;
		} else {
			revealed = true;
		}
	}
	
	public final void paintDialog(ScreenGraphics g) {
		super.paintDialog(g);
		
		g.setColor(0x362E23);
		if (! revealed) {
			// Without a reveal, only text entry 8 and a single button labelled with entry 2 are
			// drawn.
			DotFont.drawInWidth(g, rpg.Layout.originX + 10, (rpg.IntroScreen.screenHeight - ChoiceDialog.panelHeight >> 1) + 10, 150, 0x1, rpg.Audio.texts.getEntry(8));

			super.setLabels(rpg.Audio.texts.getEntry(2), null);
			ChoiceDialog.paintButtons(g, ChoiceDialog.leftSelected);
		} else {
			if (state == 0) {
				// space is half the extra width of the highlight, so the highlight overhangs each
				// ball by space on both sides; for example a ball 20 wide and a highlight 30 wide
				// give space 5.
				int space = (ballImages[1].getWidth() - ballImages[0].getWidth()) >> 1;
				// The three balls are set 2*space apart with a space-wide gap at each end, and the
				// halved remainder centres the row in the panel.
				int ballMargin = (rpg.Layout.PANEL_WIDTH - (ballImages[0].getWidth() * 3) - (space * 4));
				ballMargin >>= 1;
				DotFont.drawInWidth(g, rpg.Layout.originX + 10, (rpg.IntroScreen.screenHeight - ChoiceDialog.panelHeight >> 1) + 10, 150, 0x1, rpg.Audio.texts.getEntry(9));
				for (int i = 0; i < 3; i++) {
					g.drawSprite(ballImages[0], rpg.Layout.originX + ballMargin + (i * (ballImages[0].getWidth() + (space * 2))), (rpg.IntroScreen.screenHeight - ChoiceDialog.panelHeight >> 1) + 65, 0);
				}
				
				// Ball i starts at ballMargin + i*(ball + 2*space), which equals i times the
				// highlight width, so shifting left and up by space centres the highlight on the
				// chosen ball.
				g.drawSprite(ballImages[1], rpg.Layout.originX + ballMargin + (-space + (chosenBall * ballImages[1].getWidth())), (rpg.IntroScreen.screenHeight - ChoiceDialog.panelHeight >> 1) + 65 - space, 0);
			} else {
				DotFont.drawAligned(g, (rpg.IntroScreen.screenWidth >> 1), (rpg.IntroScreen.screenHeight - ChoiceDialog.panelHeight >> 1) + 5 + 10, rpg.Audio.texts.getEntry(5), 0x0, 1);

				// With an entry, the prize is that entry and its count; without one, the prize is
				// gold.
				if (VersionInfo.currentEntry != null) {
					int keySize = DotFont.measureWidth(VersionInfo.currentEntry.key);
					int entryWidth = keySize + 14;
					int quantSize = DotFont.measureWidth(" x 9".getBytes());
					// The row is centred on the screen, with the quantity sized as " x 9", a
					// one-digit count.
					int x = rpg.IntroScreen.screenWidth - (entryWidth + quantSize);
					x >>= 1;
					
					g.setColor(0x660000);
					g.drawRect(x - 5, (rpg.IntroScreen.screenHeight - ChoiceDialog.panelHeight >> 1) + 45, entryWidth + DotFont.measureWidth("     ".getBytes()) + 2, 20);			
					
					g.setColor(0x000000);
					DotFont.drawAligned(g, x + 14 + 3, (rpg.IntroScreen.screenHeight - ChoiceDialog.panelHeight >> 1) + 45 + 3, VersionInfo.currentEntry.key, 0x0, 4);
					VersionInfo.currentEntry.drawFull(g, x, (rpg.IntroScreen.screenHeight - ChoiceDialog.panelHeight >> 1) + 45 + 3, true, false);
			
					// The "x N" quantity starts one space after the name.
					DotFont.drawAligned(g, x + keySize + 14 + DotFont.measureWidth(" ".getBytes()), (rpg.IntroScreen.screenHeight - ChoiceDialog.panelHeight >> 1) + 45 + 3, ('x' + " " + VersionInfo.count).getBytes(), 0x0, 4);
				} else {
					g.setColor(0x660000);
					g.drawRect((rpg.IntroScreen.screenWidth >> 1) - 35 - 5, (rpg.IntroScreen.screenHeight - ChoiceDialog.panelHeight >> 1) + 45, 78, 20);				
					
					g.setColor(0x000000);
					// The gold shown is goldPerCount multiplied by count.
					DotFont.drawAligned(g, (rpg.IntroScreen.screenWidth >> 1) + 5, (rpg.IntroScreen.screenHeight - ChoiceDialog.panelHeight >> 1) + 45 + 3, String.valueOf(VersionInfo.goldPerCount * VersionInfo.count).getBytes(), 0x0, 1);
					DotFont.drawAligned(g, (rpg.IntroScreen.screenWidth >> 1) + 30, (rpg.IntroScreen.screenHeight - ChoiceDialog.panelHeight >> 1) + 45 + 3, rpg.Audio.texts.getEntry(10), 0x0, 1);
			
					if (goldIcon == null) {
						goldIcon = GameImage.loadFromPath("/gold.png");
					}
					g.drawSprite(goldIcon, (rpg.IntroScreen.screenWidth >> 1) - 35, (rpg.IntroScreen.screenHeight - ChoiceDialog.panelHeight >> 1) + 45 + 3, 0);
				}				
				
				super.setLabels(rpg.Audio.texts.getEntry(2), null);
				
				boolean leftButton = ChoiceDialog.leftSelected;

				// y = (screenHeight - 110)/2 + 80; for example a height of 320 gives 105 + 80 =
				// 185.
				int y = ((rpg.IntroScreen.screenHeight - 110) >> 1) + 110 - 30;
				
				g.setColor(0x660000);

				// The filled button is drawn only while the left choice is selected.
				if (leftButton) {
					g.fillRectTinted(rpg.IntroScreen.centerX - 25, y, 50, 20);
				
					g.setColor(0xffffff);
					DotFont.drawAligned(g, rpg.IntroScreen.centerX, y + 4, rpg.Audio.texts.getEntry(2), 0x0, 1);
				} 
			}
		}
	}
	
	public final int getResult(long now) {
		return super.getResult(now);
	}

	public final void handleKey(int gameAction, int keyCode) {
		// the game actions left, right and fire act as the keys 4, 6 and 5: previous, next and select
		switch (gameAction) {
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
			case Canvas.KEY_NUM5:
				// The first confirm moves from picking to the result; a second confirm leaves the
				// screen.
				if (state == 0) {
					state = 1;
				} else {
					Sequencer.clearAll();
					CardRegistry.pendingScreen = 2;
				}
			break;
			case Canvas.KEY_NUM4:
				chosenBall--;
				// Moving left from ball 0 wraps to ball 2, and moving right from ball 2 wraps to
				// ball 0.
				if (chosenBall < 0) {
					chosenBall = 2;
				}
			break;
			case Canvas.KEY_NUM6:
				chosenBall++;
				if (chosenBall > 2) {
					chosenBall = 0;
				}
			break;
			case -6:
				// Key code -6 leaves the screen unless a prize is revealed and the pick is not yet
				// confirmed, so the result cannot be skipped.
				if (state != 1 && revealed) {
					break;
				}
				
				Sequencer.clearAll();
				CardRegistry.pendingScreen = 2;
			break;
		}
	}
}
