package unnamed;

import rpg.Audio;
import rpg.EncodedStrings;
import rpg.IntroScreen;

public abstract class Piece extends Unit
{
	protected boolean paused;
	protected short moveTimer;
	protected int state2;

	public Piece(short gx, short gy, byte variant, byte initialDir)
	{
		super(gx,gy, (byte) 8, initialDir);
		paused = false;
		moveTimer = 0;
		state2 = 0;
	}

	protected void act()
	{
	}

	protected void resetState()
	{
		startTimer(0);
		queued.removeAllElements();
		pending.removeAllElements();
		if(state2 > 0)
			state2 = 0;
	}

	protected final void chooseMove(boolean forward)
	{
		if(state2 != 0)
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

	protected final void applyMove(byte direction, int state)
	{
		if(speed > 0)
			moveTimer = (short)((16 / speed) * state);
		setDirection(direction);
		if(state > 0)
			setState((byte)2);
	}

	protected void startTimer(int time)
	{
		moveTimer = (short)time;
		setState((byte)1);
	}

	protected final boolean tryMove(Entity other, byte maxRange)
	{
		// per-axis distances to the other entity
		byte xDist = distanceTo(other);
		byte yDist = rowDistance(other);
		int dx = xDist;
		if(other.tileX > ((Entity)this).tileX)
			dx = -dx;
		int dy = yDist;
		if(other.tileY > tileY)
			dy = -dy;

		int dir0 = 0, dir1 = 0;
		if(dy != 0)
			dir0 = dy > 0 ? 1 : 2;
		if(dx != 0)
			dir1 = dx > 0 ? 3 : 4;
		// choose primary direction towards the other entity
		int priDir = dir1;
		int secDir = dir0;
		if(xDist < yDist)
		{
			priDir = dir0;
			secDir = dir1;
		}

		final Board regDir = CardRegistry.board;
		if(xDist + yDist <= maxRange)
		{
			if(maxRange <= 1 || xDist == yDist || xDist * yDist == 0)
			{
				// rotate to face the other entity
				setDirection((byte)priDir);
				if(xDist == yDist)
					heading = (byte)((dir0 << 1) + dir1);
				return false;
			}
			if(regDir.isFree(this, (byte)secDir))
			{
				applyMove((byte)secDir, 1);
			}
			else if(regDir.isFree(this, (byte)priDir))
			{
				applyMove((byte)priDir, 1);
			}
			else
			{
				return false;
			}
			return true;
		}

		if(state2 != 0)
			return false;
		boolean canMove = false;
		boolean faceOther = regDir.isFree(this,direction);
		byte moveDir;
		if((direction == priDir || direction == secDir) && direction != 0 && faceOther)
		{
			canMove = true;
			moveDir = direction;
		}
		else if(secDir != 0 && EncodedStrings.DIR_BACK[direction] != secDir && regDir.isFree(this,(byte)secDir))
		{
			canMove = true;
			moveDir = (byte)secDir;
		}
		else if(priDir != 0 && EncodedStrings.DIR_BACK[direction] != priDir && regDir.isFree(this,(byte)priDir))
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
				int distDiff = (moveDir == 3 || moveDir == 4) ? (xDist - (maxRange - 1)) : (yDist - (maxRange - 1));
				applyMove(moveDir, distDiff);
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

	public final void setMoveState(int state)
	{
		state2 = state;
	}

	protected boolean isSpecialState()
	{
		boolean noShadow = false;
		if(state == 7 || state == 6)
			noShadow = true;
		return noShadow;
	}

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
