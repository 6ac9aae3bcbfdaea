/*
 * Base for screens that draw, handle keys and react to being entered and left; resizeView clips to
 * the new size, redraws, then repaints the canvas.
 */
package unnamed;

public abstract class ScreenBase
{
    protected abstract void drawScreen(ScreenGraphics g);

    protected abstract boolean handleKey(int type, int keyCode);

    public abstract void onEnter();

    public abstract void onExit();

    public final void resizeView(int w, int h)
    {
        ScreenGraphics.getInstance().setClip(0, 0, w, h);
        ScreenGraphics.getInstance().clipRect(0, 0, w, h);
        drawScreen(ScreenGraphics.getInstance());
        ScreenManager.canvas.repaint();
    }
}
