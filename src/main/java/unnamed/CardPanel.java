/*
 * Draws an equipment and stat page with six equipped-slot icons plus a seventh, a paged 4×3 grid
 * of item icons taken from wearableIndices[page], and six stat rows with optional comparison markers. Slot
 * and stat data live in static arrays shared by all instances: itemIds selects equipped items
 * through CardRegistry.itemTable, and statValues holds the current stats from buildStats. prepare must
 * run before drawPage, because drawValue reads statValues. pageIndex chooses which twelve grid
 * entries show, and drawPage recomputes pageCount from the list length.
 */
package unnamed;

import rpg.Audio;
import rpg.IntroScreen;
import rpg.Layout;

/** Panel showing the equipped slots, a paged item grid and stat rows. */
abstract class CardPanel extends ItemGridPanel {
   protected static final byte[] equipSounds;
   /**
    * Item ids per equipment slot; a negative id marks an empty slot.
    */
   protected static byte[] itemIds;
   protected static byte[][] wearableIndices;
   /**
    * Current stat values in the order buildStats fills them; comparedStats holds the values compared
    * against them.
    */
   protected static int[] statValues;
   protected static int[] comparedStats;
   protected static boolean initialized;
   protected int pageIndex;
   protected int pageCount;
   protected boolean detailOpen;
   protected boolean confirmPending;

   public CardPanel(Window parent, byte count, byte range, byte step) {
      // Range 3 is always passed to the superclass, whatever range is given.
      super(parent, count, (byte)3, step);
      this.frame = 0;
      this.detailOpen = false;
      this.confirmPending = false;
      this.pageIndex = 0;
      this.pageCount = 1;
      this.animated = true;
   }

   static {
      equipSounds = new byte[]{(byte)2, (byte)0, (byte)-1, (byte)6, (byte)1, (byte)7, (byte)3};
      initialized = false;
   }

   protected final void drawPage(ScreenGraphics g, byte page, Item item, boolean showStats, boolean altLabel) {
      this.drawWindow(g, false, true, true, false);
      int panelY = this.y + 66;
      Window.drawPanel(g, this.x, panelY, 16);
      this.drawItemDetail(g, this.x, panelY + 2, item, false, true);
      int baseX = this.x + 19;
      int baseY = this.y + 24;

      int row;
      int col;
      // Six equipped slots in two rows of three (middle column raised), a seventh below.
      for(byte index = 0; index < 6; ++index) {
         row = index / 3;
         col = index % 3;
         // The middle column is raised 7 px; for example, index 4 (row 1, column 1) lands at
         // baseX+15, baseY+8, and slot 6 sits 15 px below it.
         this.drawSlotIcon(g, index, baseX + col * 15, baseY + row * 15 + (col == 1?-7:0));
      }

      this.drawSlotIcon(g, (byte)6, baseX + 15, baseY + 30 - 7);
      baseX = this.x + 75;
      baseY = this.y + 17;
      // Item grid: three rows of four cells, twelve items per page.
      g.setColor(11182714);
      Window.drawPanelBorder(g, baseX - 7, baseY - 2, 73, 48);
      g.setColor(15723216);
      Window.drawPanelBorder(g, baseX - 6, baseY - 1, 71, 46);
      g.setColor(11182714);
      g.drawRect(baseX - 7 + 5, baseY - 2, 62, 47);

      for(row = 0; row < 3; ++row) {
         for(col = 0; col < 4; ++col) {
            Window.drawPanelBorder(g, baseX + col * 15, baseY + row * 15, 14, 14);
         }
      }

      g.setColor(3550755);

      for(row = 0; row < 3; ++row) {
         for(col = 0; col < 4; ++col) {
            g.fillRectTinted(baseX + 1 + col * 15, baseY + 1 + row * 15, 12, 12);
         }
      }

      if(wearableIndices[page] != null) {
         byte[] ids;
         int length = (ids = wearableIndices[page]).length;
         // Page count is length/12 rounded up (at least 1); for example, 20 ids give 2 pages.
         this.pageCount = (length - 1) / 12 + 1;

         for(row = 0; row < 3; ++row) {
            for(col = 0; col < 4; ++col) {
               // Cell index is col + row*4 plus twelve per page; for example, page 1, row 2,
               // column 3 gives 3+8+12 = 23. Cells past the end of the list stay empty.
               int index = col + (row << 2);
               if((index += this.pageIndex * 12) < length) {
                  Item entry;
                  if((entry = (Coin)CardRegistry.getPrimarySource().itemAt(ids[index])) != null) {
                     entry.draw(g, baseX + col * 15, baseY + row * 15);
                  }
               }
            }
         }

         // Page arrows are drawn only when there is more than one page. A null list leaves the
         // grid empty and pageCount unchanged.
         if(this.pageCount > 1) {
            this.drawLeftArrow(g, 11182714, baseX - 6, baseY + 21);
            this.drawRightArrow(g, 11182714, baseX + 73 - 11, baseY + 21);
         }
      }

      int leftX = this.x + 2;
      int rightX = 2 + (IntroScreen.screenWidth >> 1);
      int rowY = this.y + 100;
      g.setClip(this.x, this.y, Layout.PANEL_WIDTH, Layout.PANEL_HEIGHT);
      g.setColor(3550755);
      g.fillRectTinted(leftX + 60, rowY - 1, 18, 68);
      g.fillRectTinted(rightX + 50, rowY - 1, 18, 68);
      g.drawSprite(Audio.labels[2], leftX, rowY, 20);
      g.drawSprite(Audio.labels[4], leftX, rowY + 25, 20);
      g.drawSprite(Audio.labels[5], leftX, rowY + 50, 20);
      g.drawSprite(Audio.labels[3], rightX, rowY, 20);
      g.drawSprite(Audio.labels[6], rightX, rowY + 25, 20);
      g.drawSprite(Audio.labels[7], rightX, rowY + 50, 20);

      // Rows 0 to 2 go in the left column and rows 3 to 5 in the right, 25 px apart, matching the
      // label sprites above.
      for(byte line = 0; line < 3; ++line) {
         this.drawValue(g, line, leftX + 60 + 18, rowY + line * 25 + 5, showStats, altLabel);
         this.drawValue(g, line + 3, rightX + 50 + 18, rowY + line * 25 + 5, showStats, altLabel);
      }

   }

   protected final void drawLeftArrow(ScreenGraphics g, int color, int x, int y) {
      drawArrow(g, x, y, (byte)4, color, false);
   }

   protected final void drawRightArrow(ScreenGraphics g, int color, int x, int y) {
      drawArrow(g, x, y, (byte)3, color, false);
   }

   private static void drawArrow(ScreenGraphics g, int x, int y, byte dir, int color, boolean flag) {
      int step;
      g.setColor(color);

      for(step = 0; step < 3; ++step) {
         if(dir == 4) {
            g.drawLine(x + step, y - step, x + step, y + step);
         } else {
            g.drawLine(x + 3 - step - 1, y - step, x + 3 - step - 1, y + step);
         }
      }

   }

   // Draws the equipped item in a slot, or the slot's placeholder icon when it is empty.
   private void drawSlotIcon(ScreenGraphics g, byte slot, int x, int y) {
      if(itemIds != null && itemIds[slot] >= 0) {
         Item item = getEntry(slot);
         item.draw(g, x, y);
         g.setColor(15723216);
         g.drawRect(x, y, 13, 13);
      } else {
         g.setClip(x, y, 14, 14);
         // For an empty slot, the 14×14 clip shows frame number slot of the placeholder strip.
         g.drawSprite(Audio.emptySlotIcon, x - slot * 14, y, 20);
         GameScreen.drawViewport(g);
      }

   }

   // Prints a stat value and, if requested, the compared value with an up/down marker.
   private void drawValue(ScreenGraphics g, int index, int x, int baseY, boolean showStats, boolean useAltSlot) {
      int slot = index;
      // With useAltSlot set, the second left row shows stat 6, getMaxAttack(true), instead of stat
      // 1.
      if(index == 1 && useAltSlot) {
         slot = 6;
      }

      drawNumber(g, statValues[slot], x - 26, baseY, 8, 0);
      if(showStats) {
         int difference = 0;
         // The compared value counts only when it is positive; zero or less gives a difference of
         // 0 and just the neutral marker.
         if(comparedStats[slot] > 0) {
            difference = comparedStats[slot] - statValues[slot];
         }

         int color;
         if(difference == 0) {
            this.drawNeutralMarker(g, x - 24, baseY + 2);
         } else {
            // Positive and negative differences share the triangle shape and differ only in
            // colour; the compared value is then printed at the right.
            if(difference > 0) {
               color = 6711039;
               drawTriangle(g, x - 20, baseY + 3, color);
            } else {
               color = 16711680;
               drawTriangle(g, x - 20, baseY + 3, color);
            }

            drawNumber(g, comparedStats[slot], x - 1, baseY, 8, 0);
         }
      } else {
         this.drawNeutralMarker(g, x - 24, baseY + 2);
      }

   }

   private static void drawTriangle(ScreenGraphics g, int x, int y, int color) {
      int step;
      g.setColor(3550755);

      // A dark backdrop four columns wide, plus an edge line at x-4, is drawn before the three
      // coloured columns so the marker is outlined.
      for(step = 0; step < 4; ++step) {
         g.drawLine(x - step, y - step, x - step, y + step);
      }

      g.drawLine(x - 4, y - 3, x - 4, y + 3);
      g.setColor(color);

      for(step = 0; step < 3; ++step) {
         g.drawLine(x - 1 - step, y - step, x - 1 - step, y + step);
      }

   }

   private void drawNeutralMarker(ScreenGraphics g, int x, int y) {
      g.setColor(3550755);
      g.fillRectTinted(x, y, 5, 3);
      // A 3-px white dash on a dark 5×3 box, followed by dots 12 px to the right.
      g.setColor(0xffffff);
      g.drawLine(x + 1, y + 1, x + 3, y + 1);
      StatusBarWidget.drawDots(g, x + 12, y + 1);
   }

   protected static Item getEntry(byte idx) {
      Item entry = null;
      // Returns null for a null id table or a negative id, so callers must check itemIds first, as
      // drawSlotIcon does.
      if(itemIds != null && itemIds[idx] >= 0) {
         entry = CardRegistry.getPrimarySource().itemAt(itemIds[idx]);
      }

      return entry;
   }

   protected static int[] buildStats() {
      Hero hero = CardRegistry.hero;
      // Index layout: 0 and 3 are max stats 0 and 1; 1 and 6 are max attack without and with the
      // flag; 2 is defense; 4 and 5 are resistances 2 and 0. drawValue's left column reads indexes
      // 0 to 2 and its right column 3 to 5.
      int[] stats = new int[7];
      // Stats are recalculated first so every getter below reads current values.
      hero.recalculateStats();
      stats[0] = hero.getMaxStat((byte)0);
      stats[3] = hero.getMaxStat((byte)1);
      stats[1] = hero.getMaxAttack(false);
      stats[4] = hero.getRate((byte)2);
      stats[2] = hero.defense;
      stats[5] = hero.getRate((byte)0);
      stats[6] = hero.getMaxAttack(true);
      return stats;
   }

   protected final void prepare() {
      CardPanel.statValues = new int[7];
      CardPanel.statValues = buildStats();
   }

}
