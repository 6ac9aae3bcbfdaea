/*
 * Wraps an LCDUI Image behind static factories and hands out ScreenGraphics for drawing onto it.
 * loadFromPath and createFromRgb return null on any exception, while createBlankImage and
 * createFromBytes let exceptions reach the caller. The constructor is private, so every instance
 * comes from a factory.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class GameImage
{
	private Image image= null;

	protected final Image getImage()
	{
		return image;
	}

	private GameImage(Image src)
	{
		image= src;
	}

	public final ScreenGraphics getGraphics()
	{
		if(image == null)
		{
			return null;
		}
		// A new ScreenGraphics wrapper is built on each call, around the Image's own graphics.
		return  new ScreenGraphics(image.getGraphics() );
	}

	public static GameImage createBlankImage(int w, int h)
	{
		Image src= Image.createImage(w, h);
		return new GameImage(src);
	}

	public static GameImage createFromBytes(byte[] src, int offsetInSrc, int length)
	{
		Image image= Image.createImage(src, offsetInSrc, length);
		return new GameImage(image);
	}

	public static GameImage loadFromPath(String path)
	{
		try
		{
			Image image= Image.createImage(path);
			return new GameImage(image);
			
		}
		catch(Exception e)
		{
			// A missing or unreadable resource yields null instead of an exception, so callers
			// must check the result.
			return null;
		}
	}
	
	public final int getWidth()
	{
		return image.getWidth();
	}

	public final int getHeight()
	{
		return image.getHeight();
	}

	public static GameImage createFromRgb(int[] rgba, int width, int height, boolean bIncludesAlpha)
	{
		try
		{
			Image image= Image.createRGBImage(rgba, width, height, bIncludesAlpha);
			return new GameImage(image);
		}
		catch(Exception ex)
		{
			// Errors such as invalid dimensions are printed and turned into a null result.
			ex.printStackTrace();
			return null;
		}
	}

	public final void readRgbPixels(int[] rgba_dst, int offset, int scanlength, int x, int y, int width, int height)
	{
		try
		{
			// With no image, rgba_dst is left untouched; exceptions from getRGB, such as an
			// out-of-range area, are printed and swallowed.
			if(image != null)
			{
				image.getRGB(rgba_dst, offset, scanlength, x, y, width, height);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
