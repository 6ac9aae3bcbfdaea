/*
 * Provides an abstract panel base for a grid of 28 item cells in 4 rows of 7, each cell 14 pixels
 * square on a 15-pixel pitch. drawItems fills the grid from a CardSource, dimming items that
 * canUse rejects, numbering stacks and outlining empty cells. paintContent frames the cell at
 * cursor using the same pitch. drawRows draws lettered row tabs, and drawPanel draws a tiled text
 * box. The constructor moves the panel on screens shorter than 240 pixels.
 */
package unnamed;

public abstract class LotteryScreenBase extends ItemGridPanel {
	protected DataPack shopTexts = null;
	protected byte[] data = null;
	protected byte mode = 0;
	
	public LotteryScreenBase(Window window) {
		super(window, (byte) 28, (byte) 4, (byte) 7);
		shopTexts = new DataPack("/t/n");
		
		// Subtraction binds tighter than >>, so this is (height - PANEL_HEIGHT - 33)/2; for
		// example a height of 208 with PANEL_HEIGHT 150 gives 12, and a negative result is clamped
		// to 0 below.
		y = (rpg.IntroScreen.screenHeight < 240) ? ((rpg.IntroScreen.screenHeight - rpg.Layout.PANEL_HEIGHT) - 33 >> 1) : y;
		y = (y < 0) ? 0 : y;
	}

	protected final void paintContent(ScreenGraphics g) {
		int gridY = y + 17;
		int gridX = x + 40;

		// cursor counts row by row across 7 columns; for example cursor 10 gives row 1 and column
		// 3, so the frame lands at gridX + 45, gridY + 15.
		int row = cursor / 7;
		int col = cursor % 7;
		drawCursor(g, gridX + col * 15, gridY + row * 15);
	}
	
	// frame drawn around the selected grid slot
	protected static void drawCursor(ScreenGraphics g, int cx, int cy) {
		// A dark red outer frame and a bright red inner frame with its corners left open give a
		// two-tone border.
		g.setColor(0x660000);
		g.drawRect(cx, cy - 1, 13, 15);
		g.drawLine(cx - 1, cy, cx - 1, cy + 14 - 1);
		g.drawLine(cx + 14, cy, cx + 14, cy + 14 - 1);
		g.setColor(0xff0000);
		g.drawLine(cx, cy + 1, cx, cy + 14 - 1 - 1);
		g.drawLine(cx + 14 - 1, cy + 1, cx + 14 - 1, cy + 14 - 1 - 1);
		g.drawLine(cx + 1, cy, cx + 14 - 2, cy);
		g.drawLine(cx + 1, cy + 14 - 1, cx + 14 - 2, cy + 14 - 1);
	}
	
	/**
	 * By default every item counts as usable; drawItems dims any item this returns false for.
	 */
	protected boolean canUse(Item card) {
		return true;
	}
	
	/**
	 * Draws one tab per row at x + 20, spaced 10 pixels apart; the tab at row is red when focused
	 * and light when not.
	 */
	protected final void drawRows(ScreenGraphics g, byte rows, byte row, boolean focused) {
		final int TILE_WIDTH = 11;
		final int TILE_HEIGHT = 12;
		final int INC = 10;
		final int OFF = 40 - 20;
		final int left = x + OFF;
		int top = y + 16;
		byte[] letter = new byte[1];
		letter[0] = (byte) 'A';
		
		for (int i = 0; i < rows; i++) {
			g.setColor(i == row ? ((focused) ? 0xff0000 : 0xefead0) :
									0x362e23);

			g.fillRectTinted(left, top + (i * INC) + 3, TILE_WIDTH, TILE_HEIGHT);
			
			g.drawLine(left + TILE_WIDTH, top + (i * INC) + 3 + 1, left + TILE_WIDTH, top + (i * INC) + 3 + 9 - 2);

			// On the light unfocused highlight the letter is dark, and elsewhere it is white.
			g.setColor((! focused && i == row) ? 0x362e23 : 0xffffff);
			
			DotFont.draw(g, left + 2, (top + (i * INC) + 3) - 2, letter, 0);
			
			// Incrementing the single byte labels the tabs A, B, C and so on.
			letter[0]++;
		}
	}

	protected final void drawItems(ScreenGraphics g, CardSource source) {
		final int TILE_WIDTH = 14;
		final int TILE_HEIGHT = 14;
		final int OFF = 60 - 20;
		
		int gridY = y + 12 + 5;
		int gridX = x + OFF;
		
		g.setColor(0xefead0);
		Window.drawPanelBorder(g, gridX - 1, gridY - 1, (TILE_WIDTH * 7) + 8, (TILE_HEIGHT * 4) + 5);
		
		for (int i = 0; i < 28; i++) {
			Item card = source.itemAt(i); 
			// 7 columns
			int row = i / 7;
			int col = i - (row * 7);
			
			int cellY = gridY + (row) * (TILE_HEIGHT + 1);
			int cellX = gridX + (col) * (TILE_WIDTH + 1);
			
			if (card != null) {
				boolean usable = canUse(card); 
				
				if (! usable) {
					// The tint is restored to 255 right after drawing, so the count and slot marks
					// are not dimmed.
					g.setTint(127);
				}

				card.draw(g, cellX, cellY);
				
				if (! usable) {
					g.setTint(255);
				}

				// Counts of 1 are not drawn.
				if (card.count > 1) {
					Window.drawNumber(g, card.count, cellX + 14 - 1, cellY + 14 - 7, 8, 0);	
				}
				
				if (card.hasSlot()) {
					g.setColor(0xff0000);
					g.drawRect(cellX, cellY, TILE_WIDTH - 1, TILE_HEIGHT - 1);
				}
			} else {
				g.setColor(0x000000);
				Window.drawPanelBorder(g , cellX, cellY, TILE_WIDTH, TILE_HEIGHT);
			}
		}
	}
	
	static void drawPanel(ScreenGraphics g, int px, int py, byte[] text, int rows) {	
		final int PANEL_LABEL_OFF = 2;
		final int PANEL_WIDTH = 140;
		final int PANEL_BORDER = 10; 
		final int PANEL_SEP = 1; // gap between the panel's two borders
		final int PANEL_ROW_H = 15;
		final int TILED_ROW_H = PANEL_ROW_H;
		
		int boxX = PANEL_BORDER + px;

		// The box is centred in a PANEL_HEIGHT-tall area; for example one row gives a height of 18
		// and boxY = py + (18 + PANEL_HEIGHT)/2.
		int boxY = py + ((3 + (TILED_ROW_H * rows) + rpg.Layout.PANEL_HEIGHT) >> 1);
		int boxWidth = PANEL_WIDTH;
		int boxHeight = 3 + TILED_ROW_H * rows;
		
		g.setClip(boxX, boxY, boxWidth, boxHeight);
		Window.fillTiles(g, boxX, boxY, boxWidth, boxHeight);
		
		g.setColor(0x000000);
		g.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
		g.setColor(0xffffff);
		g.drawRect(boxX + PANEL_SEP, boxY + PANEL_SEP, boxWidth - 3, boxHeight - 3);		
		g.setColor(0x000000);

		// A single row centres the text at boxX + 70, half the 140-pixel width; more rows align it
		// left, 5 pixels in.
		if (rows < 2) {
			DotFont.drawAligned(g, boxX + 70, boxY + 2, text, 0x0, 1);
		} else {
			boxX += 5;
			DotFont.drawAligned(g, boxX,  boxY + PANEL_LABEL_OFF, text, 0x0, 4);
		}
	}
}
