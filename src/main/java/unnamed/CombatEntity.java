/*
 * Drives a moving combat unit whose next action comes from a cyclic table of action codes.
 * updateAnimation maps state and action to an animation row, matchesTrigger names the frames on
 * which an action takes effect, performAction carries it out, and sendCommand draws the unit.
 * tryNextCycleCode sets actionId, which every other method reads, so it has to run before an
 * action is animated or performed.
 */
package unnamed;

final class CombatEntity extends MovableUnit {
  /**
   * Shared by all instances: the code and species given to each Minion that action 6 spawns. While
   * minionCount is above zero, action 6 is adopted but not started.
   */
  public static short minionCode = -1;
  public static byte minionSpecies;
  public static int minionCount = 0;

  public CombatEntity(short x, short y, short level, byte species) {
    super(x, y, level, species);
    // Action sequence for this unit is chunk 20 of the shared tables, and tryNextCycleCode walks
    // it in a circle.
    actionCycle = rpg.Audio.loadChunk(MovableUnit.actionTables, 20);
  }

  protected final void updateAnimFrame() {
    updateAnimation();
    // In state 6 animRow and hitFrame keep their earlier values, because updateAnimation only
    // resets the frame there.
    if (state != 6) {
      animRow = animId;
      hitFrame = frameCount;
    }
  }

  protected final boolean isTriggerFrame(int frame) {
    return matchesTrigger(frame);
  }

  protected final void updateAnimation() {
    if (state == 6) {
      resetFrame();
      return;
    }

    switch (state) {
      case 2:
        animId = 1;
        break;
      case 3:
        // An actionId missing from this list leaves animId at its previous value.
        switch (actionId) {
          case 1:
            animId = 8;
            break;
          case 5:
            animId = 4;
            break;
          case 7:
            animId = 5;
            break;
          case 4:
            animId = 3;
            break;
          case 6:
            animId = 6;
            break;
        }
        break;

      case 4:
        animId = 2;
        break;

      default:
        animId = 0;
        break;
    }

    // Frame count is read for the row just chosen, so this line must follow the switch.
    frameCount = sprite.getFrameCount(animId);
  }

  protected final boolean matchesTrigger(int frame) {
    boolean result = false;
    switch (actionId) {
      case 1:
        result = frame == 4;
        break;
      case 4:
      case 5:
        result = frame == 5 || frame == 7 || frame == 10;
        break;
      case 6:
        result = frame == 5;
        break;
      case 7:
        result = frame == 14;
        break;
    }
    return result;
  }

  protected final boolean tryNextCycleCode() {
    // Wraps to the start: with a cycle of length 4 and actionIndex 3, newIndex is 0.
    int newIndex = (actionIndex + 1) % actionCycle.length;
    byte candidateId = actionCycle[newIndex];
    boolean started = false;
    // A code not listed here leaves actionIndex unchanged and returns false, so the same code is
    // tried again on the next call.
    switch (candidateId) {
      case 6:
        actionIndex = newIndex;
        actionId = candidateId;
        if (minionCount <= 0) {
          started = true;
          setState((byte) 3);
        }
        break;
      case 1:
        {
          // Within distance 3 the action is adopted but not started, and the call returns false.
          if (distanceTo(target) < 3) {
            actionIndex = newIndex;
            actionId = candidateId;
          } else {
            started = true;
            actionIndex = newIndex;
            actionId = candidateId;
            setState((byte) 3);
          }
          break;
        }
      case 7:
        started = true;
        actionIndex = newIndex;
        actionId = candidateId;
        setState((byte) 3);
        break;
      case 10:
        started = true;
        actionIndex = newIndex;
        actionId = candidateId;
        // Codes 10 and 11 only set cycleChance and report a start; they do not change state.
        cycleChance = 3;
        break;
      case 11:
        started = true;
        actionIndex = newIndex;
        actionId = candidateId;
        cycleChance = 100;
        break;
    }
    return started;
  }

  protected final void performAction() {
    switch (actionId) {
      case 1:
        {
          moveTo(target.tileX, target.tileY, false);
          return;
        }
      case 4:
      case 5:
        // Actions 4 and 5 leave the switch and run the strike below.
        break;
      case 6:
        {
          int i = 0;
          while (i < 5) {
            new Minion(posX, posY, minionCode, minionSpecies);
            i++;
          }
          return;
        }
      case 7:
        {
          int i = 0;
          while (i < 15) {
            // The offset is 0..8 minus 4, giving -4..4 tiles; a masked value of 200 gives 200 % 9
            // = 2, so an offset of -2. The & 255 also keeps the value non-negative before the
            // modulo.
            int tx = tileX + (Math.abs(Unit.random.nextInt()) & 255) % 9 - 4;
            int ty = tileY + (Math.abs(Unit.random.nextInt()) & 255) % 9 - 4;
            if (!Board.isBlocked(tx, ty)) {
              // Tile coordinates shifted left by 4 give position units, 16 per tile. Blocked tiles
              // are skipped, so fewer than 15 may appear.
              new Monster(
                  (byte) 13,
                  (short) (tx << 4),
                  (short) (ty << 4),
                  sprite,
                  (byte) 9,
                  true,
                  this,
                  getAgility(),
                  heading,
                  (byte) 3);
            }
            i++;
          }
          return;
        }
      default:
        return;
    }
    // Cleared first, so lastDamage holds only what this strike records.
    target.lastDamage = 0;
    boolean hit = animFrame != 5 ? strikeFront() : strikeLine();
    // Only action 5 passes the recorded damage to dealDamage and shows the popup.
    if (actionId == 5 && hit) {
      dealDamage(target.lastDamage);
      target.addPopup(new AnimatedIcon(sprite, (byte) 10));
      return;
    }
  }

  protected final void sendCommand(int x, int y) {
    switch (state) {
      case 6:
        rpg.Audio.deathAnimations.draw((byte) 0, (byte) 1, animFrame, x, y);
        return;
      default:
        // Animation 5 always uses direction row 1 in place of the unit's facing.
        sprite.draw(animId, animId == 5 ? (byte) 1 : direction, animFrame, x, y);
        return;
    }
  }
}
