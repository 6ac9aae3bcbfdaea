/*
 * Timed action that draws one animation type's frames in a loop from the shared animation set and
 * marks itself done after speed ticks.
 */
package unnamed;

final class Animation extends Action {
   Animation(byte id) {
      super(id);
      this.speed = this.frameCount = rpg.Audio.animations.getFrameCount(this.type);
   }

   Animation(byte id, int duration) {
      this(id);
      this.speed = duration;
   }

   final void draw(int x, int y) {
      rpg.Audio.animations.draw(this.type, (byte)1, this.frame % this.frameCount, x, y);
   }

   final void tick() {
      ++this.frame;
      if(this.frame >= this.speed) {
         this.done = true;
      }

   }
}
