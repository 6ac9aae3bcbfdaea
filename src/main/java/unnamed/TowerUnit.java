package unnamed;

final class TowerUnit extends Monster2 implements PassiveMonster {
   private boolean chasing;
   
   public static byte spawnSpecies;
   public static short spawnCode = 0;
   // animation row and its frame count (copied into animRow/hitFrame), the drawn frame, the reach
   // (species range) and the pause between two strikes, counted down each tick
   private byte frame;
   private int sprite, tileIndex;
   private byte range;
   private short delay;

   public TowerUnit(short x, short y, boolean chasing) {
      super(x, y, spawnCode, spawnSpecies, Hero2.instance.animSet, true);
      this.setDirection((byte) 1);
      this.setState((byte) 8);
      this.chasing = chasing;
      this.range = stance;
   }

   protected final void updateAnimFrame() {
      updateFrame();
      animRow = frame;
      hitFrame = sprite;
   }

   void tickStun() {
      if (delay > 0)
         --delay;
      super.tickStun();
   }

   protected final void updateFrame() {
      if (state == 8)
         frame = 8;
      else if (state == 6)
         frame = 10;
      else
         frame = 9;

      sprite = animSet.getFrameCount(frame);
   }

   public final void processState() {
      switch (state) {
         case 6:
            if (isFinished())
               die();
            break;

         case 8:
            if (isFinished())
               setState((byte) 1);
            break;
         default:
            if (chasing && delay == 0) {
               Unit[] eds = getTargets();
               for (int i = 0; i < 2; i++) {
                  if (eds[i] != null && distanceTo(eds[i]) <= range) {
                     attackTarget(eds[i], getAgility(), (byte) 0);
                     delay = (short) idlePose;
                  }
               }
            }

      }
   }

   protected final void playAnimation(int x, int y) {
      tileIndex = cooldown;
      animSet.draw(frame, direction, tileIndex, x, y);
   }

   public final void alert(int currentHp) {
   }

   private void release() {
      unregister();
   }

   public final void die() {
      release();
   }

   final void queueDelayed(byte direction, int delay) {
   }

   final void queueTimed(byte direction, byte action, int duration) {
   }

   final boolean queueFlagFor(byte direction, int delay) {
      return true;
   }

   final boolean queueFlag(byte direction) {
      return true;
   }

   protected final int advancePath(int currentHp) {
      super.advancePath(currentHp);
      return currentHp;
   }
}
