package unnamed;

final class TowerUnit extends Monster2 {
   private boolean chasing;
   
   public static byte direction3;
   public static short speed2 = 0;

   public TowerUnit(short x, short y, boolean chasing) {
      super(x, y, speed2, direction3, Hero2.instance.animSet, true);
      this.setDirection((byte) 1);
      this.setState((byte) 8);
      this.chasing = chasing;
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
               setState((byte) 7);
            break;

         case 8:
            if (isFinished())
               setState((byte) 1);
            break;
         default:
            if (chasing && delay == 0) {
               PartyMember[] eds = getTargets();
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
      animSet.draw(frame, direction, tileIndex, x, y);
   }

   public final void alert(int currentHp) {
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
