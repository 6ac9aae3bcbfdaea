/*
 * Models the player's hero: creation with a class handler and ability book, per-tick upkeep and
 * drawing, a combo queue driven by an integer state machine, melee targeting and damage exchange,
 * and the full stat pipeline from level, bonus points, equipment, set bonuses and equipped skills.
 * create builds the arrays and must finish before refreshStats or recalculateStats run, since both
 * read the AbilityBook and the class handler. Each tick, tickStun drains resources, counts timers,
 * runs queued effects, then updateState advances the current state, while moveTo draws the
 * matching frame. Equipment, skill slots, buffs and perks all feed recalculateStats, which
 * rebuilds attack, defense, rates and maxima. save and load write and read a fixed byte layout of
 * level, points, current stats and skill arrays.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// Player-controlled character with class, stats, inventory, and skill system
public final class Hero extends Unit {

    // === animation ===
    private byte actionCode;
    /**
     * Animation index used while walking; updateAnimSet and the buff methods switch it between 2,
     * 3 and 9.
     */
    private byte walkAnim;
    /**
     * Animation index for standing; 0 armed in a combat zone, 8 under the buff, 1 otherwise.
     */
    byte animIndex;

    // === level & stats ===
    private byte skillTable[];
    /**
     * One level per skill; 20 entries, four for each of classes 0 to 3 and two for each of classes
     * 4 and 5. -1 marks a skill not yet granted.
     */
    private byte skillLevels[];
    /**
     * Four skill slots holding skill ids, -1 when empty; equipSkill keeps a skill in at most one
     * slot.
     */
    public byte equipSlots[];
    /**
     * Per-skill flags rebuilt from equipSlots; the skill bonus methods only apply a skill when its
     * flag is set.
     */
    private boolean skillEquipped[];
    /**
     * Seven perk flags set by applySetBonus during recalculateStats and cleared at its start.
     */
    private boolean perkFlags[];
    /**
     * Eight counters per class (6 × 8 = 48), at index class × 8 + slot; -1 locked, -2 locked for
     * classes 4 and 5, 0 or more counts invested points.
     */
    private byte skillCounters[];
    private UnitStats heroClass;
    private AbilityBook abilities;
    private boolean tileChecked;
    private boolean facingLeft;

    /**
     * Tiles moved by the last dash; each tile is 16 pixels of position.
     */
    public byte dashTiles;
    /**
     * Combo steps in play order; values below 100 are class actions, values of 100 and up are
     * ability ids plus 100, and -1 marks an empty entry.
     */
    private byte actionQueue[];
    /**
     * Number of combo steps the class allows, taken from the class handler's limit.
     */
    private byte slotCount;
    /**
     * Entry of actionQueue being played; -1 while nothing runs.
     */
    private byte queueIndex;
    /**
     * Ticks before another action may be queued, set to 2 or 4 by finishAction.
     */
    private byte actionDelay;
    private byte level;

    /**
     * Indexed 0 health, 1 mana, 2 experience, 3 rage, matching maxStats.
     */
    private int currentStats[];
    private int maxStats[];
    private short bonusPoints[];
    /**
     * Four derived attributes: base 10 plus bonus points, equipment and skill bonuses. Index 1
     * feeds crit and evade, 2 health and dodge, 3 mana and regen.
     */
    private int derivedStats[];
    /**
     * Evade, hit and crit for the first hand in entries 0 to 2, and for the second hand in entries
     * 3 to 5.
     */
    private byte rates[];
    private short dodgeChance;
    private byte blockChance;
    private int attackPower;
    private int offhandAttack;
    public int defense;
    /**
     * Both start at 100 and drain while acting or walking; reaching 0 restores health or mana by
     * regenAmount and refills them to 100.
     */
    private byte food;
    private byte water;
    short statPoints;
    public short skillPoints;
    /**
     * Seven equipment slots; slot 3 is the main weapon, 5 the offhand and 4 the armor the starter
     * kit fills.
     */
    private Coin equipment[];

    /**
     * Set to 1 when hit; the next drawn frame is offset 3 pixels along recoilDir, then it falls
     * back to 0.
     */
    private byte recoilFrames;
    private byte recoilDir;
    private boolean guarding;

    /**
     * Charge level for class 2; above 1 it scales incoming damage by charge/10 and blocks bleed
     * and defense-down. -1 when off.
     */
    private byte charge;
    /**
     * Ticks left on the power buff, counted down in tickStun; -1 when off. Positive values raise
     * speed, change animations and combo rules.
     */
    public int buffTimer;
    private int auraTimer;
    private boolean hasWeaponBuff;
    private boolean hasArmorBuff;
    /**
     * Absorbs incoming damage; any unused remainder is kept for the next hit, and effects 41/42
     * end when it is no longer positive.
     */
    public int damageShield;
    public boolean counterReady;
    public int disableTimer;
    public boolean defenseDown;
    private int bleedAmount;
    public int lastDamage;
    /**
     * Shared combo index; only reset to -1 here.
     */
    public static byte comboIndex = -1;
    private int regenAmount;
    private byte queuedSkill;
    private boolean armed;
    /**
     * Levels added per gainLevels call.
     */
    private static int levelGain = 5;
    private int frameCounter;
    /**
     * Set to 5000 by activateSpecial; while positive, incoming damage is zeroed and the hero
     * sprite blinks.
     */
    public static long specialTimer = 0L;
    public static boolean specialActive = false;

    /**
     * 1 after requestReturn, 2 after activateSpecial; consumed in state 7 by updateState.
     */
    private byte pendingAction;

    /**
     * Set when death opens the resurrect menu.
     */
    public static boolean transitionPending;

    /**
     * Rebuilt by each collectTargets call and returned to the caller.
     */
    private Vector targets;

    private Hero(final short tileX, final short tileY, final byte cellX, final byte cellY) {
        // Timers and charge start at -1, the value the rest of the class reads as off.
        super((short) 0, (short) 0, (byte) 8, (byte) 9);
        recoilFrames = 0;
        guarding = false;
        charge = -1;
        buffTimer = -1;
        auraTimer = -1;
        hasWeaponBuff = false;
        hasArmorBuff = false;
        damageShield = -1;
        counterReady = false;
        disableTimer = -1;
        defenseDown = false;
        bleedAmount = 0;
        lastDamage = 0;
        queuedSkill = 0;
        armed = true;
        frameCounter = 0;
        pendingAction = 0;
        walkAnim = 2;
        animIndex = 0;
    }

    // Creates hero with given class
    public static Hero create(final byte heroType) {
        // The order below matters: the -1 fills must run before presetClassCounters, and initSlots
        // before refreshUnlockedSkills, which reads equipSlots.
        final Hero hero = new Hero((short) 0, (short) 0, (byte) 8, (byte) 9);
        hero.level = 1;
        hero.skillPoints = 0;
        hero.statPoints = 0;
        hero.skillTable = rpg.Audio.loadResource("/hero/hsd2");
        hero.equipment = new Coin[7];
        hero.bonusPoints = new short[4];
        hero.derivedStats = new int[4];
        hero.rates = new byte[6];
        hero.currentStats = new int[4];
        hero.maxStats = new int[4];
        // Four dirty flags, one per stat index, that adjustStat and gainXp set so the screen
        // redraws those stats.
        GameScreen.dirtyRegions = new boolean[4];
        for (int i = 0; i < 4; i++) {
            GameScreen.dirtyRegions[i] = false;
        }
        hero.water = hero.food = 100;
        hero.skillCounters = new byte[48];
        hero.skillLevels = new byte[20];
        hero.initSlots();
        for (int count = hero.skillCounters.length, t = 0; t < count; ++t) {
            hero.skillCounters[t] = -1;
        }
        for (int count = hero.skillLevels.length, t = 0; t < count; ++t) {
            hero.skillLevels[t] = -1;
        }
        hero.active = true;
        hero.clearCombatFlags();
        hero.slotCount = 1;
        hero.attackPower = 1;
        hero.actionDelay = 0;
        hero.auraTimer = -1;
        hero.buffTimer = -1;
        // Presets run after the -1 fill; otherwise the fill would overwrite them.
        hero.presetClassCounters();
        hero.refreshUnlockedSkills();
        hero.queuedSkill = 0;
        // heroType must be 0 to 5; applyClass has no handler for other values.
        hero.applyClass(heroType);
        final AbilityBook book = new AbilityBook(hero);
        book.init();
        book.prepare();
        // The new book learns entries 2 and 3 before finish.
        for (int i = 0; i < 2; ++i) {
            book.learn(i + 2);
        }
        book.finish();
        hero.abilities = book;
        return hero;
    }

    // Creates the class handler for the chosen hero type
    private void applyClass(final byte heroType) {
        UnitStats stats = null;
        switch (heroType) {
            default:
                break;
            case 0: {
                stats = new TurnEvent(this);
                Logger.addEvent(73, "Warrior");
                break;
            }
            case 1: {
                stats = new MenuHandler(this);
                Logger.addEvent(73, "Rogue");
                break;
            }
            case 2: {
                stats = new BattleActionHandler(this);
                Logger.addEvent(73, "Knight");
                break;
            }
            case 3: {
                stats = new GunslingerClass(this);
                Logger.addEvent(73, "Gunslinger");
                break;
            }
            case 4: {
                stats = new Ability(this);
                Logger.addEvent(73, "Bayonetta");
                break;
            }
            case 5: {
                stats = new SpiritmasterClass(this);
                Logger.addEvent(73, "Spiritmaster");
                break;
            }
        }
        stats.load(heroType);
        Sound.refresh();
        this.heroClass = stats;
    }

    /**
     * Enables both card slots before switching, then refreshStats(false) unlocks the class's first
     * skills without refilling health.
     */
    public final void selectClass(final byte heroType) {
        for (byte slot = 0; slot < 2; slot++) {
            CardRegistry.setSlotEnabled(slot, true);
        }
        CardRegistry.selectedClass = heroType;
        this.applyClass(heroType);
        refreshStats(false);
        rpg.Audio.flush();
    }

    // Recalculates derived stats from equipment and class
    public final void refreshStats(final boolean fillStats) {
        // Unlocks the chosen class's starting entries, then rebuilds hand, skills and stats. For
        // class 2, counters start at 2 × 8 = 16: entry 16 is opened, and after offset 22 entries
        // 22 and 23. Skill levels start at 4 + 4 = 8, four entries.
        final byte heroType = CardRegistry.selectedClass;
        // Grant initial skill on entering class
        int offset = 0;
        for (int i = 0; i < heroType; i++) {
            offset += 8;
        }
        if (skillCounters[offset] < 0) {
            skillCounters[offset] = 0;
        }
        // Classes from the fifth on have skill slots 2-5 locked
        if (!isSmallClass(heroType)) {
            // Classes 4 and 5 get entries 2 to 5 set to -2, so incrementSkillCounter never opens
            // them.
            for (byte i = 2; i < 6; i++) {
                skillCounters[offset + i] = -2;
            }
        }
        offset += 6;
        // offset += k adds 0 then 1, so the two checked entries are offset and offset + 1.
        for (byte k = 0; k < 2; k++) {
            if (skillCounters[offset += k] < 0) {
                skillCounters[offset] = 0;
            }
        }
        int start = 0;
        // Small classes own four skill levels and the others two, so the start is a running sum
        // over earlier classes; class 5 starts at 4 × 4 + 2 = 18.
        for (byte j = 0; j < heroType; j++) {
            start += (isSmallClass(j) ? 4 : 2);
        }
        int count = isSmallClass(heroType) ? 4 : 2;
        for (int i = 0; i < count; i++) {
            if (this.skillLevels[start + i] < 0) {
                this.skillLevels[start + i] = 0;
            }
        }
        this.updateSlotCount();
        CardRegistry.refreshHand();
        this.refreshUnlockedSkills();
        this.abilities.refresh();
        this.recalculateStats();
        if (fillStats) {
            // These classes start at a higher level
            if (CardRegistry.selectedClass == 4 || CardRegistry.selectedClass == 5) {
                // Classes 4 and 5 are lifted to level 40 with 156 stat and 20 skill points, then
                // stats are rebuilt before the refill.
                level = 40;
                statPoints += 156;
                skillPoints += 20;
                this.recalculateStats();
            }
            this.currentStats[0] = this.maxStats[0];
            this.currentStats[1] = this.maxStats[1];
            this.currentStats[3] = this.maxStats[3];
        }
    }

    /**
     * The two entries at class × 8 + 6 and + 7 get 3 each, for six classes; refundSkillPoints
     * subtracts these 36 points.
     */
    private void presetClassCounters() {
        // Preset the last two counters of every class to 3
        int t;
        for (int i = 0; i < 6; i++) {
            t = 6 + i * 8;
            skillCounters[t] = 3;
            skillCounters[t + 1] = 3;
        }
    }

    public final byte getSkillCounter(final byte id) {
        // Ids count from 4, so id 4 maps to the class's first counter; class 1, id 6 reads index 8
        // + 6 - 4 = 10.
        final int idx = (CardRegistry.selectedClass << 3) + id - 4;
        return this.skillCounters[idx];
    }

    /**
     * Adds one point and opens the next counter if it is still -1 and inside the class's limit.
     * Class 0, id 4: index 0, 0 < 5, so index 1 goes from -1 to 0. Classes 4 and 5 only chain
     * entry 0 into 1.
     */
    public final void incrementSkillCounter(final byte heroType, final byte id) {
        int index = (heroType << 3) + id - 4;
        skillCounters[index]++;
        int limit;
        limit = isSmallClass(heroType) ? 6 : 2;
        if (index % 8 < limit - 1 && skillCounters[index + 1] == -1) {
            skillCounters[index + 1] = 0;
        }
    }

    public final int getSkillValue(final byte id) {
        return this.heroClass.computeStat(id);
    }

    private int scaleByClassSkill(final byte skill, int amount, final boolean unused) {
        return this.heroClass.calcValue(skill, amount, false);
    }

    public final void addSkillPoint(final int skill) {
        skillLevels[skill]++;
    }

    /**
     * Rebuilds the base lists, then clears the combo queue and recoil.
     */
    final void initLists() {
        super.initLists();
        this.resetActionState();
    }

    /**
     * Clears effects and combo state; with full set it also clears combat flags and ends any buff
     * and aura, then resets speed and stats.
     */
    final void respawn(final boolean full) {
        this.clearEffects();
        this.resetActionState();
        if (full) {
            this.clearCombatFlags();
            this.initLists();
            if (this.buffTimer > 0) {
                this.buffTimer = -1;
                this.endBuff();
            }
            if (this.auraTimer > 0) {
                this.auraTimer = -1;
                this.endAura();
            }
            this.setSpeed();
            this.recalculateStats();
        }
    }

    // Resets all buffs and status effects
    private void clearCombatFlags() {
        guarding = false;
        charge = -1;
        hasWeaponBuff = false;
        hasArmorBuff = false;
        counterReady = false;
        defenseDown = false;
        bleedAmount = 0;
        disableTimer = -1;
        stunTimer = -1;
    }

    private void resetActionState() {
        // Queue size is the class's step room plus two spare entries, so reads at queueIndex + 1
        // stay inside the array; class 5 gets 8 entries, others 6.
        actionQueue = new byte[((CardRegistry.selectedClass == 5) ? 6 : 4) + 2];
        this.clearActionQueue();
        this.tileChecked = false;
        this.facingLeft = false;
        recoilFrames = 0;
        this.recoilDir = 0;
        comboIndex = -1;
        if (abilities != null) {
            abilities.setActive(false);
        }
        queuedSkill = 0;
    }

    /**
     * Marks every entry empty and puts the combo back before its first step.
     */
    private final void clearActionQueue() {
        for (int k = 0; k < this.actionQueue.length; ++k) {
            this.actionQueue[k] = -1;
        }
        this.queueIndex = -1;
    }

    public final void updateSlotCount() {
        this.slotCount = this.heroClass.getLimit();
    }

    /**
     * Draws the hero's shadow and current frame at its position plus the given offset.
     */
    public final void moveTo(final int offX, final int offY) {
        // Blink while the special timer runs
        if (specialTimer > 0L && ++frameCounter > 5) {
            frameCounter = 0;
        } else if (specialTimer > 0L && frameCounter < 2) {
            return;
        }
        if (!active) {
            return;
        }
        // The drawn point sits at the sprite's right edge and bottom row.
        int dx = offX + posX + width;
        int dy = offY + posY + height - 1;
        // Recoil offset after a hit
        if (recoilFrames == 1) {
            dx += rpg.EncodedStrings.DIR_X[recoilDir] * 3;
            dy += rpg.EncodedStrings.DIR_Y[recoilDir] * 3;
            recoilFrames--;
        }
        // Queued effects draw twice, before and after the hero sprite, via the false/true flag.
        this.updateQueued(dx, dy, false);
        final ScreenGraphics graphics = rpg.IntroScreen.graphics;
        graphics.drawSprite(rpg.Audio.shadowSprites[this.facingLeft ? 1 : 0], dx, dy + 6,
                33);
        switch (this.state) {
            case 2:
                this.applyFrame(this.walkAnim, dx, dy);
                break;
            // State 3 shows the current combo step's frame at 6 + step; before the first step it
            // falls through to the idle frame.
            case 3:
                if (this.queueIndex >= 0) {
                    this.applyFrame(this.actionQueue[this.queueIndex] + 6, dx, dy);
                    break;
                }
            default:
                this.applyFrame(this.animIndex, dx, dy);
                break;
            // State 7 pins cooldown at 8 and falls into state 6's effect drawing, so the effect
            // holds its last frame.
            case 7:
                this.cooldown = 8;
            case 6:
                playEffect(dx, dy, this.cooldown);
                break;
            case 9:
                this.applyFrame(7, dx, dy);
                break;
            case 10:
                this.applyFrame(5, dx, dy);
                break;
            case 99:
                this.applyFrame(this.actionCode, dx, dy);
                break;
        }
        this.updateQueued(dx, dy, true);
        this.updatePending(dx, dy);
    }

    /**
     * The animation set returns the next cooldown value, so drawing also advances the frame
     * counter.
     */
    private final void applyFrame(final int idx, final int x, final int y) {
        this.cooldown = rpg.Audio.heroAnimations.draw((byte) idx, this.direction,
                this.cooldown, x, y);
    }

    public static void playEffect(final int x, final int y, final int cooldown) {
        final byte dir = 1;
        rpg.Audio.heroAnimations.draw((byte) 4, dir, cooldown, x, y);
    }

    /**
     * Per-tick update: timers and resource drains only run in mode 3, then effects, state logic
     * and tile checks run in every mode.
     */
    final void tickStun() {
        super.tickStun();
        if (specialTimer > 0L) {
            specialActive = true;
        }
        this.cooldown++;
        if (CardRegistry.mode == 3) {
            if (actionDelay > 0) {
                actionDelay--;
            }
            if (disableTimer > 0) {
                disableTimer--;
            }
            switch (this.state) {
                case 1: {
                    // Action drains resources
                    this.food -= 2;
                    this.water -= 2;
                    break;
                }
                case 2: {
                    --this.food;
                    --this.water;
                    break;
                }
            }
            // An empty meter gives regenAmount back to health or mana and refills to 100.
            if (this.food <= 0) {
                this.changeHealth(regenAmount);
                this.food = 100;
            }
            if (this.water <= 0) {
                this.adjustStat((byte) 1, regenAmount);
                this.water = 100;
            }
            // Card slot cooldowns count down to -1, the first value the check skips.
            for (byte k = 0; k < 5; k++) {
                if (CardRegistry.slotCooldowns[k] >= 0) {
                    CardRegistry.slotCooldowns[k]--;
                }
            }
            // Buff ends on the tick its timer reaches 0; -1 means off and is never decremented.
            if (this.buffTimer > 0 && --this.buffTimer == 0) {
                this.endBuff();
            }
            // The aura timer pauses while in state 10.
            if (this.auraTimer > 0 && this.state != 10
                    && --this.auraTimer == 0) {
                this.endAura();
            }
            this.abilities.tick();
        }
        this.runEffectsAndWalk();
        this.updateState();
        // The state captured after updateState lets a walk that just stopped (2 to 1) trigger a
        // forward move.
        final byte prevState = this.state;
        if (this.arrivedOnTile()) {
            this.tileChecked = false;
        }
        boolean stateChanged = false;
        // The tile under the hero is checked once per arrival; tileChecked is reset by
        // arrivedOnTile.
        if (state != 3 && !tileChecked) {
            stateChanged = Rules.tryInteract(this);
            tileChecked = true;
        }
        if (!stateChanged && prevState == 2 && this.state == 1) {
            stateChanged = Rules.tryMoveForward();
        }
        // Either rule returning true puts the hero back to idle with stun and cooldown zeroed.
        if (stateChanged) {
            this.setState((byte) 1);
            this.stunTimer = 0;
            this.cooldown = 0;
        }
    }

    public final void requestReturn() {
        this.pendingAction = 1;
    }

    // Starts the special timer and restores health, mana and rage
    public final void activateSpecial() {
        specialTimer = 5000L;
        this.pendingAction = 2;
        this.currentStats[0] = this.maxStats[0];
        this.currentStats[1] = this.maxStats[1];
        this.currentStats[3] = this.maxStats[3];
    }

    /**
     * Advances the current state once per tick. State 3 runs the combo, 6 and 7 handle death, 9 a
     * short pause, 10 an ability animation and 99 a scripted action.
     */
    private void updateState() {
        switch (state) {
            case 0: {
                queuedSkill = 0;
                return;
            }
            case 1: {
                this.stunTimer = 0;
                this.resetCooldown(getAnimLength(animIndex));
                return;
            }
            case 2: {
                queuedSkill = 0;
                restoreDirection();
                resetCooldown(4);
                return;
            }
            case 3: {
                boolean stop = false;
                // A combo started from queueAction leaves queueIndex at -1, so the first tick here
                // begins at entry 0.
                if (queueIndex < 0) {
                    queueIndex = 0;
                }
                // Once a step's animation length is reached: the combo ends if the next entry is
                // -1, or if the slot count is used up and the next entry is below 4; otherwise it
                // moves on with cooldown 0. The && binds before the ||.
                if (actionQueue[queueIndex] < 100
                        && cooldown == getAnimLength(6 + actionQueue[queueIndex])) {
                    if (queueIndex + 1 >= slotCount
                            && actionQueue[queueIndex + 1] < 4
                            || actionQueue[queueIndex + 1] == -1) {
                        finishAction(queueIndex);
                        break;
                    }
                    ++queueIndex;
                    cooldown = 0;
                }
                final byte action = actionQueue[queueIndex];
                // Checks run only at cooldown 0 or below, the first tick of a step.
                if (cooldown <= 0) {
                    // A queued skill cuts off a plain combo step (below 4) so it can run next.
                    if (queuedSkill > 0 && action < 4) {
                        finishAction(queueIndex);
                        break;
                    }
                    // Entry 105 tries ability 5; success empties the queue and ends the combo,
                    // failure finishes it.
                    if (action >= 100) {
                        final byte abilityId = (byte) (actionQueue[queueIndex] - 100);
                        if (abilities.tryUseAbility(abilityId)) {
                            clearActionQueue();
                            return;
                        }
                        finishAction(queueIndex);
                        break;
                    } else {
                        // Not ready shows fail reason 6, too little mana shows reason 2; either
                        // ends the combo.
                        if (!heroClass.isReady(action)) {
                            finishAction(queueIndex);
                            this.addFailEvent((byte) 6);
                            break;
                        }
                        // With skill 0 equipped the mana cost is replaced by its scaled value.
                        // Mana is spent before the slot is used.
                        final int baseCost = heroClass.getManaCost(action);
                        final int cost = skillEquipped[0]
                                ? computeSkillEffect((byte) 0, baseCost) : baseCost;
                        if (cost > currentStats[1]) {
                            stop = true;
                        } else {
                            if (cost > 0) {
                                adjustStat((byte) 1, -cost);
                            }
                            stop = false;
                        }
                        if (stop) {
                            finishAction(queueIndex);
                            addFailEvent((byte) 2);
                            break;
                        }
                        CardRegistry.useSlot(action, true);
                        if (heroClass.isAvailable(action)) {
                            faceTarget();
                        }
                    }
                }
                // The class handler runs the step every tick; a false result only plays sound 11.
                if (!heroClass.runStep(action, cooldown)) {
                    Sound.play((byte) 11);
                }
                return;
            }
            case 6: {
                // Dying waits 8 ticks, then enters state 7 and asks the rules whether death ends
                // the run.
                if (cooldown >= 8) {
                    this.setState((byte) 7);
                    if (Rules.tryAction()) {
                        if (AbstractEntity.soundEnabled) {
                            Sound.stop();
                            CardRegistry.changeMode((byte) 9);
                            return;
                        }
                        // Otherwise the main menu opens in state 3, whose child is the shop menu,
                        // on its resurrect view.
                        CardRegistry.mode = 5;
                        transitionPending = true;
                        MainMenu.getInstance().onEnter();
                        MainMenu.getInstance().changeState((byte) 3);
                        ShopMenu sm = (ShopMenu) MainMenu.getInstance().child;
                        sm.openResurrect();
                        return;
                    }
                }
                break;
            }
            case 7: {
                // In state 7 a pending return leaves to mode 9, and a pending special revives with
                // full health and an empty queue.
                if (pendingAction == 1) {
                    Sound.stop();
                    CardRegistry.changeMode((byte) 9);
                    pendingAction = 0;
                    return;
                }
                if (pendingAction == 2) {
                    currentStats[0] = maxStats[0];
                    setState((byte) 1);
                    clearActionQueue();
                    pendingAction = 0;
                    return;
                }
                break;
            }
            case 9: {
                // After 4 ticks a queued skill is pushed as command 2; without one the hero
                // returns to idle.
                if (cooldown >= 4) {
                    byte pending = queuedSkill;
                    queuedSkill = 0;
                    if (pending > 0) {
                        CardRegistry.pushCommand((byte) 2, pending);
                        CardRegistry.clearSlot((byte) 0, (byte) 0);
                        break;
                    }
                    returnToIdle();
                    return;
                }
                break;
            }
            case 10: {
                // Ends the ability once its animation length is reached; sound 0 plays on the
                // first tick.
                if (cooldown >= getAnimLength(5)) {
                    abilities.stop();
                    returnToIdle();
                    return;
                }
                if (cooldown == 0) {
                    Sound.play((byte) 0);
                }
                break;
            }
            case 99: {
                this.resetCooldown(getAnimLength(actionCode));
                return;
            }
            default:
                break;
        }
    }

    /**
     * Adopts the registry's next state if it is 1, 3, 9 or 10, clearing slot 0 and running
     * updateState at once so the new state starts this tick; otherwise goes to state 1.
     */
    private void returnToIdle() {
        byte next = 1;
        switch (CardRegistry.nextState) {
            case 1:
            case 3:
            case 9:
            case 10: {
                this.setState(next = CardRegistry.nextState);
                CardRegistry.clearSlot((byte) 0, (byte) 0);
                this.cooldown = 0;
                this.updateState();
                return;
            }
        }
        this.setState(next);
    }

    static byte getAnimLength(final int setting) {
        return rpg.Audio.heroAnimations.getFrameCount((byte) setting);
    }

    /**
     * A positive skill 1 result replaces the base value rather than adding to it, because
     * computeSkillEffect scales the whole amount.
     */
    public final int getDamage(final byte id) {
        final int base = this.heroClass.getBaseValue(id);
        int bonus;
        if ((bonus = this.getBonusAmount((byte) 1, base)) > 0) {
            return bonus;
        }
        return base;
    }

    /**
     * Moves by the current speed when tryStep allows it, restarting the cooldown.
     */
    final void act() {
        if (tryStep()) {
            this.cooldown = 0;
            this.moveBy(this.speed);
        }
    }

    /**
     * Adds the next combo step. False while actionDelay runs, the combo is full, or the next entry
     * already holds 4 or more.
     */
    final boolean queueAction(final byte blockType) {
        if (this.actionDelay <= 0 && this.queueIndex + 1 < this.slotCount) {
            if (this.actionQueue[this.queueIndex + 1] < 4) {
                // A positive blockType is queued directly, unless it is the step being played.
                if (blockType > 0) {
                    if (this.queueIndex >= 0
                            && this.actionQueue[this.queueIndex] == blockType) {
                        return false;
                    }
                    this.actionQueue[this.queueIndex + 1] = blockType;
                    return true;
                }
                boolean canQueue;
                // Under the buff a plain hit can follow anything but steps 4 and 5 or steps of 11
                // and up; without it only steps below 4.
                if (this.buffTimer > 0) {
                    canQueue = !(this.queueIndex >= 0
                            && this.actionQueue[this.queueIndex] >= 4
                            && this.actionQueue[this.queueIndex] < 6)
                            && !(this.queueIndex >= 0
                                    && this.actionQueue[this.queueIndex] >= 11);
                } else {
                    canQueue = !(this.queueIndex >= 0
                            && this.actionQueue[this.queueIndex] >= 4);
                }
                if (canQueue) {
                    // Class 3 always queues step 0; class 5 under the buff queues 6 + position (6,
                    // 7, 8...); every other case queues the position, so a plain combo reads 0, 1,
                    // 2.
                    switch (CardRegistry.selectedClass) {
                        case 3:
                            this.actionQueue[this.queueIndex + 1] = 0;
                            break;
                        case 5:
                            if (this.buffTimer > 0) {
                                this.actionQueue[this.queueIndex + 1] = (byte) (this.queueIndex + 1 + 6);
                                return true;
                            }
                        default:
                            this.actionQueue[this.queueIndex + 1] = (byte) (this.queueIndex + 1);
                            break;
                    }
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final void setQueuedAction(final byte id) {
        this.actionQueue[this.queueIndex + 1] = id;
    }

    /**
     * Ends the combo. Delay is 2 after a first plain step (index 0, value 0), else 4. Class 3
     * pauses in state 9; others push a queued skill as command 2, or go to state 1.
     */
    public final void finishAction(final int idx) {
        this.actionDelay = (byte) ((idx >= 2 || this.actionQueue[idx] > 0) ? 4
                : 2);
        byte newState = 1;
        final byte pending = this.queuedSkill;
        if (CardRegistry.selectedClass == 3) {
            newState = 9;
            this.setState(newState);
        } else if (pending > 0) {
            this.queuedSkill = 0;
            CardRegistry.pushCommand((byte) 2, pending);
            CardRegistry.clearSlot((byte) 0, (byte) 0);
        } else {
            this.setState(newState);
        }
        this.cooldown = 0;
        this.clearActionQueue();
    }

    public final void setQueuedSkill(final byte id) {
        this.queuedSkill = id;
    }

    public final void clearQueuedSkill() {
        this.queuedSkill = 0;
    }

    public final void faceTarget() {
        this.setDirection(this.chooseTarget());
    }

    /**
     * defenseDown cuts attack to 4/5; 50 becomes 200/5 = 40.
     */
    public final int getAttack(final boolean offHand) {
        final int base = offHand ? this.offhandAttack : this.attackPower;
        if (this.defenseDown) {
            return (base << 2) / 5;
        }
        return base;
    }

    /**
     * Top of the damage range: attack, which already holds the weapon's minimum, plus the weapon's
     * spread.
     */
    public final int getMaxAttack(final boolean offHand) {
        final Coin item = offHand ? this.findCoin((byte) 5) : this.findCoin((byte) 3);
        int dmg = this.getAttack(offHand);
        if (item != null) {
            dmg += item.maxDamage - item.minDamage;
        }
        return dmg;
    }

    /**
     * Adds a share of the weapon spread by a 1–100 roll plus ability bonus 4, capped at 100.
     * Attack 40, damage 10 to 30, roll 50: 40 + 20 × 50 / 100 = 50. Under the buff derivedStats[3]
     * is added.
     */
    public final int getDamageRoll(final boolean offHand) {
        final Coin item = offHand ? this.findCoin((byte) 5) : this.findCoin((byte) 3);
        int dmg = this.getAttack(offHand);
        if (item != null) {
            int roll = rpg.Dice.roll(1, 100)
                    + this.abilities.getBonus((byte) 4);
            if (roll > 100) {
                roll = 100;
            }
            dmg += (item.maxDamage - item.minDamage) * roll / 100;
        }
        if (this.buffTimer > 0) {
            dmg += this.derivedStats[3];
        }
        return dmg;
    }

    /**
     * Delegates the hit to the monster; a null target counts as a miss.
     */
    final boolean attackMonster(final Monster2 target, final byte kind,
            final int amount, final byte dir, final byte effect, final boolean knockback,
            final boolean offHand, final boolean noFlash) {
        if (target != null) {
            return target.attackPlayer(this, kind, amount, knockback, dir, effect,
                    offHand, true, noFlash);
        }
        return false;
    }

    /**
     * Hits only the monster in front, with the hero's facing.
     */
    public final boolean attackAll(final byte kind, final int amount, byte effect,
            final boolean knockback, final boolean offHand,
            final boolean noFlash) {
        return this.attackMonster(this.findAdjacentTarget(), kind, amount,
                this.direction, effect, knockback, offHand, noFlash);
    }

    /**
     * Hits the adjacent monster, then up to three cells ahead in the straight, front-left and
     * front-right lanes; true if any hit landed.
     */
    public final boolean attackWith(final byte kind, final int amount, final byte effect,
            final boolean offHand, final boolean unused) {
        boolean hit = false;
        final byte dir = this.direction;
        final Monster2 target = this.monsterAt(dir);
        if (target != null) {
            hit = this.attackMonster(target, kind, amount, dir, effect,
                    false, offHand, false);
        }
        for (byte i = 1; i <= 3; ++i) {
            if (this.tryAttackAt(dir, dir, i, kind, amount, effect,
                    offHand, false)) {
                hit = true;
            }
            if (this.tryAttackAt(
                    rpg.EncodedStrings.DIR_FRONT_LEFT[dir],
                    dir, i, kind, amount, effect, offHand, false)) {
                hit = true;
            }
            if (this.tryAttackAt(
                    rpg.EncodedStrings.DIR_FRONT_RIGHT[dir],
                    dir, i, kind, amount, effect, offHand, false)) {
                hit = true;
            }
        }
        return hit;
    }

    /**
     * Resolves a cell from a side, a facing and a distance, and attacks it with the facing as hit
     * direction.
     */
    private boolean tryAttackAt(final byte side, final byte dir, final byte distance,
            final byte kind, final int amount, final byte effect, final boolean offHand,
            final boolean knockback) {
        final Monster2 monster = this.findTargetAt(side, dir, distance);
        if (monster != null) {
            return this.attackMonster(monster, kind, amount, dir, effect, knockback, offHand,
                    false);
        }
        return false;
    }

    private Monster2 findTargetAt(final byte side, final byte dir, final int distance) {
        final Entity ent = this.findNeighbor(side, dir, (byte) distance);
        if (ent != null && ent instanceof Monster2) {
            return (Monster2) ent;
        }
        return null;
    }

    /**
     * Looks one step toward dir; PursuitState units are skipped.
     */
    public final Monster2 findMonsterToward(final byte dir) {
        final Entity e = Entity.lookupTile(this.tileX, super.tileY, dir,
                (byte) 0, (byte) 0);
        if (e != null && e instanceof Monster2 && !(e instanceof PursuitState)) {
            return (Monster2) e;
        }
        return null;
    }

    /**
     * Tries all direction codes 1 to 12; every hit is dealt as kind 9 with the given amount.
     */
    public final boolean castOnTarget(final byte kind, final int amount, final byte effect) {
        boolean hit = false;
        for (byte dir = 1; dir <= 12; ++dir) {
            final Monster2 target = this.findMonsterToward(dir);
            if (target != null
                    && this.attackMonster(target, (byte) 9, amount, dir, effect, false,
                            false, false)) {
                hit = true;
            }
        }
        return hit;
    }

    /**
     * Only a live Monster2 in front that is not a PursuitState counts.
     */
    protected final Monster2 findAdjacentTarget() {
        final Entity ent = this.findTarget(this.direction, (Entity) null);
        if (ent != null && ent instanceof Monster2
                && !(ent instanceof PursuitState)
                && !((Monster2) ent).isFinished()) {
            return (Monster2) ent;
        }
        return null;
    }

    private void addTarget(final Monster2 monster) {
        if (monster != null) {
            this.targets.addElement(monster);
        }
    }

    /**
     * Builds a fresh list per pattern: 0 front, 1 front and direction + 8, 2 left/front/right, 3
     * five cells from left to right, 4 three lanes at distances 1 to 3. Absent monsters are
     * skipped, other patterns give an empty list.
     */
    public final Vector collectTargets(final byte pattern) {
        this.targets = new Vector(0);
        switch (pattern) {
            case 0: {
                this.addTarget(this.findAdjacentTarget());
                break;
            }
            case 1: {
                this.addTarget(this.findAdjacentTarget());
                this.addTarget(this
                        .monsterAt((byte) (this.direction + 8)));
                break;
            }
            case 2: {
                this.addTarget(this
                        .monsterAt(rpg.EncodedStrings.DIR_LEFT[this.direction]));
                this.addTarget(this.findAdjacentTarget());
                this.addTarget(this
                        .monsterAt(rpg.EncodedStrings.DIR_RIGHT[this.direction]));
                break;
            }
            case 3: {
                this.addTarget(this
                        .monsterAt(rpg.EncodedStrings.DIR_LEFT[this.direction]));
                this.addTarget(this
                        .monsterAt(rpg.EncodedStrings.DIR_FRONT_LEFT[this.direction]));
                this.addTarget(this.findAdjacentTarget());
                this.addTarget(this
                        .monsterAt(rpg.EncodedStrings.DIR_FRONT_RIGHT[this.direction]));
                this.addTarget(this
                        .monsterAt(rpg.EncodedStrings.DIR_RIGHT[this.direction]));
                break;
            }
            case 4: {
                for (byte j = 0; j < 3; ++j) {
                    this.addTarget(this.findTargetAt(
                            rpg.EncodedStrings.DIR_LEFT[this.direction],
                            this.direction, j + 1));
                    this.addTarget(this.findTargetAt((byte) 0, this.direction,
                            j + 1));
                    this.addTarget(this.findTargetAt(
                            rpg.EncodedStrings.DIR_RIGHT[this.direction],
                            this.direction, j + 1));
                }
                break;
            }
        }
        return this.targets;
    }

    /**
     * Picks a facing without turning: front, then left, right and back; with none found the facing
     * stays.
     */
    final byte chooseTarget() {
        final Monster2 target = this.findAdjacentTarget();
        byte choice;
        if (target == null) {
            final Monster2 first = this
                    .monsterAt(rpg.EncodedStrings.DIR_LEFT[this.direction]);
            if (first != null) {
                choice = rpg.EncodedStrings.DIR_LEFT[this.direction];
            } else {
                final Monster2 second = this
                        .monsterAt(rpg.EncodedStrings.DIR_RIGHT[this.direction]);
                if (second != null) {
                    choice = rpg.EncodedStrings.DIR_RIGHT[this.direction];
                } else {
                    final Monster2 third = this
                            .monsterAt(rpg.EncodedStrings.DIR_BACK[this.direction]);
                    if (third != null) {
                        choice = rpg.EncodedStrings.DIR_BACK[this.direction];
                    } else {
                        choice = this.direction;
                    }
                }
            }
        } else {
            choice = this.direction;
        }
        return choice;
    }

    // Looks for a target around the hero and turns towards it
    public final Monster2 findTarget() {
        Monster2 monster = this.findTargetNear(this.direction);
        if (monster != null) {
            return monster;
        }
        monster = this
                .findTargetNear(rpg.EncodedStrings.DIR_LEFT[this.direction]);
        if (monster != null) {
            this.setDirection(rpg.EncodedStrings.DIR_LEFT[this.direction]);
            return monster;
        }
        monster = this
                .findTargetNear(rpg.EncodedStrings.DIR_RIGHT[this.direction]);
        if (monster != null) {
            this.setDirection(rpg.EncodedStrings.DIR_RIGHT[this.direction]);
            return monster;
        }
        monster = this
                .findTargetNear(rpg.EncodedStrings.DIR_BACK[this.direction]);
        if (monster != null) {
            this.setDirection(rpg.EncodedStrings.DIR_BACK[this.direction]);
        }
        return monster;
    }

    /**
     * Tries the adjacent cell, then distances 0 to 2 in the straight and both forward lanes,
     * stopping at the first hit; a finished monster is treated as none.
     */
    private Monster2 findTargetNear(final byte dir) {
        Monster2 target = this.monsterAt(dir);
        if (target == null) {
            for (byte i = 0; i < 3; ++i) {
                target = this.findTargetAt(dir, dir, i);
                if (target == null) {
                    target = this.findTargetAt(
                            rpg.EncodedStrings.DIR_FRONT_LEFT[dir], dir, i);
                }
                if (target == null) {
                    target = this.findTargetAt(
                            rpg.EncodedStrings.DIR_FRONT_RIGHT[dir], dir, i);
                }
                if (target != null) {
                    break;
                }
            }
        }
        if (target != null && target.isFinished()) {
            target = null;
        }
        return target;
    }

    public final void setFacingLeft(final boolean flag) {
        this.facingLeft = flag;
    }

    // Moves forward over free tiles and attacks what is in front
    public final boolean dashAttack(final byte kind, final byte range, final byte effect,
            final int amount) {
        boolean hit = false;
        dashTiles = (byte) freeDistance(range, true, this.direction);
        if (dashTiles > 0) {
            // The amounts -1 and -100 also take the dash path, like any positive amount.
            if (amount > 0 || amount == -1 || amount == -100) {
                if (attackAll(kind, amount, effect, false, false, false)) {
                    hit = true;
                }
                if (dashTiles != 1) {
                    final byte dir = this.direction;
                    final Monster2 farTarget;
                    if ((farTarget = monsterAt((byte) (dir + 8))) != null
                            && monsterAt(dir) != farTarget
                            ? attackMonster(farTarget, kind, amount, this.direction, effect,
                                    false, false, false)
                            : false) {
                        hit = true;
                    }
                }
            }
            moveBy(16 * dashTiles);
        } else if (attackAll(kind, amount, effect, false, false, false)) {
            hit = true;
            dashTiles = 0;
        }
        return hit;
    }

    /**
     * Moves up to three free tiles, stopping at entities; true when fewer than three were free.
     */
    public final boolean dashForward(final byte unused) {
        dashTiles = (byte) freeDistance((byte) 3, false, this.direction);
        if (dashTiles > 0) {
            moveBy(16 * dashTiles);
        }
        if (dashTiles != 3) {
            return true;
        }
        return false;
    }

    // Counts how many tiles in the given direction can be moved over
    private int freeDistance(final byte range, final boolean passEntities, final byte dir) {
        final Board map = CardRegistry.board;
        int x = this.tileX;
        int y = super.tileY;
        int free = 0;
        for (int step = 1; step <= range; step++) {
            x += rpg.EncodedStrings.DIR_X[dir];
            y += rpg.EncodedStrings.DIR_Y[dir];
            if (x >= 0 && y >= 0 && x < Board.width && y < Board.height) {
                if (map.hasEntity((Entity) this, x, y)) {
                    if (!passEntities) {
                        return free;
                    }
                } else {
                    if (map.isWall(x, y) || map.isBlocked(x, y)) {
                        return free;
                    }
                    free = step;
                }
            }
        }
        return free;
    }

    /**
     * While specialTimer runs, losses become 0; the invincible flag zeroes every change, heals
     * included. Health at 0 or below starts dying (state 6).
     */
    final void changeHealth(int amount) {
        if (specialTimer > 0L && amount < 0) {
            amount = 0;
        }
        adjustStat((byte) 0, GameScreen.invincible ? 0 : amount);
        if (currentStats[0] <= 0) {
            setState((byte) 6);
            cooldown = 0;
        }
    }

    final void changeMana(final int amount) {
        adjustStat((byte) 1, amount);
    }

    final void changeRage(final int amount) {
        adjustStat((byte) 3, amount);
    }

    /**
     * Class 5 gains skill value 10 per event, other classes 2.
     */
    private final void regainRage() {
        final int amount = CardRegistry.selectedClass == 5 ? getSkillValue((byte) 10) : 2;
        adjustStat((byte) 3, amount);
    }

    /**
     * Adds levelGain levels, capped at 99, with 4 stat points per level and one skill point per
     * two. From 97: gained 2, +8 stat and +1 skill; otherwise +20 and +2.
     */
    public final void gainLevels() {
        if (level > 99 - levelGain) {
            final int gained = 99 - level;
            level = 99;
            statPoints += (short) (4 * gained);
            skillPoints += 1 * (gained >> 1);
        } else {
            level += levelGain;
            statPoints += (short) (4 * levelGain);
            skillPoints += 1 * (levelGain >> 1);
        }
        recalculateStats();
        currentStats[0] = maxStats[0];
        currentStats[1] = maxStats[1];
        currentStats[3] = maxStats[3];
    }

    /** Clears the pending and queued effects (respawn) */
    private void clearEffects() {
        this.clearQueue();
        this.pending.removeAllElements();
    }

    /** Per tick: the queued effects run, then the hero walks on (or side-steps) in state 2 */
    private void runEffectsAndWalk() {
        this.processQueue();
        this.advance();
    }

    /**
     * True once, on the tick the hero arrives on a whole tile after walking: the tile under it is
     * then checked again. A walk blocked ahead stops there (state 2 -> 1), so the tile ahead is
     * checked too.
     */
    private boolean arrivedOnTile() {
        if (this.offTileX || this.offTileY) {
            this.stepping = true;
            return false;
        }
        if (!this.stepping) {
            return false;
        }
        this.stepping = false;
        if (this.state == 2) {
            canMove();
        }
        return true;
    }

    private boolean stepping;

    public final byte getSize() {
        return getLevel();
    }

    /** Healing callers pass negative damage */
    final void takeDamage(final int amount) {
        changeHealth(-amount);
    }

    /** The companion summoned by the hero (the PursuitState), or null */
    public final PursuitState getCompanion() {
        return CardRegistry.partner;
    }

    /** Sets the level (script op 19); the points of the levels gained are granted as in gainLevels. */
    public final void setLevel(final int value) {
        // Values above 99 are capped; points are only granted for levels gained, and a lower value
        // only lowers the level.
        final int gained = (value > 99 ? 99 : value) - level;
        if (gained > 0) {
            statPoints += (short) (4 * gained);
            skillPoints += 1 * (gained >> 1);
        }
        level = (byte) (value > 99 ? 99 : value);
        recalculateStats();
    }

    /** Keeps the camera on the hero while a script moves it, unless the map locks the camera. */
    public final void updateView() {
        if (!CardRegistry.board.cameraLocked) {
            CardRegistry.targetCameraX = GameScreen.viewportCenterX - this.posX;
            CardRegistry.targetCameraY = GameScreen.viewportCenterY - this.posY;
        }
    }

    /** Death outside a fight map is not the end: the script shows the blocked message instead. */
    public final boolean isBlocked() {
        return !Board.combatZone;
    }

    /**
     * Doubles gains when MainMenu.pendingAction is set, or when soundEnabled and below level 20;
     * the && binds before the ||. Negative amounts count as positive.
     */
    final void gainXp(int amount) {
        if (MainMenu.pendingAction || AbstractEntity.soundEnabled && level < 20) {
            amount <<= 1;
        }
        currentStats[2] += amount < 0 ? -amount : amount;
        // Each pass spends one level's worth of experience. recalculateStats updates maxStats[2]
        // before the next check, so a large gain can level several times, each with a full refill.
        while (currentStats[2] >= maxStats[2]) {
            currentStats[2] -= maxStats[2];
            if (level < 99) {
                level++;
                recalculateStats();
                statPoints += 4;
                if (level % 2 == 0) {
                    skillPoints++;
                }
                addPopup(new Animation((byte) 8));
                // The hint text is shown only on the first level-up.
                if (!CardRegistry.levelUpShown) {
                    CardRegistry.levelUpShown = true;
                    AbstractEntity.open();
                    CardRegistry.hintPending = true;
                    CardRegistry.hintText = rpg.Audio.texts.getEntry(11);
                }
            }
            healPercent(100);
            restoreManaPercent(100);
            currentStats[3] = 100;
            GameScreen.dirtyRegions[2] = true;
        }
        GameScreen.dirtyRegions[2] = true;
    }

    /**
     * Percent of maximum health; 50 at a maximum of 340 heals 170.
     */
    final void healPercent(final int percent) {
        changeHealth(maxStats[0] * percent / 100);
    }

    private void restoreManaPercent(final int percent) {
        final int amount = maxStats[1] * percent / 100;
        adjustStat((byte) 1, amount);
    }

    /**
     * Adds and clamps to 0..max, then flags that stat's screen region.
     */
    private void adjustStat(final byte stat, final int amount) {
        currentStats[stat] += amount;
        if (currentStats[stat] > maxStats[stat]) {
            currentStats[stat] = maxStats[stat];
        } else if (currentStats[stat] < 0) {
            currentStats[stat] = 0;
        }
        GameScreen.dirtyRegions[stat] = true;
    }

    /**
     * Rebuilds every derived value from level, bonus points, equipment, set perks, equipped skills
     * and abilities. Current health and mana are clamped to the new maxima.
     */
    public final void recalculateStats() {
        armed = false;
        perkFlags = new boolean[7];
        for (int i = 0; i < 7; i++) {
            perkFlags[i] = false;
        }
        setSpeed();
        boolean hasSetTwo = false;
        // Set 2 is checked on its own because it doubles speed; at most one other set then
        // applies, the first found from 0 (or 3 when set 2 applied) up to 5.
        if (hasSetBonus(2)) {
            applySetBonus(2);
            hasSetTwo = true;
            doubleSpeed();
        }
        for (int set = hasSetTwo ? 3 : 0; set < 6; set++) {
            if (set != 2 && hasSetBonus(set)) {
                applySetBonus(set);
                break;
            }
        }
        final int[] base = new int[4];
        // Each attribute starts at 10, or 14 with perk 0, plus its bonus points.
        final int start = 10 + (perkFlags[0] ? 4 : 0);
        for (int i = 0; i < 4; i++) {
            base[i] = start + bonusPoints[i];
        }
        final Coin[] items = this.equipment;
        for (int i = 0; i < 7; i++) {
            if (items[i] != null) {
                for (int j = 0; j < 4; j++) {
                    // Every item adds stat j and stat j + 10 to attribute j, and stat 15 to all
                    // four.
                    base[j + 0] += items[i].getStat(j + 0);
                    base[j + 0] += items[i].getStat(j + 10);
                    base[j + 0] += items[i].getStat(15);
                }
            }
        }
        derivedStats[0] = base[0] + getBonusAmount((byte) 3, base[0]) + abilities.statBonus((byte) 7, base[0]);
        derivedStats[1] = base[1] + getBonusAmount((byte) 13, base[1]) + abilities.statBonus((byte) 7, base[1]);
        derivedStats[2] = base[2] + getBonusAmount((byte) 8, base[2]) + abilities.statBonus((byte) 7, base[2]);
        derivedStats[3] = base[3] + abilities.statBonus((byte) 7, base[3]);
        if (CardRegistry.selectedClass == 5) {
            derivedStats[3] += scaleByClassSkill((byte) 11, base[3], false);
        }
        final Coin weapon = findCoin((byte) 3);
        final boolean hasWeapon = weapon != null;
        final Coin offhand = findCoin((byte) 5);
        final boolean hasOffhand = offhand != null;
        // Power is attribute 0 plus a quarter of attribute 1 and item stat 6, with class
        // adjustments. 40 and 24 give 46; class 2 subtracts 20, leaving 26.
        int power = derivedStats[0] + derivedStats[1] / 4 + sumEquipmentStat((byte) 6);
        switch (CardRegistry.selectedClass) {
            case 1:
                power += derivedStats[1] / 6 - derivedStats[0] / 3;
                break;
            case 2:
                power -= derivedStats[0] / 2;
                break;
            case 3:
                power -= derivedStats[1] / 6 + derivedStats[0] / 2;
                break;
            default:
                break;
        }
        // The invincible flag replaces the bonus with 9999.
        final int bonus = GameScreen.invincible ? 9999
                : getBonusAmount((byte) 15, derivedStats[1]) + abilities.getBonus((byte) 1);
        attackPower = power + bonus;
        offhandAttack = 0;
        // Class 0 adds a scaled weapon maximum; classes 1, 2 and 3 get an offhand attack when an
        // offhand is worn. Any weapon or offhand marks the hero armed.
        switch (CardRegistry.selectedClass) {
            case 0:
                if (hasWeapon) {
                    attackPower += scaleByClassSkill((byte) 11, weapon.maxDamage, false);
                }
                break;
            case 1:
            case 3:
                if (hasOffhand) {
                    offhandAttack = scaleByClassSkill((byte) 11, power, false) + bonus + offhand.minDamage;
                    armed = true;
                }
                break;
            case 2:
                if (hasOffhand) {
                    offhandAttack = power + bonus;
                    armed = true;
                }
                break;
            default:
                break;
        }
        if (hasWeapon) {
            attackPower += weapon.minDamage;
            armed = true;
        }
        updateAnimSet();
        // Armor from slots 0, 1, 4 and 6 plus item stat 7; class 2 adds slot 5, class 0 a twelfth
        // of attribute 0.
        int armor = getArmorValue((byte) 1) + getArmorValue((byte) 4) + getArmorValue((byte) 6)
                + getArmorValue((byte) 0) + sumEquipmentStat((byte) 7);
        if (CardRegistry.selectedClass == 2) {
            armor += getArmorValue((byte) 5);
        } else if (CardRegistry.selectedClass == 0) {
            armor += derivedStats[0] / 12;
        }
        defense = armor + getBonusAmount((byte) 9, armor) + abilities.getBonus((byte) 0);
        updateCritRates();
        updateEvadeRates();
        byte hit;
        // Hit is 90 plus item stat 14, capped at 95 before skill 2 is added; both hands share it.
        if ((hit = (byte) (90 + sumEquipmentStat((byte) 14))) > 95) {
            hit = 95;
        }
        final int hitRate = hit + skillBonus((byte) 2);
        setRate((byte) 1, hitRate, false);
        setRate((byte) 1, hitRate, true);
        dodgeChance = (short) (10 + derivedStats[2] / 10 + skillBonus((byte) 10));
        blockChance = 0;
        if (CardRegistry.selectedClass == 2 && findCoin((byte) 5) != null) {
            // Class 2 with an offhand blocks 5 + attribute0/5 + half the offhand armor, capped at
            // 75 before skill 11 is added. 50 and 20 give 5 + 10 + 10 = 25.
            blockChance = (byte) (5 + derivedStats[0] / 5 + (getArmorValue((byte) 5) >> 1));
            if (blockChance > 75) {
                blockChance = 75;
            }
            blockChance += (byte) getSkillValue((byte) 11);
        }
        // Experience per level is L³ − L² + 80L: 80 at level 1, 164 at level 2.
        maxStats[2] = level * level * level - level * level + 80 * level;
        // Mana is 5 per level plus 10 per point of attribute 3 and item stat 4; level 10 with 15
        // gives 200.
        maxStats[1] = 5 * level + 10 * derivedStats[3] + sumEquipmentStat((byte) 4);
        // Health is 10 per level plus 12 per point of attribute 2, item stat 9 and ability bonus
        // 2; level 10 with 20 gives 340.
        int health = 10 * level + 12 * derivedStats[2] + sumEquipmentStat((byte) 9)
                + abilities.getBonus((byte) 2);
        if (CardRegistry.selectedClass == 2) {
            health += derivedStats[2] / 5;
        }
        maxStats[0] = health;
        maxStats[3] = 100 + skillBonus((byte) 19);
        // Only health and mana are clamped here.
        for (int i = 0; i < 2; i++) {
            if (currentStats[i] > maxStats[i]) {
                currentStats[i] = maxStats[i];
            }
        }
        // Only the first-hand rates are capped at 100 here.
        for (int i = 0; i < 3; i++) {
            if (rates[i] > 100) {
                rates[i] = 100;
            }
        }
        regenAmount = derivedStats[3] + abilities.getBonus((byte) 3);
        GameScreen.needsRedraw = true;
    }

    /**
     * Crit is attribute1/8 plus item stat 5, with another sixteenth for class 3, capped at 50;
     * skill 5 and each hand's weapon crit are added and capped at 70. The weapon buff is added
     * after the cap.
     */
    private void updateCritRates() {
        final Coin weapon = findCoin((byte) 3);
        final boolean hasWeapon = weapon != null;
        final Coin offhand = findCoin((byte) 5);
        final boolean hasOffhand = offhand != null;
        int crit = (derivedStats[1] >> 3) + sumEquipmentStat((byte) 5);
        if (CardRegistry.selectedClass == 3) {
            crit += derivedStats[1] >> 4;
        }
        if (crit > 50) {
            crit = 50;
        }
        final int base = crit + skillBonus((byte) 5);
        int mainHand = base + (hasWeapon ? weapon.critBonus : (byte) 0);
        int offHand = base + (hasOffhand ? offhand.critBonus : (byte) 0);
        if (mainHand > 70) {
            mainHand = 70;
        }
        if (offHand > 70) {
            offHand = 70;
        }
        if (hasWeaponBuff) {
            final int buff = abilities.getBuffValue((byte) 1);
            mainHand += buff;
            offHand += buff;
        }
        setRate((byte) 2, mainHand, false);
        setRate((byte) 2, offHand, true);
    }

    /**
     * Evade is attribute1/5 plus item stat 8, adjusted by a tenth for classes 1 and 2, capped at
     * 75; with skill 4 capped at 80; with the armor buff capped at 85. Both hands share it.
     */
    private void updateEvadeRates() {
        int rate = derivedStats[1] / 5 + sumEquipmentStat((byte) 8);
        if (CardRegistry.selectedClass == 1) {
            rate += derivedStats[1] / 10;
        } else if (CardRegistry.selectedClass == 2) {
            rate -= derivedStats[1] / 10;
        }
        if (rate > 75) {
            rate = 75;
        }
        int total;
        if ((total = rate + skillBonus((byte) 4)) > 80) {
            total = 80;
        }
        if (hasArmorBuff) {
            total += abilities.getBuffValue((byte) 2);
        }
        if (total > 85) {
            total = 85;
        }
        setRate((byte) 0, total, false);
        setRate((byte) 0, total, true);
    }

    /**
     * Takes a hit unless dying (states 6 and 7); false when none is taken. Damage is scaled by (10
     * + a 0–2 roll)/10, minus defense with a floor of 5, raised by half on a crit, absorbed by the
     * shield, and divided by 3 with a floor of 1. Amount 60, defense 15, roll 0, crit: (45 + 22) /
     * 3 = 22.
     */
    final boolean canInteract(final Unit attacker, int amount, final byte fromDir) {
        if (state != 7 && state != 6) {
            if (attacker instanceof Monster2) {
                GameScreen.showPopup((Monster2) attacker, true);
            }
            // For class 2, a charge above 1 scales damage by charge/10 with a floor of 5; guarding
            // strikes back; a block roll above 100 - blockChance cancels the hit.
            if (CardRegistry.selectedClass == 2) {
                if (charge > 1) {
                    addPopup(new Effect((byte) 19));
                    if ((amount = amount * charge / 10) <= 0) {
                        amount = 5;
                    }
                }
                if (guarding) {
                    final int counter = scaleByClassSkill((byte) 7, getAttack(true), false);
                    addPopup(new Effect((byte) 18));
                    attacker.onHit(this, counter, (byte) 0, (byte) 3);
                }
                if (blockChance > 0 && rpg.Dice.roll(1, 100) > 100 - blockChance) {
                    addPopup(new UnitMarker((byte) -3));
                    return false;
                }
            }
            int damage;
            if ((damage = amount * (rpg.Dice.roll(0, 2) + 10) / 10 - getDefense()) <= 0) {
                damage = 5;
            }
            // The attacker's crit chance is its attribute 1 over 8 plus the level gap, lowered by
            // skill 14.
            int critChance = attacker.getDerivedStat((byte) 1) / 8 + attacker.getLevel() - level;
            if (skillEquipped[14]) {
                critChance -= computeSkillEffect((byte) 14, 1);
            }
            final boolean critical = rpg.Dice.roll(1, 99) < critChance;
            if (critical) {
                damage += damage / 2;
            }
            // Shield 30 against damage 20 leaves damage 0 and shield 10; shield 10 against 20
            // leaves damage 10 and shield 0.
            if (damageShield > 0) {
                damage -= damageShield;
                damageShield = 0;
                if (damage <= 0) {
                    damageShield = -damage;
                    damage = 0;
                }
            }
            int taken;
            // Even a fully absorbed hit costs at least 1 health.
            if ((taken = damage / 3) <= 0) {
                taken = 1;
            }
            lastDamage = taken;
            changeHealth(-taken);
            regainRage();
            addPopup(new UnitMarker((byte) -4, (byte) -1, taken));
            addPopup(new Animation(critical ? (byte) 3 : (byte) 4));
            recoilFrames = 1;
            this.recoilDir = fromDir;
            return true;
        }
        return false;
    }

    /**
     * Direct damage with no defense, crit or shield steps.
     */
    protected final void onHit(final Unit attacker, final int amount, final byte kind,
            final byte effect) {
        changeHealth(-amount);
        addPopup(new UnitMarker((byte) -4, (byte) -1, amount));
        addPopup(new Animation((byte) 2));
    }

    public final void addBonusPoint(final byte stat) {
        bonusPoints[stat]++;
    }

    public final int getDerivedStat(final byte stat) {
        return derivedStats[stat];
    }

    public final void setCurrentStat(final byte stat, final int value) {
        currentStats[stat] = value;
    }

    public final int getCurrentStat(final byte stat) {
        return currentStats[stat];
    }

    public final int getRage() {
        return currentStats[3];
    }

    public final int getMaxStat(final byte stat) {
        return maxStats[stat];
    }

    public final int getRate(final byte index) {
        return rates[index];
    }

    // The second hand's rates are stored three slots after the first hand's
    private final void setRate(final byte index, final int value, final boolean offHand) {
        // Entry = index, plus 3 for the second hand; crit goes to 2 and 5.
        rates[index + (offHand ? 3 : 0)] = (byte) value;
    }

    /**
     * Returns the first-hand evade rate.
     */
    public final int getScore() {
        return rates[0];
    }

    /**
     * Hand crit rate plus the level gap, capped at 90; rate 30 at level 20 against 15 gives 35.
     */
    public final int getCritChance(final byte targetLevel, final boolean offHand) {
        byte rate;
        if (offHand) {
            rate = rates[5];
        } else {
            rate = rates[2];
        }
        int chance;
        if ((chance = rate + (level - targetLevel)) > 90) {
            return 90;
        }
        return chance;
    }

    public final int applyHealBonus(final int amount) {
        if (skillEquipped[6]) {
            return amount + computeSkillEffect((byte) 6, amount);
        }
        return amount;
    }

    /**
     * defenseDown cuts defense to 4/5, as getAttack does.
     */
    public final int getDefense() {
        if (defenseDown) {
            return (defense << 2) / 5;
        }
        return defense;
    }

    /**
     * Pushes the monster found toward dir in that direction.
     */
    public final void interactAt(final byte dir) {
        Unit target;
        if ((target = monsterAt(dir)) != null) {
            target.forceMove(dir);
        }
    }

    /**
     * Fills equipment from items in the primary source that carry a slot, stopping after 7; a
     * later item with the same slot replaces an earlier one.
     */
    final void equipFromInventory() {
        final CardSource inventory = CardRegistry.getPrimarySource();
        byte equipped = 0;
        final int count = inventory.size();
        for (byte i = 0; i < count; i++) {
            Item item;
            if ((item = inventory.itemAt(i)) instanceof Coin && ((Coin) item).slot >= 0) {
                equipment[((Coin) item).slot] = (Coin) item;
                if (++equipped == 7) {
                    return;
                }
            }
        }
    }

    /**
     * Sums one item stat over all seven slots; empty slots add 0.
     */
    private int sumEquipmentStat(final byte stat) {
        int total = 0;
        final Coin[] items = this.equipment;
        for (int i = 0; i < 7; i++) {
            if (items[i] != null) {
                total += items[i].getStat(stat);
            }
        }
        return total;
    }

    public final byte getLevel() {
        return level;
    }

    private int getArmorValue(final byte slot) {
        if (equipment[slot] != null) {
            return equipment[slot].armorValue;
        }
        return 0;
    }

    /**
     * Negative slots, as used for unequipped items, return null.
     */
    public final Coin findCoin(final byte slot) {
        if (slot < 0) {
            return null;
        }
        return equipment[slot];
    }

    /**
     * Frees the slot first, then stores the item and records its slot on it; a null item changes
     * nothing.
     */
    public final void equip(final byte slot, final Coin item) {
        if (item != null) {
            unequipSlot(slot);
            equipment[slot] = item;
            item.slot = slot;
        }
    }

    public final void unequipSlot(final byte slot) {
        Coin item;
        if ((item = findCoin(slot)) != null) {
            unequip(item);
        }
    }

    public final void unequip(final Coin item) {
        if (item != null && item.slot >= 0) {
            equipment[item.slot] = null;
            item.slot = -1;
        }
    }

    /**
     * Hit chance is accuracy plus the level gap minus the target's attribute 1 over 5, raised by
     * 5% with perk 4, then compared to the low byte of a random int modulo 100. 90 + 2 − 6 = 86.
     */
    public final boolean rollHit(final Unit target) {
        final byte accuracy = rates[1];
        int chance = accuracy + level - target.getLevel() - target.getDerivedStat((byte) 1) / 5;
        if (perkFlags[4]) {
            chance += chance * 5 / 100;
        }
        if ((Unit.random.nextInt() & 0xff) % 100 < chance) {
            return true;
        }
        return false;
    }

    /**
     * Flat bonus: the skill formula applied to 1, or 0 when not equipped.
     */
    private int skillBonus(final byte skill) {
        if (skillEquipped[skill]) {
            return computeSkillEffect(skill, 1);
        }
        return 0;
    }

    /**
     * Scaled bonus: the skill formula applied to amount, or 0 when not equipped.
     */
    private int getBonusAmount(final byte skill, final int amount) {
        if (skillEquipped[skill]) {
            return computeSkillEffect(skill, amount);
        }
        return 0;
    }

    // Each skill has three bytes in the table: base, per-level factor and divisor
    private int computeSkillEffect(final byte skill, final int amount) {
        final int offset = skill * 3;
        final int skillLevel = skillLevels[skill] + abilities.getBonus((byte) 5);
        return amount * (skillTable[offset] + skillTable[offset + 1] * skillLevel) / skillTable[offset + 2];
    }

    public final byte getSkillLevel(final byte skill) {
        return skillLevels[skill];
    }

    /**
     * Clears the skill from any other slot, frees the target slot's old skill, then equips; skill
     * 1 also refreshes the hand.
     */
    public final void equipSkill(final int slot, final byte skill) {
        for (int i = 0; i < 4; i++) {
            if (equipSlots[i] == skill) {
                equipSlots[i] = -1;
            }
        }
        unequipSkill(slot);
        equipSlots[slot] = skill;
        skillEquipped[skill] = true;
        if (skill == 1) {
            CardRegistry.refreshHand();
        }
    }

    /**
     * Empty slots (-1) leave the flags unchanged.
     */
    public final void unequipSkill(final int slot) {
        byte skill;
        if ((skill = equipSlots[slot]) >= 0) {
            skillEquipped[skill] = false;
        }
        equipSlots[slot] = -1;
    }

    private void initSlots() {
        equipSlots = new byte[4];
        for (int i = 0; i < 4; i++) {
            equipSlots[i] = -1;
        }
    }

    public final boolean isSkillEquipped(final byte skill) {
        return skillEquipped[skill];
    }

    /**
     * Rebuilds all 20 flags so only slotted skills are active.
     */
    private void refreshUnlockedSkills() {
        skillEquipped = new boolean[20];
        for (int i = 0; i < 20; i++) {
            skillEquipped[i] = false;
        }
        for (int i = 0; i < 4; i++) {
            if (equipSlots[i] >= 0) {
                skillEquipped[equipSlots[i]] = true;
            }
        }
    }

    /**
     * Guard lasts as long as effect 20, whose removal clears it.
     */
    public final void startGuard() {
        queueDelayed((byte) 20, 100);
        guarding = true;
    }

    /**
     * Charge lasts as long as effect 21, whose removal resets it to -1.
     */
    public final void startCharge(final byte unused, final byte charge) {
        queueDelayed((byte) 21, 80);
        this.charge = charge;
    }

    /**
     * Adds an untimed aura effect unless one of that type is already queued.
     */
    private void addAuraEffect(final byte type, final int unused) {
        if (isQueueFree(type)) {
            queued.addElement(new ButtonPanel(type, (byte) 10, -1));
        }
    }

    /**
     * Called for each queued effect per tick; setting done ends it early.
     */
    protected final void onQueueItem(final Action effect) {
        switch (effect.type) {
            case 6:
                // Bleed deals bleedAmount every tenth frame in mode 3 and ends once dying.
                if (effect.frame % 10 == 0) {
                    if (state != 7 && state != 6) {
                        if (CardRegistry.mode == 3) {
                            changeHealth(-bleedAmount);
                        }
                        break;
                    }
                    effect.done = true;
                    return;
                }
                break;
            case 37:
            case 38:
                if (disableTimer <= 0) {
                    effect.done = true;
                    return;
                }
                break;
            case 41:
            case 42:
                if (damageShield <= 0) {
                    effect.done = true;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clean-up when an effect ends; effects 31 and 33 chain into timed weapon and armor buffs 32
     * and 34, whose ends refresh the matching rates.
     */
    protected final void onQueueRemoved(final Action effect) {
        switch (effect.type) {
            case 6:
                bleedAmount = 0;
                break;
            case 7:
                defenseDown = false;
                // Ending defense-down also shortens a running stun to 1 tick.
                if (stunTimer > 1) {
                    stunTimer = 1;
                    return;
                }
                break;
            case 20:
                guarding = false;
                return;
            case 21:
                charge = -1;
                return;
            case 31:
                queueTimed((byte) 32, (byte) 1, abilities.getDuration((byte) 1));
                hasWeaponBuff = true;
                return;
            case 32:
                hasWeaponBuff = false;
                updateCritRates();
                return;
            case 33:
                queueTimed((byte) 34, (byte) 2, abilities.getDuration((byte) 2));
                hasArmorBuff = true;
                return;
            case 34:
                hasArmorBuff = false;
                updateEvadeRates();
                return;
            case 44:
                counterReady = false;
                return;
            default:
                break;
        }
    }

    /**
     * Walks backwards so removing an entry does not skip the next one; each removal runs
     * onQueueRemoved.
     */
    private boolean removeEffects(final byte type) {
        for (int i = queued.size() - 1; i >= 0; i--) {
            Action effect;
            if ((effect = (Action) queued.elementAt(i)).type == type) {
                onQueueRemoved(effect);
                queued.removeElementAt(i);
            }
        }
        return false;
    }

    /**
     * True when the use counts as handled: during cooldown, or for any item; false when dying or
     * the bag has no item. Kind 20 items act by variant, and only known variants are used up.
     */
    public final boolean useQuickItem(final boolean second) {
        if (state != 7 && state != 6) {
            if (CardRegistry.slotCooldowns[4] > 0) {
                return true;
            }
            Item item;
            if ((item = CardRegistry.getItem(second)) == null) {
                return false;
            }
            if (item != null && item.kind == 20) {
                switch (item.variant) {
                    case 2:
                        changeHealth(100);
                        break;
                    // Variant 7 falls into variant 3, so it restores 1000 health and 80 mana.
                    case 7:
                        changeHealth(1000);
                    case 3:
                        adjustStat((byte) 1, 80);
                        break;
                    case 4:
                        removeEffects((byte) 7);
                        break;
                    case 5:
                        removeEffects((byte) 6);
                        break;
                    case 6:
                        changeHealth(600);
                        break;
                    case 8:
                        adjustStat((byte) 1, 300);
                        break;
                    default:
                        return true;
                }
                CardSource list;
                final int index = (list = CardRegistry.bagFor(item.kind)).indexOf(item);
                list.remove(index, 1);
                CardRegistry.refreshItems();
            }
            return true;
        }
        return false;
    }

    /**
     * Five variant-2 consumables, armor in slot 4, a class weapon in slot 3 and, for classes 1 to
     * 3, an offhand in slot 5; both tables are indexed by heroType 0 to 5.
     */
    public final void giveStarterKit() {
        final byte heroType = CardRegistry.selectedClass;
        CardRegistry.bagFor((byte) 20).add(Item.create((byte) 20, (byte) 2), 5);
        CardRegistry.unlockFeature(true, (byte) 2);
        final Coin armor = (Coin) Item.create(
                (byte) (CardRegistry.wearsSecondGearLine() ? 13 : 12), (byte) 0);
        CardRegistry.getPrimarySource().add(armor, 1);
        equip((byte) 4, armor);
        final byte[] weapons = new byte[]{1, 4, 2, 5, 6, 4};
        final Coin weapon = (Coin) Item.create(weapons[heroType], (byte) 0);
        CardRegistry.getPrimarySource().add(weapon, 1);
        equip((byte) 3, weapon);
        final byte[] offhands = new byte[]{-1, 4, 7, 5, -1, -1};
        final byte offhandId;
        if ((offhandId = offhands[heroType]) >= 0) {
            final Coin offhand = (Coin) Item.create(offhandId, (byte) 0);
            CardRegistry.getPrimarySource().add(offhand, 1);
            equip((byte) 5, offhand);
        }
        equipFromInventory();
    }

    /**
     * Direction codes 1 and 2 mark along the vertical, every other code along the horizontal.
     */
    public final void markTile(final int value) {
        final byte dir;
        if ((dir = this.direction) != 1 && dir != 2) {
            CardRegistry.board.markHorizontal(value, dir);
            return;
        }
        CardRegistry.board.markVertical(value, dir);
    }

    /**
     * Armed in a combat zone uses combat frames (8 and 9 under the buff, else 0 and 2); otherwise
     * 1 and 3.
     */
    public final void updateAnimSet() {
        byte walk;
        if (Board.combatZone && armed) {
            animIndex = buffTimer > 0 ? (byte) 8 : (byte) 0;
            walk = buffTimer > 0 ? (byte) 9 : (byte) 2;
        } else {
            animIndex = 1;
            walk = 3;
        }
        walkAnim = walk;
    }

    /**
     * Perk 6 adds half the duration: 200 becomes 300. The buff replaces an active aura, which
     * endBuff brings back if its timer still runs.
     */
    public final void startBuff(final int duration) {
        this.buffTimer = duration;
        if (perkFlags[6]) {
            this.buffTimer += duration * 50 / 100;
        }
        doubleSpeed();
        animIndex = 8;
        walkAnim = 9;
        updateSlotCount();
        rpg.Audio.heroAnimations.setPowered(true);
        removeAura();
        addPopup(new Animation((byte) 9));
    }

    private void endBuff() {
        buffTimer = -1;
        setSpeed();
        animIndex = Board.combatZone ? (byte) 0 : (byte) 1;
        walkAnim = Board.combatZone ? (byte) 2 : (byte) 3;
        updateSlotCount();
        rpg.Audio.heroAnimations.setPowered(false);
        if (auraTimer > 0) {
            applyAura();
            rpg.Audio.heroAnimations.setPowered(true);
            return;
        }
        addPopup(new Animation((byte) 10));
    }

    /**
     * While the buff runs, the aura is only held by its timer until endBuff applies it.
     */
    public final void startAura() {
        abilities.stop();
        if (buffTimer > 0) {
            return;
        }
        applyAura();
        rpg.Audio.heroAnimations.setPowered(true);
    }

    private void endAura() {
        removeAura();
        if (buffTimer > 0) {
            return;
        }
        rpg.Audio.heroAnimations.setPowered(false);
    }

    /**
     * Only lengthens the aura; a shorter duration is ignored.
     */
    public final void extendAura(final int duration) {
        if (this.auraTimer < duration) {
            this.auraTimer = duration;
        }
    }

    private void applyAura() {
        queueFlag((byte) 9);
        addAuraEffect((byte) 45, -1);
        addAuraEffect((byte) 46, -1);
    }

    private void removeAura() {
        queueFlag((byte) 10);
        removeEffects((byte) 45);
        removeEffects((byte) 46);
    }

    /**
     * Writes 1 byte level, 2 shorts of points, 4 ints of current stats, 4 shorts of bonus points,
     * then 48 counters, 20 skill levels and 4 slots: 101 bytes. Returns null on IOException.
     */
    public final byte[] save() {
        ByteArrayOutputStream stream = null;
        DataOutputStream out = null;
        try {
            stream = new ByteArrayOutputStream();
            out = new DataOutputStream(stream);
            out.writeByte(level);
            out.writeShort(statPoints);
            out.writeShort(skillPoints);
            for (int i = 0; i < 4; i++) {
                out.writeInt(currentStats[i]);
            }
            for (int i = 0; i < 4; i++) {
                out.writeShort(bonusPoints[i]);
            }
            out.write(skillCounters);
            out.write(skillLevels);
            out.write(equipSlots);
            return stream.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // in-memory streams; nothing to recover
            }
        }
    }

    /**
     * Reads the layout save writes, in the same order; afterwards, reset flags in the registry
     * refund bonus or skill points.
     */
    public final void load(final byte[] data) {
        ByteArrayInputStream stream = null;
        DataInputStream in = null;
        try {
            stream = new ByteArrayInputStream(data);
            in = new DataInputStream(stream);
            level = in.readByte();
            statPoints = in.readShort();
            skillPoints = in.readShort();
            for (int i = 0; i < 4; i++) {
                currentStats[i] = in.readInt();
            }
            for (int i = 0; i < 4; i++) {
                bonusPoints[i] = in.readShort();
            }
            in.read(skillCounters);
            in.read(skillLevels);
            in.read(equipSlots);
            if (CardRegistry.needsReset((byte) 2)) {
                refundBonusPoints();
            }
            if (CardRegistry.needsReset((byte) 1)) {
                refundSkillPoints();
            }
        } catch (IOException e) {
            // a truncated save keeps what was read so far
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // in-memory streams; nothing to recover
            }
        }
    }

    /**
     * Returns all positive bonus points to the unspent pool.
     */
    public final void refundBonusPoints() {
        int total = 0;
        for (int i = 0; i < 4; i++) {
            if (bonusPoints[i] > 0) {
                total += bonusPoints[i];
                bonusPoints[i] = 0;
            }
        }
        statPoints += total;
    }

    /**
     * Refunds every positive counter and level, minus the 36 preset points, then restores presets
     * and clears skill slots.
     */
    public final void refundSkillPoints() {
        int total = 0;
        for (int i = 0; i < 48; i++) {
            if (skillCounters[i] > 0) {
                total += skillCounters[i];
                skillCounters[i] = 0;
            }
        }
        for (int i = 0; i < 20; i++) {
            if (skillLevels[i] > 0) {
                total += skillLevels[i];
                skillLevels[i] = 0;
            }
        }
        skillPoints += total;
        // The counters preset by presetClassCounters are not refunded
        skillPoints -= 36;
        presetClassCounters();
        for (byte slot = 0; slot < 2; slot++) {
            CardRegistry.setSlotEnabled(slot, true);
        }
        initSlots();
    }

    public final AbilityBook getAbilities() {
        return abilities;
    }

    public final void addFailEvent(final byte reason) {
        addPopup(new UnitMarker((byte) -6, reason, 2));
    }

    /**
     * Health and mana are zeroed so the 50% heals set exact values; the position is snapped to the
     * tile (16 pixels per tile).
     */
    public final void revive(final int unused) {
        currentStats[0] = 0;
        currentStats[1] = 0;
        healPercent(50);
        restoreManaPercent(50);
        respawn(true);
        clearQueue();
        posX = (short) (this.tileX << 4);
        posY = (short) (super.tileY << 4);
        recalcTile();
        resetAnimation();
        setState((byte) 1);
    }

    public final boolean hasActiveAbility() {
        return abilities.hasActive();
    }

    /**
     * Evades when a 0–99 roll beats max(10, 60 − dodge); dodge 20 gives 40, so rolls from 41
     * evade.
     */
    public final boolean rollEvade() {
        if (Math.max(10, 60 - dodgeChance) < rpg.Dice.roll(0, 99)) {
            return true;
        }
        return false;
    }

    /**
     * With skill 11, a roll above 100 − chance resists; otherwise the status always applies.
     */
    public final boolean isAffectedByStatus() {
        if (skillEquipped[11]) {
            final int chance = computeSkillEffect((byte) 11, 1);
            if (rpg.Dice.roll(1, 99) > 100 - chance) {
                return false;
            }
        }
        return true;
    }

    /**
     * With skill 7 the amount is replaced by its scaled value.
     */
    public final int boostedValue(final int amount) {
        int result = amount;
        if (skillEquipped[7]) {
            result = computeSkillEffect((byte) 7, amount);
        }
        return result;
    }

    /**
     * Counter heal, perk 1 (10% of damage) and skill 17 heal; skill 16 and perk 3 (5%) restore
     * mana; rage rises on every call.
     */
    public final void onDamageDealt(final int amount) {
        int heal = 0;
        int mana = 0;
        if (counterReady && amount > 0) {
            heal = abilities.getCounterHeal(amount);
        }
        if (perkFlags[1] && amount > 0) {
            heal += amount * 10 / 100;
        }
        if (skillEquipped[16]) {
            mana = computeSkillEffect((byte) 16, 1);
        }
        if (skillEquipped[17]) {
            heal += computeSkillEffect((byte) 17, 1);
        }
        if (perkFlags[3] && amount > 0) {
            mana += amount * 5 / 100;
        }
        if (heal > 0) {
            changeHealth(heal);
        }
        if (mana > 0) {
            adjustStat((byte) 1, mana);
        }
        regainRage();
    }

    /**
     * With skill 12, a 0–99 roll below 25 gives the skill's flat value in extra strikes.
     */
    public final byte rollBonusStrikes() {
        byte strikes = 0;
        if (skillEquipped[12] && rpg.Dice.roll(0, 99) < 25) {
            strikes = (byte) (0 + computeSkillEffect((byte) 12, 1));
        }
        return strikes;
    }

    public final int scaledValue(final int amount) {
        if (skillEquipped[18]) {
            return computeSkillEffect((byte) 18, amount);
        }
        return amount;
    }

    /**
     * Bleed drains max health / divisor per tick of effect 6; divisor must be non-zero. Ignored
     * while dying or charged.
     */
    public final void onMouse(final int duration, final int divisor) {
        if (state != 7 && state != 6) {
            if (blockedByCharge()) {
                return;
            }
            bleedAmount = maxStats[0] / divisor;
            queueFlagFor((byte) 6, duration);
            return;
        }
    }

    /**
     * Perk 5 and a class 2 charge prevent it; an active defense-down is not stacked or renewed.
     */
    public final void onKey(final int duration) {
        if (state != 7 && state != 6) {
            if (perkFlags[5]) {
                return;
            }
            if (blockedByCharge()) {
                return;
            }
            if (!defenseDown) {
                defenseDown = true;
                queueFlagFor((byte) 7, duration);
                startStun(duration);
            }
            return;
        }
    }

    private boolean blockedByCharge() {
        if (CardRegistry.selectedClass == 2 && charge > 1) {
            addPopup(new Effect((byte) 19));
            return true;
        }
        return false;
    }

    /**
     * Doubles only from 8 or below, so the speed never exceeds 16.
     */
    private void doubleSpeed() {
        if (speed <= 8) {
            speed <<= 1;
        }
    }

    /**
     * Stunned moves at 4; perk 2 or an active buff give 16; otherwise 8.
     */
    private void setSpeed() {
        if (stunTimer > 1) {
            speed = 4;
            return;
        }
        if (!perkFlags[2] && buffTimer <= 1) {
            speed = 8;
            return;
        }
        speed = 16;
    }

    // A set bonus needs at least three equipped pieces of the set
    private boolean hasSetBonus(final int setId) {
        int count = 0;
        for (byte slot = 0; slot < 7; slot++) {
            Coin item;
            if ((item = findCoin(slot)) != null && item.setId == setId) {
                count++;
            }
        }
        if (count > 2) {
            return true;
        }
        return false;
    }

    /**
     * Set 0 adds base stats, 1 life steal, 2 speed, 3 to 5 combinations of perks 1 and 3 to 6.
     */
    private void applySetBonus(final int setId) {
        switch (setId) {
            case 0:
                perkFlags[0] = true;
                return;
            case 1:
                perkFlags[1] = true;
                return;
            case 2:
                perkFlags[2] = true;
                return;
            case 3:
                perkFlags[1] = true;
                perkFlags[3] = true;
                perkFlags[4] = true;
                return;
            case 4:
                perkFlags[1] = true;
                perkFlags[4] = true;
                perkFlags[5] = true;
                return;
            case 5:
                perkFlags[4] = true;
                perkFlags[6] = true;
                break;
            default:
                break;
        }
    }

    /**
     * State 99 plays this animation until another state takes over.
     */
    public final void playAction(final byte code) {
        this.actionCode = code;
        setState((byte) 99);
    }

    /**
     * Classes 0 to 3 have six counters and four skill levels; 4 and 5 fewer.
     */
    public static boolean isSmallClass(final byte heroType) {
        if (heroType < 4) {
            return true;
        }
        return false;
    }

    /**
     * Stun ends only at 0 and on a whole tile, restoring normal speed.
     */
    protected final void endStun() {
        if (stunTimer == 0 && !offTileX && !offTileY) {
            stunTimer = -1;
            setSpeed();
        }
    }

    /**
     * Ends a combo or pending command at once, with no delay, and clears input.
     */
    public final void cancelAction() {
        if (CardRegistry.hasPendingCommand() || state == 3) {
            finishAction(0);
            actionDelay = 0;
            abilities.setActive(false);
        }
        CardRegistry.resetInput();
    }
}
