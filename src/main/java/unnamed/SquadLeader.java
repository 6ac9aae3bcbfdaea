/*
 * Runs a boss made of itself plus up to three SoldierUnit members held in a static array that
 * setMember fills. Each update, unless a delay or pathing holds it, it steps through the order
 * chunk to the next slot and takes that slot's delay from the counts chunk. Slots 0–2 make that
 * member attack, while slot 3 makes every member prepare and the leader attack. It falls once no
 * member is standing, and release frees the members' tiles, removes all four from the board and
 * clears the array.
 */
package unnamed;

class SquadLeader extends Creature {
   /**
    * Species of the most recently built leader; SoldierUnit reads it for its sprite.
    */
   public static byte kind = (byte) 0;
   protected static Creature members[] = null;

   protected SquadLeader(short x, short y, short code, byte species) {
      super(x, y, code, species, UnitDefinition.all[species].sprite);
      super.order = rpg.Audio.loadChunk(Creature.bossData, 8);
      super.counts = rpg.Audio.loadChunk(Creature.bossData, 9);
      SquadLeader.kind = species;
      // Starting at -1 makes the first selectNext land on index 0.
      super.index = -1;
      if (SquadLeader.members == null)
         SquadLeader.members = new Creature[3];
      this.setDirection((byte) 1);
   }

   public static final void setMember(Creature member, byte index) {
      if (SquadLeader.members == null)
         SquadLeader.members = new SoldierUnit[3];

      SquadLeader.members[index] = member;
   }

   protected void updateFrame() {
      switch (super.state) {
         case 3:
            // Frame 14 when attacking, 7 when falling, otherwise 0.
            this.frame = 14;
            break;
         case 6:
            this.frame = 7;
            break;
         default:
            this.frame = 0;
      }
      super.sprite = super.animSet.getFrameCount(this.frame);
   }

   protected final boolean fallIfSquadBeaten() {
      // The leader holds while any member exists and is not beaten, or while it is still pathing.
      if ((SquadLeader.members[0] != null && !SquadLeader.members[0].isBeaten())
            || (SquadLeader.members[1] != null && !SquadLeader.members[1].isBeaten())
            || (SquadLeader.members[2] != null && !SquadLeader.members[2].isBeaten()) || super.pathing) {
         return false;
      }
      // Health is forced to 0 and state 6 starts the fall.
      super.health = 0;
      this.setState((byte) 6);
      return true;
   }

   protected final void update() {
      // The squad check runs first, so the leader falls even while a delay is pending.
      if (this.fallIfSquadBeaten() || super.delay > 0 || super.pathing) {
         return;
      }
      this.selectNext();
      switch (super.slot) {
         case 3:
            for (int i = 0; i < 3; ++i) {
               if (SquadLeader.members[i] == null)
                  continue;
               ((SoldierUnit) SquadLeader.members[i]).prepareAttack();
            }
            this.setState((byte) 3);
            break;

         case 1:
         case 2:
         case 0:
            // A slot whose member is missing does nothing, but its delay still applies.
            if (SquadLeader.members[super.slot] == null)
               break;
            ((SoldierUnit) SquadLeader.members[super.slot]).attack();
      }
   }

   private void selectNext() {
      while (true) {
         // The index wraps, so with an order of length 4 index 3 moves to 0.
         super.index = (super.index + 1) % super.order.length;
         super.slot = super.order[super.index];
         // The delay is set before the skip check, so the count of the slot finally chosen is the
         // one that stands.
         super.delay = super.counts[super.slot];
         switch (super.slot) {
            case 0:
            case 1:
            case 2:
               // Skip members that are missing, dead or alerted
               if (SquadLeader.members[super.slot] == null || SquadLeader.members[super.slot].getHealth() <= 0
                     || SquadLeader.members[super.slot].alerted)
                  continue;
               return;
               
            default:
               return;
         }
      }
   }

   protected boolean handleKey(int step) {
      if (super.slot == 3) {
         switch (step) {
            // During the slot 3 attack, steps 10 to 14 drive board signals and counters.
            case 10:
               Board.signal(1);
               break;
            case 11:
               CardRegistry.board.setCounter(2, 2);
               // The projectile spawns 112 pixels below the leader.
               new Monster((byte) 0, super.posX, (short) (super.posY + 112), super.animSet, (byte) 22, false, null, 0, (byte) 0, (byte) 0);
               break;

            case 12:
               CardRegistry.board.setCounter(2, 1);
               break;
               
            case 13:
               CardRegistry.board.setFlag(2, 3);
               break;

            case 14:
               CardRegistry.board.setCounter(2, 4);
               break;
         }
         // Only step 11 counts as a hit.
         return step == 11;
      }
      return false;
   }

   protected void damageNearby() {
      Unit[] targets = Monster2.getTargets();
      for (int i = 0; i < 2; ++i) {
         // Only targets no more than 7 rows below the leader are hit.
         if (targets[i] == null || targets[i].tileY > super.tileY + 7)
            continue;
         super.attackTarget(targets[i], this.getAgility(), (byte) 2);
         if (!targets[i].isActive())
            continue;
         targets[i].forceMove((byte) 2);
      }
   }

   protected final void release() {
      // Members free their tiles before everything is removed from the board.
      if (SquadLeader.members[0] != null) SquadLeader.members[0].release();
      if (SquadLeader.members[1] != null) SquadLeader.members[1].release();
      if (SquadLeader.members[2] != null) SquadLeader.members[2].release();
      CardRegistry.board.remove(this);
      CardRegistry.board.remove(SquadLeader.members[0]);
      CardRegistry.board.remove(SquadLeader.members[1]);
      CardRegistry.board.remove(SquadLeader.members[2]);
      // Clearing the array lets the next leader start a new squad.
      SquadLeader.members = null;
   }
}
