package unnamed;

final class ButtonPanel extends Missile2 {
   ButtonPanel(byte kind, byte style, int value) {
      super(kind, (byte)10, value);
      this.flipped = kind == 45;
   }

   final void drawFrame(int left, int top) {
      this.table.draw(this.kind, CardRegistry.playerState.tileSet, this.frame % this.frames, left, top);
   }
}
