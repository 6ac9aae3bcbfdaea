/*
 * Draws a short marker above a point, with its form chosen by type. Type -6 is a unit sprite that
 * bobs a pixel between two frames. Types -3, -2 and -1 are sprites rising 3 pixels per frame.
 * Types -5 and -4 are numbers rising 4 pixels per frame. The third constructor argument sets speed
 * for -6 and the shown number otherwise.
 */
package unnamed;

import rpg.Audio;
import rpg.IntroScreen;

final class UnitMarker extends Action {
	private int iconIndex;
	
	UnitMarker(byte type){
		super(type);
		frameCount = 4;
	}
	UnitMarker(byte type, byte subtype){
		super(type);
		
		if(this.type == -6) {
			frameCount = 2;
			speed = -1;
			iconIndex = subtype;
		} else {
			frameCount = 4;
			iconIndex = 0;
		}
	}
	UnitMarker(byte type, byte subtype, int value){
		this(type, subtype);
		if(this.type == -6){
			speed = value;
		} else {
			iconIndex = value;
		}
	}
	
	final void draw(int x, int y){
		ScreenGraphics graphics = IntroScreen.graphics;
		switch(type){
		case -6:
			// Icons below 8, and icon 10, first draw sprite 0 two pixels lower, beneath the icon.
			if(iconIndex < 8 || iconIndex == 10)
				graphics.drawSprite(Audio.unitSprites[0], x, y - 36, 3);
			graphics.drawSprite(Audio.unitSprites[iconIndex], x, y - 38 + frame%2, 3);
			break;
		case -3:
			graphics.drawSprite(Audio.markerSprites[(frame < 2) ? 0 : 1], x, y - 35 - (frame * 3), 17);
			break;
		case -2:
			graphics.drawSprite(Audio.arrowSprites[(frame < 2) ? 1 : 0], x, y - 35 - (frame * 3), 17);
			break;
		case -1:
			graphics.drawSprite(Audio.arrowSprites[(frame < 2) ? 3 : 2], x, y - 35 - (frame * 3), 17);
			break;
		case -5:
			Window.drawNumber(graphics, iconIndex, x, y - 35 - (frame << 2), 1, (frame < 2) ? 7 : 5);
			break;
		case -4:
			Window.drawNumber(graphics, iconIndex, x, y - 35 - (frame << 2), 1, (frame < 2) ? 8 : 6);
			break;
		}
	}
}
