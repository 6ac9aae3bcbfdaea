/*
 * Holds a board object's pixel position and size, along with its 16-pixel tile coordinates and
 * flags for whether the position sits between tiles. Tile lookups and distances use only the tile
 * fields, so recalcTile must run after setPosition changes posX or posY. lookupTile reads cells of
 * the shared board, and the distance helpers widen the horizontal extent by tileWidth.
 */
package unnamed;

abstract class Entity implements rpg.EncodedStrings {
    protected short posX, posY;
    protected byte width, height;
    protected byte tileX, tileY;
    boolean offTileX, offTileY;

    byte tileWidth = 1;
    boolean active = true;

    public Entity neighborA, neighborB;
    boolean flag = false;

    public abstract void moveTo(int x, int y);

    Entity(short posX, short posY, byte width, byte height) {
        this.setPosition(posX, posY);
        this.width = width;
        this.height = height;
        this.recalcTile();
        this.active = true;
    }

    /**
     * Tile is pixel >> 4, giving a 16-pixel grid. For example, posX 37 gives tileX 2, and
     * offTileX is true because 37 & 15 is 5. Negative pixels shift arithmetically to negative
     * tiles.
     */
    protected final void recalcTile() {
        this.tileX = (byte) (this.posX >> 4);
        this.tileY = (byte) (this.posY >> 4);
        this.offTileX = (this.posX & 0xF) != 0;
        this.offTileY = (this.posY & 0xF) != 0;
    }

    /**
     * Stores pixels only, so the tile fields stay stale until recalcTile is called.
     */
    final void setPosition(short posX, short posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    final Entity findNeighbor(byte dir, byte type, byte range) {
        return lookupTile(this.tileX, this.tileY, dir, type, range);
    }

    /**
     * Starts from the source tile moved by the dir offset pair. Types 1 to 4 then move steps tiles
     * up, down, left or right and bound-check the axis moved; the dir offset may be diagonal, so
     * the cell is checked on both axes before it is read. Type 0 checks both axes. Any
     * other type is used only when steps is 0 or less: it adds its own offset pair and falls into
     * the full check. The board cell returned may itself be null.
     */
    public static Entity lookupTile(byte srcX, byte srcY, byte dir, byte type, byte steps) {
        Board board = CardRegistry.board;
        int x = srcX + DIR_X[dir], y = srcY + DIR_Y[dir];
        switch (type) {
            default:
                if (steps > 0) return null;
                x += DIR_X[type];
                y += DIR_Y[type];
                // falls through to the bounds check of case 0
            case 0:
                if (x < 0 || y < 0 || x >= Board.width || y >= Board.height) return null;
                break;
            case 1:
                if ((y -= steps) < 0) return null;
                break;
            case 2:
                if ((y += steps) >= Board.height) return null;
                break;
            case 3:
                if ((x -= steps) < 0) return null;
                break;
            case 4:
                if ((x += steps) >= Board.width) return null;
                break;
        }
        if (x < 0 || y < 0 || x >= Board.width || y >= Board.height) return null;
        return board.grid[y][x];
    }

    /**
     * Takes the smaller of the two one-sided gaps, so an entity off its tile on either side is
     * measured at its nearest column.
     */
    protected final byte distanceTo(Entity target) {
        return (byte)Math.min(edgeDistance(target), target.edgeDistance(this));
    }

    /**
     * Column gap from other to this entity's left or right tile, whichever is nearer. For example,
     * tileX 3 with tileWidth 2 and other at 6 gives min(3, 2) = 2.
     */
    private int edgeDistance(Entity other) {
        return Math.min(Math.abs(other.tileX-tileX),Math.abs(other.tileX-(tileX+tileWidth-1)));
    }

    protected final byte rowDistance(Entity other) {
        return (byte)Math.abs(other.tileY-tileY);
    }

    /**
     * Column gap plus row gap, a Manhattan-style tile distance.
     */
    protected final int totalDistance(Entity other) {
        return distanceTo(other)+rowDistance(other);
    }
}
