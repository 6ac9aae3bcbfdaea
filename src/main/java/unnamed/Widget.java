/*
 * A scene entity driven once per tick through moveTo. It counts ticks from -1, so the first tick
 * sees 0, then calls refresh. It then either removes itself if finished is set or forwards
 * the position to handleEvent.
 */
package unnamed;

abstract class Widget
extends Entity {
    public byte kind;
    protected short sizeCode;
    protected int animFrame;
    protected byte mode;
    protected static byte padding = 2;
    protected static byte negativePadding = -5;
    public boolean finished;
    public boolean enabled;

    Widget(byte kind, byte mode, byte originX, byte originY, boolean dirty) {
        // The origin is in 16-pixel units, so originX 3 places it at 48.
        super((short)(originX << 4), (short)(originY << 4), (byte)8, (byte)(8 + padding));
        this.enabled = true;
        this.kind = kind;
        this.mode = mode;
        this.animFrame = -1;
        this.finished = false;
    }

    Widget(byte kind, byte variant, short x, short y, boolean enabled) {
        // Height is 10 when enabled is set and 3 otherwise.
        super(x, y, (byte)8, (byte)(8 + (enabled ? padding : negativePadding)));
        this.enabled = enabled;
        this.kind = kind;
        this.mode = 1;
        this.animFrame = -1;
        this.finished = false;
    }

    public final void moveTo(int x, int y) {
        this.animFrame++;
        this.refresh();
        if (this.finished) {
            CardRegistry.board.remove(this);
            return;
        }
        this.handleEvent(x, y);
    }

    abstract void refresh();

    abstract void handleEvent(int x, int y);
}
