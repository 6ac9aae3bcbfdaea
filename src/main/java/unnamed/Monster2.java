/*
 * Models a monster on the game board. spawn turns a one-byte spawn code into one of several
 * monster classes, and each instance takes its stats from its species definition, scaled by
 * difficulty and a small random bonus. Each tick, tickStun runs queued actions and then
 * processState, which uses the numeric state to call engage, act, performAction and die; moveTo
 * positions the sprite, applies hit shake and steps through any scripted path. Monsters that
 * cannot be placed yet, or that wait to respawn after die, sit in the static activeMonsters list,
 * and updateAll retries tryWalk until the board accepts a tile around the home tile. Timed effects
 * (alert, bleeding, slow, freeze) are queued actions whose removal is handled in onQueueRemoved.
 */
package unnamed;

import java.util.Vector;
import rpg.Audio;
import rpg.Dice;
import rpg.EncodedStrings;

public class Monster2 extends Piece implements DirectionTables
{
    // -- state --
    protected byte animRow;
    /**
     * Frame count of the current animation row, set by updateAnimFrame. isFinished treats the end
     * of the animation as cooldown reaching this value, so a 6-frame row ends once cooldown is 6.
     */
    protected int hitFrame;
    /**
     * Calls of updateAll to wait before this parked monster is placed. 0 means try on the next
     * call, a positive value counts down by one per call, and a negative value is never changed,
     * so the monster stays parked. die fills it from the species dropChance.
     */
    private short respawnDelay;

    protected int maxHealth;
    /**
     * Clamped to 0 by takeDamage and to getMaxHealth by heal. At 0, handleZeroHealth moves the
     * monster to state 6 unless a path is running.
     */
    protected int health;
    /**
     * Attack power. getAttackPower cuts it to four fifths while slowed, and it is also used as
     * this monster's defense in canInteract and attackPlayer.
     */
    protected short damage;
    protected short defense;
    /**
     * Damage of this monster's own attacks, passed through getAgility by performAction and by the
     * Monster objects it creates.
     */
    protected short agility;
    /**
     * Exposed only through getDerivedStat(1).
     */
    protected short resistance;
    /**
     * True while a path from setPath plays. It blocks engage and postpones death in
     * handleZeroHealth.
     */
    protected boolean pathing;
    /**
     * Refreshed by every moveTo. While false, processState drops the target and skips the AI.
     */
    protected boolean onScreen;
    /**
     * Only hidden species start unrevealed, in resetState. Any hit or attack attempt sets it true
     * again, and unrevealed monsters are not drawn.
     */
    protected boolean revealed = true;
    /**
     * Set when queued action 16 is removed and cleared when the follow-up action 17 is removed.
     */
    private boolean frozen;
    /**
     * While true, idle monsters do not engage and moving ones restart their timer on each tile.
     * Queued action 5 clears it.
     */
    protected boolean alerted;
    /**
     * While true, attack power, agility and defense against hero strikes all drop to four fifths.
     */
    protected boolean slowed;
    /**
     * Damage dealt on every tenth frame of queued action 6. A nonzero value also makes onMouse
     * refuse a new bleed.
     */
    private int bleedDamage;
    /**
     * Added to baseSpeed whenever the move timer restarts. It comes from hero bonus strikes and is
     * cleared by resetState.
     */
    private byte bonusSpeed;
    private int pathIndex;
    /**
     * Vertical pixel offsets for a scripted path, one entry per draw, read by advancePath at
     * pathIndex.
     */
    private byte[] path;

    // -- template + target --
    protected UnitDefinition species;
    /**
     * Unit being pursued. findTarget chooses it and onHit can replace it with an attacker. It is
     * cleared when the monster is off-screen, when the target is dead or out of range, and after
     * each attack.
     */
    protected Unit target;
    /**
     * May be null, in which case updateAnimFrame sets hitFrame to 0. playAnimation uses it in
     * every state except dying.
     */
    protected AnimationSet animSet;
    /**
     * For monsters made by spawn's default branch, this is the unsigned spawn code. -1 suppresses
     * defeat recording, 0 suppresses loot, and 81 to 97 give fixed experience. It is not the value
     * getLevel returns.
     */
    public short level;

    /**
     * Attack reach copied from the species range. tryMove and isTargetInRange compare distances
     * with it, and 1 selects the facing-tile melee branch of performAction.
     */
    protected byte stance;
    /**
     * Cooldown frame of the attack animation on which performAction fires. It is copied from the
     * species armor value.
     */
    private byte triggerFrame;
    /**
     * Move-timer length used by returnHome after an attack.
     */
    protected byte restTicks;
    protected byte baseSpeed;

    /**
     * Draws of hit shake left. onHit sets it to 2.
     */
    protected byte knockback = 0;
    protected byte knockDir = 0;
    /**
     * Home tile recorded at construction. wander searches around it for every placement and
     * respawn, not around the current position.
     */
    private short startX;
    private short startY;

    // -- stats --
    protected byte attack;

    // -- monsters waiting to be placed on the board --
    private static Vector activeMonsters = new Vector();

    /**
     * Before the switch, the signed byte is widened to 0..255, so rawCode -128 becomes 128 and
     * creates a Boss. Several codes ignore startX and startY and use fixed coordinates. Codes
     * 100/123, 116 and 121 create nothing; they only store the species and code in static fields
     * of Blast, CombatEntity or TowerUnit. Unlisted codes pick their class from the species
     * kindFlag.
     */
    public static final void spawn(short startX, short startY, byte rawCode, byte species)
    {
        short code = rawCode;
        // Without this step, codes 128 to 255 would stay negative, match no case and all fall into
        // the default branch.
        if (code < 0) code += 256;
        switch (code)
        {
            case 99:
            case 122: {
                new EliteMonster(startX, startY, code, species);
                break;
            }
            case 100:
            case 123: {
                Blast.spawnSpecies = species;
                Blast.spawnCode = code;
                break;
            }
            case 101:
            case 124: {
                new SquadLeader((short)149, (short)52, code, species);
                break;
            }
            case 102:
            case 125: {
                new SoldierUnit((short)100, (short)85, code, species);
                break;
            }
            case 103:
            case 126: {
                new SoldierUnit((short)148, (short)70, code, species);
                break;
            }
            case 104:
            case 127: {
                new SoldierUnit((short)198, (short)81, code, species);
                break;
            }
            case 105:
            case 128: {
                new Boss((short)1, (short)1, code, species);
                break;
            }
            case 106:
            case 129: {
                new SkillUnit((short)168, (short)56, code, species);
                break;
            }
            case 107:
            case 130: {
                new SkillUnit((short)216, (short)72, code, species);
                break;
            }
            case 108:
            case 131: {
                new SkillUnit((short)248, (short)120, code, species);
                break;
            }
            case 109:
            case 111:
            case 113: {
                new Hero3(startX, startY, code, species);
                break;
            }
            case 110:
            case 112:
            case 114: {
                new PatrolUnit(startX, startY, code, species);
                break;
            }
            case 115: {
                new CombatEntity(startX, startY, code, species);
                break;
            }
            case 116: {
                CombatEntity.minionCode = code;
                CombatEntity.minionSpecies = species;
                break;
            }
            case 117:
            case 118: {
                new WanderingMonster(startX, startY, code, species);
                break;
            }
            case 119: {
                new Hero2((short)135, (short)100, code, species);
                break;
            }
            case 120: {
                new GuardianMonster(startX, startY, code, species);
                break;
            }
            case 121: {
                TowerUnit.spawnSpecies = species;
                TowerUnit.spawnCode = code;
                break;
            }
            default: {
                // species must be a valid index into UnitDefinition.all. kindFlag 4 gives an
                // AreaMonster and kindFlag 5 a Summon.
                if (UnitDefinition.all[species].kindFlag == 4) {
                    new AreaMonster(startX, startY, code, species);
                } else if (UnitDefinition.all[species].kindFlag == 5) {
                    new Summon(startX, startY, code, species);
                } else {
                    // A plain Monster2 receives the code as its level and is created with placeNow
                    // false. It is parked in activeMonsters until updateAll finds it a tile.
                    new Monster2(startX, startY, code, species,
                        UnitDefinition.all[species].sprite, false);
                }
                break;
            }
        }
    }
    /**
     * Gives every status flag and counter a neutral value. species and animSet stay null until the
     * second constructor fills them.
     */
    protected Monster2(short startX, short startY)
    {
        super(startX, startY, (byte)8, (byte)7);
        this.respawnDelay = 0;
        this.species = null;
        this.animSet = null;
        this.target = null;
        this.pathing = false;
        this.frozen = false;
        this.alerted = false;
        this.slowed = false;
        this.bleedDamage = 0;
        this.bonusSpeed = 0;
        this.pathIndex = 0;
        // The fields, not the parameters of the same name, receive tileX and tileY as they stand
        // after the superclass constructor.
        this.startX = this.tileX;
        this.startY = this.tileY;
        setSpeed((byte)2);
    }

    /**
     * Copies species values into per-instance fields, then either places the monster at once or
     * parks it for updateAll.
     */
    protected Monster2(short startX, short startY, short level,
        byte speciesIndex, AnimationSet animSet, boolean placeNow)
    {
        this(startX, startY);
        this.level = level;
        this.species = UnitDefinition.all[speciesIndex];
        this.animSet = animSet;
        this.stance = this.species.range;
        this.triggerFrame = this.species.armor;
        this.restTicks = this.species.tier;
        this.baseSpeed = this.species.speed;
        // A species facing value of 1 makes the monster two tiles wide. tileWidth affects
        // dropColumn, attackArea and the x offset in moveTo.
        this.tileWidth = (byte)(this.species.facing + 1);
        if (placeNow)
        {
            // Non-flying monsters try only direction index 0, and flying ones any index from 0 to
            // 8. If tryWalk fails, the monster is parked and retried by updateAll.
            if (!tryWalk((byte)0,
                (this.species != null && !this.species.flying) ? (byte)0 : (byte)8))
                register(this);
            // resetState runs whether or not placement succeeded, so stats are ready even while
            // the monster is parked.
            resetState();
        }
        else
        {
            // Zero delay makes the next updateAll try to place it, and resetState runs once that
            // placement succeeds.
            this.respawnDelay = 0;
            register(this);
        }
    }

    /**
     * Runs the base transition first, then reacts to the new state. Entering 7 reports the defeat
     * with the species lane (or -1 without a species) unless level is -1. Entering 6 calls
     * clearQueue. Animation row and hitFrame are refreshed last, so isFinished measures the new
     * animation.
     */
    protected void setState(byte state)
    {
        super.setState(state);

        if (this.state == 7 && this.level != -1)
            CardRegistry.recordDefeat(this.level,
                (this.species != null) ? this.species.lane : (byte)-1);
        else if (this.state == 6) clearQueue();

        updateAnimFrame();
    }

    /**
     * Rebuilds the monster for a fresh life: species stats, then difficulty scaling, then a random
     * bonus, then a reset of all combat and movement state. It runs after each successful
     * placement, so a respawned monster starts at full health.
     */
    protected void resetState()
    {
        super.resetState();
        if (this.species != null && this.species.hidden)
            this.revealed = false;

        loadStats();
        byte difficulty;
        // Any difficulty above 2 is treated as 2.
        if (CardRegistry.difficulty > 2)
        {
            difficulty = 2;
        }
        else
        {
            difficulty = CardRegistry.difficulty;
        }
        // higher difficulty scales every stat up from the species values
        if (difficulty != 0)
        {
            byte baseAttack = this.attack;
            // New attack is baseAttack*(difficulty+1)/5 plus 40 at difficulty 1 or 60 at
            // difficulty 2. With attack 20 that gives 20*2/5+40 = 48 or 20*3/5+60 = 72. The later
            // stats are multiplied by the ratio of new to old attack.
            this.attack = (byte)(baseAttack *
                (difficulty + 1) / 5 +
                ((difficulty != 1) ? 60 : 40));
            // Multiplying before dividing keeps precision: damage 15 at ratio 48/20 becomes
            // 15*48/20 = 36.
            this.damage = (short)(this.damage * this.attack / baseAttack);
            this.defense = (short)(this.defense * this.attack / baseAttack);
            // Example at difficulty 1 with new attack 48: max health 170 becomes
            // (170-70)*(48+20)/20 = 340, and health is refilled to match.
            this.maxHealth = ((this.maxHealth - 70) * (this.attack +
                ((difficulty != 1) ? 40 : 20)) / baseAttack);
            this.health = this.maxHealth;
            // Agility 23 at ratio 48/20 becomes (23-13)*48/20+20 = 44.
            this.agility = (short)((((this.agility - 13) * this.attack) / baseAttack +
                ((difficulty != 1) ? 40 : 20)));
            // Resistance gets no additive term: 20 at ratio 48/20 becomes (20-10)*48/20 = 24.
            this.resistance = (short)((((this.resistance - 10) * this.attack) / baseAttack));
        }
        // The random bonus comes after scaling, so it is never multiplied.
        randomizeStats();
        this.target = null;
        this.path = null;
        this.pathIndex = 0;
        this.frozen = false;
        this.alerted = false;
        this.pathing = false;
        this.bonusSpeed = 0;
        this.bleedDamage = 0;
        this.slowed = false;
    }

    protected void loadStats()
    {
        this.attack = this.species.attack;
        // health and maxHealth start equal.
        this.health = this.maxHealth = this.species.health;
        this.damage = this.species.damage;
        this.defense = this.species.defense;
        this.agility = this.species.agility;
        this.resistance = this.species.resistance;
    }

    protected void randomizeStats()
    {
        // The mask keeps 0..255 before %3, so rand is 0, 1 or 2. Rand 2 adds 2 attack, 40 max
        // health and 6 agility, and health is refilled to the new maximum.
        int rand = (random.nextInt() & 0xff) % 3;
        this.attack += rand;
        this.maxHealth += rand * 20;
        this.health = this.maxHealth;
        this.agility += rand * 3;
    }

    protected int getHealth()
    {
        return this.health;
    }

    protected int getMaxHealth()
    {
        return this.maxHealth;
    }

    /**
     * Converts the board position to a screen position, applies hit shake, and culls off-screen
     * monsters. Visible ones are then drawn and advance their path. The queued and pending updates
     * also receive the position when the monster is culled.
     */
    public void moveTo(int offsetX, int offsetY)
    {
        // (tileWidth - 1 << 3) parses as (tileWidth - 1) * 8, adding 8 pixels for a two-tile
        // monster and none for a one-tile one.
        int screenX = offsetX + posX + width + (tileWidth - 1 << 3);
        int screenY = offsetY + posY + height + 1;
        // shake the sprite while the knockback counter runs down
        if (this.knockback > 0)
        {
            // Decrementing before indexing means a knockback of 2 reads shakeOffsets[1] and then
            // shakeOffsets[0]. The shake stops once the counter reaches 0.
            --this.knockback;
            screenX += EncodedStrings.DIR_X[knockDir] * shakeOffsets[this.knockback];
            screenY += EncodedStrings.DIR_Y[knockDir] * shakeOffsets[this.knockback];
        }
        // Culling margins are 16 pixels left and right, 32 below and none above.
        if (screenX < -16 || screenY < 0 ||
            screenX > GameScreen.screenWidth + 16 ||
            screenY > GameScreen.screenHeight + 32)
        {
            // Off-screen, the y handed on is raised by the species sortKey. Monsters whose isStuck
            // returns true continue and are drawn and treated as on screen.
            updateQueued(screenX, screenY - ((this.species != null) ? this.species.sortKey : 0), true);
            updatePending(screenX, screenY);
            onScreen = false;
            if (!isStuck()) return;
        }
        onScreen = true;
        // Unrevealed monsters are neither drawn nor passed to the queued and pending updates.
        if (!revealed &&
            !isStuck()) return;
        drawIndicator(screenX, screenY, this.pathing);
        // advancePath can lift the sprite by the current path entry, so it must run before
        // drawing.
        int finalY = advancePath(screenY);
        playAnimation(screenX, finalY);
        updateQueued(screenX, finalY, true);
        updatePending(screenX, finalY);
    }

    /**
     * Each call consumes one path entry and subtracts it from y. When the entries run out, the
     * path is dropped and handleZeroHealth is retried, so a monster brought to zero health during
     * the path only starts dying after it lands. Path {4, 8} draws at y-4, then y-8, then at y,
     * ending the path.
     */
    protected int advancePath(int finalY)
    {
        if (this.pathing)
        {
            if (this.pathIndex >= path.length)
            {
                this.pathing = false;
                this.pathIndex = 0;
                this.path = null;
                handleZeroHealth();
            }
            else
            {
                finalY -= this.path[this.pathIndex];
                ++this.pathIndex;
            }
        }
        return finalY;
    }

    /**
     * Returning false makes culling and the unrevealed check always apply. An override returning
     * true keeps a monster drawn and its AI running while off-screen.
     */
    protected boolean isStuck()
    {
        return false;
    }

    /**
     * The dying state draws the shared death animation, row 0 variant 1, instead of animSet.
     * cooldown serves as the frame index in both cases.
     */
    protected void playAnimation(int x, int y)
    {
        switch (this.state)
        {
            case 6: {
                Audio.deathAnimations.draw((byte)0, (byte)1,
                    this.cooldown, x, y);
                break;
            }
            default: {
                this.animSet.draw(this.animRow, this.direction,
                    this.cooldown, x, y);
                break;
            }
        }
    }

    /**
     * States 0, 1, 5 and 6 use row 0, states 2 to 4 use rows 1 to 3, and any other state keeps the
     * previous row. hitFrame becomes the frame count of that row, taken from the shared death
     * animations in state 6.
     */
    protected void updateAnimFrame()
    {
        if (this.animSet == null)
        {
            this.hitFrame = 0;
            return;
        }

        switch (this.state)
        {
            case 0:
            case 1:
            case 5: {
                this.animRow = 0;
                break;
            }
            case 2: {
                this.animRow = 1;
                break;
            }
            case 3: {
                this.animRow = 2;
                break;
            }
            case 4: {
                this.animRow = 3;
                break;
            }
            case 6: {
                this.animRow = 0;
                break;
            }
            default: {
                this.hitFrame = 0;
                break;
            }
        }

        this.hitFrame = ((this.state != 6) ?
            this.animSet.getFrameCount(this.animRow) :
            Audio.deathAnimations.getFrameCount(this.animRow));
    }

    /**
     * cooldown advances first, so the trigger-frame and finish checks in processState see the new
     * frame. Queued actions run before the state logic. cooldown is clamped at 0 before
     * resetCooldown receives hitFrame.
     */
    void tickStun()
    {
        super.tickStun();

        ++this.cooldown;
        processQueue();
        processState();

        if (this.cooldown < 0) this.cooldown = 0;
        resetCooldown(this.hitFrame);
        // moveTimer and roamHold count down only while positive, so a roamHold of -1 persists.
        if (this.moveTimer > 0) --this.moveTimer;
        if (this.roamHold > 0) --this.roamHold;
    }

    /**
     * Restarts the move timer with baseSpeed plus bonusSpeed when the timer has run out or the way
     * ahead is blocked. Otherwise it moves one step.
     */
    protected void act()
    {
        if (this.moveTimer <= 0 || !canStep())
            startTimer(this.baseSpeed + this.bonusSpeed);
        else takeStep();
    }

    private static void register(Monster2 toRegister)
    {
        // The monster is taken off the grid before it is parked in activeMonsters.
        toRegister.removeFromGrid();
        activeMonsters.addElement(toRegister);
    }

    public static final void clearAll()
    {
        // Parked monsters dropped here are never placed by updateAll.
        activeMonsters.removeAllElements();
    }

    public static final void updateAll()
    {
        // Walks backwards so removeElementAt(index) cannot shift entries that are still to be
        // visited.
        for (int index = activeMonsters.size() - 1; index >= 0; --index)
        {
            Monster2 toUpdate = (Monster2)activeMonsters.elementAt(index);
            if (toUpdate.respawnDelay != 0)
            {
                if (toUpdate.respawnDelay > 0)
                    --toUpdate.respawnDelay;
            }
            else
            {
                // A placed monster gets resetState and leaves the list. A failed placement waits
                // 10 calls before the next try.
                if (toUpdate.tryWalk((byte)0,
                    (toUpdate.species != null && !toUpdate.species.flying) ? (byte)0 : (byte)8))
                {
                    toUpdate.resetState();
                    activeMonsters.removeElementAt(index);
                }
                else toUpdate.respawnDelay = 10;
            }
        }
    }

    protected boolean tryWalk(byte minDir, byte maxDir)
    {
        // The search starts from the home tile, and the monster is added to the board only when
        // wander finds a spot.
        if (wander(this.startX, this.startY, minDir, maxDir))
        {
            CardRegistry.board.add(this);
            return true;
        }
        return false;
    }

    /**
     * One roll in 0..65534 drives every drop. Below 52428 (about 80%), gold drops. Then the first
     * table entry whose threshold exceeds the roll and yields an item is dropped and ends the
     * method. Otherwise the same roll falls into the fallback bands. monsterLevel is getLevel(),
     * the attack stat, while this.level is the separate level field.
     */
    protected void dropLoot()
    {
        if (this.level == 0) return;

        byte[] dropTable = this.species.abilityData;
        byte monsterLevel = getLevel();
        int roll = 0;

        if ((roll = Math.abs(random.nextInt()) % 65535) < 52428)
            CardRegistry.board.dropGold(dropColumn(), this.tileY,
                monsterLevel * 6 + 20 >> 2);

        // each drop table entry is 6 bytes: item range, then a threshold for the roll
        for (int index = 0; index < 4; ++index)
        {
            byte itemVariant = -1;
            byte itemKind = -1;
            // Entries are tried in order 0 to 3, so an earlier matching entry always wins.
            if (roll < Dice.readShort(dropTable, index * 6 + 2))
            {
                switch (index)
                {
                    case 0: case 1: {
                        // Entries 0 and 1 give a random kind between their first two bytes and
                        // variant monsterLevel/4 capped at 14, so level 30 gives 7.
                        itemKind = (byte)Dice.between(random,
                            dropTable[index * 6],
                            dropTable[index * 6 + 1]);
                        itemVariant = (byte)Math.min(monsterLevel / 4, 14);
                        break;
                    }
                    case 2: {
                        // Only monsters above level 13 use entry 2, with variant monsterLevel/5+13
                        // capped at 28, so level 30 gives 19. Lower levels go on to entry 3.
                        if (monsterLevel > 13)
                        {
                            itemKind = (byte)Dice.between(random,
                                dropTable[index * 6],
                                dropTable[index * 6 + 1]);
                            itemVariant = (byte)Math.min(monsterLevel / 5 + 13, 28);
                            break;
                        }
                        else
                        {
                            itemVariant = -1;
                            itemKind = -1;
                        }
                        break;
                    }
                    case 3: {
                        // Entry 3 names a fixed kind and variant.
                        itemKind = dropTable[index * 6];
                        itemVariant = dropTable[index * 6 + 1];
                        break;
                    }
                }
                // A dropped table item returns early, so the table yields at most one item and the
                // fallback bands are skipped.
                if (itemKind != -1 && itemVariant != -1)
                {
                    CardRegistry.board.dropItem(dropColumn(), this.tileY, itemKind, itemVariant);
                    return;
                }
            }
        }
        // Fallback bands on the same roll: below 14500 nothing, then kinds 20, 16, 20, 18 and 17,
        // and nothing from 38000 up. A roll of 20000 to 24999 with level 81 or more skips the kind
        // 16 band and gets kind 20 with the roll's parity.
        if (roll < 14500) {}
        else if (roll < 20000)
        {
            // Variant 2 below monster level 20, otherwise 6.
            int variant = (monsterLevel < 20) ? 2 : 6;
            CardRegistry.board.dropItem(dropColumn(), this.tileY, (byte)20, (byte)variant);
        }
        else if (roll < 25000 &&
            this.level < 81)
        {
            // Level 20 gives 6*20/40 = 3, capped at 11.
            byte variant = (byte)Math.min((6 * this.level) / 40, 11);
            CardRegistry.board.dropItem(dropColumn(), this.tileY,
                (byte)16, variant);
        }
        else if (roll < 35000)
        {
            // roll/2<<1 rounds down to the nearest even number, so parity is 0 or 1. A roll of
            // 30001 gives 1.
            int parity = roll - (roll / 2 << 1);
            byte variant = (byte)parity;
            CardRegistry.board.dropItem(dropColumn(), this.tileY,
                (byte)20, variant);
        }
        else if (roll < 36500)
        {
            // Level 40 gives 3*40/10 = 12, capped at 27.
            byte variant = (byte)Math.min(3 * this.level / 10, 27);
            CardRegistry.board.dropItem(dropColumn(), this.tileY,
                (byte)18, variant);
        }
        else if (roll < 38000)
        {
            byte variant = (byte)Math.min(this.level / 6, 15);
            // The variant is the smaller of level/6 and monsterLevel/5, each capped at 15. Level
            // 60 with monsterLevel 20 gives min(10, 4) = 4.
            if (variant > monsterLevel / 5) variant = (byte)Math.min(monsterLevel / 5, 15);
            CardRegistry.board.dropItem(dropColumn(), this.tileY,
                (byte)17, variant);
        }
    }

    private final byte dropColumn()
    {
        // One-tile monsters drop on their own column. Wider ones pick tileX or tileX+1 at random.
        return (this.tileWidth == 1) ? this.tileX :
            (byte)(this.tileX + (random.nextInt() & 1));
    }

    /**
     * State 6 waits out the dying animation. States 0 and 1 are idle and may engage, 2 moves tile
     * by tile, and 3 runs the attack animation, firing performAction on the trigger frame. State 4
     * returns to idle once its animation finishes, and 8 calls onHalt.
     */
    protected void processState()
    {
        // Most decisions are taken only when the monster is aligned with a tile on both axes.
        boolean onTile = !this.offTileX && !this.offTileY;
        switch (this.state)
        {
            case 6: {
                checkDead();
                break;
            }
            default:
            {
                if (!this.onScreen && !isStuck())
                {
                    this.target = null;
                }
                else switch (this.state)
                {
                    case 0:
                    case 1: {
                        // A roamHold of -1 also allows engaging between tiles.
                        if (!this.alerted &&
                            (onTile || this.roamHold == -1))
                        {
                            engage();
                        }
                        break;
                    }
                    case 2: {
                        // On a tile, a nonzero roamHold or an active alert restarts the move timer
                        // instead of stepping.
                        if (this.roamHold != 0 &&
                            onTile)
                        {
                            startTimer(this.baseSpeed + this.bonusSpeed);
                        }
                        else if (onTile && this.alerted)
                        {
                            startTimer(this.baseSpeed + this.bonusSpeed);
                        }
                        else if (this.moveTimer == 0 && onTile)
                        {
                            act();
                        }
                        else tick();
                        break;
                    }
                    case 3: {
                        if (isTriggerFrame(this.cooldown))
                        {
                            performAction();
                        }
                        // returnHome runs once the attack animation has played out.
                        if (isFinished()) returnHome();
                        break;
                    }
                    case 4: {
                        // onHit enters state 4, and once its animation completes the monster goes
                        // back to idle state 1.
                        if (isFinished()) setState((byte)1);
                        break;
                    }
                    case 8: {
                        // After onHalt, control falls into the empty state 7 case.
                        onHalt();
                    }
                    case 7: default: {}
                }
            }
        }
    }

    protected final boolean isFinished()
    {
        // Finished once cooldown has reached hitFrame, so with hitFrame 4 every cooldown from 4 up
        // counts.
        return (this.hitFrame - this.cooldown <= 0);
    }

    /**
     * Acts only when the move timer is not running, no path plays and CardRegistry.mode is 3. It
     * re-targets when the target is missing, dying or dead. With no target it roams via chooseMove
     * when roamHold is 0. When tryMove reports false, it starts the attack state 3 if the target
     * is in range and otherwise drops the target.
     */
    protected void engage()
    {
        if (this.moveTimer > 0 || this.pathing ||
            CardRegistry.mode != 3) return;

        if (this.target == null ||
            this.target.state == 6 ||
            this.target.state == 7)
        {
            findTarget();
        }
        if (this.target == null)
        {
            if (this.roamHold == 0)
                chooseMove(false);
        }
        else if (!tryMove(this.target, this.stance))
        {
            if (isTargetInRange(this.target))
                setState((byte)3);
            else
                this.target = null;
        }
    }

    /**
     * Runs on the trigger frame of the attack animation, and the species kindFlag chooses the
     * attack. Flag 0 strikes directly. Flags 1 to 3 create Monster objects of kinds 3, 14 and 13,
     * each given this monster, getAgility and the stance.
     */
    protected void performAction()
    {
        switch (this.species.kindFlag)
        {
            case 0: {
                switch (this.stance)
                {
                    case 1: {
                        // When the target is the hero or the partner, both are checked along the
                        // facing direction and each one found is hit, so one swing can strike
                        // both.
                        if (this.target == CardRegistry.hero ||
                            this.target == CardRegistry.partner)
                        {
                            if (CardRegistry.hero == findTarget(this.direction,
                                    CardRegistry.hero))
                            {
                                attackTarget(CardRegistry.hero,
                                    getAgility(), this.direction);
                            }
                            if (CardRegistry.partner != null &&
                                CardRegistry.partner == findTarget(this.direction,
                                    CardRegistry.partner))
                            {
                                attackTarget(CardRegistry.partner,
                                    getAgility(), this.direction);
                            }
                        }
                        else if (this.target == findTarget(this.direction,
                                this.target))
                        {
                            attackTarget(this.target,
                                getAgility(), this.direction);
                        }
                        break;
                    }
                    default: {
                        // Stances above 1 hit only if isTargetInRange still holds on the trigger
                        // frame. A stance of 0 or below does nothing.
                        if (this.stance > 1)
                        {
                            if (isTargetInRange(this.target))
                            {
                                attackTarget(this.target,
                                    getAgility(), this.direction);
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                new Monster((byte)3, this.posX, this.posY,
                    this.animSet, (byte)4, false, this, getAgility(), this.heading,
                    this.stance);
                break;
            }
            case 2: {
                // Uses the tile ahead along heading, converted to pixels with <<4 so tile 5
                // becomes 80, and creates nothing when that tile is blocked.
                int offsetX = this.tileX + EncodedStrings.DIR_X[this.heading];
                int offsetY = this.tileY + EncodedStrings.DIR_Y[this.heading];
                if (!Board.isBlocked(offsetX, offsetY))
                {
                    new Monster((byte)14, (short)(offsetX << 4), (short)(offsetY << 4),
                        this.animSet, (byte)4, false, this, getAgility(), this.heading,
                        this.stance);
                }
                break;
            }
            case 3: {
                // Created on the target's pixel position only while the target is in range.
                if (isTargetInRange(this.target))
                {
                    new Monster((byte)13, this.target.posX, this.target.posY,
                        this.animSet, (byte)4, true, this, getAgility(), this.heading,
                        (byte)1);
                }
                break;
            }
        }
    }

    /**
     * After an attack the target is forgotten and the move timer restarts with restTicks, so the
     * next engage picks a target afresh.
     */
    protected void returnHome()
    {
        this.target = null;
        startTimer(this.restTicks);
    }

    protected void onHalt() {}

    /**
     * State 7 comes first, which records the defeat. respawnDelay is read from the species before
     * loot and experience are given and the monster leaves the board. Only a positive delay parks
     * it again for respawn through updateAll.
     */
    public void die()
    {
        setState((byte)7);
        this.respawnDelay = this.species.dropChance;
        dropLoot();
        awardExperience();
        unregister();
        if (this.respawnDelay > 0) register(this);
    }

    protected void unregister()
    {
        this.target = null;
        CardRegistry.board.remove(this);
    }

    protected final void setRespawnDelay(short ticks)
    {
        this.respawnDelay = ticks;
    }

    protected void checkDead()
    {
        // Called each tick in state 6, so die runs once the death animation has played.
        if (isFinished()) die();
    }

    /**
     * A level field of 81 to 97 gives a flat 100. Otherwise synergy = 20 + monster level - hero
     * level, clamped to 0..30, and experience is level*18*synergy/20. Monster 10 against hero 12
     * gives synergy 18 and 10*18*18/20 = 162. A hero 20 or more levels above gets 0.
     */
    protected void awardExperience()
    {
        if (this.level >= 81 && this.level <= 97)
        {
            CardRegistry.hero.gainXp(100);
            return;
        }
        int synergy = 20 + getLevel() - CardRegistry.hero.getLevel();
        if (synergy < 0) synergy = 0;
        else if (synergy > 30) synergy = 30;
        CardRegistry.hero.gainXp((getLevel() * 18 * synergy) / 20);
    }

    /**
     * Prefers the partner when isNear holds, then the hero. If neither is near, target keeps its
     * current value.
     */
    protected void findTarget()
    {
        PursuitState partner;
        if ((partner = CardRegistry.partner) != null &&
            isNear(partner))
        {
            this.target = partner;
        }
        else
        {
            Hero hero;
            if ((hero = CardRegistry.hero) != null &&
                isNear(hero))
            {
                this.target = hero;
            }
        }
    }

    /**
     * A target in state 7 is cleared as well as rejected.
     */
    protected boolean isTargetInRange(Entity target)
    {
        if (target == null) return false;
        // a target that is already dead is dropped
        if (target instanceof Unit && ((Unit)target).state == 7)
        {
            this.target = null;
            return false;
        }
        // With stance 1, only targets at a totalDistance of 1 or less are in range.
        return totalDistance(target) <= this.stance;
    }

    protected final boolean isNear(Entity entity)
    {
        // Both distanceTo and rowDistance must be within 5.
        return (distanceTo(entity) <= 5 && rowDistance(entity) <= 5);
    }

    protected boolean isTriggerFrame(int frame)
    {
        return (frame == this.triggerFrame);
    }

    /**
     * Never hits outside mode 3. chance = 90 + own level - target level - target score, floored at
     * 15 with no upper cap, and is compared with a value 0..99. Level 10 against level 12 with
     * score 3 gives 85, so 85 of the 100 values hit. A chance of 100 or more always hits.
     */
    public boolean rollHit(Unit target)
    {
        if (CardRegistry.mode != 3) return false;
        int chance = 90 + getLevel() - target.getLevel() - target.getScore();
        if (chance < 15) chance = 15;
        int value = (random.nextInt() & 255) % 100;
        return (value < chance);
    }

    /**
     * Common end point for all incoming damage. The attacker becomes the target when there is none
     * yet or when it is a PursuitState.
     */
    protected void onHit(Unit attacker, int damage, byte direction, byte effect)
    {
        if (attacker != null &&
            (this.target == null ||
            (attacker instanceof PursuitState)))
        {
            this.target = attacker;
        }
        // Effects of 11 and above show a directional Effect, lower ones an Animation.
        if (effect >= 11)
            addPopup(new Effect(effect, direction));
        else addPopup(new Animation(effect));
        // Every hit deals at least 5, including zero or negative damage.
        if (damage <= 0) damage = 5;
        addPopup(new UnitMarker((byte)-5, (byte)0, damage));
        takeDamage(attacker, damage);

        // Only a survivor gets two draws of shake in the hit direction, and an idle survivor
        // (state 0 or 1) switches to state 4.
        if (!handleZeroHealth())
        {
            this.knockback = 2;
            this.knockDir = direction;
            if (this.state == 1 || this.state == 0)
                setState((byte)4);
        }
    }

    /**
     * Resolves the hero's attack on this monster. Damage -2 always misses and -90 only shows
     * marker -3. -100 is a kill shot that cannot miss and always takes the critical branch. Other
     * values of 0 or less are replaced by the hero's damage roll. Defense is the hero-scaled
     * attack power, with the 5 minimum of damageAfterDefense.
     */
    public boolean attackPlayer(Hero hero, byte attackKind, int damage, boolean pushBack, byte direction, byte effect, boolean offHand, boolean canMiss, boolean stealth)
    {
        if (isDefeated()) return false;
        // Every attempt, even a miss, shows the popup and reveals a hidden monster.
        GameScreen.showPopup(this, false);
        this.revealed = true;
        boolean killShot = damage == -100;
        if (damage == -2 || (!killShot && canMiss && !hero.rollHit(this)))
        {
            showMiss();
            return false;
        }
        else if (damage == -90)
        {
            addPopup(new UnitMarker((byte)-3));
            return false;
        }
        if (damage <= 0) damage = hero.getDamageRoll(offHand);
        damage = damageAfterDefense(damage, hero.scaledValue(getAttackPower()));
        // While the hero's disableTimer runs and the abilities allow a finish, the hit deals the
        // monster's whole remaining health and skips crits, bonus strikes and push back.
        if (hero.disableTimer > 0 &&
            hero.getAbilities().canFinish(this))
        {
            if (attackKind < 4) Hero.comboIndex = 3;
            onHit(hero, this.health, direction, effect);
            hero.onDamageDealt(damage);
            return true;
        }
        else if (!killShot && Dice.roll(0, 99) >= hero.getCritChance(getLevel(), offHand))
        {
            if (CardRegistry.feedbackMode == 0) Board.shake();
        }
        else
        {
            // On a critical hit, damage rises by the hero's boost and effect 2 or 4 drops to 1 or
            // 3. Unless stealth is set, an ImageSprite is added at this tile. Vibration and shake
            // always follow.
            damage += (hero.boostedValue(damage));
            if (effect == 2 || effect == 4) --effect;
            if (!stealth)
            {
                byte[] parameters = new byte[]{7, 1};
                CardRegistry.board.addEffect(new ImageSprite(false, 16777215, parameters,
                    this.tileX << 4, this.tileY << 4));
            }
            Registry.vibrate((byte) 1);
            Board.shake();
            if (attackKind < 4 &&
                CardRegistry.feedbackMode != 3) Hero.comboIndex = 10;
        }
        onHit(hero, damage, direction, effect);
        hero.onDamageDealt(damage);
        // Bonus strikes become bonusSpeed, which is added to baseSpeed on later timer restarts
        // until resetState.
        byte bonus = hero.rollBonusStrikes();
        if (bonus > 0) this.bonusSpeed = bonus;
        if (pushBack) forceMove(direction);
        return true;
    }

    public final void showMiss()
    {
        addPopup(new UnitMarker((byte)-2));
    }

    /**
     * Damage from a hero ability, with no hit roll. When empowered, damage rises by half via
     * *3>>1, so 20 becomes 30. While slowed, defense falls to four fifths, so 10 becomes 8.
     */
    public boolean strikePlayer(int damage, byte direction)
    {
        if (isDefeated()) return false;
        this.revealed = true;
        if (damage == -90)
        {
            addPopup(new UnitMarker((byte)-3));
            return false;
        }
        else
        {
            AbilityBook abilities = CardRegistry.hero.getAbilities();
            if (abilities.isEmpowered()) damage = (damage * 3) >> 1;
            onHit(CardRegistry.hero, damageAfterDefense(damage,
                (this.slowed) ? ((this.defense << 2) / 5) : this.defense),
                direction, (byte)3);
            return true;
        }
    }

    public final boolean strikeFromBehind(int damage)
    {
        // The hit comes from the direction opposite the monster's facing, and true is reported
        // even when strikePlayer declined.
        strikePlayer(damage, EncodedStrings.DIR_BACK[this.direction]);
        return true;
    }

    /**
     * A miss shows marker -1 on the hero and -2 on anyone else. A landed hit by a boss species
     * calls onMouse(60, 30) on the target, and by a ranged species onKey(50), unless the target is
     * already done. On a Monster2 these start bleeding, and a slow with stun.
     */
    protected final boolean attackTarget(Unit target, int damage, byte direction)
    {
        if (!rollHit(target))
        {
            target.addPopup(new UnitMarker(
                (target instanceof Hero) ?
                    (byte)-1 :
                    (byte)-2));
            return false;
        }
        boolean hitTarget = target.canInteract(this, damage, direction);
        if (hitTarget && this.species != null)
        {
            if (this.species.boss && !target.isDone())
                target.onMouse(60, 30);
            if (this.species.ranged && !target.isDone())
                target.onKey(50);
        }
        return hitTarget;
    }

    /**
     * Entry point for hits from other units. Defeated monsters ignore them and -90 shows marker -3
     * only. Otherwise the damage is reduced by this monster's own attack power and applied with
     * effect 3.
     */
    protected boolean canInteract(Unit attacker, int damage, byte direction)
    {
        if (isDefeated()) return false;
        if (damage == -90)
        {
            addPopup(new UnitMarker((byte)-3));
            return false;
        }

        addPopup(new Animation((byte)1));
        onHit(attacker, damageAfterDefense(damage, getAttackPower()), direction, (byte)3);
        return true;
    }

    private static int damageAfterDefense(int damage, int defense)
    {
        // Never below 5: 12 against 10 gives 5, and 30 against 10 gives 20.
        return (((damage - defense) < 5) ?
            5 :
            (damage - defense));
    }

    /**
     * Health never goes below 0, and the change to state 6 is left to handleZeroHealth.
     */
    protected void takeDamage(Unit attacker, int damage)
    {
        this.revealed = true;
        this.health -= damage;
        if (this.health <= 0) this.health = 0;
    }

    protected void heal(int amount)
    {
        this.health += amount;
        // The clamp goes through getMaxHealth, so an override of it also limits healing.
        if (this.health > getMaxHealth())
            this.health = getMaxHealth();
    }

    /**
     * Starts a scripted path. The target is dropped, and moveTimer 1 stops engage from running.
     * The handleZeroHealth call cannot kill while pathing, so death waits until advancePath ends
     * the path.
     */
    public final void setPath(byte[] path)
    {
        this.pathing = true;
        this.target = null;
        this.moveTimer = 1;
        this.pathIndex = 0;
        this.path = path;
        handleZeroHealth();
    }

    protected boolean handleZeroHealth()
    {
        // Health of 0 or less moves the monster to dying state 6, except while a path plays. A
        // true result tells onHit to skip the knockback.
        if (this.health <= 0 && !this.pathing)
        {
            this.health = 0;
            setState((byte)6);
            return true;
        }
        return false;
    }

    /**
     * Makes 9 attempts, since attempt runs from 1 to 9. Each takes a direction from Dice.between
     * over minDir..maxDir and tests the tile next to (x, y) in that direction. The first tile
     * board.canPlace accepts becomes the position at 16 pixels per tile. Returns false when all 9
     * fail.
     */
    protected final boolean wander(short x, short y, byte minDir, byte maxDir)
    {
        Board board = CardRegistry.board;
        int attempt = 0;
        while (++attempt < 10)
        {
            byte direction = (byte)Dice.between(random, minDir, maxDir);
            int newX = x + EncodedStrings.DIR_X[direction];
            int newY = y + EncodedStrings.DIR_Y[direction];
            if (board.canPlace(this, newX, newY))
            {
                short finalY = (short)newY;
                short finalX = (short)newX;
                setPosition((short)(finalX << 4), (short)(finalY << 4));
                recalcTile();
                resetAnimation();
                return true;
            }
        }
        return false;
    }

    protected final void onQueueItem(Action action)
    {
        switch (action.type)
        {
            case 6: {
                // Bleeding deals damage only on frames divisible by 10, so frames 0, 10 and 20
                // each deal bleedDamage.
                if (action.frame % 10 == 0)
                {
                    if (this.bleedDamage > 0)
                    {
                        addPopup(new UnitMarker((byte)-5, (byte)0, this.bleedDamage));
                        takeDamage(null, this.bleedDamage);
                        handleZeroHealth();
                    }
                }
                break;
            }
            case 39: {
                // Type 39 ticks ability cooldowns unless the board is paused, and fast mode
                // advances its frame by one extra step.
                if (!Board.isPaused())
                    AbilityBook.tickCooldown(action.frame);
                if (Board.fastMode)
                    ++action.frame;
                break;
            }
        }
    }

    /**
     * Ends timed effects when their queued action is removed. Type 5 ends the alert and returns to
     * idle, 6 stops bleeding, and 7 ends the slow. Type 16 freezes the monster and queues 17 after
     * the hero's skill 8 value, and 17 thaws it.
     */
    protected final void onQueueRemoved(Action action)
    {
        switch (action.type)
        {
            case 5: {
                this.alerted = false;
                setState((byte)1);
                break;
            }
            case 6: {
                this.bleedDamage = 0;
                break;
            }
            case 7: {
                this.slowed = false;
                break;
            }
            case 16: {
                int iceDelay = CardRegistry.hero.getSkillValue((byte)8);
                this.frozen = true;
                queueDelayed((byte)17, iceDelay);
                break;
            }
            case 17: {
                this.frozen = false;
            }
        }
    }

    public final boolean isFrozen()
    {
        return this.frozen;
    }

    public byte getLevel()
    {
        // The attack stat serves as the level in hit chance, loot and experience.
        return this.attack;
    }

    public int getDerivedStat(byte type)
    {
        // Only type 1 is answered, with resistance. Any other type gives 0.
        short value = 0;
        switch (type)
        {
            case 1: {
                value = this.resistance;
                break;
            }
        }
        return value;
    }

    public int getAttackPower()
    {
        // Four fifths while slowed: 25 becomes 20.
        return (this.slowed) ? ((this.damage << 2) / 5) : this.damage;
    }

    public short getAgility()
    {
        return (this.slowed) ? (short)((this.agility << 2) / 5) : this.agility;
    }

    public void alert(int ticks)
    {
        // Defeated or already alerted monsters ignore it. A monster not in state 2 goes to idle
        // state 1, and queued action 5 clears the alert after the given ticks.
        if (isDefeated()) return;
        if (!this.alerted)
        {
            this.alerted = true;
            if (this.state != 2)
                setState((byte)1);
            queueFlagFor((byte)5, ticks);
        }
    }

    public void onMouse(int ticks, int damage)
    {
        // A bleed already running blocks a new one, so the first amount stays until action 6 is
        // removed.
        if (isDefeated() || this.bleedDamage != 0) return;
        this.bleedDamage = damage;
        queueFlagFor((byte)6, ticks);
    }

    public final void onKey(int ticks)
    {
        // Ignored while already slowed, so the stun is not renewed.
        if (isDefeated() || this.slowed) return;
        this.slowed = true;
        queueFlagFor((byte)7, ticks);
        startStun(ticks);
    }

    /**
     * pattern holds (dx, dy) pairs relative to this tile, each widened across tileWidth columns.
     * The hero and the partner are each scanned until an attack on them lands, and the break
     * leaves only the inner column loop. The hero is pushed in this monster's direction if still
     * active, the partner in direction index/2+1, the pair number plus one.
     */
    protected final boolean attackArea(byte[] pattern, short damage, boolean knockback)
    {
        boolean heroHit = false;
        Hero hero = CardRegistry.hero;
        for (int index = 0; !heroHit && index < pattern.length; index += 2)
        {
            int x = this.tileX + pattern[index];
            int y = this.tileY + pattern[index + 1];
            for (int part = 0; !heroHit && part < this.tileWidth; ++part)
            {
                if (hero.tileX == (x + part) &&
                    hero.tileY == y)
                {
                    if (heroHit = attackTarget(hero, damage, this.direction))
                    {
                        if (knockback && CardRegistry.hero.isActive())
                            hero.forceMove(this.direction);
                    }
                    break;
                }
            }
        }
        boolean pursuitHit = false;
        if (CardRegistry.partner != null)
        {
            PursuitState pursuit = CardRegistry.partner;
            for (int index = 0; !pursuitHit && index < pattern.length; index += 2)
            {
                int x = this.tileX + pattern[index];
                int y = this.tileY + pattern[index + 1];
                for (int part = 0; !pursuitHit && part < this.tileWidth; ++part)
                {
                    if (pursuit.tileX == (x + part) &&
                        pursuit.tileY == y)
                    {
                        if (pursuitHit = attackTarget(pursuit, damage, this.direction))
                            if (knockback) pursuit.forceMove((byte)(index / 2 + 1));
                        break;
                    }
                }
            }
        }
        return (heroHit || pursuitHit);
    }

    /** The way ahead is free (Unit.canMove answers true when blocked) */
    private boolean canStep()
    {
        return !canMove();
    }

    /** One step of speed pixels along the direction */
    private void takeStep()
    {
        moveBy(this.speed);
    }

    /** A monster in its dying (6) or dead (7) state takes no more part in fights */
    public final boolean isDefeated()
    {
        return this.state == 6 || this.state == 7;
    }

    public boolean isDone()
    {
        // attackTarget checks this on its targets, and for a monster it equals isDefeated.
        return isDefeated();
    }

    /** The species name shown in the target popup */
    public final byte[] getNameBytes()
    {
        return (this.species != null) ? this.species.nameBytes : null;
    }

    public final byte[] getAttackPattern()
    {
        // Returns the offsets array itself, not a copy, so a caller's changes show through this
        // field.
        return offsets;
    }

    protected static Unit[] getTargets()
    {
        // Builds a new two-element array on each call. The partner slot holds whatever
        // CardRegistry.partner is, including null.
        return new Unit[]
        {
            CardRegistry.hero, CardRegistry.partner,
        };
    }
}
