/*
 * The map the world is played on: its size in 16-pixel grid, the terrain tiles of every cell
 * (low 6 bits tile graphic, 0x40 wall, 0x80 blocked), the event id of every cell, the occupancy
 * grid of units, the scripted actors and map objects, and the lists of units and effects that
 * the world ticks and draws. The one board is CardRegistry.board; the statics describe it.
 */
package unnamed;

import java.util.Vector;
import rpg.EncodedStrings;
import rpg.IntroScreen;

final class Board {
    static int width, height;
    static boolean hidden, ready, autoPlay, fastMode, pushDisabled, combatZone;
    static int lockCounter, shakeFrames;
    static byte lighting;
    private static int flashColor = -1, flashFrames;

    Entity[][] grid;
    byte[] tiles;
    private byte[] events;
    int originX, originY;
    byte mapId, musicId;
    boolean cameraLocked, portraitLeft;
    int shakeX, shakeY;
    Sprite[] sprites;
    MapObject[] props, chests, doors;
    private byte followerIndex = -1;
    private final Vector units = new Vector(16);
    private final Vector effects = new Vector(8);
    private final Vector overlays = new Vector(4);
    private final int[] counters = new int[8];
    private final int[] leftMarks = new int[8], rightMarks = new int[8];
    private int markValue, markDir, markTimer;
    private int shakeStrength;

    /** Builds the map from its record. */
    Board(byte[] data) {
        int p = 0;
        mapId = data[p++];
        musicId = data[p++];
        width = data[p++] & 0xFF;
        height = data[p++] & 0xFF;
        combatZone = (data[p++] & 1) != 0;
        followerIndex = data[p++];
        grid = new Entity[height][width];
        int cells = width * height;
        tiles = new byte[cells];
        System.arraycopy(data, p, tiles, 0, cells);
        p += cells;
        events = new byte[cells];
        System.arraycopy(data, p, events, 0, cells);
        p += cells;
        CardRegistry.board = this;
        MapObject[][] groups = new MapObject[3][];
        for (int g = 0; g < 3; ++g) {
            groups[g] = new MapObject[data[p++] & 0xFF];
            for (int i = 0; i < groups[g].length; ++i, p += 5) {
                groups[g][i] = new MapObject(data[p], readShort(data, p + 1), readShort(data, p + 3));
            }
        }
        props = groups[0];
        chests = groups[1];
        doors = groups[2];
        for (int i = 0; i < 8; ++i) {
            leftMarks[i] = rightMarks[i] = 1;
        }
        hidden = false;
        ready = false;
        lockCounter = 0;
        shakeFrames = 0;
        sprites = new Sprite[data[p++] & 0xFF];
        for (int i = 0; i < sprites.length; ++i, p += 4) {
            sprites[i] = new Sprite((short) ((data[p] & 0xFF) << 4), (short) ((data[p + 1] & 0xFF) << 4), data[p + 2], data[p + 3]);
            add(sprites[i]);
        }
        Monster2.clearAll();
        int spawns = data[p++] & 0xFF;
        for (int i = 0; i < spawns; ++i, p += 4) {
            Monster2.spawn((short) ((data[p] & 0xFF) << 4), (short) ((data[p + 1] & 0xFF) << 4), data[p + 2], data[p + 3]);
        }
    }

    private static short readShort(byte[] b, int p) {
        return (short) ((b[p] << 8) | (b[p + 1] & 0xFF));
    }

    private static boolean inside(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    // ---- statics ----

    static boolean isPaused() {
        return CardRegistry.mode != 3;
    }

    static void shake() {
        shakeFrames = 6;
    }

    /** An impact: the screen shakes and flashes white for a few frames. */
    static void signal(int kind) {
        shakeFrames = 4 * kind + 2;
        flashColor = 16777215;
        flashFrames = 2 * kind;
    }

    static void setLighting(byte level) {
        lighting = level;
    }

    static boolean isBlocked(int x, int y) {
        Board b = CardRegistry.board;
        return !inside(x, y) || b == null || (b.tiles[y * width + x] & 0xC0) != 0;
    }

    /** Draws the covered marker of a map object standing under a roof tile (screen px). */
    static void drawCoveredMarker(int x, int y) {
        ScreenGraphics g = IntroScreen.graphics;
        g.setColor(0x404040);
        fill(g, x - 8, y - 16, 16, 16);
    }

    // ---- units and effects ----

    void add(Entity e) {
        if (e instanceof Unit) {
            if (!units.contains(e)) units.addElement(e);
            ((Unit) e).placeOnGrid();
        } else if (!effects.contains(e)) {
            effects.addElement(e);
        }
    }

    void remove(Entity e) {
        if (e instanceof Unit && units.removeElement(e)) {
            clearCells(e);
        } else {
            effects.removeElement(e);
        }
    }

    /** Frees the cells around the entity's tile that still hold it (never another unit's). */
    private void clearCells(Entity e) {
        for (int y = e.tileY; y <= e.tileY + 1; ++y) {
            for (int x = e.tileX; x <= e.tileX + e.tileWidth; ++x) {
                if (inside(x, y) && grid[y][x] == e) grid[y][x] = null;
            }
        }
    }

    /** A squad creature is ticked and drawn but keeps off the grid (it places its own cells). */
    void leave(Creature c) {
        if (!units.contains(c)) units.addElement(c);
        c.removeFromGrid();
    }

    void addEffect(Action a) {
        overlays.addElement(a);
    }

    void clear() {
        for (int i = units.size() - 1; i >= 0; --i) {
            clearCells((Entity) units.elementAt(i));
        }
        units.removeAllElements();
        effects.removeAllElements();
        overlays.removeAllElements();
        Monster2.clearAll();
        CombatEntity.minionCount = 0;
    }

    /** Drops the effects and screen overlays only; the units stay. */
    void clearEffects() {
        effects.removeAllElements();
        overlays.removeAllElements();
    }

    void refreshUnit(Unit u) {
        if (!units.contains(u)) units.addElement(u);
    }

    Piece getFollower() {
        return sprites != null && followerIndex >= 0 && followerIndex < sprites.length ? sprites[followerIndex] : null;
    }

    // ---- queries ----

    boolean isWalkable(int x, int y) {
        return !isBlocked(x, y);
    }

    boolean isWall(int x, int y) {
        return inside(x, y) && (tiles[y * width + x] & 0x40) != 0;
    }

    boolean isOccupied(int x, int y) {
        return inside(x, y) && grid[y][x] instanceof Monster2;
    }

    boolean hasEntity(Entity self, int x, int y) {
        return inside(x, y) && grid[y][x] != null && grid[y][x] != self;
    }

    Entity getEntityAt(byte x, byte y) {
        return inside(x, y) ? grid[y][x] : null;
    }

    /** True when every cell the unit would cover after one step in dir is on the map, open and empty. */
    boolean isFree(Unit u, byte dir) {
        int y = u.tileY + EncodedStrings.DIR_Y[dir];
        int x0 = u.tileX + EncodedStrings.DIR_X[dir];
        for (int i = 0; i < u.tileWidth; ++i) {
            if (isBlocked(x0 + i, y)) return false;
            Entity e = grid[y][x0 + i];
            if (e != null && e != u) return false;
        }
        return true;
    }

    boolean canPlace(Monster2 m, int x, int y) {
        for (int i = 0; i < m.tileWidth; ++i) {
            if (isBlocked(x + i, y) || (grid[y][x + i] != null && grid[y][x + i] != m)) return false;
        }
        return true;
    }

    int getTile(int x, int y) {
        return inside(x, y) ? tiles[y * width + x] & 0x3F : -1;
    }

    byte scriptAt(int x, int y) {
        return inside(x, y) ? events[y * width + x] : -1;
    }

    // ---- changes made by scripts and fights ----

    void setTile(byte x, byte y, byte tile) {
        if (inside(x, y)) tiles[y * width + x] = (byte) ((tiles[y * width + x] & 0xC0) | (tile & 0x3F));
    }

    /** Every cell whose event id is id gets the event value (Rules op 25). */
    void setObjectFlag(byte id, byte value) {
        for (int i = events.length - 1; i >= 0; --i) {
            if (events[i] == id) events[i] = value;
        }
    }

    /** Sets the event id of map object cell: object index id of the props gets event value (Rules op 27). */
    void setTrigger(byte value, byte id) {
        if (id >= 0 && id < props.length) {
            MapObject o = props[id];
            int i = (o.tileY) * width + o.tileX;
            if (i >= 0 && i < events.length) events[i] = value;
        }
    }

    void setCounter(int id, int value) {
        counters[id] = value;
    }

    void setFlag(int id, int value) {
        counters[id] |= 1 << value;
    }

    int getCounter(int id) {
        return counters[id];
    }

    void setLeft(int slot, int value) {
        leftMarks[slot] = value;
    }

    void setRight(int slot, int value) {
        rightMarks[slot] = value;
    }

    void shake(int strength, int frames) {
        shakeStrength = strength;
        shakeFrames = frames * 4;
    }

    /** Screen flash in colour colorId (1 red, 2 blue, 3 white) for duration*4 frames. */
    void sendCommand(int colorId, int duration) {
        flashColor = colorId == 1 ? 0xFF2020 : colorId == 2 ? 0x2040FF : 16777215;
        flashFrames = duration * 4;
    }

    void markHorizontal(int value, byte dir) {
        markValue = value;
        markDir = dir;
        markTimer = 4;
    }

    void markVertical(int value, byte dir) {
        markValue = value;
        markDir = dir;
        markTimer = 4;
    }

    /** Loot is picked up at once: gold goes to the purse, shown over the tile. */
    void dropGold(byte x, byte y, int amount) {
        CardRegistry.gold += amount;
        Hero hero = CardRegistry.hero;
        if (hero != null) hero.addPopup(new UnitMarker((byte) -4, (byte) 0, amount));
    }

    void dropItem(byte x, byte y, byte kind, byte variant) {
        Item item = Item.create(kind, variant);
        if (item != null) CardRegistry.bagFor(kind).add(item, 1);
    }

    // ---- world step and drawing ----

    /** One world tick: every unit steps, the respawn queue runs, timers count down. */
    void update() {
        for (int i = units.size() - 1; i >= 0; --i) {
            if (i >= units.size()) continue;
            ((Unit) units.elementAt(i)).tickStun();
        }
        Monster2.updateAll();
        if (shakeFrames > 0) --shakeFrames;
        if (flashFrames > 0) --flashFrames;
        if (markTimer > 0) --markTimer;
    }

    void redraw() {
        if (!isPaused()) update();
        draw();
    }

    /** Draws the terrain, the map objects, the units sorted by row, the effects and overlays. */
    void draw() {
        ScreenGraphics g = IntroScreen.graphics;
        int ox = originX + CardRegistry.cameraX + shakeX;
        int oy = originY + CardRegistry.cameraY + shakeY;
        if (shakeFrames > 0) {
            int s = shakeStrength > 0 ? shakeStrength : 2;
            ox += (shakeFrames & 1) == 0 ? s : -s;
        }
        int x0 = Math.max(0, -ox >> 4), y0 = Math.max(0, -oy >> 4);
        int x1 = Math.min(width, (IntroScreen.screenWidth - ox >> 4) + 1);
        int y1 = Math.min(height, (IntroScreen.screenHeight - oy >> 4) + 1);
        for (int y = y0; y < y1; ++y) {
            for (int x = x0; x < x1; ++x) {
                g.setColor(cellColor(tiles[y * width + x]));
                fill(g, ox + (x << 4), oy + (y << 4), 16, 16);
            }
        }
        drawObjects(props, ox, oy);
        drawObjects(chests, ox, oy);
        drawObjects(doors, ox, oy);
        // painter's order: lower rows last
        for (int i = 1; i < units.size(); ++i) {
            Entity e = (Entity) units.elementAt(i);
            int j = i - 1;
            while (j >= 0 && ((Entity) units.elementAt(j)).posY > e.posY) --j;
            if (j != i - 1) {
                units.removeElementAt(i);
                units.insertElementAt(e, j + 1);
            }
        }
        for (int i = 0; i < units.size(); ++i) {
            ((Entity) units.elementAt(i)).moveTo(ox, oy);
        }
        for (int i = effects.size() - 1; i >= 0; --i) {
            if (i >= effects.size()) continue;
            ((Entity) effects.elementAt(i)).moveTo(ox, oy);
        }
        for (int i = overlays.size() - 1; i >= 0; --i) {
            Action a = (Action) overlays.elementAt(i);
            a.update(ox, oy, true);
            if (a.done) overlays.removeElementAt(i);
        }
        Hero hero = CardRegistry.hero;
        if (hero != null) {
            // stance pips of the hero's hands: a lit pip (value 0) per slot, left and right of the hero
            for (int i = 0; i < 8; ++i) {
                g.setColor(0xFFD040);
                if (leftMarks[i] == 0) fill(g, ox + hero.posX - 4, oy + hero.posY - 4 * i, 3, 3);
                if (rightMarks[i] == 0) fill(g, ox + hero.posX + 17, oy + hero.posY - 4 * i, 3, 3);
            }
        }
        if (markTimer > 0 && hero != null) {
            g.setColor(0xFFFF00);
            fill(g, ox + hero.posX + EncodedStrings.DIR_X[markDir] * 16,
                    oy + hero.posY + EncodedStrings.DIR_Y[markDir] * 16, 16, 2 + (markValue & 3));
        }
        if (flashFrames > 0 && (flashFrames & 1) == 0) {
            g.setColor(flashColor);
            fill(g, 0, 0, IntroScreen.screenWidth, IntroScreen.screenHeight);
        }
        if (lighting > 0) {
            g.setTint(255 - 40 * lighting);
            g.setColor(0);
            fill(g, 0, 0, IntroScreen.screenWidth, IntroScreen.screenHeight);
            g.setTint(255);
        }
    }

    private static void drawObjects(MapObject[] list, int ox, int oy) {
        if (list == null) return;
        for (int i = 0; i < list.length; ++i) {
            if (list[i].active) list[i].moveTo(ox, oy);
        }
    }

    /** Draws a map object of the given type anchored at its bottom centre (screen px). */
    void draw(byte objectType, int x, int y) {
        ScreenGraphics g = IntroScreen.graphics;
        g.setColor(0x806040 + ((objectType & 7) << 4));
        fill(g, x - 7, y - 15, 14, 14);
        g.setColor(0x202020);
        g.drawRect(x - 7, y - 15, 13, 13);
    }

    /** Fills the part of the rectangle that lies on the screen (the tinted fill needs it inside). */
    private static void fill(ScreenGraphics g, int x, int y, int w, int h) {
        if (x < 0) {
            w += x;
            x = 0;
        }
        if (y < 0) {
            h += y;
            y = 0;
        }
        if (x + w > IntroScreen.screenWidth) w = IntroScreen.screenWidth - x;
        if (y + h > IntroScreen.screenHeight) h = IntroScreen.screenHeight - y;
        if (w > 0 && h > 0) g.fillRectTinted(x, y, w, h);
    }

    private static int cellColor(byte tile) {
        if ((tile & 0x40) != 0) return 0x505060;
        if ((tile & 0x80) != 0) return 0x204070;
        return 0x30602A + ((tile & 0x3F) << 2);
    }

    /** Full-screen overview of the map (mode 8): 4 px per tile, the hero as a white dot. */
    void paint(ScreenGraphics g) {
        g.setColor(0);
        fill(g, 0, 0, IntroScreen.screenWidth, IntroScreen.screenHeight);
        int scale = Math.max(1, Math.min(IntroScreen.screenWidth / Math.max(1, width), IntroScreen.screenHeight / Math.max(1, height)));
        if (scale > 4) scale = 4;
        int ox = IntroScreen.screenWidth - width * scale >> 1, oy = IntroScreen.screenHeight - height * scale >> 1;
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                g.setColor(cellColor(tiles[y * width + x]));
                fill(g, ox + x * scale, oy + y * scale, scale, scale);
            }
        }
        Hero hero = CardRegistry.hero;
        if (hero != null) {
            g.setColor(16777215);
            fill(g, ox + hero.tileX * scale, oy + hero.tileY * scale, scale, scale);
        }
    }
}
