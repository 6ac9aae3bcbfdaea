package unnamed;

public abstract class Creature extends Monster2 {

	protected static byte[] bossData = null;
	protected Hero world = null;
	protected boolean anchored = true;
	protected boolean highlighted = false;
	protected boolean reflectsDamage = false;
	protected boolean selected = false;

	protected Creature(short x, short y, short code, byte species, AnimationSet animations) {
		super(x, y, code, species, animations, true);
		facing = 0;
		world = CardRegistry.hero;
		setRespawnDelay((short) -1);
		if (bossData == null) {
			bossData = rpg.Audio.loadResource("/t/bd");
		}
		Board.ready = true;
		// the boss stands between tiles, so it may act without waiting for a whole tile (Monster2 states 0/1)
		roamHold = -1;
		bossCode = code;
		loaded = true;
		Logger.addEvent(57, CardRegistry.nameOf(bossCode));
	}

	public static int bossCode = 0;
	public static boolean loaded = false;

	public static final void releaseBossData() {
		bossData = null;
	}

	public final void alert(int ticks) {
	}

	protected final void placeTiles(byte[] data) {
		Board board = CardRegistry.board;
		row = tileY;
		col = tileX;
		for (int i = 0; i < data.length; i += 2) {
			try {
				board.grid[row + data[i + 1]][col + data[i]] = this;
			} catch (Exception e) {
			}
		}
	}

	protected byte[] spoorData = null;
	protected int scriptIndex = -1;
	protected byte[] codeDelays = null;
	protected byte[] triggerSteps = null;
	protected byte frameIndex;

	protected final void dropLoot() {

	}

	protected final void loadStats() {
		attack = species.level;
		maxHealth = species.hitPoints;
		health = maxHealth;
		damage = species.mana;
		defense = species.cooldown;
		agility = species.goldValue;
		resistance = species.experienceValue;
	}

	protected final void randomizeStats() {

	}

	protected final void removeTiles(byte[] data) {
		Board board = CardRegistry.board;
		row = tileY;
		col = tileX;
		for (int i = 0; i < data.length; i += 2) {
			try {
				board.grid[row + data[i + 1]][col + data[i]] = null;
			} catch (Exception e) {
			}
		}
	}

	protected final void drawIndicator(int dx, int dy, boolean force) {
		if (!anchored) {
			super.drawIndicator(dx, dy, force);
		}
	}

	protected final void forceMove(byte step) {
		if (anchored) {
			return;
		}
		super.forceMove(step);
	}

	protected final boolean isStuck() {
		return true;
	}

	public final void onMouse(int x, int y) {
	}

	protected final boolean tryWalk(byte minDir, byte maxDir) {
		// these creature types leave the board, all others enter it
		switch (super.level) {
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
			case 124:
			case 125:
			case 126:
			case 127:
			case 128:
			case 129:
			case 130:
			case 131:
				CardRegistry.board.leave(this);
				break;
			default:
				CardRegistry.board.add(this);
		}

		return true;
	}

	protected void takeDamage(Unit source, int amount) {
		super.takeDamage(source, amount);
		if (reflectsDamage) {
			source.onHit(this, amount / 5, (byte) 0, (byte) 2);
		}
	}

	protected final int advancePath(int y) {
		super.advancePath(y);
		return y;
	}

	protected final void mergeFlags(Creature other) {
		highlighted |= other.highlighted;
		reflectsDamage |= other.reflectsDamage;
		selected |= other.selected;
		other.selected = false;
		other.reflectsDamage = false;
		other.highlighted = false;
	}

	public boolean attackPlayer(Hero hero, byte attackKind, int damage, boolean pushBack, byte direction, byte effect, boolean offHand, boolean canMiss, boolean stealth) {
		return super.attackPlayer(hero, attackKind, anchored ? damage : (stealth ? -90 : damage), pushBack, direction, effect, offHand, canMiss, stealth);
	}

	protected void playAnimation(int x, int y) {
		if (animSet != null) {
			animSet.draw(animRow, direction, cooldown, x, y);
		}
	}

	protected void returnHome() {
		startTimer(codeDelays == null ? 0 : (int) codeDelays[frameIndex]);
	}

	/*
	 * The names the subclasses use for the script state. The squad (SquadLeader, SoldierUnit, Boss)
	 * runs `order` with a pause `counts[slot]` per step; `delay` is that pause, counted down one
	 * tick at a time. `frame`/`sprite` are the squad's animation row and its frame count (Boss:
	 * frame count in `frame`, row in `animIndex`; WanderingMonster2: row in `animIndex`; Hero2:
	 * the drawn frame in `frame`); updateAnimFrame below copies them into animRow/hitFrame.
	 * `anims` is Hero2's name for animSet (set before the first setState, so no initializer).
	 */
	protected byte[] order, counts;
	protected int index;
	protected byte slot;
	protected short delay;
	protected byte frame;
	protected int sprite;
	protected byte animIndex;
	protected AnimationSet anims;
	protected boolean piercing, mounted;
	// SoldierUnit's names: shielded (= reflectsDamage) and its tile column/row
	protected boolean shielded;
	protected byte gridX, gridY;
	// Creature's own name for the animation row, and the tile of placeTiles/removeTiles
	protected byte facing, row, col;

	protected void setState(byte state) {
		anims = animSet;
		super.setState(state);
	}

	void tickStun() {
		super.tickStun();
		if (delay > 0)
			--delay;
	}

	/**
	 * The idle tick (Monster2 states 0/1): the subclass picks its next action in update (squad,
	 * Hero2) or chooseMove (WanderingMonster2).
	 */
	protected void engage() {
		update();
		chooseMove();
	}

	protected void update() {
	}

	protected void chooseMove() {
	}

	protected void updateAnimFrame() {
		updateFrame();
		animRow = frame;
		hitFrame = sprite;
	}

	protected void updateFrame() {
	}

	/**
	 * During an action (state 3) every frame goes to handleKey, which plays the frame's events and
	 * returns true on the frame that hits; then damageNearby hits the targets in reach.
	 */
	protected boolean isTriggerFrame(int step) {
		return handleKey(step);
	}

	protected void performAction() {
		damageNearby();
	}

	protected boolean handleKey(int step) {
		return false;
	}

	protected void damageNearby() {
	}

	/**
	 * True once this squad member is beaten (the leader falls when all of them are).
	 */
	protected boolean isBeaten() {
		return getHealth() <= 0;
	}

	/**
	 * Leaving the board: Monster2 takes the unit off, then the subclass frees what it placed.
	 */
	protected void unregister() {
		super.unregister();
		release();
	}

	protected void release() {
	}

	/**
	 * Pauses the script for `ticks` ticks and stands idle meanwhile.
	 */
	protected final void setPauseFrames(int ticks) {
		delay = (short) ticks;
		startTimer(ticks);
	}

	/**
	 * Hero2's names for Monster2.strikePlayer and canInteract (it overrides them to stay immune).
	 */
	public boolean tryAct(int damage, byte dir) {
		return super.strikePlayer(damage, dir);
	}

	protected boolean tryHit(Unit unit, int damage, byte dir) {
		return super.canInteract(unit, damage, dir);
	}
}
