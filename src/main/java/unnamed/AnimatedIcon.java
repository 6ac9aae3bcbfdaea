/*
 * Plays one animation from an AnimationSet: tick advances a frame and sets done once all frames
 * have played, while draw shows the current frame.
 */
package unnamed;

final class AnimatedIcon extends Action {
	private AnimationSet sheet;
	private byte sheetIndex = 0;
	AnimatedIcon(AnimationSet anims, byte index){
		super((byte) -20);
		sheet = anims;
		sheetIndex = index;
		frameCount = sheet.getFrameCount(index);
		speed = 1;
	}
	final void draw(int x, int y){
		sheet.draw(sheetIndex, (byte)1, frame % frameCount, x, y);
	}
	final void tick(){
		frame++;
		if(frame >= frameCount)
			done = true;
	}
}
