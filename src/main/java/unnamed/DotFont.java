package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import rpg.Audio;

public final class DotFont {
	private static boolean loaded = false;

	public static boolean drawEnabled = true;

	private static byte[] glyphTable =null;

	public static void draw(ScreenGraphics g, int x, int y, byte[] str, int tlen){
		drawText(g, x, y, 1000, tlen, str, 0, 0, str.length);
	}
	public static void drawInWidth(ScreenGraphics g, int x, int y, int top, int left, byte[] str){
		drawText(g, x, y, top, left, str, 0, 0, str.length);
	}
	
	public static void drawAligned(ScreenGraphics g, int x, int y, byte[] str, int tlen, int align){
		byte[] mstr=str;
		int len=lineWidth(str, 0, 0);
		switch (align){ case 1: len=len/2; break; case 4: len=0; break; default: break; }
		drawText(g, x-len, y, 1000, tlen, str, 0, 0, str.length);
	}

	// the callers' names for the draws above: (text, colour), (text, colour, align), (width, colour, text)
	public static void drawText(ScreenGraphics g, int x, int y, byte[] str, int tlen){ draw(g, x, y, str, tlen); }
	public static void drawString(ScreenGraphics g, int x, int y, byte[] str, int tlen){ draw(g, x, y, str, tlen); }
	public static void drawPlainText(ScreenGraphics g, int x, int y, byte[] str, int tlen){ draw(g, x, y, str, tlen); }
	public static void drawPlain(ScreenGraphics g, int x, int y, byte[] str, int tlen){ draw(g, x, y, str, tlen); }
	public static void drawBytes(ScreenGraphics g, int x, int y, byte[] str, int tlen){ draw(g, x, y, str, tlen); }
	public static void drawText(ScreenGraphics g, int x, int y, byte[] str, int tlen, int align){ drawAligned(g, x, y, str, tlen, align); }
	public static void drawBytes(ScreenGraphics g, int x, int y, byte[] str, int tlen, int align){ drawAligned(g, x, y, str, tlen, align); }
	public static void drawTextAligned(ScreenGraphics g, int x, int y, byte[] str, int tlen, int align){ drawAligned(g, x, y, str, tlen, align); }
	public static void drawString(ScreenGraphics g, int x, int y, byte[] str, int tlen, int align){ drawAligned(g, x, y, str, tlen, align); }
	public static void drawCentered(ScreenGraphics g, int x, int y, byte[] str, int tlen, int align){ drawAligned(g, x, y, str, tlen, align); }
	public static void draw(ScreenGraphics g, int x, int y, byte[] str, int tlen, int align){ drawAligned(g, x, y, str, tlen, align); }
	public static void drawWrapped(ScreenGraphics g, int x, int y, int top, int left, byte[] str){ drawInWidth(g, x, y, top, left, str); }
	public static void drawWrappedText(ScreenGraphics g, int x, int y, int top, int left, byte[] str){ drawInWidth(g, x, y, top, left, str); }
	public static void draw(ScreenGraphics g, int x, int y, int top, int left, byte[] str){ drawInWidth(g, x, y, top, left, str); }
	public static void drawText(ScreenGraphics g, int x, int y, int top, int left, byte[] str){ drawInWidth(g, x, y, top, left, str); }
	public static void drawBytes(ScreenGraphics g, int x, int y, int top, int left, byte[] str){ drawInWidth(g, x, y, top, left, str); }
	public static void drawWrappedRange(ScreenGraphics g, int x, int y, int top, int left, byte[] data, int s, int lines, int mpos){ drawText(g, x, y, top, left, data, s, lines, mpos); }
	public static void drawBytes(ScreenGraphics g, int x, int y, int top, int left, byte[] data, int s, int lines, int mpos){ drawText(g, x, y, top, left, data, s, lines, mpos); }
	public static void drawText(ScreenGraphics g, int x, int y, int top, byte[] data, int s, int lines, int mpos, int align){ drawRun(g, x, y, top, data, s, lines, mpos, align); }
	public static void drawCentered(ScreenGraphics g, int x, int y, int top, byte[] data, int s, int lines, int mpos, int align){ drawRun(g, x, y, top, data, s, lines, mpos, align); }
	public static final int fitLength(byte[] data, int s, int top, int lines){ return measureText(data, s, top, lines); }
	public static final int nextBreak(byte[] data, int s, int offset){ return wordLength(data, s, offset); }

	public static void drawText(ScreenGraphics g, int x, int y, int top, int left, byte[] data, int s, int lines, int mpos){
		drawRun(g, x, y, top, data, s, lines, mpos, 4);
	}

	private static final byte[] specialChars = {  '&', '|', '$', '{', '}', '^', '\\' };
	private static final int[] specialColors = { 0x00FFFFFF, 0x00FFFF00, 0x0018DFFF, 0x00FF9F3F, 0x00DEBE7B, 0x00FF00, 0x007F7F7F };

	public static void drawRun(ScreenGraphics g, int x, int y, int top, byte[] data, int s, int lines, int mpos, int align){
		try{
			if (!loaded) return;
			int pos=s;
			int ypos=y, lxpos=x;
			switch (align){ case 1: lxpos=x-(lineWidth(data, s, top)>>1); break; case 4: lxpos=x; break; }
			int xspace=0, clw, idx;

			byte[] bucket = new byte[32];

			int temp;
			// apply the colour codes that come before the start position
			for (int m=0; m<s; ++m){
				if ((data[m]&0x80)!=0) ++m;
				else{
					if ((temp=colorOf(data[m]))!=-1 && drawEnabled) g.setColor(temp);
				}
			}

			// skip the first lines without drawing, only tracking the layout
			for (; pos<s+lines; ){
				// two-byte custom glyph
				if ((data[pos]&0xF0)==0xF0){
					if (xspace+glyphWidth>top){ xspace=0; ypos+=lineSpacing+2; switch (align){ case 1: lxpos=x-(lineWidth(data, pos, top)>>1); break; case 4: lxpos=x; break; } continue; }
					++pos;  xspace+=glyphWidth+1;  ++pos;
				}
				// two-byte Hangul
				else if ((data[pos]&0x80)!=0){
					if (xspace+8>top){ xspace=0; ypos+=12; switch (align){ case 1: lxpos=x-(lineWidth(data, pos, top)>>1); break; case 4: lxpos=x; break; } continue; }
					++pos;  xspace+=9;  ++pos;
				}
				else if ((temp=colorOf(data[pos]))!=-1 && drawEnabled){ g.setColor(temp); ++pos; continue; }
				else if ((xspace==0)&&(data[pos]==' ')){ ++pos; continue; }
				else{
					clw=glyphWidth>>2;
					if ((idx=charSet.indexOf((char)data[pos]))>=0 && idx<charWidths.length) clw=charWidths[idx];
					if ((xspace+clw<=top)&&(data[pos]!=';')){ xspace+=clw;  ++pos; }
					else{ xspace=0; ypos+=lineSpacing+2;  if (data[pos]==';') ++pos;  switch (align){ case 1: lxpos=x-(lineWidth(data, pos, top)>>1); break; case 4: lxpos=x; break; } }
				}
			}


			int glyphIndex, xpos=lxpos+xspace;

			for (; pos<data.length&&pos<s+mpos; ){
				int dx=xpos, dy=ypos;
				// two-byte custom glyph
				if ((data[pos]&0xF0)==0xF0){
					if (xspace+glyphWidth>top){ xspace=0; ypos+=lineSpacing+2; switch (align){ case 1: xpos=x-(lineWidth(data, pos, top)>>1); break; case 4: xpos=x; break; } continue; }

					glyphIndex=(data[pos++]&0x0F)<<8;  glyphIndex+=(data[pos++]&0xFF);

					if (glyphIndex<charCount){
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

					xpos+=glyphWidth+1;  xspace+=glyphWidth+1;
					continue;
				}
				// two-byte Hangul
				else if ((data[pos]&0x80)!=0){
					if (xspace+8>top){ xspace=0; ypos+=12; switch (align){ case 1: xpos=x-(lineWidth(data, pos, top)>>1); break; case 4: xpos=x; break; } continue; }

					glyphIndex=(data[pos++]-(byte)0xB0);
					glyphIndex*=188;
					glyphIndex+=(data[pos++]-(byte)0xA1)<<1;

					int b;
					try{ b=((glyphTable[glyphIndex]&0xFF)<<8)|(glyphTable[glyphIndex+1]&0xFF); }
					catch (Exception ex){ ex.printStackTrace();  b=0x14; }
					int c=0;
					// split the syllable code into initial, medial and final parts
					int a=blockMapA[0+((b&0x00007C00)>>10)];
					int d=blockMapA[31+((b&0x000003E0)>>5)];
					int e=blockMapA[62+((b&0x0000001F))];
					if (e!=0) c=1;

					int g2=blockMapD[d];
					int h=blockMapC[c*20+a];
					int n=blockMapB[c*22+d];
					System.arraycopy(hangulGlyphs, n*20*10+a*10, bucket, 0, 10);

					if (d!=0) for (int m=0, len=h*22*10+d*10; m<10; ++m) bucket[m]|=hangulHalf[len+m];
					if (e!=0) for (int m=0, len=g2*28*10+e*10; m<10; ++m) bucket[m]|=hangulTail[len+m];

					for (int i=0, j=0; i<10; ++i, j=0){
						for (int m=0; m<8; ++m){
							j=(bucket[i])<<m;
							if ((j&0x80)!=0) g.drawLine(dx, dy, dx, dy);
							++dx;
						}
						dx=xpos;
						++dy;
					}

					xpos+=9;  xspace+=9;
					continue;
				}
				else if ((temp=colorOf(data[pos]))!=-1 && drawEnabled){ g.setColor(temp); ++pos; continue; }
				else if ((xspace==0)&&(data[pos]==' ')){ ++pos; continue; }
				else{
					clw=glyphWidth>>2;
					if ((idx=charSet.indexOf((char)data[pos]))>=0 && idx<charWidths.length) clw=charWidths[idx];
					if ((xspace+clw<=top)&&(data[pos]!=';')){
						if (idx>=0&&idx<loadedCount){
							for (int m=0, row=0, col=0; m<glyphBitmaps[idx].length; ++m, ++row, col=0){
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
								m+=((m+1)&1);
							}
						}

						xpos+=clw;  xspace+=clw;  ++pos;
					}
					else{ xspace=0; ypos+=lineSpacing+2;  if (data[pos]==';') ++pos; switch (align){ case 1: xpos=x-(lineWidth(data, pos, top)>>1); break; case 4: xpos=x; break; } }
				}
			}
		}
		catch (Exception ex){ ex.printStackTrace(); }
	}

	public static final int measureText(byte[] data, int s, int top, int lines){
		int sstart=s, slen=0, xspace=0, clw=0, idx;

		for (; slen<lines && s<data.length; ){
			if ((data[s]==' ')&&(xspace==0)){ ++s;  continue; }
			else if ((data[s]&0xF0)==0xF0){ if (xspace+glyphWidth>top){ ++slen; xspace=0; } else{ s+=2; xspace+=glyphWidth+1; } }
			else if ((data[s]&0x80)!=0){ if (xspace+8>top){ ++slen; xspace=0; } else{ s+=2; xspace+=9; } }
			else if (isSeparator(data[s])){ if (data[s]==';'){ ++slen; xspace=0; }  ++s; }
			else{ clw=glyphWidth>>2; if ((idx=charSet.indexOf((char)data[s]))>=0 && idx<charWidths.length) clw=charWidths[idx];
				if (xspace+clw>top){ ++slen; xspace=0; } else{ xspace+=clw; ++s; } }
		}

		return s-sstart;
	}

	public static final int countWrappedLines(byte[] data, int top){
		int lines=0;

		for (int tlen=measureText(data, 0, top, 0); tlen<data.length; tlen=measureText(data, 0, top, lines))
			++lines;

		return lines;
	}

	public static final int measureWidth(byte[] data){
		return lineWidth(data, 0, 0);
	}

	public static final int wordLength(byte[] data, int s, int offset){
		int s_string=s, xspace=0;
		int pos=s+offset;

		L:for (; pos<data.length; ){
			if (data[pos]==' '||isSeparator(data[pos])){ ++pos; continue L; }
			else if ((data[pos]&0x80)!=0){ if (xspace==0){ xspace=1; pos+=2; continue L; }else return pos+2-s_string; }
			else{ if (xspace==0){ xspace=1; ++pos; continue L; }else return pos+1-s_string; }
		}

		return data.length-s_string;
	}

	public static final int lineWidth(byte[] data, int s, int top){
		int x=1, clw=0;

		for (; s<data.length; ){
			int ox=x;
			if ((data[s]&0xF0)==0xF0){ x+=glyphWidth+1; s+=2; }
			else if ((data[s]&0x80)!=0){ x+=9; s+=2; }
			else if (data[s]==';') break;
			else if (isSeparator(data[s])) ++s;
			else{ clw=glyphWidth>>2; if ((charSet.indexOf((char)data[s])>=0 && charSet.indexOf((char)data[s])<charWidths.length)) clw=charWidths[charSet.indexOf((char)data[s])];
				x+=clw; ++s; }

			if ((top>0)&&(x>top)) return ox;
		}

		return (x==1) ? 0 : x;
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

	private static final int colorOf(byte b){
		for (int i=0; i<specialChars.length; ++i)
			if (b==specialChars[i]) return specialColors[i];

		return -1;
	}

	private static byte[] hangulGlyphs;
	private static byte[] hangulHalf;
	private static byte[] hangulTail;
	private static byte[] blockMapA=new byte[93];
	private static byte[] blockMapB=new byte[44];
	private static byte[] blockMapC=new byte[40];
	private static byte[] blockMapD=new byte[22];

	public static int lineSpacing;
	private static int glyphWidth;

	private static String charSet;
	private static int charCount;
	private static byte[][] glyphBitmaps;
	private static int bytesPerRow;
	private static int[] pixelBuffer;
	private static byte[] charWidths;
	private static byte[] charOffsets;
	private static int loadedCount=0;



	public static final void load(){
		if (loaded) return;

		try{
			DataInputStream stream = new DataInputStream((InputStream) DotFont.class.getResourceAsStream("/dotFontSmall.dat"));
			loadedCount=stream.readInt();
			// pixel width table
			charWidths=new byte[loadedCount];
			charOffsets=new byte[loadedCount];
			// character representations
			charSet=stream.readUTF();
			charCount=charSet.length();
			charSet=charSet.substring(0, loadedCount);

			int datasize = stream.readInt()-2;
			glyphWidth=stream.readByte();
			lineSpacing=stream.readByte();
			pixelBuffer=new int[glyphWidth*lineSpacing];
			bytesPerRow=(glyphWidth>>3)+(((glyphWidth&0x07)==0) ? 0 : 1);
			int glyphBytes=lineSpacing*bytesPerRow;

			if (glyphBytes*charCount!=datasize){
				System.out.println("************************************\n");
				System.out.println("       DOT FONT LOAD ERROR!!!");
				System.out.println("\n************************************");
			}
			else{

			glyphBitmaps=new byte[charCount][glyphBytes];
			for (int i=0; i<charCount; ++i)
				stream.read(glyphBitmaps[i]);
			
			// measure the inked columns of each glyph to get its offset and width
			int arrayIndex;
			for (int i=0; i<loadedCount; ++i){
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
				
				int rightBound=0;
				int leftBound=glyphWidth-1;
				L:for (int m=0; m<glyphWidth; ++m){
					boolean zomg=false;
					
					for (int n=0; n<pixelBuffer.length; n+=glyphWidth)
						if (pixelBuffer[m+n]==1){ zomg=true; break; }
					
					if (zomg){ rightBound=m; break L; }
				}
				L:for (int m=glyphWidth-1; m>=0; --m){
					boolean zomg=false;
					
					for (int n=0; n<pixelBuffer.length; n+=glyphWidth)
						if (pixelBuffer[m+n]==1){ zomg=true; break; }
					
					if (zomg){ leftBound=m; break L; }
				}
				
				charOffsets[i]=(byte)rightBound;
				charWidths[i]=(byte)(leftBound-rightBound+2);
				if (charOffsets[i]+charWidths[i]>glyphWidth){
					charWidths[i]=(byte)(glyphWidth-charOffsets[i]);
				}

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

		glyphTable = Audio.loadResource("/ftd/table");
		byte[] kor = Audio.loadResource("/ftd/kor");
		hangulGlyphs = new byte[1600];
		hangulHalf = new byte[880];
		hangulTail = new byte[1120];
		System.arraycopy(kor, 0, hangulGlyphs, 0, hangulGlyphs.length);
		int prevlen = 0 + hangulGlyphs.length;
		System.arraycopy(kor, prevlen, hangulHalf, 0, hangulHalf.length);
		prevlen += hangulHalf.length;
		System.arraycopy(kor, prevlen, hangulTail, 0, hangulTail.length);
		Audio.loadResource("/ftd/eng7");
		Audio.loadResource("/ftd/eng5");
		try{
			InputStream inputstream = new ByteArrayInputStream(Audio.loadResource("/ftd/etc"));
			inputstream.read(blockMapA);
			inputstream.read(blockMapB);
			inputstream.read(blockMapC);
			inputstream.read(blockMapD);
		}catch (Exception e) { e.printStackTrace(); }

		loaded=true;
	}
}
