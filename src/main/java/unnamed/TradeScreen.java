/*
 * Shows the hero's stats as numbers and gauges and lets the player spend stored stat points
 * on four slots. The constructor and every spend call recalculateStats on CardRegistry.hero before values
 * are read, so the drawn figures are current. handleClick routes input: while points remain,
 * confirm spends one point on the highlighted slot and direction keys move the cursor; once points
 * run out, navigation is ignored and confirm or back closes the screen. drawBackground paints the
 * cursor highlight, the animated portrait and a points badge, then drawContents draws the frame
 * and stats.
 */
package unnamed;

import rpg.Audio;
import rpg.IntroScreen;
import rpg.Layout;

/** Hero status screen with stat gauges and four slots that spend stored points. */
final class TradeScreen extends BaseMenu {
   /**
    * True while the hero holds at least one point; it gates spending, cursor movement, and the
    * highlight and badge in drawBackground.
    */
   private boolean hasPoints;
   private int scrollOffset = 0;
   /**
    * Captured once from CardRegistry.hero at construction; all reads and spends go through this reference.
    */
   private Hero hero = CardRegistry.hero;

   public TradeScreen(Window parent) {
      super(parent, (byte)4, (byte)2, (byte)2);
      // Recalculated before anything is read, so the stats drawn on the first frame are current.
      this.hero.recalculateStats();
      if(this.hero.statPoints > 0) {
         this.hasPoints = true;
      }

      this.animated = true;
   }

   final boolean handleClick(int action, int keyCode) {
      if(this.passKeyToChild(action, keyCode)) {
         return true;
      } else if(Window.isBackKey(action, keyCode)) {
         this.parent.cursor = 1;
         this.parent.detach();
         return true;
      } else if(Window.isConfirmKey(action, keyCode)) {
         if(this.hasPoints) {
            // Spends exactly one point on the slot under the cursor (0 to 3); a cursor outside
            // that range returns false without spending. Example: 1 point and cursor 2 leave
            // statPoints at 0, turn hasPoints false, add a bonus point to slot 2 and recalculate stats.
            if(this.hasPoints && this.cursor >= 0 && this.cursor < 4) {
               this.hero.statPoints--;
               if(this.hero.statPoints <= 0) {
                  this.hasPoints = false;
               }

               this.hero.addBonusPoint(this.cursor);
               this.hero.recalculateStats();
               return true;
            }

            return false;
         } else {
            this.parent.cursor = 1;
            this.parent.detach();
         }

         return true;
      } else if(!this.hasPoints) {
         return true;
      } else if(this.handleHorizontalKey(action, keyCode)) {
         return true;
      } else {
         this.handleKey(action, keyCode);
         return true;
      }
   }

   protected final void drawContents(ScreenGraphics g) {
      int rowY = this.drawFrame(g, false, true, true, false);

      for(int i = 0; i < 2; ++i) {
         g.setColor(3550755);
         g.fillRectTinted(IntroScreen.screenWidth - Layout.PANEL_WIDTH >> 1, rowY + i * 77, Layout.PANEL_WIDTH, 22);
         g.setColor(15723216);
         g.drawRect(IntroScreen.screenWidth - Layout.PANEL_WIDTH >> 1, rowY + i * 77 - 1, 159, 23);
      }

      int colX = this.x + 3;
      rowY = this.y + 29;
      g.drawSprite(Audio.labels[0], colX, rowY, 20);
      this.drawNumber(g, this.hero.getLevel(), colX + 42, rowY + 5, 8, 1);
      colX = this.x + 54;
      int current = this.hero.getCurrentStat((byte)2);
      int maximum = this.hero.getMaxStat((byte)2);
      g.drawSprite(Audio.labels[1], colX, rowY, 20);
      this.drawCounter(g, this.x + Layout.PANEL_WIDTH - 3, rowY + 5, current, maximum, 8, 1);
      this.drawGauge(g, this.x + 3, rowY + 17, 14597755, 154, current, maximum, (byte)2);
      current = this.hero.getCurrentStat((byte)0);
      maximum = this.hero.getMaxStat((byte)0);
      rowY = this.y + 107;
      colX = this.x + 3;
      g.drawSprite(Audio.labels[2], colX, rowY, 20);
      this.drawCounter(g, IntroScreen.centerX - 3, rowY + 5, current, maximum, 8, 1);
      this.drawGauge(g, this.x + 1, rowY + 18, 16737370, 78, current, maximum, (byte)0);
      current = this.hero.getCurrentStat((byte)1);
      maximum = this.hero.getMaxStat((byte)1);
      g.drawSprite(Audio.labels[3], IntroScreen.centerX + 3, rowY, 20);
      this.drawCounter(g, this.x + Layout.PANEL_WIDTH - 3, rowY + 5, current, maximum, 8, 1);
      this.drawGauge(g, IntroScreen.centerX + 1, rowY + 18, 6707967, 78, current, maximum, (byte)1);
      colX = this.x + 1;
      rowY = this.y + 132;
      g.drawSprite(Audio.labels[4], colX, rowY, 20);
      // With the cheat flag on, both attack values are shown as a pair; otherwise only
      // getMaxAttack(false) is shown.
      if(CardRegistry.isCheatEnabled()) {
         this.drawCounter(g, colX + 43 + 1, rowY + 5, this.hero.getMaxAttack(false), this.hero.getMaxAttack(true), 4, 1);
      } else {
         this.drawNumber(g, this.hero.getMaxAttack(false), colX + 43, rowY + 5, 4, 1);
      }

      colX = this.x + 81;
      g.drawSprite(Audio.labels[5], colX + 10, rowY, 20);
      this.drawNumber(g, this.hero.defense, colX + 43 + 10, rowY + 5, 4, 1);
      rowY = this.y + 152;
      colX = this.x + 1;
      g.drawSprite(Audio.labels[6], colX, rowY, 20);
      drawBar(g, this.hero.getRate((byte)2), this.x + 43, rowY + 5, 1);
      colX = this.x + 81;
      g.drawSprite(Audio.labels[7], colX + 10, rowY, 20);
      drawBar(g, this.hero.getRate((byte)0), colX + 43 + 10, rowY + 5, 1);
      // Slots sit in a 2×2 grid with columns 53 px apart and rows 18 px apart, matching the
      // highlight positions computed in drawBackground.
      colX = this.x + 45;
      rowY = this.y + 59;
      drawSlot(g, colX, rowY, (byte)0);
      drawSlot(g, colX + 53, rowY, (byte)1);
      rowY += 18;
      drawSlot(g, colX, rowY, (byte)2);
      drawSlot(g, colX + 53, rowY, (byte)3);
   }

   private void drawSlot(ScreenGraphics g, int x, int y, byte slot) {
      // Maps slot to a sprite frame: slot 0 uses frame 3, and slots 1 to 3 use frames 0 to 2. The
      // 26×14 clip shows only that frame of the strip, which is drawn shifted left by frame*26.
      int frame = (slot + 3) % 4;
      g.setClip(x, y, 26, 14);
      g.drawSprite(Audio.slotSprite, x - frame * 26, y, 20);
      this.drawNumber(g, this.hero.getDerivedStat(slot), x + 46, y + 3, 8, 1);
   }

   // Draws "cur<sign>max"; align 8 right-aligns at x, align 1 centres on x.
   private void drawCounter(ScreenGraphics g, int x, int y, int cur, int max, int align, int pad) {
      // Example with 5-px digits: cur 12 and max 150 give curWidth 10 and a total of 10+7+15 = 32,
      // so align 8 starts at x-32 and align 1 at x-16.
      int curWidth = textWidth(cur, 1);
      int startX = x;
      if(align == 8) {
         startX = x - (curWidth + 7 + textWidth(max, 1));
      } else if(align == 1) {
         startX = x - (curWidth + 7 + textWidth(max, 1) >> 1);
      }

      this.drawNumber(g, cur, startX, y, 4, 1);
      // The sign sprite is drawn 7 px left of the 7-px clip, so only its second 7-px frame shows;
      // drawBar shows the first frame.
      g.setClip(startX + curWidth, y, 7, 7);
      g.drawSprite(Audio.counterIcon, startX + curWidth - 7, y, 20);
      this.drawNumber(g, max, startX + curWidth + 7, y, 4, 1);
   }

   private static int textWidth(int value, int fontIndex) {
      GameImage font;
      if(fontIndex == 0) {
         font = Audio.digitFont;
      } else {
         font = Audio.digitFonts[fontIndex - 1];
      }

      // One digit is a tenth of the digit strip's width minus 1 px. The do-while counts at least
      // one digit, so 0 measures as one digit; for example, width 60 and value 123 give 3 × 5 =
      // 15.
      int digitWidth = font.getWidth() / 10 - 1;
      int width = 0;

      do {
         value /= 10;
         width += digitWidth;
      } while(value != 0);

      return width;
   }

   private static void drawBar(ScreenGraphics g, int value, int x, int y, int pad) {
      BaseMenu.drawNumber(g, value, x + 8, y, 8, 1);
      g.setClip(x + 10, y, 7, 7);
      g.drawSprite(Audio.counterIcon, x + 10, y, 20);
      g.setClip(0, 0, IntroScreen.screenWidth, IntroScreen.screenHeight);
   }

   private static void drawGauge(ScreenGraphics g, int x, int y, int fillColor, int width, int cur, int max, byte kind) {
      g.setColor(0);
      g.fillRectTinted(x, y, width, 3);
      int fill;
      // Fill length scales cur/max over the width minus 8 px; for example, width 154, cur 50 and
      // max 100 give 146*50/100 = 73. max must be nonzero. The pip sprite for kind sits at the end
      // of the fill, or at x+1 when the fill is zero or less.
      if((fill = (width - 2 - 6) * cur / max) > 0) {
          g.setColor(fillColor);
          g.drawLine(x + 1, y + 1, x + 1 + fill, y + 1);
      }

      g.drawSprite(Audio.pips[kind], x + 1 + fill, y, 20);
   }

   protected final void drawBackground(ScreenGraphics g) {
      if(this.hasPoints) {
         // Cursor 0 to 3 maps to row cursor/2 and column cursor%2; for example, cursor 3
         // highlights at x+45+53+30, y+59+18+1, beside slot 3.
         int row = this.cursor / 2;
         int column = this.cursor % 2;
         drawColoredFrame(g, this.x + 45 + column * 53 + 30, this.y + 59 + row * 18 + 1, 18, 11);
      }

      // The 40×38 clip around the portrait anchor limits the tile fill below to that area.
      g.setClip(this.x + 25 - 24, this.y + 80 - 26, 40, 38);
      Window.fillTiles(g, this.x, this.y + 13, Layout.PANEL_WIDTH, 161);
      int anchorX = this.x + 25;
      int anchorY = this.y + 80;
      g.drawSprite(Audio.panels[0], anchorX, anchorY + 6, 33);
      // The scroller's returned position plus one is stored and passed back on the next frame,
      // which advances the animation.
      this.scrollOffset = Audio.portraitAnimations.draw(this.hero.animIndex, (byte)2, this.scrollOffset, anchorX, anchorY) + 1;
      if(this.hasPoints) {
         anchorX -= 13;
         g.setColor(3550755);
         g.fillRectTinted(anchorX, anchorY, 26, 12);
         g.setColor(15723216);
         g.drawRect(anchorX, anchorY, 26, 12);
         g.drawSprite(Audio.badges[0], anchorX + 2, anchorY + 2, 20);
         // Points badge: a 26×12 box left of the anchor showing the remaining point count.
         drawNumber(g, this.hero.statPoints, anchorX + 26 - 2, anchorY + 3, 8, 0);
      }

   }

   final boolean handleKeyPress(int action, int keyCode) {
      return this.handleClick(action, keyCode);
   }

   protected final void paint(ScreenGraphics g) {
      this.drawContents(g);
   }

   protected final void paintContent(ScreenGraphics g) {
      this.drawBackground(g);
   }
}
