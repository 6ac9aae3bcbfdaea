package unnamed;

import java.util.Vector;

final class ItemListScreen extends MenuScreen {           
	private Vector entries = new Vector();
	private ByteStore selectedEntry = null;
    
	public ItemListScreen(Window mainContext) {
		super(mainContext, (byte)6);
       
		byte[] request = PacketWriter.buildPacket((byte)20, null);
		handleResponse(request, true, false);
	}

	final boolean hitTest(int keyCode, int unicode) {
		if(routeHit(keyCode, unicode)) {
			return true;
		}
		
		if(Window.isBackKey(keyCode, unicode)) {
			parent.detach();
			return true;
		}
		
		if(Window.isConfirmKey(keyCode, unicode)) {
			if(cursor < entries.size()) {
				selectedEntry = (ByteStore)entries.elementAt(cursor);
		       
				child = new PopupMenu(this, rpg.Audio.menuText.getEntries(33, 35));
			}
			return true;
		}
		
		return handleVerticalKey(keyCode, unicode);
	}

	final void reset(byte optionID, byte menuID) {
		detach();
		if(optionID == 6) {
			switch(menuID) {
			case 0:
				requestRefresh();
				break;
			case 1:
				child = new IdleState(this, rpg.Audio.menuText.getEntry(45), (byte)3, true, true);
				break;
			}
		} else if(optionID == 3) {
			if(menuID == 0) {
				byte[] payload = new byte[8];
				rpg.Dice.writeLong(0L, payload, 0);
				byte[] packet = PacketWriter.buildPacket((byte)22, payload);
				handleResponse(packet, true, false);
			}
		}
	}

	private final void requestRefresh() {
		byte[] payload = new byte[8];
		rpg.Dice.writeLong(0L, payload, 0);
		byte[] packet = PacketWriter.buildPacket((byte)21, payload);
		handleResponse(packet, true, false);
	}

	protected final void paint(ScreenGraphics graphics) {
		rpg.IntroScreen.drawTiledBand(graphics, true);
		
		// Draw window title
		graphics.setColor(0xDEBE7B);
		DotFont.drawAligned(graphics, rpg.IntroScreen.centerX, rpg.IntroScreen.centerY - 58, rpg.Audio.menuText.getEntry(31), 0, 1);

		int entryCount = entries.size();

		int baseIndex = ((int)cursor / 6) * 6;
		int selectedUI = ((int)cursor % 6);
		for(byte i = 0; i < 6; i++) {
			int listYOffset = ((y + 16) + (i * 13));

			Window.drawBevel(graphics, x + 3, listYOffset, 108, 12, ((selectedUI == (int)i) ? 0x660000 : 0x362E23), (selectedUI == (int)i) ? 0xBD0000 : 0x6B3B00);

			if(baseIndex < entryCount) {
				ByteStore currentEntry = (ByteStore)entries.elementAt(baseIndex);
				graphics.setColor((selectedUI == (int)i) ? 0xFFFFFF : 0xC0B890);
				DotFont.draw(graphics, x + 24, listYOffset, null, 0);
				DotFont.drawAligned(graphics, x + 109, listYOffset, null, 0, 8);
			}
			baseIndex++;
		}

		drawLabeledBar(graphics, rpg.IntroScreen.centerX + 52, rpg.IntroScreen.centerY - 55, ((cursor / 6) + 1), (count / 6), 8);
		drawProgressBar(graphics, rpg.IntroScreen.centerX + 54, rpg.IntroScreen.centerY - 37, (cursor / 6), (count / 6));
	}

}
