package unnamed;

class SoldierUnit extends Creature {
   protected byte kind;
   protected boolean active = false;
   private static byte minCode = (byte) 8;
   private static byte maxCode = (byte) 13;
   // Horizontal offset of the projectile spawned on attack
   private byte attackRange;
   // Vertical offset of the projectile spawned on attack
   private byte animDelay;
   // Pairs of lower/upper gridX offsets per kind; targets within them are hit
   private byte[] rangeTable = null;
   protected byte[] frames = null;
   
   public SoldierUnit(short x, short y, short category, byte direction) {
      super(x, y, category, direction, UnitDefinition.all[SquadLeader.kind].sprite);
      boolean shouldInit = true;
      switch (category) {
         case 125:
         case 102: {
            this.shielded = true;
            this.reflectsDamage = this.shielded;
            this.kind = (byte) 0;
            this.attackRange = (byte) 19;
            this.animDelay = (byte) 41;
            break;
         }
         case 126:
         case 103: {
            super.gridY = 5;
            super.tileY = super.gridY;
            this.piercing = true;
            this.kind = (byte) 1;
            this.attackRange = (byte) 7;
            this.animDelay = (byte) 26;
            break;
         }
         case 127:
         case 104: {
            super.mounted = true;
            this.kind = (byte) 2;
            this.attackRange = (byte) 5;
            this.animDelay = (byte) 38;
            break;
         }
         default: {
            shouldInit = false;
            break;
         }
      }
      
      if (shouldInit) {
         
         this.rangeTable = rpg.Audio.loadChunk(Creature.spriteData, 10);
         
         this.frames = rpg.Audio.loadChunk(Creature.spriteData, 5 + this.kind);
         this.placeTiles(this.frames);
         SquadLeader.setMember((Creature)this, this.kind);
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
      super.sprite = super.animSet.getFrameCount(this.frame);
      
   }
   
   public void attack() {
      this.frame = (byte)(11 + this.kind);
      this.setState((byte)3);
   }
   
   public void prepareAttack() {
      this.frame = (byte)(this.kind + (this.isBeaten() ? 18 : 15));
      this.setState((byte)3);
     
   }
   
   public final void die() {
      this.active = true;
      this.setState((byte)1);
   }
   
   protected final void update() {
   }
   
   protected final boolean isBeaten() {
      return this.active || this.getHealth() <= 0;
   }
   
   protected boolean handleKey(int id) {
      if (this.frame == (byte)(11 + this.kind)) {
         if (id == 6) {
            Board.signal(1);
         } else if (id == 7) {
            new Monster((byte)2, (short)(super.posX + this.attackRange), (short)(super.posY + this.animDelay), (AnimationSet)super.animSet, (byte)21, true, null, 0, (byte) 0, (byte) 0);
         }
         
         return id >= SoldierUnit.minCode && id <= SoldierUnit.maxCode && id % 2 == 0;
      }
      return false;
   }
   
   protected void damageNearby() {
      super.gridX = super.tileX;
      int low = super.gridX + this.rangeTable[this.kind << 1];
      int high = super.gridX + this.rangeTable[(this.kind << 1) + 1];
      Unit[] targets = Monster2.getTargets();
      for (int i = 0; i < 2; ++i) {
         if (targets[i] == null || targets[i].tileX < low || targets[i].tileX > high) continue;
         super.attackTarget(targets[i], this.getAgility(), (byte)2);
         if (!targets[i].isActive()) continue;
         targets[i].forceMove((byte)2);
      }
   }
   
   protected final void release() {
      removeTiles(this.frames);
   }
}
