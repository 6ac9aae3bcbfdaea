/*
 * Object placed on the map that reads the board tile under it once at construction. When drawn, it
 * shows a covered marker instead of its sprite if that tile hides it.
 */
package unnamed;

final class MapObject extends Entity {
    private byte objectType;
    private int tileId = -1;

    MapObject(byte type, short x, short y) {
        super(x, y, (byte) 0, (byte) 0);
        this.objectType = type;
        // Converts pixels to tiles with (x-8)>>4 and (y-16)>>4. For example, (40, 48) maps to tile
        // (2, 2).
        this.tileId = CardRegistry.board.getTile(x - 8 >> 4, y - 16 >> 4);
        if (this.tileId != -1 && this.tileId < 0) {
            // Negative ids other than -1 are mapped into 0–255; for example, -56 becomes 200.
            this.tileId += 256;
        }
    }

    public final void moveTo(int x, int y) {
        if (!Board.hidden && active) {
            y += height;
            y += posY;
            // Objects whose adjusted y is more than 16 px above the top are skipped.
            if (y + 16 < 0) {
                return;
            }

            x += width;
            x += posX;
            boolean covered = true;
            // Tiles 19–21 and 9 hide the object only while store 19 holds a positive count for
            // that tile id. Other tiles hide it when the id is positive and solid.
            if (this.tileId >= 19 && this.tileId <= 21 ||
                    this.tileId == 9) {
                byte storeId = 19;
                if (CardRegistry.getStore(storeId).get(storeId, (byte) this.tileId) <= 0) {
                    covered = false;
                }
            } else if (this.tileId <= 0 || !CardRegistry.isSolid(this.tileId)) {
                covered = false;
            }

            if (covered) {
                Board.drawCoveredMarker(x, y);
                return;
            }
            CardRegistry.board.draw(this.objectType, x, y);
        }
    }
}
