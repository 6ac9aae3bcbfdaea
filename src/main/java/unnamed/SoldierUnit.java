/*
 * A squad member that registers with SquadLeader under its kind. Codes 102–104 and 125–127 map to
 * kinds 0–2, each with its own projectile offset, flag and footprint chunk; other codes skip
 * loading and registration. The leader calls attack or prepareAttack. handleKey then fires a board
 * signal and a projectile on fixed animation steps and reports hit steps. damageNearby hits
 * targets whose tileX lies within the kind's range.
 */
package unnamed;

class SoldierUnit extends Creature {
   protected byte kind;
   protected boolean fallen = false;
   /**
    * Together with lastHitStep this makes steps 8, 10 and 12 the hit steps, the even values in
    * 8..13.
    */
   private static byte firstHitStep = (byte) 8;
   private static byte lastHitStep = (byte) 13;
   // Horizontal offset of the projectile spawned on attack
   private byte shotOffsetX;
   // Vertical offset of the projectile spawned on attack
   private byte shotOffsetY;
   // Pairs of lower/upper gridX offsets per kind; targets within them are hit
   private byte[] rangeTable = null;
   protected byte[] footprint = null;
   
   public SoldierUnit(short x, short y, short code, byte species) {
      // The sprite comes from the leader's species via SquadLeader.kind, so a leader must be built
      // first.
      super(x, y, code, species, UnitDefinition.all[SquadLeader.kind].sprite);
      boolean shouldInit = true;
      switch (code) {
         case 125:
         case 102: {
            this.shielded = true;
            // Copies shielded, so kind 0 both shields and reflects.
            this.reflectsDamage = this.shielded;
            this.kind = (byte) 0;
            this.shotOffsetX = (byte) 19;
            this.shotOffsetY = (byte) 41;
            break;
         }
         case 126:
         case 103: {
            super.gridY = 5;
            // tileY is kept equal to the forced gridY of 5.
            super.tileY = super.gridY;
            this.piercing = true;
            this.kind = (byte) 1;
            this.shotOffsetX = (byte) 7;
            this.shotOffsetY = (byte) 26;
            break;
         }
         case 127:
         case 104: {
            super.mounted = true;
            this.kind = (byte) 2;
            this.shotOffsetX = (byte) 5;
            this.shotOffsetY = (byte) 38;
            break;
         }
         default: {
            shouldInit = false;
            break;
         }
      }
      
      if (shouldInit) {
         
         // Chunk 10 holds the ranges for all kinds; footprints are chunks 5, 6 and 7 by kind.
         this.rangeTable = rpg.Audio.loadChunk(Creature.bossData, 10);
         
         this.footprint = rpg.Audio.loadChunk(Creature.bossData, 5 + this.kind);
         this.placeTiles(this.footprint);
         // The member takes the leader slot equal to its kind.
         SquadLeader.setMember(this, this.kind);
      }
      
      this.setDirection((byte) 1);
      this.setState((byte) 1);
      
   }
   
   protected void updateFrame() {
      switch (super.state) {
         case 5:
         case 4:
         case 2:
         case 1:
         case 0: {
            // Standing frames are kind + 1, or kind + 4 once beaten; kind 2 beaten gives frame 6.
            this.frame = (byte)(this.kind + (this.isBeaten() ? 4 : 1));
            break;
         }
         case 6: {
            this.frame = (byte)(8 + this.kind);
            break;
         }
         case 7: {
            this.frame = (byte)(4 + this.kind);
            break;
         }
      }
      // sprite holds the frame count of the chosen row.
      super.sprite = super.animSet.getFrameCount(this.frame);
      
   }
   
   public void attack() {
      this.frame = (byte)(11 + this.kind);
      this.setState((byte)3);
   }
   
   public void prepareAttack() {
      // The prepare frame is 15 + kind, or 18 + kind once beaten.
      this.frame = (byte)(this.kind + (this.isBeaten() ? 18 : 15));
      this.setState((byte)3);
     
   }
   
   public final void die() {
      this.fallen = true;
      this.setState((byte)1);
   }
   
   protected final void update() {
   }
   
   protected final boolean isBeaten() {
      return this.fallen || this.getHealth() <= 0;
   }
   
   protected boolean handleKey(int step) {
      // Steps only matter while the attack frame 11 + kind is showing.
      if (this.frame == (byte)(11 + this.kind)) {
         if (step == 6) {
            Board.signal(1);
         } else if (step == 7) {
            new Monster((byte)2, (short)(super.posX + this.shotOffsetX), (short)(super.posY + this.shotOffsetY), super.animSet, (byte)21, true, null, 0, (byte) 0, (byte) 0);
         }
         
         // True only on steps 8, 10 and 12.
         return step >= SoldierUnit.firstHitStep && step <= SoldierUnit.lastHitStep && step % 2 == 0;
      }
      return false;
   }
   
   protected void damageNearby() {
      // gridX is resynced to tileX before the range is computed.
      super.gridX = super.tileX;
      // For kind 1 the entries 2 and 3 give the bounds; with entries -2 and 3 and tileX 10 the
      // range is 8..13.
      int low = super.gridX + this.rangeTable[this.kind << 1];
      int high = super.gridX + this.rangeTable[(this.kind << 1) + 1];
      Unit[] targets = Monster2.getTargets();
      for (int i = 0; i < 2; ++i) {
         if (targets[i] == null || targets[i].tileX < low || targets[i].tileX > high) continue;
         super.attackTarget(targets[i], this.getAgility(), (byte)2);
         // Only a target still active after the hit is pushed back.
         if (!targets[i].isActive()) continue;
         targets[i].forceMove((byte)2);
      }
   }
   
   protected final void release() {
      // Frees the tiles placed by the constructor.
      removeTiles(this.footprint);
   }
}
