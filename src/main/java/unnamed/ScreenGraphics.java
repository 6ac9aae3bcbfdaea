/*
 * Draws either into a shared offscreen image sized to the canvas or into a supplied Graphics,
 * remembering the last colour so tinted fills can rebuild it. A mask of all ones means untinted,
 * and plain Graphics calls are used. Any other mask turns sprites and filled rectangles into ARGB
 * pixel arrays whose bits are ANDed with the mask. The static block reads ScreenManager.canvas, so
 * the canvas must exist before this class is first used.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wraps a Graphics. When a tint mask is set, images and filled rectangles are drawn
 * through the mask and the other outline and text primitives are skipped.
 */
public final class ScreenGraphics {
   public static final Image offscreenImage;
   private static final Graphics defaultGraphics;
   static {
      offscreenImage = Image.createImage(ScreenManager.canvas.getWidth(), ScreenManager.canvas.getHeight());
      defaultGraphics = offscreenImage.getGraphics();
   }
   private static final ScreenGraphics instance = new ScreenGraphics();
   
   private Graphics graphics;
   /**
    * 0xffffffff means no tint; setTint always keeps the RGB bits set, so only alpha is changed.
    */
   private int tintMask;
   /**
    * Kept because tinted fills build their pixels from this value rather than from the Graphics
    * colour.
    */
   private int fillColor;
   
   public ScreenGraphics() {
      graphics = null;
      tintMask = 0xffffffff;
      fillColor = 0;
      graphics = defaultGraphics;
   }
   
   public ScreenGraphics(Graphics graphics) {
      tintMask = 0xffffffff;
      fillColor = 0;
      this.graphics = graphics;
   }
   
   public static ScreenGraphics getInstance() {
      return instance;
   }
   
   /**
    * @param sprite the sprite
    * @param x the x position of the sprite
    * @param y the y position of the sprite
    * @param anchor the anchor passed to drawImage
    */
   public final void drawSprite(GameImage sprite, int x, int y, int anchor) {
      try {
         if (this.tintMask == 0xffffffff) {
            this.graphics.drawImage(sprite.getImage(), x, y, anchor);
            return;
         }
         int spriteWidth = sprite.getImage().getWidth();
         int spriteHeight = sprite.getImage().getHeight();
         int pixelCount = spriteWidth * spriteHeight;
         int[] pixels = new int[pixelCount];
         // getRGB yields one ARGB int per pixel, row by row, with scan length equal to the width.
         sprite.getImage().getRGB(pixels, 0, spriteWidth, 0, 0, spriteWidth, spriteHeight);
         // Apply the mask to every pixel that is not fully transparent
         for (pixelCount = pixels.length - 1; pixelCount >= 0; --pixelCount) {
            if (pixels[pixelCount] >>> 24 == 0) continue;
            // With setTint(128) the mask is 0x80FFFFFF, so an opaque pixel 0xFF336699 becomes
            // 0x80336699.
            pixels[pixelCount] = pixels[pixelCount] & this.tintMask;
         }
         Image newImage = Image.createRGBImage(pixels, spriteWidth, spriteHeight, true);
         this.graphics.drawImage(newImage, x, y, anchor);
         
      } catch (Exception ex) {
         // Any failure is printed and the sprite is simply not drawn.
         ex.printStackTrace();
         return;
      }
   }
   
   /**
    * @param newFillColor The fill color
    */
   public final void setColor(int newFillColor) {
      this.graphics.setColor(newFillColor);
      fillColor = newFillColor;
      
   }
   
   public final void setColorRGB(int red, int green, int blue) {
      this.graphics.setColor(red, green, blue);
      // Packs the channels as 0xRRGGBB; for example (255, 128, 0) gives 0xFF8000.
      this.fillColor = (red & 255) << 16 | (green & 255) << 8 | blue & 255;
   }
   
   public final void fillRectTinted(int x, int y, int width, int height) {
      if (this.tintMask == 0xffffffff) {
         this.graphics.fillRect(x, y, width, height);
         return;
      }
      // drawRGB must stay inside the target: keep only the part within the clip
      int clipX = Math.max(this.graphics.getClipX(), 0);
      int clipY = Math.max(this.graphics.getClipY(), 0);
      int right = Math.min(x + width, this.graphics.getClipX() + this.graphics.getClipWidth());
      int bottom = Math.min(y + height, this.graphics.getClipY() + this.graphics.getClipHeight());
      x = Math.max(x, clipX);
      y = Math.max(y, clipY);
      width = right - x;
      height = bottom - y;
      if (width <= 0 || height <= 0) {
         return;
      }
      int[] pixels = new int[width * height];
      // The colour is made opaque first, then alpha comes from the mask: 0xFF8000 with tint 128
      // gives 0x80FF8000.
      int color = (this.fillColor | 0xff000000) & this.tintMask;
      for (int i = pixels.length - 1; i >= 0; --i) {
         pixels[i] = color;
      }
      // The last argument enables alpha, so the pixels blend with what is already drawn.
      this.graphics.drawRGB(pixels, 0, width, x, y, width, height, true);
   }


   public final void setClip(int x, int y, int width, int height) {
      this.graphics.setClip(x, y, width, height);
   }
   
   public final void clipRect(int x, int y, int width, int height) {
      this.graphics.clipRect(x, y, width, height);
   }
   
   public final void drawRect(int x, int y, int width, int height) {
      if (this.tintMask != 0xffffffff) {
         return;
      }
      this.graphics.drawRect(x, y, width, height);
   }
   
   public final void drawLine(int x1, int y1, int x2, int y2) {
      if (this.tintMask != 0xffffffff) {
         return;
      }
      this.graphics.drawLine(x1, y1, x2, y2);
   }
   
   public final void drawText(String text, int x, int y, int anchor) {
      if (this.tintMask != 0xffffffff) {
         return;
      }
      this.graphics.drawString(text, x, y, anchor);
   }
   
   public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
      // Triangles ignore the tint and are always drawn directly.
      this.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
   }
   
   /**
    * @param alpha amount of opaqueness (0 = invisible, 255 = opaque)
    */
   public final void setTint(int alpha) {
      // Only the low 8 bits count, so 300 acts as 44, and setTint(255) restores the untinted mask.
      this.tintMask = (alpha & 0xff) << 24 | 0x00ffffff;
   }
   
   public final int getClipX() {
      return this.graphics.getClipX();
   }
   
   public final int getClipY() {
      return this.graphics.getClipY();
   }
   
   public final int getClipWidth() {
      return this.graphics.getClipWidth();
   }
   
   public final int getClipHeight() {
      return this.graphics.getClipHeight();
   }
}
