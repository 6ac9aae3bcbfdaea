/*
 * A timed action that loops frames from a shared animation table. The action code selects a sprite
 * row through kindTable, and the drawn frame wraps at that row's frame count.
 */
package unnamed;

class Missile2 extends Action {
   protected byte kind;
   protected AnimationSet table;
   private byte tableIndex;
   private static final byte[] kindTable = new byte[] {0, 0, 1, 0, 1, 0, 0, 0, 1, 2, 0, 0, 1, 0, 0, 0, 1};
   
   Missile2(byte actionCode, byte tableIndex, int loops) {
      super(actionCode);
      this.speed = loops;
      // Action codes begin at 30, so codes 30 to 46 map onto the 17 kindTable entries.
      this.kind = kindTable[actionCode - 30];
      this.tableIndex = tableIndex;
      this.table = rpg.Audio.tables[this.tableIndex];
      this.frameCount = this.table.getFrameCount(this.kind); // sprite frame count
      switch (actionCode) {
         case 41:
         case 37: {
            // Codes 37 and 41 start disabled.
            this.enabled = false;
         }
      }
   }
   
   void draw(int x, int y) {
      if (this.table == null) {
         // Without a table the action ends instead of drawing.
         this.done = true;
         return;
      }
      this.table.draw(this.kind, (byte) 1, this.frame % this.frameCount, x, y);
   }
}
