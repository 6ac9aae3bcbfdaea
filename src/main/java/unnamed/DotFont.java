/*
 * Draws, measures and wraps byte strings with a bitmap font plus composed Hangul, using static
 * state that load fills once from resources; drawRun draws nothing until then. Each byte is read
 * as follows: a top nibble of all ones starts a two-byte custom glyph with a 12-bit index, any
 * other high-bit byte starts a two-byte Hangul code, a byte from specialChars switches colour, ';'
 * forces a line break, and every other byte is looked up in charSet. drawRun, measureText and
 * lineWidth use the same per-character widths, so measured layouts match what is drawn.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import rpg.Audio;

public final class DotFont {
	private static boolean loaded = false;

	/**
	 * When false, drawRun draws colour-code bytes as ordinary characters instead of switching
	 * colour, while the measuring methods still give them no width.
	 */
	public static boolean applyColorCodes = true;

	/**
	 * Two bytes per syllable, indexed from the two-byte Hangul code; filled by load.
	 */
	private static byte[] hangulCodes =null;

	public static void draw(ScreenGraphics g, int x, int y, byte[] str, int color){
		drawText(g, x, y, 1000, color, str, 0, 0, str.length);
	}
	public static void drawInWidth(ScreenGraphics g, int x, int y, int maxWidth, int color, byte[] str){
		drawText(g, x, y, maxWidth, color, str, 0, 0, str.length);
	}
	
	/**
	 * By default the text is right-aligned at x: x moves left by the full line width, by half of
	 * it for align 1, and not at all for align 4. For example, a 40-pixel line with align 1 starts
	 * at x-20. Only the text before the first ';' is measured.
	 */
	public static void drawAligned(ScreenGraphics g, int x, int y, byte[] str, int color, int align){
		int len=lineWidth(str, 0, 0);
		switch (align){ case 1: len=len/2; break; case 4: len=0; break; default: break; }
		drawText(g, x-len, y, 1000, color, str, 0, 0, str.length);
	}

	public static void drawText(ScreenGraphics g, int x, int y, int maxWidth, int color, byte[] data, int start, int skip, int length){
		drawRun(g, x, y, maxWidth, data, start, skip, length, 4);
	}

	/**
	 * Each colour in specialColors belongs to the code at the same index here.
	 */
	private static final byte[] specialChars = {  '&', '|', '$', '{', '}', '^', '\\' };
	private static final int[] specialColors = { 0x00FFFFFF, 0x00FFFF00, 0x0018DFFF, 0x00FF9F3F, 0x00DEBE7B, 0x00FF00, 0x007F7F7F };

	/**
	 * Draws length bytes from start, first laying out skip bytes without drawing so wrapped text
	 * can resume partway through. A line wraps when the next character would pass maxWidth; the
	 * new line's x is then recomputed from the following text for align 1 (centred) or reset to x
	 * for align 4. Any exception is printed and ends the drawing.
	 */
	public static void drawRun(ScreenGraphics g, int x, int y, int maxWidth, byte[] data, int start, int skip, int length, int align){
		try{
			if (!loaded) return;
			int pos=start;
			int ypos=y, lineX=x;
			switch (align){ case 1: lineX=x-(lineWidth(data, start, maxWidth)>>1); break; case 4: lineX=x; break; }
			int usedWidth=0, charWidth, idx;

			// Scratch Hangul bitmap; only the first 10 bytes are used, one 8-pixel row each.
			byte[] cell = new byte[32];

			int color;
			// apply the colour codes that come before the start position
			for (int m=0; m<start; ++m){
				// Steps over the second byte of a two-byte character, because a custom glyph's
				// index byte can equal a colour code.
				if ((data[m]&0x80)!=0) ++m;
				else{
					if ((color=colorOf(data[m]))!=-1 && applyColorCodes) g.setColor(color);
				}
			}

			// skip the first lines without drawing, only tracking the layout
			for (; pos<start+skip; ){
				// two-byte custom glyph
				if ((data[pos]&0xF0)==0xF0){
					// A wrap goes back to the loop without advancing pos, so the same glyph is
					// tried again on the new line.
					if (usedWidth+glyphWidth>maxWidth){ usedWidth=0; ypos+=glyphHeight+2; switch (align){ case 1: lineX=x-(lineWidth(data, pos, maxWidth)>>1); break; case 4: lineX=x; break; } continue; }
					++pos;  usedWidth+=glyphWidth+1;  ++pos;
				}
				// two-byte Hangul
				else if ((data[pos]&0x80)!=0){
					// Hangul lines advance a fixed 12 pixels and need 8 free pixels, but each
					// syllable takes 9 to leave a gap column.
					if (usedWidth+8>maxWidth){ usedWidth=0; ypos+=12; switch (align){ case 1: lineX=x-(lineWidth(data, pos, maxWidth)>>1); break; case 4: lineX=x; break; } continue; }
					++pos;  usedWidth+=9;  ++pos;
				}
				else if ((color=colorOf(data[pos]))!=-1 && applyColorCodes){ g.setColor(color); ++pos; continue; }
				else if ((usedWidth==0)&&(data[pos]==' ')){ ++pos; continue; }
				else{
					// Characters not in charSet fall back to a quarter of the cell width.
					charWidth=glyphWidth>>2;
					if ((idx=charSet.indexOf((char)data[pos]))>=0 && idx<charWidths.length) charWidth=charWidths[idx];
					// A ';' never fits here, so it always breaks the line and is consumed in the
					// else branch.
					if ((usedWidth+charWidth<=maxWidth)&&(data[pos]!=';')){ usedWidth+=charWidth;  ++pos; }
					else{ usedWidth=0; ypos+=glyphHeight+2;  if (data[pos]==';') ++pos;  switch (align){ case 1: lineX=x-(lineWidth(data, pos, maxWidth)>>1); break; case 4: lineX=x; break; } }
				}
			}


			// Drawing resumes at the spot on the current line where the skipped text ended.
			int glyphIndex, xpos=lineX+usedWidth;

			for (; pos<data.length&&pos<start+length; ){
				int dx=xpos, dy=ypos;
				// two-byte custom glyph
				if ((data[pos]&0xF0)==0xF0){
					if (usedWidth+glyphWidth>maxWidth){ usedWidth=0; ypos+=glyphHeight+2; switch (align){ case 1: xpos=x-(lineWidth(data, pos, maxWidth)>>1); break; case 4: xpos=x; break; } continue; }

					// The low nibble of the first byte and all of the second byte form an index
					// into glyphBitmaps; for example, 0xF1 0x05 gives 0x105 = 261.
					glyphIndex=(data[pos++]&0x0F)<<8;  glyphIndex+=(data[pos++]&0xFF);

					// An index at or past glyphCount draws nothing but still takes up a cell.
					if (glyphIndex<glyphCount){
						// Bitmaps are stored row by row with bit 7 leftmost; m moves to the next
						// byte whenever a row runs past eight columns.
						for (int m=0, row=0, col=0; m<glyphBitmaps[glyphIndex].length; ++m, ++row, col=0){
							for (int i=7, j=glyphWidth; j>0; ++col, --j, --i){
								if (i<0){
									i=7;
									++m;
								}

								if ((glyphBitmaps[glyphIndex][m]&(1<<i))!=0) g.drawLine(xpos+col, ypos+row, xpos+col, ypos+row);
							}
						}
					}

					xpos+=glyphWidth+1;  usedWidth+=glyphWidth+1;
					continue;
				}
				// two-byte Hangul
				else if ((data[pos]&0x80)!=0){
					if (usedWidth+8>maxWidth){ usedWidth=0; ypos+=12; switch (align){ case 1: xpos=x-(lineWidth(data, pos, maxWidth)>>1); break; case 4: xpos=x; break; } continue; }

					// Entries come in rows of 94 two-byte codes: the first byte picks the row
					// counted from 0xB0 and the second picks the column counted from 0xA1. For
					// example, 0xB1 0xA3 gives 188 + 4 = 192. Subtracting signed bytes gives the
					// same difference as subtracting unsigned ones here.
					glyphIndex=(data[pos++]-(byte)0xB0);
					glyphIndex*=188;
					glyphIndex+=(data[pos++]-(byte)0xA1)<<1;

					int code;
					// A lookup that throws is printed and replaced by a fixed fallback code.
					try{ code=((hangulCodes[glyphIndex]&0xFF)<<8)|(hangulCodes[glyphIndex+1]&0xFF); }
					catch (Exception ex){ ex.printStackTrace();  code=0x14; }
					int withTail=0;
					// split the syllable code into initial, medial and final parts
					int lead=jamoIndex[0+((code&0x00007C00)>>10)];
					int vowel=jamoIndex[31+((code&0x000003E0)>>5)];
					int tail=jamoIndex[62+((code&0x0000001F))];
					if (tail!=0) withTail=1;

					// Each part's shape depends on its neighbours: the tail set on the vowel, the
					// vowel set on the lead and on whether there is a tail, and the lead set on
					// the vowel and on whether there is a tail. Each set holds 10-byte glyphs: 20
					// leads, 22 vowels or 28 tails.
					int tailSet=tailSetByVowel[vowel];
					int vowelSet=vowelSetByLead[withTail*20+lead];
					int leadSet=leadSetByVowel[withTail*22+vowel];
					System.arraycopy(hangulLeads, leadSet*20*10+lead*10, cell, 0, 10);

					// Vowel and tail strokes are ORed over the lead; index 0 means that part is
					// absent.
					if (vowel!=0) for (int m=0, base=vowelSet*22*10+vowel*10; m<10; ++m) cell[m]|=hangulVowels[base+m];
					if (tail!=0) for (int m=0, base=tailSet*28*10+tail*10; m<10; ++m) cell[m]|=hangulTails[base+m];

					// Each row byte is drawn most significant bit first, 8 pixels across, for 10
					// rows down from the line's top.
					for (int i=0, j=0; i<10; ++i, j=0){
						for (int m=0; m<8; ++m){
							j=(cell[i])<<m;
							if ((j&0x80)!=0) g.drawLine(dx, dy, dx, dy);
							++dx;
						}
						dx=xpos;
						++dy;
					}

					xpos+=9;  usedWidth+=9;
					continue;
				}
				else if ((color=colorOf(data[pos]))!=-1 && applyColorCodes){ g.setColor(color); ++pos; continue; }
				else if ((usedWidth==0)&&(data[pos]==' ')){ ++pos; continue; }
				else{
					charWidth=glyphWidth>>2;
					if ((idx=charSet.indexOf((char)data[pos]))>=0 && idx<charWidths.length) charWidth=charWidths[idx];
					if ((usedWidth+charWidth<=maxWidth)&&(data[pos]!=';')){
						if (idx>=0&&idx<charCount){
							for (int m=0, row=0, col=0; m<glyphBitmaps[idx].length; ++m, ++row, col=0){
								// Starts at the glyph's first inked column, so the trimmed glyph
								// is drawn flush from xpos.
								for (int i=7-charOffsets[idx], j=charWidths[idx]; j>0; ){
									if (i<0){
										i=7;
										++m;
									}

									if ((glyphBitmaps[idx][m]&(1<<i))!=0) g.drawLine(xpos+col, ypos+row, xpos+col, ypos+row);
									++col;
									--i;
									--j;
								}
								// Moves m to the row's second byte so the outer ++m starts the
								// next row, which treats every row as two bytes; for example, m=0
								// becomes 1 and then 2.
								m+=((m+1)&1);
							}
						}

						xpos+=charWidth;  usedWidth+=charWidth;  ++pos;
					}
					else{ usedWidth=0; ypos+=glyphHeight+2;  if (data[pos]==';') ++pos; switch (align){ case 1: xpos=x-(lineWidth(data, pos, maxWidth)>>1); break; case 4: xpos=x; break; } }
				}
			}
		}
		catch (Exception ex){ ex.printStackTrace(); }
	}

	public static final int measureText(byte[] data, int pos, int maxWidth, int lines){
		int start=pos, lineCount=0, usedWidth=0, charWidth=0, idx;

		for (; lineCount<lines && pos<data.length; ){
			if ((data[pos]==' ')&&(usedWidth==0)){ ++pos;  continue; }
			else if ((data[pos]&0xF0)==0xF0){ if (usedWidth+glyphWidth>maxWidth){ ++lineCount; usedWidth=0; } else{ pos+=2; usedWidth+=glyphWidth+1; } }
			else if ((data[pos]&0x80)!=0){ if (usedWidth+8>maxWidth){ ++lineCount; usedWidth=0; } else{ pos+=2; usedWidth+=9; } }
			else if (isSeparator(data[pos])){ if (data[pos]==';'){ ++lineCount; usedWidth=0; }  ++pos; }
			else{ charWidth=glyphWidth>>2; if ((idx=charSet.indexOf((char)data[pos]))>=0 && idx<charWidths.length) charWidth=charWidths[idx];
				if (usedWidth+charWidth>maxWidth){ ++lineCount; usedWidth=0; } else{ usedWidth+=charWidth; ++pos; } }
		}

		return pos-start;
	}

	/**
	 * Tries 1, 2 and more lines until measureText covers the whole array, then returns that count;
	 * empty data gives 0. For example, if one line holds 20 of 30 bytes, lines=1 gives 20 and
	 * lines=2 gives 30, so the result is 2.
	 */
	public static final int countWrappedLines(byte[] data, int maxWidth){
		int lines=0;

		for (int length=measureText(data, 0, maxWidth, 0); length<data.length; length=measureText(data, 0, maxWidth, lines))
			++lines;

		return lines;
	}

	public static final int measureWidth(byte[] data){
		return lineWidth(data, 0, 0);
	}

	/**
	 * Skips spaces and separators from start+offset and returns the byte count from start through
	 * the second visible character found, with a high-bit character counting as two bytes. For
	 * example, "a b" from 0 gives 3. If fewer than two visible characters remain, it returns the
	 * rest of the array.
	 */
	public static final int wordLength(byte[] data, int start, int offset){
		int started=0;
		int pos=start+offset;

		L:for (; pos<data.length; ){
			if (data[pos]==' '||isSeparator(data[pos])){ ++pos; continue L; }
			else if ((data[pos]&0x80)!=0){ if (started==0){ started=1; pos+=2; continue L; }else return pos+2-start; }
			else{ if (started==0){ started=1; ++pos; continue L; }else return pos+1-start; }
		}

		return data.length-start;
	}

	/**
	 * Adds up widths from pos to the next ';' or the end, starting from 1 so that an empty run
	 * returns 0. With maxWidth above 0 it returns the width before the first character that would
	 * pass maxWidth. For example, characters of widths 4 and 5 give 10.
	 */
	public static final int lineWidth(byte[] data, int pos, int maxWidth){
		int width=1, charWidth=0;

		for (; pos<data.length; ){
			int prevWidth=width;
			if ((data[pos]&0xF0)==0xF0){ width+=glyphWidth+1; pos+=2; }
			else if ((data[pos]&0x80)!=0){ width+=9; pos+=2; }
			else if (data[pos]==';') break;
			else if (isSeparator(data[pos])) ++pos;
			else{ charWidth=glyphWidth>>2; if ((charSet.indexOf((char)data[pos])>=0 && charSet.indexOf((char)data[pos])<charWidths.length)) charWidth=charWidths[charSet.indexOf((char)data[pos])];
				width+=charWidth; ++pos; }

			if ((maxWidth>0)&&(width>maxWidth)) return prevWidth;
		}

		return (width==1) ? 0 : width;
	}

	//////////////////////////////
	///  private methods below ///
	//////////////////////////////

	private static final boolean isSeparator(byte b){
		if (b==';') return true;

		for (int i=0; i<specialChars.length; ++i)
			if (b==specialChars[i]) return true;

		return false;
	}

	/**
	 * Returns the colour for a code byte, or -1 when the byte is not a code.
	 */
	private static final int colorOf(byte b){
		for (int i=0; i<specialChars.length; ++i)
			if (b==specialChars[i]) return specialColors[i];

		return -1;
	}

	/**
	 * Hangul part bitmaps with 10 bytes per glyph: 8 lead sets of 20, 4 vowel sets of 22 and 4
	 * tail sets of 28.
	 */
	private static byte[] hangulLeads;
	private static byte[] hangulVowels;
	private static byte[] hangulTails;
	/**
	 * Maps the three 5-bit code fields to part indices; the lead, vowel and tail ranges start at
	 * entries 0, 31 and 62.
	 */
	private static byte[] jamoIndex=new byte[93];
	/**
	 * This table and vowelSetByLead have a second block for syllables with a tail, indexed by
	 * withTail*22+vowel and withTail*20+lead.
	 */
	private static byte[] leadSetByVowel=new byte[44];
	private static byte[] vowelSetByLead=new byte[40];
	private static byte[] tailSetByVowel=new byte[22];

	public static int glyphHeight;
	private static int glyphWidth;

	/**
	 * Characters with proportional widths, in glyph order; load cuts it to charCount characters.
	 */
	private static String charSet;
	/**
	 * Number of bitmaps in glyphBitmaps, including those reachable only through two-byte custom
	 * glyph codes.
	 */
	private static int glyphCount;
	private static byte[][] glyphBitmaps;
	private static int bytesPerRow;
	/**
	 * Scratch grid that load uses to find each glyph's inked columns.
	 */
	private static int[] pixelBuffer;
	private static byte[] charWidths;
	private static byte[] charOffsets;
	private static int charCount=0;



	/**
	 * Runs once: it reads the bitmap font and then the Hangul tables. Font data of the wrong size
	 * is reported and its bitmaps are skipped, and loaded is set true either way.
	 */
	public static final void load(){
		if (loaded) return;

		try{
			DataInputStream stream = new DataInputStream(DotFont.class.getResourceAsStream("/dotFontSmall.dat"));
			charCount=stream.readInt();
			// pixel width table
			charWidths=new byte[charCount];
			charOffsets=new byte[charCount];
			// character representations
			charSet=stream.readUTF();
			glyphCount=charSet.length();
			charSet=charSet.substring(0, charCount);

			// The stored size counts the width and height bytes, so 2 is removed before comparing
			// it with the bitmap total.
			int datasize = stream.readInt()-2;
			glyphWidth=stream.readByte();
			glyphHeight=stream.readByte();
			pixelBuffer=new int[glyphWidth*glyphHeight];
			// Rounds up to whole bytes; for example, a width of 10 gives 2.
			bytesPerRow=(glyphWidth>>3)+(((glyphWidth&0x07)==0) ? 0 : 1);
			int glyphBytes=glyphHeight*bytesPerRow;

			if (glyphBytes*glyphCount!=datasize){
				System.out.println("************************************\n");
				System.out.println("       DOT FONT LOAD ERROR!!!");
				System.out.println("\n************************************");
			}
			else{

			glyphBitmaps=new byte[glyphCount][glyphBytes];
			for (int i=0; i<glyphCount; ++i)
				stream.read(glyphBitmaps[i]);
			
			// measure the inked columns of each glyph to get its offset and width
			int arrayIndex;
			for (int i=0; i<charCount; ++i){
				// unpack the glyph bits into pixelBuffer
				arrayIndex=0;
				for (int m=0; m<glyphBitmaps[i].length; ++m){
					for (int j=7, k=glyphWidth; k>0; ){
						if (j<0){
							j=7;
							++m; 
						}
						
						if ((glyphBitmaps[i][m]&((1<<j)))!=0) pixelBuffer[arrayIndex]=1;
						else pixelBuffer[arrayIndex]=0;
						
						++arrayIndex;
						--j;
						--k;
					}
				}
				
				// A glyph with no ink keeps columns 0 and glyphWidth-1, so its width is clamped to
				// glyphWidth below.
				int firstColumn=0;
				int lastColumn=glyphWidth-1;
				L:for (int m=0; m<glyphWidth; ++m){
					boolean inked=false;
					
					for (int n=0; n<pixelBuffer.length; n+=glyphWidth)
						if (pixelBuffer[m+n]==1){ inked=true; break; }
					
					if (inked){ firstColumn=m; break L; }
				}
				L:for (int m=glyphWidth-1; m>=0; --m){
					boolean inked=false;
					
					for (int n=0; n<pixelBuffer.length; n+=glyphWidth)
						if (pixelBuffer[m+n]==1){ inked=true; break; }
					
					if (inked){ lastColumn=m; break L; }
				}
				
				charOffsets[i]=(byte)firstColumn;
				// The width spans the inked columns plus one blank gap column; for example, ink in
				// columns 2 to 6 gives offset 2 and width 6.
				charWidths[i]=(byte)(lastColumn-firstColumn+2);
				if (charOffsets[i]+charWidths[i]>glyphWidth){
					charWidths[i]=(byte)(glyphWidth-charOffsets[i]);
				}

				// '.' gets one blank column before it and more room after it, while ' ' gets a
				// fixed width of 6.
				if(charSet.substring(i, i+1).equals(".")){
					charOffsets[i]-=1;
					charWidths[i]+=3;
				}else if(charSet.substring(i, i+1).equals(" ")){
					charOffsets[i]=0;
					charWidths[i]=6;
				}
			}

			}
			stream.close();
		}
		catch (Exception ex){ ex.printStackTrace(); }

		// Hangul font tables

		hangulCodes = Audio.loadResource("/ftd/table");
		byte[] hangulData = Audio.loadResource("/ftd/kor");
		hangulLeads = new byte[1600];
		hangulVowels = new byte[880];
		hangulTails = new byte[1120];
		// The Hangul data holds the lead, vowel and tail bitmaps back to back.
		System.arraycopy(hangulData, 0, hangulLeads, 0, hangulLeads.length);
		int offset = 0 + hangulLeads.length;
		System.arraycopy(hangulData, offset, hangulVowels, 0, hangulVowels.length);
		offset += hangulVowels.length;
		System.arraycopy(hangulData, offset, hangulTails, 0, hangulTails.length);
		Audio.loadResource("/ftd/eng7");
		Audio.loadResource("/ftd/eng5");
		try{
			InputStream inputstream = new ByteArrayInputStream(Audio.loadResource("/ftd/etc"));
			// The four tables are read in order from one resource, each filling its array.
			inputstream.read(jamoIndex);
			inputstream.read(leadSetByVowel);
			inputstream.read(vowelSetByLead);
			inputstream.read(tailSetByVowel);
		}catch (Exception e) { e.printStackTrace(); }

		loaded=true;
	}
}
