package unnamed;

import java.util.Vector;
import rpg.Audio;

/*
 * Base of the map monsters that follow a looping cycle of action codes (CombatEntity,
 * WanderingMonster, Hero3). The cycle comes from the shared action pack
 * /t/bd. On an idle tick the unit may let tryNextCycleCode take the next code (a summon, a
 * charge, a ranged strike or a mode switch, chosen per subclass); otherwise it walks up to the
 * hero and strikes with the next melee code (4 or 5). The subclasses' performAction,
 * isTriggerFrame and updateAnimFrame act on actionId. Codes 10 and 11 set cycleChance, the
 * percent chance per idle tick that the cycle is consulted at all.
 * Hero3 runs stages instead: it strikes (stage 0) until it has struck `stages` times, then, when
 * `ready`, runs to the hero (stage 1); checkFinished decides what happens at the goal.
 */
abstract class MovableUnit extends Monster2 implements Charger {
    // the shared action pack: chunk 20 CombatEntity, chunk 21 WanderingMonster
    protected static byte[] actionTables = null;

    protected Hero target;
    protected byte[] actionCycle = new byte[1];
    protected int actionIndex = -1;
    protected byte actionId = 0;
    protected int cycleChance = 100;
    // stage run: strikes per stage (0 = no stages), strikes done in counters[0], stages enabled
    protected byte stages = 0;
    protected byte[] counters = null;
    protected boolean ready = false;
    private byte goalX = -1, goalY = -1;

    /*
     * The subclasses' own names. WanderingMonster keeps its cycle in pattern/patternIndex/mode and
     * Hero3 its stage code in stage (they override the accessors below). The animation fields are
     * copied into animRow/hitFrame by each subclass's updateAnimFrame: CombatEntity animId and
     * frameCount, Hero3 animIndex and frame. sprite is CombatEntity's name for animSet and
     * animFrame its copy of the frame counter (both set before use, so no initializers).
     */
    protected byte[] pattern, actionQueue = actionCycle;
    protected int patternIndex = -1;
    protected byte mode;
    protected int stage;
    protected byte animId, animIndex;
    protected int frameCount, frame;
    protected AnimationSet sprite;
    protected int animFrame;

    protected MovableUnit(short x, short y, short level, byte species) {
        super(x, y, level, species, UnitDefinition.all[species].sprite, false);
        if (actionTables == null)
            actionTables = Audio.loadResource("/t/bd");
        this.target = CardRegistry.hero;
    }

    public static final void releaseTables() {
        actionTables = null;
    }

    /**
     * Idle tick (states 0 and 1).
     */
    protected void engage() {
        if (moveTimer > 0 || pathing || CardRegistry.mode != 3)
            return;
        target = CardRegistry.hero;
        if (target == null || target.state == 6 || target.state == 7 || !isNear(target)) {
            if (roamHold == 0)
                chooseMove(false);
            return;
        }
        if (stages > 0) {
            if (code() == 0) {
                if (tryMove(target, stance))
                    return;
                if (ready && counters != null && counters[0] >= stages)
                    setCode((byte) 1);
                else if (counters != null)
                    ++counters[0];
            }
            setState((byte) 3);
            return;
        }
        boolean consulted = (random.nextInt() & 0x7f) % 100 < cycleChance;
        if (consulted && tryNextCycleCode())
            return;
        if (tryMove(target, stance))
            return;
        byte[] cycle = cycle();
        int next = (cycleIndex() + 1) % cycle.length;
        byte code = cycle[next];
        if (code == 4 || code == 5) {
            setCycleIndex(next);
            setCode(code);
        } else if (code() != 4 && code() != 5) {
            // a code the cycle was asked about and did not take is passed over; one not asked about waits its turn
            if (consulted)
                setCycleIndex(next);
            return;
        }
        setState((byte) 3);
    }

    /**
     * Picks the next code of the cycle; true when it started or switched something.
     */
    protected boolean tryNextCycleCode() {
        return false;
    }

    protected void returnHome() {
        checkFinished();
        if (state == 3)
            super.returnHome();
    }

    /**
     * Called at the end of every action and, while waiting in state 100, at the end of every
     * animation loop.
     */
    protected void checkFinished() {
    }

    protected void processState() {
        animFrame = cooldown;
        if (state == 100) {
            if (isFinished())
                checkFinished();
            return;
        }
        super.processState();
    }

    /**
     * The death animation of the base (state 6).
     */
    protected final void resetFrame() {
        super.updateAnimFrame();
    }

    public final boolean isCharging() {
        return code() == 1;
    }

    /**
     * The action cycle, the index in it and the current code, under the subclass's names.
     */
    protected byte[] cycle() {
        return actionCycle;
    }

    protected int cycleIndex() {
        return actionIndex;
    }

    protected void setCycleIndex(int index) {
        actionIndex = index;
    }

    protected byte code() {
        return actionId;
    }

    protected void setCode(byte code) {
        actionId = code;
    }

    protected void setState(byte state) {
        sprite = animSet;
        super.setState(state);
    }

    /**
     * Drawing goes to sendCommand (CombatEntity, WanderingMonster); the base draw otherwise.
     */
    protected void playAnimation(int x, int y) {
        animFrame = cooldown;
        sendCommand(x, y);
    }

    protected void sendCommand(int x, int y) {
        super.playAnimation(x, y);
    }

    /**
     * Number of units standing around u.
     */
    protected final int countNearby(Unit u) {
        if (u == null)
            return 0;
        Vector near = u.findNeighbors((byte) 4);
        int count = 0;
        for (int i = near.size() - 1; i >= 0; --i)
            if (near.elementAt(i) instanceof Monster2)
                ++count;
        return count;
    }

    /**
     * Melee strike on the target standing on the tile in front.
     */
    protected final boolean strikeFront() {
        if (target != null && target == findTarget(direction, target))
            return attackTarget(target, getAgility(), direction);
        return false;
    }

    /**
     * Strike along the facing line, up to 3 tiles, stopped by walls and other units.
     */
    protected final boolean strikeLine() {
        if (target == null || direction == 0)
            return false;
        Board board = CardRegistry.board;
        for (int step = 1; step <= 3; ++step) {
            int x = tileX + DIR_X[direction] * step;
            int y = tileY + DIR_Y[direction] * step;
            if (Board.isBlocked(x, y))
                return false;
            Entity e = board.getEntityAt((byte) x, (byte) y);
            if (e == target)
                return attackTarget(target, getAgility(), direction);
            if (e != null && e != this)
                return false;
        }
        return false;
    }

    /**
     * A second strike that ignores armour, as large as the damage the target just took.
     */
    protected final void dealDamage(int amount) {
        if (target != null && amount > 0)
            target.onHit(this, amount, direction, (byte) 3);
    }

    /**
     * Runs in a straight line along the longer axis towards tile (tx,ty); it stops in front of
     * the tile unless onto is set.
     */
    protected final void moveTo(int tx, int ty, boolean onto) {
        goalX = (byte) tx;
        goalY = (byte) ty;
        int dx = tx - tileX, dy = ty - tileY;
        int adx = Math.abs(dx), ady = Math.abs(dy);
        if (adx + ady == 0)
            return;
        byte dir;
        int steps;
        if (adx >= ady) {
            dir = (byte) (dx < 0 ? 3 : 4);
            steps = adx;
        } else {
            dir = (byte) (dy < 0 ? 1 : 2);
            steps = ady;
        }
        if (!onto && adx * ady == 0)
            --steps;
        if (steps > 0 && CardRegistry.board.isFree(this, dir))
            applyMove(dir, steps);
        else
            setDirection(dir);
    }

    /**
     * True once the unit stands on or next to the tile of its last moveTo.
     */
    protected final boolean reachedGoal() {
        if (goalX < 0)
            return false;
        return Math.abs(goalX - tileX) + Math.abs(goalY - tileY) <= 1;
    }

    /**
     * Leaves the map for good: no loot, no experience, no kill record, no respawn.
     */
    protected final void leaveLevel() {
        level = -1;
        setState((byte) 7);
        unregister();
    }
}
