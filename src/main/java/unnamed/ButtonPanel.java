/*
 * Missile2 subtype fixed to style 10, enabled only for kind 45, drawn by hero direction and
 * looping frame.
 */
package unnamed;

final class ButtonPanel extends Missile2 {
   ButtonPanel(byte kind, byte style, int value) {
      super(kind, (byte)10, value);
      this.enabled = kind == 45;
   }

   final void draw(int left, int top) {
      this.table.draw(this.kind, CardRegistry.hero.direction, this.frame % this.frameCount, left, top);
   }
}
