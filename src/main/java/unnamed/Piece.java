/*
 * Gives board units their wandering and target-seeking movement, plus a ground shadow. chooseMove
 * picks a random direction, tryMove steers toward another entity, and both end in applyMove, which
 * sets the facing, the step timer and the moving state. A nonzero roamHold stops random roaming
 * and out-of-range pursuit. tick uses the shared timer each frame before advancing the unit.
 */
package unnamed;

import rpg.Audio;
import rpg.EncodedStrings;
import rpg.IntroScreen;

public abstract class Piece extends Unit
{
	protected boolean paused;
	/**
	 * Countdown for the current move; applyMove charges 16/speed per step.
	 */
	protected short moveTimer;
	protected int roamHold;

	public Piece(short x, short y, byte variant, byte height)
	{
		super(x,y, (byte) 8, height);
		paused = false;
		moveTimer = 0;
		roamHold = 0;
	}

	protected void act()
	{
	}

	protected void resetState()
	{
		startTimer(0);
		queued.removeAllElements();
		pending.removeAllElements();
		if(roamHold > 0)
			roamHold = 0;
	}

	/**
	 * About one time in six it only turns to a random direction; zero steps means no timer and no
	 * moving state. Otherwise it tries up to five random directions until one is free, then walks
	 * 1–2 steps, or 2+tileWidth to 3+tileWidth when forward; tileWidth 1 forward gives 3 or 4.
	 */
	protected final void chooseMove(boolean forward)
	{
		if(roamHold != 0)
			return;
		if(((Unit.random.nextInt() & 0xff) % 6) == 0)
		{
			applyMove((byte)((Unit.random.nextInt()&0xff)%4+1), 0);
			return;
		}

		// up to 5 attempts to find a free tile to move to
		byte attempts = 0;
		byte dir = 0;
		do
			dir = (byte)((Unit.random.nextInt()&0xff)%4+1);
		while(!CardRegistry.board.isFree(this, dir) && (++attempts < 5));
		applyMove(dir, (Unit.random.nextInt() & 15) % 2 + (forward ? 1 + tileWidth : 1));
	}

	/**
	 * Example: speed 4 and 3 steps give a timer of (16/4)*3 = 12. With speed 0 or less the timer
	 * is left as it was.
	 */
	protected final void applyMove(byte direction, int steps)
	{
		if(speed > 0)
			moveTimer = (short)((16 / speed) * steps);
		setDirection(direction);
		if(steps > 0)
			setState((byte)2);
	}

	protected void startTimer(int time)
	{
		moveTimer = (short)time;
		setState((byte)1);
	}

	/**
	 * Steers toward the other entity, with horizontal as the primary axis unless the vertical gap
	 * is larger. Returns true only when a move was started this call.
	 */
	protected final boolean tryMove(Entity other, byte maxRange)
	{
		// per-axis distances to the other entity
		byte xDist = distanceTo(other);
		byte yDist = rowDistance(other);
		int dx = xDist;
		if(other.tileX > tileX)
			dx = -dx;
		int dy = yDist;
		if(other.tileY > tileY)
			dy = -dy;

		int vertDir = 0, horizDir = 0;
		if(dy != 0)
			vertDir = dy > 0 ? 1 : 2;
		if(dx != 0)
			horizDir = dx > 0 ? 3 : 4;
		// choose primary direction towards the other entity
		int priDir = horizDir;
		int secDir = vertDir;
		if(xDist < yDist)
		{
			priDir = vertDir;
			secDir = horizDir;
		}

		final Board board = CardRegistry.board;
		if(xDist + yDist <= maxRange)
		{
			// Adjacent, exactly diagonal, or lined up on one axis: the unit only turns to face the
			// target. On a diagonal, vertical 1 and horizontal 3 combine to heading (1<<1)+3 = 5.
			if(maxRange <= 1 || xDist == yDist || xDist * yDist == 0)
			{
				// rotate to face the other entity
				setDirection((byte)priDir);
				if(xDist == yDist)
					heading = (byte)((vertDir << 1) + horizDir);
				return false;
			}
			if(board.isFree(this, (byte)secDir))
			{
				applyMove((byte)secDir, 1);
			}
			else if(board.isFree(this, (byte)priDir))
			{
				applyMove((byte)priDir, 1);
			}
			else
			{
				return false;
			}
			return true;
		}

		// Beyond range it keeps its heading if that points toward the target, otherwise turns to
		// the secondary and then the primary axis, never straight back the way it faces.
		if(roamHold != 0)
			return false;
		boolean canMove = false;
		boolean aheadFree = board.isFree(this,direction);
		byte moveDir;
		if((direction == priDir || direction == secDir) && direction != 0 && aheadFree)
		{
			canMove = true;
			moveDir = direction;
		}
		else if(secDir != 0 && EncodedStrings.DIR_BACK[direction] != secDir && board.isFree(this,(byte)secDir))
		{
			canMove = true;
			moveDir = (byte)secDir;
		}
		else if(priDir != 0 && EncodedStrings.DIR_BACK[direction] != priDir && board.isFree(this,(byte)priDir))
		{
			canMove = true;
			moveDir = (byte)priDir;
		}
		else
		{
			moveDir = 0;
			if(tryStepDir((byte)priDir))
			{
				moveTimer = (short)(16 / speed << 1);
				return true;
			}
			if(tryStepDir((byte)secDir))
			{
				moveTimer = (short)(16 / speed << 1);
				return true;
			}
		}

		if(canMove)
		{
			if(this instanceof Charger && ((Charger)this).isCharging())
			{
				// A charging Charger runs until it is just inside range: xDist 6 with maxRange 3
				// gives 6-2 = 4 steps.
				int steps = (moveDir == 3 || moveDir == 4) ? (xDist - (maxRange - 1)) : (yDist - (maxRange - 1));
				applyMove(moveDir, steps);
			}
			else
				applyMove(moveDir, 1);
		}
		else
		{
			chooseMove(true);
		}
		return canMove;
	}

	protected final void tick()
	{
		if(moveTimer > 0)
			restoreDirection();
		advance();
	}

	public final void setRoamHold(int state)
	{
		roamHold = state;
	}

	protected boolean isSpecialState()
	{
		boolean noShadow = false;
		if(state == 7 || state == 6)
			noShadow = true;
		return noShadow;
	}

	/**
	 * No shadow in states 6 and 7. Wide units get two shadows 4 px apart, and animated picks the
	 * second sprite frame.
	 */
	protected void drawIndicator(int x, int y, boolean animated)
	{
		if(isSpecialState())
			return;
		ScreenGraphics g = IntroScreen.graphics;
		if(tileWidth == 1)
		{
			g.drawSprite(Audio.shadowSprites[animated ? 1 : 0], x, y + 6, 33);
			return;
		}
		g.drawSprite(Audio.shadowSprites[animated ? 1 : 0], x - 2, y + 6, 33);
		g.drawSprite(Audio.shadowSprites[animated ? 1 : 0], x + 2, y + 6, 33);
	}
}
