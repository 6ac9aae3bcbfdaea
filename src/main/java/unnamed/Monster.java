/*
 * A timed board effect that registers itself on CardRegistry.board when built; its kind selects
 * its behaviour. refresh runs once per tick: it counts timer against animLength, sets finished,
 * moves the effect, and hits up to two units from Monster2.getTargets through owner.attackTarget.
 * It can also spawn further Monster effects, such as the pair that kinds 4 to 6 leave on arrival
 * or the chain of kind 14. handleEvent draws the current row and frame from the shared
 * AnimationSet. Kinds that attack need a non-null owner.
 */
package unnamed;

final class Monster extends Widget implements BoardEffect {
    private AnimationSet animSet; // 動畫配置
    private int timer;  // 計時器
    private byte row; // 動畫序列
    private Monster2 owner = null; // the monster whose strike this is
    private int damage; // the damage of a hit
    private byte dir;   // 方向
    private byte counter; // 計數器
    private int stepX, stepY; // 移動步進
    /**
     * The current row's frame count, or a random length of 35 to 42 while kind 1 plays row 17 or
     * 18.
     */
    private short animLength;

    /**
     * The effect adds itself to the board before kind setup; for kinds 4 to 6 the counter passed
     * in is replaced.
     */
    Monster(byte type, short x, short y, AnimationSet anim, byte row, boolean enabled, Monster2 owner, int damage, byte dir, byte counter) {
        super(type, (byte) 1, x, y, enabled); 
        
        this.owner = owner;
        this.damage = damage;
        this.dir = dir;
        this.counter = counter;
        this.animSet = anim;
        this.row = row;
        this.timer = 0;
        
        this.animLength = this.animSet.getFrameCount(this.row);
        
        // 加入效果列表
        CardRegistry.board.add(this);
        
        switch (this.kind) {
            case 4:
                this.counter = 6;
                // Steps use integer division, so the remainder is dropped, e.g. posX 40 gives
                // (100-40)/6 = 10 px per tick and posY 60 gives 15.
                this.stepX = (100 - this.posX) / this.counter;
                this.stepY = (150 - this.posY) / this.counter;
                break;
            case 5:
                this.counter = 6;
                this.stepX = (160 - this.posX) / this.counter;
                this.stepY = (150 - this.posY) / this.counter;
                break;
            case 6:
                // Kind 6 reaches its target point in three steps instead of six.
                this.counter = 3;
                this.stepX = (230 - this.posX) / this.counter;
                this.stepY = (150 - this.posY) / this.counter;
                break;
        }
    }

    final void refresh() {
        if (this.animFrame > this.animLength)
            this.animFrame = -1;
            
        // Post-increment: with animLength 5, timer values 0 to 4 pass and the sixth refresh sets
        // finished; several kinds clear it again below.
        if (this.timer++ >= this.animLength)
            this.finished = true;

        switch (this.kind) {
            case 1: {
                Unit[] fighters = Monster2.getTargets();
                int i = 0;
                // Checks both targets; any that is not done and stands on this tile is stunned for
                // 50 and gets onMouse(60, 30).
                do {
                    if (i >= 2)
                        break;
                    if (fighters[i] != null && !fighters[i].isDone() && fighters[i].tileX == this.tileX && fighters[i].tileY == this.tileY && !fighters[i].isDone()) {
                        fighters[i].startStun(50);
                        fighters[i].onMouse(60, 30);
                    }
                    i++;
                } while (true);
                
                if (this.finished) {
                    this.timer = 0;
                    this.animFrame = -1;
                    // Row sequence: 16 moves to 17 or 18 at random, those move to 19, and 19 ends
                    // the effect.
                    switch (this.row) {
                        case 16:
                            this.finished = false;
                            this.row = ((Unit.random.nextInt() & 1) == 0) ? (byte) 17 : (byte) 18;
                            // & 255 gives 0..255 and % 8 gives 0..7, so the length is 35 to 42.
                            this.animLength = (byte) (java.lang.Math.abs(Unit.random.nextInt() & 255) % 8 + 35);
                            break;
                        case 19:
                            this.finished = true;
                            break;
                        default:
                            this.finished = false;
                            this.row = 19;
                            this.animLength = this.animSet.getFrameCount(this.row);
                            break;
                    }
                }
                break;
            }

            case 3:
                // Moves one tile in dir per tick until counter runs out, the next tile is blocked
                // or occupied, or a unit is hit.
                if (this.counter > 0) {
                    this.counter--;
                    this.finished = false;

                    byte nextTileX = (byte) (this.tileX + rpg.EncodedStrings.DIR_X[this.dir]);
                    byte nextTileY = (byte) (this.tileY + rpg.EncodedStrings.DIR_Y[this.dir]);

                    if (!Board.isBlocked(nextTileX, nextTileY) && !CardRegistry.board.isOccupied(nextTileX, nextTileY)) {
                        // Tile coordinates become pixels by << 4, i.e. 16 px tiles.
                        setPosition((short) (nextTileX << 4), (short) (nextTileY << 4));
                        recalcTile();

                        boolean[] hit = new boolean[]{false, false};
                        Unit[] users = Monster2.getTargets();
                        
                        for (int u = 0; u < 2; u++) {
                            // The hit area spans tileWidth tiles from tileX; hit[] limits each
                            // unit to one hit per step.
                            for (int k = 0; k < this.tileWidth; k++) {
                                if (users[u] != null && !hit[u] && users[u].tileY == this.tileY && users[u].tileX == (this.tileX + k)) {
                                    hit[u] = true;
                                    this.owner.attackTarget(users[u], this.damage, this.dir);
                                    this.finished = true;
                                }
                            }
                        }
                    } else {
                        this.finished = true;
                    }
                } else {
                    this.finished = true;
                }
                break;

            case 4:
            case 5:
            case 6:
                if (this.counter > 0) {
                    this.finished = false;
                    this.counter--;
                    
                    this.posX += this.stepX;
                    this.posY += this.stepY;
                    this.setPosition(this.posX, this.posY);
                    this.recalcTile();
                } else {
                    this.finished = true;
                    // 產生兩個子效果
                    new Monster((byte) 7, this.posX, (short) (this.posY + 16), this.animSet, (byte) 8, true, this.owner, this.damage, (byte) 1, (byte) 10);
                    new Monster((byte) 7, this.posX, this.posY, this.animSet, (byte) 9, true, this.owner, this.damage, (byte) 2, (byte) 10);
                }
                break;

            case 7:
                if (this.counter > 0) {
                    this.counter--;
                    this.finished = false;
                    // Moves vertically along dir and ends at the board's top or bottom edge.
                    byte nextY = (byte) (this.tileY + rpg.EncodedStrings.DIR_Y[this.dir]);
                    
                    if (nextY < 0 || nextY >= Board.height) {
                        this.finished = true;
                        return;
                    }
                    
                    this.setPosition(this.posX, (short) (nextY << 4));
                    this.recalcTile();
                    Unit[] targets = Monster2.getTargets();
                    for (int i = 0; i < 2; i++) {
                        // The hit box is four tiles wide in the same row, e.g. tileX 5 covers
                        // units at 3 to 6.
                        if (targets[i] != null && targets[i].tileX >= this.tileX - 2 && targets[i].tileX < this.tileX + 2 && targets[i].tileY == this.tileY) {
                            this.owner.attackTarget(targets[i], this.damage, this.dir);
                            this.finished = true;
                            // 在目標位置產生效果
                            new Monster((byte) 0, targets[i].posX, targets[i].posY, this.animSet, (byte) 10, true, null, 0, (byte) 0, (byte) 0);
                        }
                    }
                } else {
                    this.finished = true;
                }
                break;

            case 9:
                // A delayed blast: counter is the trigger tick, and the area is tiles x-1..x+3 by
                // y-3..y+2.
                if (this.timer == this.counter) { // 延遲後觸發
                    byte sx = (byte) (this.tileX - 1);
                    byte sy = (byte) (this.tileY - 3);
                    byte ex = (byte) (this.tileX + 3);
                    byte ey = (byte) (this.tileY + 2);
                    
                    Unit[] targets = Monster2.getTargets();
                    for (int i = 0; i < 2; i++) {
                        if (targets[i] != null && targets[i].tileX >= sx && targets[i].tileX <= ex && targets[i].tileY >= sy && targets[i].tileY <= ey) {
                            this.owner.attackTarget(targets[i], this.damage, this.dir);
                            break; // 只命中範圍內的第一個目標
                        }
                    }
                }
                break;

            case 13:
                // Hits the tileWidth-wide row once, at tick counter.
                if (this.timer == this.counter) {
                    boolean[] hit = new boolean[]{false, false};
                    Unit[] targets = Monster2.getTargets();
                    for (int u = 0; u < 2; u++) {
                        for (int k = 0; k < this.tileWidth; k++) {
                            if (targets[u] != null && !hit[u] && targets[u].tileX == this.tileX + k && targets[u].tileY == this.tileY) {
                                hit[u] = true;
                                this.owner.attackTarget(targets[u], this.damage, this.dir);
                            }
                        }
                    }
                }
                break;

            case 14:
                // Hits its row at tick 1; at tick 2 it spawns a copy one tile on with counter
                // minus 1, so a counter of 3 yields three effects in a line unless a blocked or
                // occupied tile ends the chain.
                if (this.timer == 1) {
                    boolean[] hit = new boolean[]{false, false};
                    Unit[] targets = Monster2.getTargets();
                    for (int u = 0; u < 2; u++) {
                        for (int k = 0; k < this.tileWidth; k++) {
                            if (targets[u] != null && !hit[u] && targets[u].tileY == this.tileY && targets[u].tileX == this.tileX + k) {
                                hit[u] = true;
                                this.owner.attackTarget(targets[u], this.damage, this.dir);
                            }
                        }
                    }
                } else if (this.timer == 2 && this.counter > 1) {
                    this.counter--;
                    byte nextX = (byte) (this.tileX + rpg.EncodedStrings.DIR_X[this.dir]);
                    byte nextY = (byte) (this.tileY + rpg.EncodedStrings.DIR_Y[this.dir]);
                    if (!Board.isBlocked(nextX, nextY) && !CardRegistry.board.isOccupied(nextX, nextY)) {
                        // 產生下一個
                        new Monster(this.kind, (short) (nextX << 4), (short) (nextY << 4), this.animSet, this.row, this.enabled, this.owner, this.damage, this.dir, this.counter);
                    }
                }
                break;
        }
    }

    final void handleEvent(int offsetX, int offsetY) {
        switch (this.kind) {
            case 2: { // 向下延伸渲染
                // y is advanced before each draw, so copies start 16 px below the effect and
                // repeat until they pass screenHeight.
                int y = offsetY + this.posY + this.height;
                while (y <= rpg.IntroScreen.screenHeight) {
                    y += 16;
                    this.animSet.draw(this.row, (byte) 1, this.animFrame, this.posX + this.width + offsetX, y);
                }
                break;
            }

            case 8: { // 向上延伸渲染
                // Starts 8 px higher and repeats copies upward every 16 px while y is above 0.
                int y = offsetY + this.posY + this.height - 8;
                while (y > 0) {
                    y -= 16;
                    this.animSet.draw(this.row, (byte) 1, this.animFrame, this.posX + this.width + offsetX, y);
                }
                break;
            }

            default: // 一般渲染
                // mode is used as the layer; animFrame -1 gives -1 here, which draw replaces with
                // frame 0, and the x shift of (tileWidth-1)*8 centres the sprite across the
                // effect's width.
                this.animSet.draw(this.row, this.mode, this.animFrame % this.animLength, offsetX + this.posX + this.width + ((this.tileWidth - 1) << 3), offsetY + this.posY + this.height);
                break;
        }
    }
}
