/*
 * Runs a creature through a looping script of codes read from scriptCodes, and gives it a second,
 * smaller health pool in remainingHp. Five chunks of the shared boss data supply hop heights,
 * the tiles it covers, the script, a delay per code and a trigger step per code. While the pool has
 * points it absorbs all damage and is what getHealth and getMaxHealth report. Once it is emptied,
 * state 30 plays, and script code 2 later refills it. chooseMove either steps toward world or,
 * when the delay has run out, asks advanceSequence for the next code. performAction, finishCode and
 * updateAnimFrame then act on that code.
 */
package unnamed;

class WanderingMonster2 extends Creature {
    private byte[] hopHeights = null, footprint = null;
    private int poolSize, remainingHp;
    private boolean turnedBack = false;
    // the script codes (chunk 2), the row's frame count and the drawn frame (copied from hitFrame/cooldown)
    private byte[] scriptCodes;
    private int frameCount, drawFrame;

    /**
     * The script starts at index 2. The delay is read from codeDelays at the code's value, so
     * every scriptCodes value must be a valid index into codeDelays and triggerSteps.
     */
    public WanderingMonster2(short x, short y, short code, byte species) {
        super(x, y, code, species, UnitDefinition.all[species].sprite);
        this.hopHeights = rpg.Audio.loadChunk(Creature.bossData, 0);
        this.footprint = rpg.Audio.loadChunk(Creature.bossData, 1);
        this.scriptCodes = rpg.Audio.loadChunk(Creature.bossData, 2);
        this.codeDelays = rpg.Audio.loadChunk(Creature.bossData, 3);
        this.triggerSteps = rpg.Audio.loadChunk(Creature.bossData, 4);
        this.placeTiles(footprint);
        this.scriptIndex = 2;
        this.frameIndex = this.scriptCodes[this.scriptIndex];
        this.turnedBack = false;
        this.animIndex = 0;
        this.delay = this.codeDelays[this.frameIndex];
        // poolSize is 10% of health with integer division. For example, health 250 gives 25,
        // while health 9 gives 0, which leaves the pool exhausted from the start.
        this.poolSize = this.health*10/100;
        this.remainingHp = this.poolSize;
    }

    /**
     * State 30 is held until its animation finishes and then returns to state 1. Every other state
     * uses Creature's handling.
     */
    protected final void processState() {
        if (this.state != 30) {
            super.processState();
            return;
        }
        if (this.isFinished())
            this.setState((byte) 1);
    }

    /**
     * While the pool has points, the bar shows remainingHp out of poolSize instead of the real
     * health.
     */
    protected final int getHealth() {
        if (this.isExhausted())
            return this.health;
        else
            return this.remainingHp;
    }

    private boolean isExhausted() {
        if (this.remainingHp <= 0)
            return true;
        else
            return false;
    }

    protected final int getMaxHealth() {
        if (this.isExhausted())
            return this.maxHealth;
        else
            return this.poolSize;
    }

    /**
     * When the delay has run out and no path is active, the next script code starts in state 3
     * instead of a move. Otherwise the signed gaps are positive when world lies at a lower or
     * equal tile. For example, world two columns to the left gives signedCol 2 and direction 3.
     * Ties choose the horizontal direction, and with both gaps zero, direction 0 is set.
     */
    protected final void chooseMove() {
        if (this.delay <= 0 && !this.pathing) {
            this.advanceSequence();
            this.setState((byte) 3);
            return;
        }
        byte colDist = this.distanceTo(this.world);
        byte rowDist = this.rowDistance(this.world);
        int signedCol = colDist;
        if (this.world.tileX > this.tileX)
            signedCol = 0-colDist;
        int signedRow = rowDist;
        if (this.world.tileY > this.tileY)
            signedRow = 0-rowDist;
        int vertDir = 0, horizDir = 0;
        if (signedRow != 0)
            vertDir = signedRow > 0 ? 1 : 2;
        if (signedCol != 0)
            horizDir = signedCol > 0 ? 3 : 4;
        if (colDist >= rowDist) {
            this.setDirection((byte) horizDir);
            return;
        } else {
            this.setDirection((byte) vertDir);
            return;
        }
    }

    protected final void playAnimation(int x, int y) {
        this.drawFrame = this.cooldown;
        this.render(x, y);
    }

    /**
     * After each code the script pauses for that code's delay.
     */
    protected final void returnHome() {
        this.finishCode();
    }

    /**
     * Code 0: the boss hops. Chunk 0 holds two equal halves of per-frame heights; randomHopStart
     * picks one of them at random.
     */
    private final int randomHopStart() {
        return (Unit.random.nextInt() & 1) * (this.hopHeights.length >> 1);
    }

    /**
     * Runs one half of the height chunk, from `from`, as the boss's path; while it runs the boss
     * is busy (pathing) and the script waits.
     */
    private final void startHop(byte[] heights, int from, boolean busy) {
        byte[] hop = new byte[heights.length >> 1];
        System.arraycopy(heights, from, hop, 0, hop.length);
        if (busy)
            this.setPath(hop);
    }

    /**
     * Only animations 1 and 2 use the facing direction. All others are drawn with direction 1.
     */
    protected final void render(int x, int y) {
        this.animSet.draw(this.animIndex, this.animIndex == 1 || this.animIndex == 2 ? this.direction : (byte) 1, this.drawFrame, x, y);
    }

    /**
     * Steps cyclically through scriptCodes, skipping code 2 while the pool still has points. Once the
     * pool is exhausted, leaving code 2 jumps to index 1 and reaching code 0 jumps to index 0.
     * Both jumps set turnedBack and end the search at once.
     */
    private final void advanceSequence() {
        byte previous;
        do {
            previous = this.frameIndex;
            this.scriptIndex = (this.scriptIndex+1)%this.scriptCodes.length;
            this.frameIndex = this.scriptCodes[this.scriptIndex];
            if (previous == 2 && this.isExhausted()) {
                this.scriptIndex = 1;
                this.frameIndex = this.scriptCodes[this.scriptIndex];
                this.turnedBack = true;
                return;
            }
            if (this.isExhausted() && this.frameIndex == 0) {
                this.scriptIndex = 0;
                this.frameIndex = this.scriptCodes[this.scriptIndex];
                this.turnedBack = true;
                return;
            }
        } while (this.frameIndex == 2 && !this.isExhausted());
    }

    /**
     * True only when step equals the trigger step stored for the current code.
     */
    protected final boolean isTriggerFrame(int step) {
        if (step == this.triggerSteps[this.frameIndex])
            return true;
        else
            return false;
    }

    /**
     * Code 0 plays the first sprite chunk. Code 1 makes six attempts to drop a projectile on a
     * random tile offset by -2 to +1 on each axis from world. (x & 0xFF) % 4 - 2 gives that range.
     * Off-board attempts spawn nothing but still count toward the six.
     */
    protected final void performAction() {
        switch (this.frameIndex) {
        case 0:
            this.startHop(this.hopHeights, this.randomHopStart(), true);
            return;
        case 1: {
            int attempt = 0;
            while (attempt < 6) {
                int targetX = this.world.tileX+(Math.abs(Unit.random.nextInt())&0xFF)%4-2,
                    targetY = this.world.tileY+(Math.abs(Unit.random.nextInt())&0xFF)%4-2;
                if (targetX >= 0 && targetX < Board.width && targetY >= 0 && targetY < Board.height) {
                    new Monster((byte) 1, (short) (targetX<<4), (short) (targetY<<4),
                                   this.animSet, (byte) 0x10, false, this, 0, (byte) 0, (byte) 0);
                }
                ++attempt;
            }
            break;
        }
        }
    }

    /**
     * Under code 1, two blasts are added at world's pixel position. Every code then pauses for its
     * own delay entry.
     */
    protected final void finishCode() {
        if (this.frameIndex == 1) {
            new Blast(this.world.posX, this.world.posY, this.animSet);
            new Blast(this.world.posX, this.world.posY, this.animSet);
        }
        this.setPauseFrames(this.codeDelays[this.frameIndex]);
    }

    /**
     * Chooses the animation from state, pool status and turnedBack, then loads that animation's
     * frame count into frameCount. In state 3, code 0 also flips turnedBack each time, and code
     * 2 refills remainingHp to poolSize.
     */
    protected final void updateAnimFrame() {
        switch (this.state) {
        case 0:
        case 1:
        case 2:
            if (this.remainingHp > 0)
                this.animIndex = this.turnedBack ? (byte) 1 : (byte) 0;
            else
                this.animIndex = (byte) 2;
            break;
        case 4:
            if (this.remainingHp > 0)
                this.animIndex = this.turnedBack ? (byte) 8 : (byte) 7;
            else
                this.animIndex = (byte) 9;
            break;
        case 30:
            this.animIndex = this.turnedBack ? (byte) 15 : (byte) 14;
            break;
        case 3:
            switch (this.frameIndex) {
            case 0:
                this.animIndex = this.turnedBack ? (byte) 6 : (byte) 5;
                this.turnedBack = !this.turnedBack;
                break;
            case 1:
                this.animIndex = this.remainingHp > 0 ? (byte) 3 : (byte) 4;
                break;
            case 2:
                this.animIndex = (byte) 20;
                this.remainingHp = this.poolSize;
                break;
            }
        }
        this.frameCount = this.animSet.getFrameCount(this.animIndex);
        this.animRow = this.animIndex;
        this.hitFrame = this.frameCount;
    }

    /**
     * Damage hits the pool first. When the pool reaches zero it is clamped to 0 and state 30
     * starts, and any excess is dropped rather than carried into health. Only once the pool is
     * empty does damage reach health, which is clamped at 0.
     */
    protected final void takeDamage(Unit attacker, int damage) {
        if (this.remainingHp > 0) {
            this.remainingHp -= damage;
            if (this.remainingHp <= 0) {
                this.remainingHp = 0;
                this.setState((byte) 30);
                return;
            }
        } else {
            this.health -= damage;
            if (this.health <= 0)
                this.health = 0;
        }
    }

    /**
     * Removes the entity from the shared map and clears the tiles placed from footprint in the
     * constructor.
     */
    protected final void release() {
        CardRegistry.board.remove(this);
        this.removeTiles(this.footprint);
    }
}
