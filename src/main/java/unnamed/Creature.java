package unnamed;

public abstract class Creature extends Monster2 {

	protected static byte[] spriteData = null;
	protected Hero world = null;
	protected boolean frozen = true;
	protected boolean highlighted = false;
	protected boolean blocked = false;
	protected boolean selected = false;

	protected Creature(short x, short y, short type, byte variant, AnimationSet animations) {
		super(x, y, type, variant, animations, true);
		facing = 0;
		world = CardRegistry.hero;
		setCooldown((short) -1);
		if (spriteData == null) {
			spriteData = rpg.resources.loadBytes("/t/bd");
		}
		Board.ready = true;
		level = type;
		loaded = true;
		Logger.addEvent(57, CardRegistry.nameOf(level));
	}

	public static int level = 0;
	public static boolean loaded = false;

	public static final void releaseSpriteData() {
		spriteData = null;
	}

	public final void alert(int code) {
	}

	protected final void placeTiles(byte[] data) {
		Board b;
		b = CardRegistry.board;
		for (int i = 0; i < data.length; i += 2) {
			try {
				b.tiles[row + data[i + 1]][col + data[i]] = this;
			} catch (Exception e) {
			}
		}
	}

	protected byte[] spoorData = null;
	protected int lastTick = -1;
	protected byte[] animFrames = null;
	protected byte[] animSteps = null;
	protected byte frameIndex;

	protected final void rollAbility() {

	}

	protected final void loadStats() {
		attack = species.attack;
		maxHealth = species.health;
		health = maxHealth;
		damage = species.damage;
		defense = species.defense;
		agility = species.agility;
		resistance = species.resistance;
	}

	protected final void randomizeStats() {

	}

	protected final void removeTiles(byte[] data) {
		Board b = CardRegistry.board;
		for (int i = 0; i < data.length; i += 2) {
			try {
				b.tiles[row + data[i + 1]][col + data[i]] = null;
			} catch (Exception e) {
			}
		}
	}

	protected final void moveStep(int dx, int dy, boolean force) {
		if (!frozen) {
			super.moveStep(dx, dy, force);
		}
	}

	protected final void advance(byte step) {
		if (frozen) {
			return;
		}
		super.advance(step);
	}

	protected final boolean isStuck() {
		return true;
	}

	public final void onMouse(int x, int y) {
	}

	protected final boolean tryWalk(byte mode, byte param) {
		// these creature types leave the board, all others enter it
		switch (typeId) {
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
				CardRegistry.board.enter(this);
		}

		return true;
	}

	protected void takeDamage(Unit source, int amount) {
		super.takeDamage(source, amount);
		if (blocked) {
			source.onHit(this, amount / 5, (byte) 0, (byte) 2);
		}
	}

	protected final int advancePath(int step) {
		super.advancePath(step);
		return step;
	}

	protected final void mergeFlags(Creature other) {
		highlighted |= other.highlighted;
		blocked |= other.blocked;
		selected |= other.selected;
		other.selected = false;
		other.blocked = false;
		other.highlighted = false;
	}

	public boolean attackPlayer(Hero attacker, byte action, int damage, boolean critical, byte direction, byte effect, boolean pierce, boolean silent, boolean fatal) {
		return super.attackPlayer(attacker, action, frozen ? damage : (fatal ? -90 : damage), critical, direction, effect, pierce, silent, fatal);
	}

	protected void playAnimation(int face, int health) {
		if (animSet != null) {
			animSet.draw(facing, direction, frame, face, health);
		}
	}

	protected void returnHome() {
		showFrame(animFrames == null ? 0 : (int) animFrames[frameIndex]);
	}
}
