/*
 * A stationary monster that plays an appear animation in state 8 and then, in other states,
 * strikes when striking is set: it hits the first two targets within range and waits restTicks
 * before striking again. State 6 plays its fall and then unregisters it. Its queue and alert
 * overrides ignore requests, and both queueFlag variants report true. Species and code come from
 * the static spawn fields, which must be set before construction.
 */
package unnamed;

final class TowerUnit extends Monster2 implements PassiveMonster {
   private boolean striking;
   
   public static byte spawnSpecies;
   public static short spawnCode = 0;
   // animation row and its frame count (copied into animRow/hitFrame), the drawn frame, the reach
   // (species range) and the pause between two strikes, counted down each tick
   private byte row;
   private int frameCount, drawnFrame;
   private byte range;
   private short delay;

   public TowerUnit(short x, short y, boolean striking) {
      super(x, y, spawnCode, spawnSpecies, Hero2.instance.animSet, true);
      this.setDirection((byte) 1);
      this.setState((byte) 8);
      this.striking = striking;
      // The reach is taken from stance.
      this.range = stance;
   }

   protected final void updateAnimFrame() {
      updateFrame();
      // The animation row and its frame count are copied for the base class.
      animRow = row;
      hitFrame = frameCount;
   }

   void tickStun() {
      // The strike pause counts down once per tick, and striking resumes at 0.
      if (delay > 0)
         --delay;
      super.tickStun();
   }

   protected final void updateFrame() {
      if (state == 8)
         row = 8;
      else if (state == 6)
         row = 10;
      else
         row = 9;

      frameCount = animSet.getFrameCount(row);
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
            // The delay is checked once before the loop, so two targets in range can both be hit
            // in the same pass.
            if (striking && delay == 0) {
               Unit[] targets = getTargets();
               for (int i = 0; i < 2; i++) {
                  if (targets[i] != null && distanceTo(targets[i]) <= range) {
                     attackTarget(targets[i], getAgility(), (byte) 0);
                     // Each hit restarts the pause at restTicks.
                     delay = restTicks;
                  }
               }
            }

      }
   }

   protected final void playAnimation(int x, int y) {
      // The drawn frame is taken from cooldown.
      drawnFrame = cooldown;
      animSet.draw(row, direction, drawnFrame, x, y);
   }

   public final void alert(int ticks) {
   }

   private void release() {
      unregister();
   }

   public final void die() {
      release();
   }

   final void queueDelayed(byte type, int delay) {
   }

   final void queueTimed(byte type, byte frame, int delay) {
   }

   final boolean queueFlagFor(byte type, int delay) {
      return true;
   }

   final boolean queueFlag(byte type) {
      return true;
   }

   protected final int advancePath(int y) {
      super.advancePath(y);
      // The base path step still runs, but y is returned unchanged.
      return y;
   }
}
