/*
 * A one-column list paged six rows at a time that talks to the server through packets passed to
 * the inherited handleResponse. Opening it sends packet type 20. Confirm on a row opens a popup
 * whose choice 0 sends a type 21 refresh. Choice 1 opens a confirmation with id 3, and choice 0
 * there sends packet type 22. Both 21 and 22 carry an 8-byte payload holding the long 0.
 */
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

	final boolean onKey(int action, int keyCode) {
		if(dispatchToChild(action, keyCode)) {
			return true;
		}
		
		if(Window.isBackKey(action, keyCode)) {
			parent.detach();
			return true;
		}
		
		if(Window.isConfirmKey(action, keyCode)) {
			// A cursor past the last entry opens nothing, but confirm is still consumed.
			if(cursor < entries.size()) {
				selectedEntry = (ByteStore)entries.elementAt(cursor);
		       
				child = new PopupMenu(this, rpg.Audio.menuText.getEntries(33, 35));
			}
			return true;
		}
		
		return handleVerticalKey(action, keyCode);
	}

	final void onAction(byte dialogId, byte choice) {
		dismissChild();
		if(dialogId == 6) {
			switch(choice) {
			case 0:
				requestRefresh();
				break;
			case 1:
				child = new IdleState(this, rpg.Audio.menuText.getEntry(45), (byte)3, true, true);
				break;
			}
		} else if(dialogId == 3) {
			if(choice == 0) {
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
		DotFont.drawAligned(graphics, rpg.IntroScreen.centerX, rpg.IntroScreen.centerY - 58, rpg.Audio.menuText.getEntry(31), 0, 1);

		int entryCount = entries.size();

		// The first entry of the cursor's page and the highlighted row, e.g. cursor 8 gives
		// entryIndex 6 and selectedRow 2.
		int entryIndex = (cursor / 6) * 6;
		int selectedRow = (cursor % 6);
		for(byte i = 0; i < 6; i++) {
			// Rows are 12 px high with a 13 px pitch, starting 16 px below the list origin.
			int rowY = ((listY + 16) + (i * 13));

			Window.drawBevel(graphics, listX + 3, rowY, 108, 12, ((selectedRow == i) ? 0x660000 : 0x362E23), (selectedRow == i) ? 0xBD0000 : 0x6B3B00);

			if(entryIndex < entryCount) {
				ByteStore currentEntry = (ByteStore)entries.elementAt(entryIndex);
				graphics.setColor((selectedRow == i) ? 0xFFFFFF : 0xC0B890);
				DotFont.draw(graphics, listX + 24, rowY, null, 0);
				DotFont.drawAligned(graphics, listX + 109, rowY, null, 0, 8);
			}
			entryIndex++;
		}

		// The page number is 1-based; the total is count / 6 with integer division.
		drawPageCount(graphics, rpg.IntroScreen.centerX + 52, rpg.IntroScreen.centerY - 55, ((cursor / 6) + 1), (count / 6), 8);
		drawProgressBar(graphics, rpg.IntroScreen.centerX + 54, rpg.IntroScreen.centerY - 37, (cursor / 6), (count / 6));
	}

}
