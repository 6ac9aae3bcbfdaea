package unnamed;

final class Animation extends Action {
   Animation(byte id) {
      super(id);
      this.frameCount = this.cycleLength = rpg.Audio.animations.load(this.id);
   }

   Animation(byte id, int frameCount) {
      this(id);
      this.frameCount = frameCount;
   }

   final void render(int x, int y) {
      rpg.Audio.animations.draw(this.id, (byte)1, this.frame % this.cycleLength, x, y);
   }

   final void tick() {
      ++this.frame;
      if(this.frame >= this.frameCount) {
         this.finished = true;
      }

   }
}
