/*
 * A quantity picker popup. The constructor caps the count at 99 and, when showMax is set, at how
 * many units the current gold buys. handleKeyPress moves the cursor between 1 and that count and
 * hands the choice back to the parent. paint draws a centred 100x56 box showing the number and,
 * when a unit price is set, the total cost.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import rpg.IntroScreen;

final class CounterPopup extends Window {
   private int unitPrice = 0;
   private byte[] icon = null;
   
   public CounterPopup(Window parent, byte kind, byte variant, int unitPrice, boolean showMax, byte[] icon) {
      super(parent, kind, (byte) 0, (byte) 0);
      // With 250 gold and a unit price of 30, 250 is not above 2970, so the cap is 250 / 30 = 8.
      byte maxCount = (CardRegistry.gold > 99 * unitPrice) ? 99 : (byte) (CardRegistry.gold / unitPrice);
      // The count inherited from Window is kept only if it lies in 0..99; otherwise it becomes 99.
      this.count = (this.count >= 0 && this.count <= 99) ? this.count : (byte) 99;
      byte clampedMax = (maxCount >= 0 && maxCount <= 99) ? maxCount : 99;
      // Without showMax the gold cap is ignored and only the 99 limit applies.
      if (showMax) {
         this.count = (this.count > clampedMax) ? clampedMax : this.count;
      }
      this.unitPrice = unitPrice;

      this.icon = icon;
      // The cursor starts at 1, the smallest quantity that can be picked.
      this.cursor = 1;
   }
   
   final boolean handleKeyPress(int action, int keyCode) {
      if (Window.isBackKey(action, keyCode)) {
         // Back reports 0 to the parent, meaning nothing was chosen.
         parent.reset((byte)0, (byte)0);
         return true;
      }
      if (Window.isConfirmKey(action, keyCode)) {
         parent.reset((byte) 0, this.cursor);
      } else if ((action == Canvas.UP) || keyCode == Canvas.KEY_NUM2) {
         // UP adds 10 and then clamps to count, so with count 25 a cursor of 20 becomes 30 and
         // then 25.
         if (this.cursor < this.count) {
            this.cursor += 10;
         }
         if (this.cursor > this.count) {
            this.cursor = this.count;
         }
      } else if ((action == Canvas.DOWN) || keyCode == Canvas.KEY_NUM8) {
         // DOWN from 1 wraps to the maximum, and only values above 10 drop by 10, so a cursor of 7
         // stays at 7.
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
      // Every key, handled or not, repaints the popup and is reported as consumed.
      this.markDirty();
      return true;
   }
   
   protected final void paint(ScreenGraphics g) {
      int height = 56;
      // Subtraction binds tighter than the shift, so this is (screenHeight - 56) / 2.
      int y = IntroScreen.screenHeight - 56 >> 1;
      int width = 100;
      int x = IntroScreen.screenWidth - 100 >> 1;
      g.setClip(x, y, width, height);
      Window.fillTiles(g, x, y, width, height);
      g.setColor(0);
      g.drawRect(x, y, width, height);
      g.setColor(15723216);
      g.drawRect(x + 1, y + 1, width - 2, height - 2);
      g.setColor(0);
      if (this.icon != null) {
         DotFont.drawAligned(g, IntroScreen.centerX, y + 5, this.icon, 1, 1);
      }
      int fieldX = IntroScreen.centerX - 21;
      int fieldY = y + 28;
      Window.drawFrameOutline(g, fieldX, fieldY, 42, 15, 0);
      Window.drawRedFrame(g, fieldX + 1, fieldY + 1, 40, 13, 16711680);
      Window.drawCorners(g, fieldX - 5, fieldY + 6, 51, 0, false);
      Window.drawBracket(g, IntroScreen.centerX, fieldY - 5, 22);
      g.setColor(16777215);
      DotFont.drawAligned(g, IntroScreen.centerX + 1, fieldY + 1, (this.cursor+"").getBytes(), 0, 1);
      if (this.unitPrice > 0) {
         // The total shown is unitPrice * cursor, for example 30 * 8 = 240.
         drawScoreText(g, IntroScreen.centerX + 40, fieldY + 19, this.unitPrice * this.cursor);
      }
   }
}
