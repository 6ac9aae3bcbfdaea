package unnamed;

import java.util.Vector;

final class ItemListScreen extends ListScreen {           
	private Vector entries = new Vector();
	private ByteStore selectedEntry = null;
	// origin of the list: the window's
	private int listX = x;
	private int listY = y;
    
	public ItemListScreen(Window mainContext) {
		super(mainContext, (byte)6, (byte)1, (byte)1);
       
		byte[] request = PacketWriter.buildPacket((byte)20, null);
		sendRequest(request, true, false);
	}

	final boolean onKey(int keyCode, int unicode) {
		if(dispatchToChild(keyCode, unicode)) {
			return true;
		}
		
		if(Window.isBackKey(keyCode, unicode)) {
			parent.detach();
			return true;
		}
		
		if(Window.isConfirmKey(keyCode, unicode)) {
			if(cursor < entries.size()) {
				selectedEntry = (ByteStore)entries.elementAt(cursor);
		       
				child = new PopupMenu(this, rpg.Audio.menuText.textRange(33, 35));
			}
			return true;
		}
		
		return handleListKey(keyCode, unicode);
	}

	final void onAction(byte optionID, byte menuID) {
		dismissChild();
		if(optionID == 6) {
			switch(menuID) {
			case 0:
				requestRefresh();
				break;
			case 1:
				child = new IdleState(this, rpg.Audio.menuText.text(45), (byte)3, true, true);
				break;
			}
		} else if(optionID == 3) {
			if(menuID == 0) {
				byte[] payload = new byte[8];
				rpg.Dice.writeLong(0L, payload, 0);
				byte[] packet = PacketWriter.buildPacket((byte)22, payload);
				sendRequest(packet, true, false);
			}
		}
	}

	// the request goes through MenuScreen's packet handler
	private final void sendRequest(byte[] packet, boolean accepted, boolean secondary) {
		handleResponse(packet, accepted, secondary);
	}

	private final boolean handleListKey(int keyCode, int unicode) {
		return handleVerticalKey(keyCode, unicode);
	}

	private final void requestRefresh() {
		byte[] payload = new byte[8];
		rpg.Dice.writeLong(0L, payload, 0);
		byte[] packet = PacketWriter.buildPacket((byte)21, payload);
		sendRequest(packet, true, false);
	}

	protected final void drawContents(ScreenGraphics graphics) {
		rpg.IntroScreen.drawTiledBand(graphics, true);
		
		// Draw window title
		graphics.setColor(0xDEBE7B);
		DotFont.drawTextAligned(graphics, rpg.IntroScreen.centerX, rpg.IntroScreen.centerY - 58, rpg.Audio.menuText.text(31), 0, 1);

		int entryCount = entries.size();

		int baseIndex = ((int)cursor / 6) * 6;
		int selectedUI = ((int)cursor % 6);
		for(byte i = 0; i < 6; i++) {
			int listYOffset = ((listY + 16) + (i * 13));

			Window.drawBevel(graphics, listX + 3, listYOffset, 108, 12, ((selectedUI == (int)i) ? 0x660000 : 0x362E23), (selectedUI == (int)i) ? 0xBD0000 : 0x6B3B00);

			if(baseIndex < entryCount) {
				ByteStore currentEntry = (ByteStore)entries.elementAt(baseIndex);
				graphics.setColor((selectedUI == (int)i) ? 0xFFFFFF : 0xC0B890);
				DotFont.drawText(graphics, listX + 24, listYOffset, null, 0);
				DotFont.drawTextAligned(graphics, listX + 109, listYOffset, null, 0, 8);
			}
			baseIndex++;
		}

		drawLabeledBar(graphics, rpg.IntroScreen.centerX + 52, rpg.IntroScreen.centerY - 55, ((cursor / 6) + 1), (count / 6), 8);
		drawProgressBar(graphics, rpg.IntroScreen.centerX + 54, rpg.IntroScreen.centerY - 37, (cursor / 6), (count / 6));
	}

}
