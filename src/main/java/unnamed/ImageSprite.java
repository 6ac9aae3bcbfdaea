/*
 * Draws one bar per frame, taking its thickness from the data array. The bar is either a
 * full-height vertical strip or a full-width horizontal band, and the animation length is the
 * array length.
 */
package unnamed;

import rpg.IntroScreen;

final class ImageSprite extends Action {
    private int layer;
    private boolean horizontal = false;
    private int offsetX;
    private int offsetY;
    private byte[] spriteData;
    private int drawMode;

    ImageSprite(boolean horizontal, int layer, byte[] data, int origin, int scale) {
        super((byte)-10);
        this.horizontal = horizontal;
        this.layer = layer;
        this.spriteData = data;
        done = false;
        if (horizontal) {
            this.offsetX = origin + 8;
            this.offsetY = 0;
            this.drawMode = GameScreen.screenHeight;
        } else {
            this.offsetX = 0;
            this.offsetY = scale - 8 + 2;
            this.drawMode = GameScreen.screenWidth;
        }
        speed = data.length;
    }

    final void draw(int x, int y) {
        int n2;
        int n = x + this.offsetX;
        int n3 = y + this.offsetY;
        ScreenGraphics g;
        (g = IntroScreen.graphics).setColor(this.layer);
        // The bar is centred on the offset position. With thickness 6 and x plus offsetX at 40,
        // the horizontal case fills from 37 with width 6 over the screen height.
        byte b = this.spriteData[frame];
        if (this.horizontal) {
            n2 = b;
            n3 = n - (n2 >> 1);
            n = 0;
            n2 = n3;
            n3 = 0;
            n = this.drawMode;
            g.fillRectTinted(n2, n3, n2 = b, n);
        } else {
            g.fillRectTinted(0, n3 - (b >> 1), this.drawMode, b);
        }
    }
}
