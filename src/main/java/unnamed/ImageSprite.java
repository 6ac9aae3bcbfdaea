/*
 * Draws one bar per frame, taking its thickness from the data array. The bar is either a
 * full-height vertical strip or a full-width horizontal band, and the animation length is the
 * array length.
 */
package unnamed;

import rpg.IntroScreen;

final class ImageSprite extends Action {
    private int color;
    private boolean horizontal = false;
    private int offsetX;
    private int offsetY;
    private byte[] thicknesses;
    private int length;

    ImageSprite(boolean horizontal, int color, byte[] thicknesses, int pixelX, int pixelY) {
        super((byte)-10);
        this.horizontal = horizontal;
        this.color = color;
        this.thicknesses = thicknesses;
        done = false;
        if (horizontal) {
            this.offsetX = pixelX + 8;
            this.offsetY = 0;
            this.length = GameScreen.screenHeight;
        } else {
            this.offsetX = 0;
            this.offsetY = pixelY - 8 + 2;
            this.length = GameScreen.screenWidth;
        }
        speed = thicknesses.length;
    }

    final void draw(int x, int y) {
        int barX = x + this.offsetX;
        int barY = y + this.offsetY;
        ScreenGraphics g = IntroScreen.graphics;
        g.setColor(this.color);
        // The bar is centred on the offset position. With thickness 6 and x plus offsetX at 40,
        // the horizontal case fills from 37 with width 6 over the screen height.
        byte thickness = this.thicknesses[frame];
        if (this.horizontal) {
            g.fillRectTinted(barX - (thickness >> 1), 0, thickness, this.length);
        } else {
            g.fillRectTinted(0, barY - (thickness >> 1), this.length, thickness);
        }
    }
}
