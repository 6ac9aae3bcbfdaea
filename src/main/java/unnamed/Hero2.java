/*
 * Runs a boss that covers several tiles and loops through an action script loaded, with its poses,
 * delays and end frames, from numbered chunks of Creature.bossData. When it is neither delayed nor
 * pathing, update takes the next action and enters state 3, whose animation row comes from
 * poseTable. isTriggerFrame hands frame events to onAction, which shakes the board, spawns Monster
 * projectiles and reports the action's end frame. performAction runs attackNearby for the area
 * hit, and returnHome pauses for the action's delay. The damage given to attackPlayer, tryAct and
 * tryHit becomes -90 except while animation row 7 plays.
 */
package unnamed;

import rpg.Audio;
import rpg.EncodedStrings;

final class Hero2 extends Creature {
    // the tiles it covers, and the animation row per action
    private byte[] footprint = null;
    private byte[] poseTable = null;
    // singleton
    public static Hero2 instance = null;
    // guard monsters
    public static GuardianMonster[] guards = null;
    // summon anchor
    private byte anchorX;
    private byte anchorY;
    /**
     * Set when action 3 spawns its projectiles and records the anchor tile, and cleared when
     * update starts action 3 again; update skips action 4 while it is false.
     */
    private boolean activated = false;
    // the action script (chunk 15), delay and end frame per action (16, 17), the current action
    private byte[] actionSequence, actionDelays, actionEndFrames;
    private int sequenceIndex;
    private byte action;
    private boolean busy;
    // animation row and its frame count (copied into animRow/hitFrame)
    private byte animId;
    private int frameCount;

    // attack offsets
    private final byte[] attackOffsetsA = {
        -22, 24,
        35,  24,
    };
    /**
     * Pixel offsets from posX/posY as two x,y pairs: the first pair goes with guards[0], the
     * second with guards[1]. Set A serves actions 0 to 2, set B action 3.
     */
    private final byte[] attackOffsetsB = {
        -30, 9,
        50,  9,
    };
    // hit area relative to own tile
    private byte[] hitBox = {
        -2, 4,
        1,  3,
    };
    // random attack bounds
    private byte[] rangeBounds = {
        6, 12,
        8, 13,
    };

    public Hero2(short x, short y, short code, byte species) {
        super((short)135, (short)100, code, species, UnitDefinition.all[species].sprite);
        // attack data
        footprint = Audio.loadChunk(Creature.bossData, 12);
        poseTable = Audio.loadChunk(Creature.bossData, 14);
        actionSequence = Audio.loadChunk(Creature.bossData, 15);
        actionDelays = Audio.loadChunk(Creature.bossData, 16);
        actionEndFrames = Audio.loadChunk(Creature.bossData, 17);
        // The same footprint is removed in release, so both must use this array.
        placeTiles(footprint);
        // Starting at -1 makes the first update step to entry 0 of the script.
        sequenceIndex = -1;
        instance = this;
        // the hero, at whom the actions aim
        target = CardRegistry.hero;
        // direction
        setDirection((byte)1);
        setState((byte)1);
    }

    protected final void updateAnimFrame() {
        // Outside state 3 the boss always shows row 0; in state 3 the row is the current action's
        // pose.
        if (state == 3) animId = poseTable[action];
        else animId = 0;
        frameCount = anims.getFrameCount(animId);
        animRow = animId;
        hitFrame = frameCount;
    }

    protected final void playAnimation(int x, int y) {
        frame = (byte) cooldown;
        anims.draw(animId, (byte)1, frame, x, y);
    }

    protected final void update() {
        // No new action is chosen while a delay is counting or while pathing, which busy mirrors.
        if (delay > 0) return;
        busy = pathing;
        if (busy) return;
        // Wraps around the script; with 6 entries, index 5 steps back to 0.
        sequenceIndex = (sequenceIndex + 1) % actionSequence.length;
        action = actionSequence[sequenceIndex];
        // Action 4 strikes at the anchor that action 3 records, so without an activation the
        // script moves one entry further.
        if (action == 4 && activated == false) {
            sequenceIndex = (sequenceIndex + 1) % actionSequence.length;
            action = actionSequence[sequenceIndex];
        }
        switch (action) {
        case 0:
        case 1:
        case 2:
            break;
        case 3:
            // Clearing here lets onAction record a fresh anchor for this run of action 3.
            activated = false;
            break;
        default:
            break;
        }
        setState((byte)3); setState((byte)3);
    }

    private final boolean isVulnerable() {
        // Only animation row 7 lets the real damage through.
        if (animId == 7) return true;
        return false;
    }

    public final boolean attackPlayer(Hero hero, byte attackKind, int damage, boolean pushBack, byte direction, byte effect, boolean offHand, boolean canMiss, boolean stealth) {
        // Passes -90 in place of the given damage whenever isVulnerable is false; tryAct and
        // tryHit below do the same.
        if (isVulnerable() == false)
        return super.attackPlayer(hero, attackKind, -90, pushBack, direction, effect, offHand, canMiss, stealth);
        else
        return super.attackPlayer(hero, attackKind, damage, pushBack, direction, effect, offHand, canMiss, stealth);
    }

    public final boolean tryAct(int damage, byte dir) {
        if (isVulnerable() == false)
        return super.tryAct(-90, dir);
        else
        return super.tryAct(damage, dir);
    }

    protected final boolean tryHit(Unit unit, int damage, byte dir) {
        if (isVulnerable() == false)
        return super.tryHit(unit, -90, dir);
        else
        return super.tryHit(unit, damage, dir);
    }

    protected final boolean onAction(int event) {
        switch (action) {
        case 0:
        case 1:
            // Event 6 spawns one projectile: action 0 uses the first offset pair and guards[0],
            // action 1 the second pair and guards[1]; event 7 only shakes the board.
            if (event == 6) {
                CardRegistry.board.shake(1, 1);
                if (action == 0)
                new Monster((byte)0, (short)(posX + attackOffsetsA[0]), (short)(posY + attackOffsetsA[1]), anims, (byte)11, false, guards[0], getAgility(), (byte)2, (byte)1);
                else
                new Monster((byte)0, (short)(posX + attackOffsetsA[2]), (short)(posY + attackOffsetsA[3]), anims, (byte)11, false, guards[1], getAgility(), (byte)2, (byte)1);
            } else
            if (event == 7)
            CardRegistry.board.shake(1, 2);
            break;
        case 2:
            // Action 2 spawns from both sides at once, the right one with row 12, and shakes the
            // board on events 6 to 9.
            if (event == 6) {
                CardRegistry.board.shake(2, 2);
                new Monster((byte)0, (short)(posX + attackOffsetsA[0]), (short)(posY + attackOffsetsA[1]), anims, (byte)11, false, guards[0], getAgility(), (byte)2, (byte)1);
                new Monster((byte)0, (short)(posX + attackOffsetsA[2]), (short)(posY + attackOffsetsA[3]), anims, (byte)12, false, guards[1], getAgility(), (byte)2, (byte)1);
            } else
            if (event == 7)
            CardRegistry.board.shake(2, 1);
            else
            if (event == 8)
            CardRegistry.board.shake(1, 2);
            else
            if (event == 9)
            CardRegistry.board.shake(1, 1);
            break;
        case 3:
            // Fires at most once per activation: on the first event above 2, and only while the
            // target is active and not done. It records the target's tile as the anchor and puts a
            // smoke tower on each of the four neighbours given by DIR_X/DIR_Y indices 1 to 4.
            if (activated == false)
            if (event > 2)
            if (super.target.isDone() == false && super.target.active == true) {
                new Monster((byte)0, (short)(posX + attackOffsetsB[0]), (short)(posY + attackOffsetsB[1]), anims, (byte)13, false, guards[0], getAgility(), (byte)2, (byte)1);
                new Monster((byte)0, (short)(posX + attackOffsetsB[2]), (short)(posY + attackOffsetsB[3]), anims, (byte)13, false, guards[1], getAgility(), (byte)2, (byte)1);
                activated = true;
                anchorX = super.target.tileX;
                anchorY = super.target.tileY;
                for (byte dir = 1; dir <= 4; ++dir)
                spawnSmoke((byte)(anchorX + EncodedStrings.DIR_X[dir]), (byte)(anchorY + EncodedStrings.DIR_Y[dir]), false);
            }
            break;
        case 4:
            // Tiles convert to pixels by shifting left 4, so anchor tile (3,5) spawns at (48,80);
            // events 5 and 7 spawn different projectiles.
            if (event == 5)
            new Monster((byte)0, (short)(anchorX << 4), (short)(anchorY << 4), anims, (byte)16, false, this, getAgility(), (byte)2, (byte)1);
            else
            if (event == 7)
            new Monster((byte)8, (short)(anchorX << 4), (short)(anchorY << 4), anims, (byte)17, false, this, getAgility(), (byte)2, (byte)1);
            break;
        case 5:
            // Spawns at the target's position on events 4, 6, 8 and further even events.
            if (event > 3)
            if (event % 2 == 0)
            new Monster((byte)13, super.target.posX, super.target.posY, anims, (byte)15, true, this, getAgility(), (byte)0, (byte)6);
            break;
        case 6:
            // Spawns at posX + 8, on the pixel row of tileY + 4.
            if (event == 7)
            new Monster((byte)9, (short)(posX + 8), (short)((this.tileY + 4) << 4), anims, (byte)14, true, this, getAgility(), (byte)0, (byte)15);
            break;
        default:
            break;
        }
        // The caller learns that the action is over when the event reaches that action's entry in
        // actionEndFrames.
        if (event == actionEndFrames[action]) return true;
        return false;
    }

    protected final void attackNearby() {
        Unit[] targets = Monster2.getTargets();
        byte step;
        switch (action) {
        case 0:
        case 1: {
            // nextInt() & 255 gives 0 to 255, and the modulo maps it into rangeBounds: x 6 to 12,
            // y 8 to 13. A draw of 200 gives 200 % 7 + 6 = 10.
            int x = (Unit.random.nextInt() & 255) % (rangeBounds[1] - rangeBounds[0] + 1) + rangeBounds[0];
            int y = (Unit.random.nextInt() & 255) % (rangeBounds[3] - rangeBounds[2] + 1) + rangeBounds[2];
            if (Board.isBlocked(x, y) == false) {
                spawnSmoke((byte)x, (byte)y, true);
            }
            break;
        }
        case 2:
            for (int targetIdx = 0; targetIdx < 2; ++targetIdx)
            if (targets[targetIdx] != null) {
                Entity entity = targets[targetIdx];
                // hitBox gives x offsets -2 to +4 and y offsets +1 to +3, so a boss at tile (10,5)
                // reaches x 8 to 14 and y 6 to 8.
                boolean inReach = entity.tileX >= this.tileX + hitBox[0] && entity.tileX <= this.tileX + hitBox[1] && entity.tileY >= this.tileY + hitBox[2] && entity.tileY <= this.tileY + hitBox[3];
                if (inReach == true)
                attackTarget(targets[targetIdx], getAgility(), (byte)2);
            }
            break;
        case 4:
            for (int targetIdx = 0; targetIdx < 2; ++targetIdx) {
                if (targets[targetIdx] == null) continue;
                // Action 4 hits only targets standing exactly on the anchor tile, then switches
                // every TowerUnit on the four neighbouring tiles to state 6.
                if (anchorX == targets[targetIdx].tileX && anchorY == targets[targetIdx].tileY) {
                    attackTarget(targets[targetIdx], getAgility(), (byte)2);
                }
            }
            Board board = CardRegistry.board;
            for (step = 1; step <= 4; ++step) {
                Entity entity = board.getEntityAt((byte)(anchorX + EncodedStrings.DIR_X[step]), (byte)(anchorY + EncodedStrings.DIR_Y[step]));
                if (entity == null || entity instanceof TowerUnit == false) continue;
                ((TowerUnit)entity).setState((byte)6);
            }
            break;
        default:
            break;
        }
    }

    protected final void release() {
        // Also releases both guards and nulls the static array, so the next boss starts
        // registration from an empty pair.
        CardRegistry.board.remove(this);
        removeTiles(footprint);
        guards[0].release();
        guards[1].release();
        guards = null;
    }

    /**
     * The action's frames go to onAction (true on its end frame), which then lets attackNearby hit.
     */
    protected final boolean isTriggerFrame(int step) {
        return onAction(step);
    }

    protected final void performAction() {
        attackNearby();
    }

    /**
     * After an action the boss waits for that action's delay.
     */
    protected final void returnHome() {
        // Indexed by the action just finished, so each action sets its own pause.
        setPauseFrames(actionDelays[action]);
    }

    public final boolean strikePlayer(int damage, byte dir) {
        return tryAct(damage, dir);
    }

    protected final boolean canInteract(Unit unit, int damage, byte dir) {
        return tryHit(unit, damage, dir);
    }

    // register guard
    public static final void registerGuard(GuardianMonster guard) {
        // The array is created lazily; the first guard fills slot 0 and the next fills slot 1.
        if (guards == null)
        guards = new GuardianMonster[2];
        guards[guards[0] == null ? 0 : 1] = guard;
        // Once both slots are set, guards[0] is the one with the smaller tileX. Registering tileX
        // 9 then tileX 4 swaps them to [4, 9].
        if (guards[0] != null && guards[1] != null) if (guards[0].tileX > guards[1].tileX) {
            guards[1] = guards[0];
            guards[0] = guard;
        }
    }

    private final void spawnSmoke(byte smokeX, byte smokeY, boolean striking) {
        Unit[] targets = Monster2.getTargets();
        // Any target standing on the smoke tile is pushed with forceMove(2) before the tower is
        // placed at that tile's pixel position.
        for (int idx = 0; idx < 2; ++idx) {
            if (targets[idx] == null) continue;
            if (targets[idx].tileX == smokeX && targets[idx].tileY == smokeY)
            targets[idx].forceMove((byte)2);
        }
        new TowerUnit((short)(smokeX << 4), (short)(smokeY << 4), striking);
    }
}
