/*
 * Base for a timed animation step. `update` draws the step only while its enabled flag equals the
 * requested layer and it is not done. Outside mode 5 it then advances one frame, finishing after
 * frameCount × speed frames.
 */
package unnamed;

import rpg.EncodedStrings;

abstract class Action
  implements EncodedStrings
{
  public byte type;
  protected int frameCount;
  protected int frame;
  protected int speed;
  protected byte phase;
  protected boolean done;
  protected boolean enabled;

  Action(byte type)
  {
    this.type = type;
    this.frameCount = 1;
    this.speed = 1;
    this.phase = 0;
    this.frame = 0;
    this.enabled = true;
  }

  abstract void draw(int x, int y);

  final void update(int x, int y, boolean front)
  {
    if ((this.enabled != front) || (this.done)) {
      return;
    }
    draw(x, y);

    if (CardRegistry.mode != 5)
      tick();
  }

  void tick()
  {
    this.frame += 1;

    // a limit of -1 never finishes
    if ((this.speed != -1) && (this.frame >= this.frameCount * this.speed))
      this.done = true;
  }

  /**
   * Only type codes 1 to 4 are accepted.
   */
  public static final boolean accepts(byte type)
  {
    switch (type)
    {
    case 1:
    case 2:
    case 3:
    case 4:
      return true;
    }
    return false;
  }
}
