package unnamed;

final class MapObject extends Entity {
    private byte objectType;
    private int tileId = -1;

    MapObject(byte type, short x, short y) {
        super(x, y, (byte) 0, (byte) 0);
        this.objectType = type;
        this.tileId = CardRegistry.table.getTile(x - 8 >> 4, y - 16 >> 4);
        if (this.tileId != -1 && this.tileId < 0) {
            this.tileId += 256;
        }
    }

    public final void render(int x, int y) {
        if (!Board.hidden && visible) {
            y += offsetY;
            y += shiftY;
            if (y + 16 < 0) {
                return;
            }

            x += offsetX;
            x += shiftX;
            boolean covered = true;
            if (this.tileId >= 19 && this.tileId <= 21 ||
                    this.tileId == 9) {
                byte blockId = 19;
                if (CardRegistry.getBlock(blockId).query(blockId, (byte) this.tileId) <= 0) {
                    covered = false;
                }
            } else if (this.tileId <= 0 || !CardRegistry.isSolid(this.tileId)) {
                covered = false;
            }

            if (covered) {
                Board.place(x, y);
                return;
            }
            CardRegistry.table.draw(this.objectType, x, y);
        }
    }
}
