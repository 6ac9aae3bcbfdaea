package unnamed;

import rpg.EncodedStrings;

abstract class Action
  implements EncodedStrings
{
  public byte type;
  protected int multiplier;
  protected int count;
  protected int limit;
  protected byte phase;
  protected boolean done;
  protected boolean enabled;

  Action(byte type)
  {
    this.type = type;
    this.multiplier = 1;
    this.limit = 1;
    this.phase = 0;
    this.count = 0;
    this.enabled = true;
  }

  abstract void execute(int first, int second);

  final void tryExecute(int first, int second, boolean forEnabled)
  {
    if ((this.enabled != forEnabled) || (this.done)) {
      return;
    }
    execute(first, second);

    if (CardRegistry.stage != 5)
      tick();
  }

  void tick()
  {
    this.count += 1;

    // a limit of -1 never finishes
    if ((this.limit != -1) && (this.count >= this.multiplier * this.limit))
      this.done = true;
  }

  public static final boolean isValidType(byte type)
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
