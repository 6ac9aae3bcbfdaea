/*
 * Loads a packed animation description and its sprite images, then draws one layer of one frame of
 * a scene at a screen position. load parses the buffer into a tile table and a copy of the scene
 * section, and allocates the frames array. loadFrames, create and loadFromResource fill that
 * array, so they must run after load. draw starts at a scene's offset, skips earlier frames and
 * layers by their length prefixes, then draws each 4-byte tile record.
 */
package unnamed;

/** 
 Represents a set of keyframe animations
 */
public class AnimationSet implements rpg.EncodedStrings {
	/**
	 * For each scene this holds a frame-count byte, then for each frame four blocks, each a record
	 * count followed by that many 4-byte tile records.
	 */
	private byte[] data; // packed frame data
	private int[] offsets; // start of each scene in data
	private byte[] frameCounts; // frames per scene
   
	/**
	 * Equals the tile table count; draw adds it to the set index of any record whose high bit is
	 * set.
	 */
	protected byte altSetOffset; // index offset of the alternate image sets
  
	/**
	 * tileTable[s] lists the frame indices of image set s that loadFrames copies into its
	 * alternate set.
	 */
	public byte[][] tileTable;
	/**
	 * Slots 0..n-1 hold the primary image sets; slots n..2n-1 hold the alternate sets when load
	 * ran with withAltSets.
	 */
	protected GameImage[][] frames;

	private boolean powered; // drawn flickering while the hero's power is on
	/**
	 * Advances only on draws made while powered, so dimming alternates from one draw to the next.
	 */
	private int pulse;

	public final void setPowered(boolean on) {
		powered = on;
	}

	/**
	 * frameRects holds a count byte, then two ints per frame read with rpg.Dice.readInt (8 bytes
	 * per frame); null keeps the sheet's default frames.
	 */
	public final void loadFrames(int sceneId, String imagePath, byte[] frameRects) {
		FrameSheet sheet = new FrameSheet(imagePath);
 
		if(frameRects != null) {
			int i = 0, imageCount = (int)frameRects[i++];
			for (int f = 0; f < imageCount; f++) {
				sheet.addFrame(rpg.Dice.readInt(frameRects, i), rpg.Dice.readInt(frameRects, i+4));
				i += 8;
			}
		}

		frames[sceneId] = sheet.buildAll();
      
		byte[] tileArray;
		if ((tileArray = tileTable[sceneId]) != null) {
			// Needs the alternate slots that only load with withAltSets allocates; indices not
			// listed in tileArray stay null, and draw skips them.
			frames[sceneId + altSetOffset] = new GameImage[sheet.imageCount()];

			for (int f = 0; f < tileArray.length; f++)
				frames[sceneId + altSetOffset][tileArray[f]] = sheet.frameAt(tileArray[f]);
		}
	}
  
	public final void load(byte[] buffer, boolean withAltSets) {
		int n = (int)buffer[0];
		// Tile entries start after the count byte and n further bytes, which load does not read.
		int i = n + 1;
    
		altSetOffset = (byte)n;
     
		frames = new GameImage[n * (withAltSets ? 2 : 1)][];
      
		tileTable = new byte[n][];
		for (int tile = 0; tile < n; tile++) {
			int nFrames = (int)buffer[i++];
			int extraBytes = (int)buffer[i++];

			tileTable[tile] = new byte[nFrames];
			System.arraycopy(buffer, i, tileTable[tile], 0, nFrames);

			// Skips the copied indices and the extra bytes, e.g. nFrames 3 and extraBytes 2
			// advance i by 5.
			i += (nFrames + extraBytes);
		}

		n = (int)buffer[i++];
	    
		offsets = new int[n];
		frameCounts= new byte[n];

		int startIndex = i;
		for(int scene = 0; scene < n; scene++) {
			// Offsets are relative to startIndex because only the scene section is copied into
			// data.
			offsets[scene] = i - startIndex;
			frameCounts[scene] = buffer[i++];
         
			for(int j = 0; j < (int)frameCounts[scene]; j++) {
				for(int k = 0; k < 4; k++) {
					// Each block's count is in records of 4 bytes, so a count of 2 skips 8 bytes.
					int skip = (int)buffer[i++] * 4;
					i += skip;
				}
			}
		}
			
		n = i - startIndex;
		data = new byte[n];
		System.arraycopy(buffer, startIndex, data, 0, n);
	}

	/**
	 * layer is 1-based; an out-of-range frame becomes 0, and the frame actually drawn is returned.
	 */
	public final int draw(byte scene, byte layer, int frame, int frameX, int frameY) {
		int index = offsets[scene]; 
		// Steps past the scene's frame-count byte.
		index++;

		if(frame >= (int)frameCounts[scene] || frame < 0)
			frame = 0;
      
		ScreenGraphics canvas = rpg.IntroScreen.graphics;
     
		for(int i = 0; i < frame; i++) {
			for(int j = 0; j < 4; j++) {
				int skip = (int)data[index++] << 2;
				index += skip;
			}
		}
      
		// Layer 1 skips no block, layer 3 skips two.
		for(int l = 0; l < layer - 1; l++) { // skip to the requested layer
			int skip = (int)data[index++] << 2;
			index += skip;
		}
		int tileCount = (int)data[index++];
		int tileIndex, offset;
		// Short-circuiting leaves pulse unchanged while not powered.
		boolean dim = powered && (pulse++ & 1) != 0;
		if (dim)
			canvas.setTint(128);

		for (int t = 0; t < tileCount; t++) {
			// The low 7 bits pick the set; a negative byte shifts to -1, which selects the
			// alternate set, e.g. 0x83 gives set 3 plus altSetOffset.
			tileIndex = (int) data[index] & 127;
			offset = (int)data[index] >> 7 == 0 ? 0 : (int)altSetOffset;
         
			GameImage[] tiles = frames[tileIndex + offset];
			byte tileID = data[index + 1];
			if(tiles != null && tiles[tileID] != null)
				canvas.drawSprite(tiles[tileID], frameX + (int)data[index + 2], frameY + (int)data[index + 3], 20);
         
			index += 4;
		}
		// Restores full tint after a dimmed draw.
		if (dim)
			canvas.setTint(255);
 
		return frame;
	}

	public final byte getFrameCount(byte sceneID) {
		return frameCounts[sceneID];
	}

	/**
	 * Allocates no alternate sets and fills only set 0 from the whole sheet.
	 */
	public final void loadFromResource(String fileName, String imagePath) {
		byte[] buffer = rpg.Audio.loadResource(fileName);
		load(buffer, false);

		FrameSheet sheet = new FrameSheet(imagePath);        
		frames[0] = sheet.buildAll();
	}

	public static AnimationSet create(String fileName, String imagePath) {
		byte[] buffer = rpg.Audio.loadResource(fileName);
 
		AnimationSet animSet = new AnimationSet(); 
		animSet.load(buffer, true);
		animSet.loadFrames(0, imagePath, null);
		return animSet;
	}
}
