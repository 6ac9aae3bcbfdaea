package unnamed;

import javax.microedition.lcdui.Canvas;
import rpg.IntroScreen;

final class CounterPopup extends Window {
   private int stepValue = 0;
   private byte[] icon = null;
   
   public CounterPopup(Window parent, byte kind, byte variant, int stepValue, boolean showMax, byte[] icon) {
      super(parent, kind, (byte) 0, (byte) 0);
      byte maxCount = (CardRegistry.gold > 99 * stepValue) ? 99 : (byte) (CardRegistry.gold / stepValue);
      this.count = (this.count >= 0 && this.count <= 99) ? this.count : (byte) 99;
      byte clampedMax = (maxCount >= 0 && maxCount <= 99) ? maxCount : 99;
      if (showMax) {
         this.count = (this.count > clampedMax) ? clampedMax : this.count;
      }
      this.stepValue = stepValue;

      this.icon = icon;
      this.cursor = 1;
   }
   
   final boolean hitTest(int action, int keyCode) {
      if (Window.isBackKey(action, keyCode)) {
         parent.reset((byte)0, (byte)0);
         return true;
      }
      if (Window.isConfirmKey(action, keyCode)) {
         parent.reset((byte) 0, this.cursor);
      } else if ((action == Canvas.UP) || keyCode == Canvas.KEY_NUM2) {
         if (this.cursor < this.count) {
            this.cursor += 10;
         }
         if (this.cursor > this.count) {
            this.cursor = this.count;
         }
      } else if ((action == Canvas.DOWN) || keyCode == Canvas.KEY_NUM8) {
         if (this.cursor == 1) {
            this.cursor = this.count;
         } else if (this.cursor > 10) {
            this.cursor -= 10;
         }
      } else if ((action == Canvas.LEFT) || keyCode == Canvas.KEY_NUM4) {
         if (this.cursor > 1) {
            --this.cursor;
         }
      } else if ((action == Canvas.RIGHT) || keyCode == Canvas.KEY_NUM6) {
         if (this.cursor < this.count) {
            ++this.cursor;
         }
      }
      this.markDirty();
      return true;
   }
   
   protected final void paint(ScreenGraphics g) {
      int i = IntroScreen.screenHeight - 56 >> 1;
      int height = 56;
      int y = i;
      i = IntroScreen.screenWidth - 100 >> 1;
      int width = 100;
      int j = i;
      g.setClip(j, y, width, height);
      Window.fillTiles(g, j, y, width, height);
      g.setColor(0);
      g.drawRect(j, y, width, height);
      g.setColor(15723216);
      g.drawRect(j + 1, y + 1, width - 2, height - 2);
      g.setColor(0);
      if (this.icon != null) {
         DotFont.drawAligned(g, IntroScreen.centerX, y + 5, this.icon, 1, 1);
      }
      i = IntroScreen.centerX - 21;
      j = y + 28;
      Window.drawFrameOutline(g, i, j, 42, 15, 0);
      Window.drawRedFrame(g, i + 1, j + 1, 40, 13, 16711680);
      Window.drawCorners(g, i - 5, j + 6, 51, 0, false);
      Window.drawBracket(g, IntroScreen.centerX, j - 5, 22);
      g.setColor(16777215);
      DotFont.drawAligned(g, IntroScreen.centerX + 1, j + 1, (this.cursor+"").getBytes(), 0, 1);
      if (this.stepValue > 0) {
         drawScoreText(g, IntroScreen.centerX + 40, j + 19, this.stepValue * this.cursor);
      }
   }
}
