/*
 * Renders item views for grid-based inventory panels: a grid of cells read from a CardSource, a
 * one-line item summary in the footer, and fuller stat cards. drawGrid lays out the cells, then
 * either shows a message text or calls the overridable paintContent hook (the cursor selector by
 * default) and summarises the item under the cursor. Coin items get extra rows for required level,
 * armour or damage, a tier colour and socket icons, while other items show their data text in a
 * box. Several helpers set a clip to the panel bounds, and drawSocketIcon and drawSocketBar reset
 * it through IntroScreen.clipToScreen.
 */
package unnamed;

abstract class ItemGridPanel extends StatusBarWidget {
   /**
    * Name colours indexed by Coin.tier in drawItemName; only tiers 0 to 3 have an entry, so any
    * other tier throws.
    */
   public static final int[] tierColours = new int[]{16777215, 16776960, 16722152, 65280};

   public ItemGridPanel(Window owner, byte count, byte range, byte step) {
      super(owner, count, range, step);
   }

   public ItemGridPanel(Window owner, byte count) {
      this(owner, count, (byte)1, (byte)1);
   }

   /**
    * Draws one 77x14 socket cell for drawItemCell. Socket -3 gives an outlined empty frame, -2 a
    * bare border, -1 dots with an empty icon, and any value of 0 or more its label text plus its
    * sprite icon.
    */
   private void drawSocketRow(ScreenGraphics graphics, int left, int top, byte width, byte socket) {
      graphics.setClip(this.x, this.y, rpg.Layout.PANEL_WIDTH, rpg.Layout.PANEL_HEIGHT);
      if (socket == -3) {
         graphics.setColor(15723216);

         // Each pass draws one horizontal edge (at top, then top+13) and one vertical edge (at
         // left, then left+76), each inset by a pixel so the corners stay open.
         for(int side = 0; side < 2; ++side) {
            graphics.drawLine(left + 1, top + side * 13, left + 77 - 2, top + side * 13);
            graphics.drawLine(left + side * 76, top + 1, left + side * 76, top + 14 - 2);
         }

      } else {
         graphics.setColor(6379080);
         Window.drawPanelBorder(graphics, left, top, 77, 14);
         if (socket == -2) {
            return;
         }

         if (socket == -1) {
            StatusBarWidget.drawDots(graphics, left + 25, top + 6);
         } else {
            graphics.setColor(16777215);
            DotFont.drawAligned(graphics, left + 38, top + 1, socketLabel(socket), 1, 1);
         }

         drawSocketIcon(graphics, left + 1, top + 3, socket, false);
      }
   }

   /**
    * Socket labels live at itemTexts entry socket+35, so socket 0 reads entry 35; drawSocketRow
    * calls this only after -3, -2 and -1 are handled.
    */
   protected static byte[] socketLabel(byte socket) {
      return rpg.Audio.itemTexts.getEntry(socket + 35);
   }

   /**
    * Draws a 6x6 socket icon inside a clip of that size. For a real socket the whole icon strip is
    * shifted left by socket*6 so only that frame shows: socket 2 draws the strip at left-12,
    * exposing strip pixels 12 to 17. Empty sockets become an outline when framed, filled inside
    * for -1, or a border otherwise.
    */
   private static void drawSocketIcon(ScreenGraphics graphics, int left, int top, byte socket, boolean framed) {
      graphics.setClip(left, top, 6, 6);
      if (socket >= 0) {
         graphics.drawSprite(rpg.Audio.smallIcons, left - socket * 6, top, 20);
      } else if (framed) {
         if (socket == -1) {
            graphics.setColor(0);
            graphics.fillRectTinted(left + 1, top + 1, 4, 4);
         }

         graphics.setColor(11182714);
         graphics.drawRect(left, top, 5, 5);
      } else {
         graphics.setColor(0);
         Window.drawPanelBorder(graphics, left, top, 6, 6);
      }

      // Resets the clip set above so later drawing is not confined to the icon.
      rpg.IntroScreen.clipToScreen(graphics);
   }

   /**
    * The tinted path casts to Coin, so callers pass true only for Coin items; a null key draws no
    * name.
    */
   private static void drawItemName(ScreenGraphics graphics, int left, int top, Item item, boolean tinted) {
      if (tinted) {
         graphics.setColor(tierColours[((Coin)item).tier]);
      } else {
         graphics.setColor(16777215);
      }

      if (item.key != null) {
         DotFont.draw(graphics, left, top, item.key, 0);
      }

   }

   private final void drawInfoText(ScreenGraphics graphics, byte textId, int left, int top, int anchor) {
      DotFont.drawAligned(graphics, left, top, rpg.Audio.itemTexts.getEntry(textId), 0, anchor);
   }

   /**
    * Builds the text as numberPrefix, the decimal digits, then numberSuffix, so level 12 becomes
    * prefix + "12" + suffix. It picks the first colour when the hero's level is below the
    * requirement.
    */
   protected void drawRequiredLevel(ScreenGraphics graphics, byte level, int left, int top, boolean flag) {
      graphics.setColor(CardRegistry.hero.getLevel() < level ? 16711680 : 16777215);
      DotFont.draw(graphics, left, top, rpg.Dice.concat(rpg.Dice.concat(rpg.EncodedStrings.numberPrefix, ("" + level).getBytes()), rpg.EncodedStrings.numberSuffix), 1);
   }

   /**
    * Icons are spaced 7 pixels apart from left+2, so a coin with six slots puts its last icon at
    * left+37, inside the 45-wide border; slots must hold at least getSlotCount entries.
    */
   private void drawSocketBar(ScreenGraphics graphics, int left, int top, Coin coin) {
      int socketCount = coin.getSlotCount();
      graphics.setColor(7368792);
      Window.drawPanelBorder(graphics, left, top, 45, 8);

      for(int socket = 0; socket < socketCount; ++socket) {
         drawSocketIcon(graphics, left + 2 + socket * 7, top + 1, coin.slots[socket], true);
      }

      rpg.IntroScreen.clipToScreen(graphics);
   }

   protected final void drawItem(ScreenGraphics graphics, int left, int top, Item item) {
      this.drawItemWithFlag(graphics, left, top, item, false);
   }

   protected final void drawItemWithFlag(ScreenGraphics graphics, int left, int top, Item item, boolean wide) {
      this.drawItemDetail(graphics, left, top, item, wide, false);
   }

   /**
    * Draws an item summary in one of three modes. wide shows the name and kind text; expanded adds
    * a background panel and a socket bar, and casts the item to Coin without a check, so it needs
    * a Coin. The default mode shows a socket bar at the right for coins and then a stats block. A
    * null item draws placeholder text 24 instead.
    */
   protected final void drawItemDetail(ScreenGraphics graphics, int left, int top, Item item, boolean wide, boolean expanded) {
      if (expanded) {
         Window.drawPanel(graphics, this.x, top - 2, 32);
      }

      if (item == null) {
         graphics.setColor(8355711);
         DotFont.draw(graphics, left + 9, top, rpg.Audio.itemTexts.getEntry(24), 0);
      } else {
         graphics.setClip(this.x, this.y, rpg.Layout.PANEL_WIDTH, rpg.Layout.PANEL_HEIGHT);
         byte kind = item.kind;
         boolean isCoin = item instanceof Coin;
         drawItemName(graphics, left + 9, top, item, isCoin);
         Coin coin;
         if (wide) {
            graphics.setColor(14597755);
            this.drawInfoText(graphics, kind, left + rpg.Layout.PANEL_WIDTH - 9, top, 8);
         } else if (expanded) {
            graphics.setColor(14597755);
            this.drawInfoText(graphics, kind, left + rpg.Layout.PANEL_WIDTH - 9, top, 8);
            coin = (Coin)item;
            if (coin.getSlotCount() > 0) {
               this.drawSocketBar(graphics, left + 9, top + 16, coin);
            }
         } else if (isCoin) {
            coin = (Coin)item;
            if (coin.getSlotCount() > 0) {
               this.drawSocketBar(graphics, left + rpg.Layout.PANEL_WIDTH - 46, top + 2, coin);
            }
         }

         // compact stats block below the item name
         if (!wide && !expanded) {
            int statsY = top + 16 + 6;
            Coin stats = null;
            graphics.setColor(0);
            if (isCoin) {
               stats = (Coin)item;
            }

            // Two 77-wide columns with a 2-pixel gap: labels at left+2, values at left+81, and
            // value text centred at left+119.
            int labelX = left + 2;
            int valueX = labelX + 77 + 2;
            int valueCenterX = valueX + 38;
            this.drawLabelRow(graphics, left, statsY, statsY, 32);
            // Coins rejected by MainMenu2.isAvailable get a different colour on their kind text.
            if (isCoin && !MainMenu2.isAvailable(item)) {
               graphics.setColor(16711680);
            } else {
               graphics.setColor(16777215);
            }

            this.drawInfoText(graphics, kind, valueCenterX, statsY + 1, 1);
            // Rows are 17 pixels apart: the 14-pixel box, the separator line under it, and
            // spacing.
            int rowY = statsY + 17;
            graphics.setColor(0);
            if (isCoin) {
               this.drawLabelRow(graphics, left, statsY, rowY, isCoin ? 33 : 34);
               this.drawRequiredLevel(graphics, stats.level, valueX + 8, rowY + 1, false);
               rowY += 17;
               // A positive armorValue takes the place of damage: the row label becomes text 52
               // and the row shows the armour number.
               boolean hasBonus = stats.armorValue > 0;
               this.drawLabelRow(graphics, left, statsY, rowY, hasBonus ? 52 : 51);
               String value;
               if (hasBonus) {
                  value = "" + stats.armorValue;
               } else if (kind == 11) {
                  if (stats.maxDamage > 0) {
                     value = "" + stats.maxDamage;
                  } else {
                     value = "---";
                  }
               } else {
                  value = "" + stats.minDamage + "-" + stats.maxDamage + "/" + stats.critBonus + "%";
               }

               graphics.setColor(16777215);
               DotFont.drawAligned(graphics, valueCenterX, rowY + 1, value.getBytes(), 1, 1);
               // Coins end here, so the description box below is drawn only for non-Coin items.
               return;
            }

            Window.drawPanelBorder(graphics, labelX, rowY, 156, 36);
            graphics.setColor(16777215);
            // HiddenInfoItem instances and items with null data leave the box empty.
            if (!(item instanceof HiddenInfoItem) && item.data != null) {
               DotFont.drawInWidth(graphics, labelX + 2, rowY + 2, 152, 0, item.data);
            }
         }
      }
   }

   /**
    * Draws a label box and a value box side by side, a full-width separator under them at rowY+15,
    * and text entry textId centred in the label box. The value itself is drawn by the caller,
    * which sets its own colour afterwards.
    */
   private final void drawLabelRow(ScreenGraphics graphics, int left, int top, int rowY, int textId) {
      byte[] text = rpg.Audio.itemTexts.getEntry(textId);
      int labelX = left + 2;
      int valueX = labelX + 77 + 2;
      graphics.setColor(0);
      Window.drawPanelBorder(graphics, labelX, rowY, 77, 14);
      Window.drawPanelBorder(graphics, valueX, rowY, 77, 14);
      graphics.drawLine(left, rowY + 14 + 1, left + rpg.Layout.PANEL_WIDTH - 1, rowY + 14 + 1);
      graphics.setColor(14597755);
      if (text != null) {
         DotFont.drawAligned(graphics, labelX + 38 + 1, rowY + 1, text, 0, 1);
      }

   }

   /**
    * Draws the full item card: a 16-pixel header with icon, name and, for coins, tier text 28+tier
    * at the right edge, then a kind row. Coins add a level row, an armour or damage row and six
    * socket cells; other items get a 155x119 description box.
    */
   public final void drawItemCell(ScreenGraphics graphics, int left, int top, Item item) {
      byte kind = item.kind;
      boolean isCoin = item instanceof Coin;
      Coin coin = null;
      int nameX = left + 20;
      graphics.setColor(0);
      graphics.fillRectTinted(left, top, rpg.Layout.PANEL_WIDTH, 16);
      item.drawFull(graphics, left + 1, top + 1, true, true);
      drawItemName(graphics, nameX, top + 3, item, isCoin);
      if (isCoin) {
         coin = (Coin)item;
         int tierText = 28 + coin.tier;
         DotFont.drawAligned(graphics, left + rpg.Layout.PANEL_WIDTH - 3, top + 3, rpg.Audio.itemTexts.getEntry(tierText), 0, 8);
      }

      int labelX = left + 2;
      int valueX = labelX + 77 + 2;
      int valueCenterX = valueX + 38;
      int rowY = top + 16 + 1;
      this.drawLabelRow(graphics, left, top, rowY, 32);
      graphics.setColor(16777215);
      this.drawInfoText(graphics, kind, valueCenterX, rowY + 1, 1);
      rowY += 17;
      graphics.setColor(0);
      if (isCoin) {
         this.drawLabelRow(graphics, left, top, rowY, isCoin ? 33 : 34);
         this.drawRequiredLevel(graphics, coin.level, valueX + 8, rowY + 1, false);
         rowY += 17;
         boolean hasBonus = coin.armorValue > 0;
         this.drawLabelRow(graphics, left, top, rowY, hasBonus ? 52 : 51);
         String value;
         if (hasBonus) {
            value = "" + coin.armorValue;
         } else if (kind == 11) {
            if (coin.maxDamage > 0) {
               value = "" + coin.maxDamage;
            } else {
               value = "---";
            }
         } else {
            value = "" + coin.minDamage + "-" + coin.maxDamage + "/" + coin.critBonus + "%";
         }

         graphics.setColor(16777215);
         DotFont.drawAligned(graphics, valueCenterX, rowY + 1, value.getBytes(), 1, 1);
         rowY += 17;

         // Six socket cells in two columns of three: slot%2 picks a column 79 pixels across and
         // slot>>1 a row 15 pixels down, so slot 3 lands at labelX+79, rowY+15. coin.slots must
         // have at least six entries.
         for(int slot = 0; slot < 6; ++slot) {
            this.drawSocketRow(graphics, labelX + slot % 2 * 79, rowY + (slot >> 1) * 15, (byte)77, coin.slots[slot]);
         }
      } else {
         Window.drawPanelBorder(graphics, labelX, rowY, 155, 119);
         graphics.setColor(16777215);
         if (item.data != null) {
            DotFont.drawInWidth(graphics, labelX + 2, rowY + 2, 151, 0, item.data);
         }
      }

   }

   protected final void setTooltip(Item item) {
      // The GamePanel becomes this panel's child, replacing any earlier child.
      this.child = new GamePanel(this, item);
   }

   /**
    * Hook that drawGrid calls when no message is shown; subclasses can add to or replace the
    * selector.
    */
   protected void paintContent(ScreenGraphics graphics) {
      this.drawSelector(graphics);
   }

   /**
    * Turns cursor into a row and column using step as the column count, on the same 15-pixel pitch
    * as drawGrid. For example, step 4 and cursor 6 give row 1, column 2, at x+70, y+32. Draws a
    * two-tone frame one pixel outside the 14x14 cell.
    */
   protected final void drawSelector(ScreenGraphics graphics) {
      int row = this.cursor / this.step;
      int column = this.cursor % this.step;
      int left = this.x + 40 + column * 15;
      int top = this.y + 17 + row * 15;
      graphics.setColor(6684672);
      graphics.drawRect(left, top - 1, 13, 15);
      graphics.drawLine(left - 1, top, left - 1, top + 14 - 1);
      graphics.drawLine(left + 14, top, left + 14, top + 14 - 1);
      graphics.setColor(16711680);
      graphics.drawLine(left, top + 1, left, top + 14 - 1 - 1);
      graphics.drawLine(left + 14 - 1, top + 1, left + 14 - 1, top + 14 - 1 - 1);
      graphics.drawLine(left + 1, top, left + 14 - 2, top);
      graphics.drawLine(left + 1, top + 14 - 1, left + 14 - 2, top + 14 - 1);
   }

   /**
    * Lays out a rows x columns grid at x+40, y+17, with 14-pixel cells and a 1-pixel gap, reading
    * items from source in row-major order. Stacks of more than one show their count, items with
    * hasSlot get an outline, and empty cells get a border. step must equal columns for the
    * selector to line up with the cells.
    */
   protected final void drawGrid(ScreenGraphics graphics, CardSource source, byte message, boolean showMessage, byte columns, byte rows, int score) {
      int footerY = this.y + 80;
      Window.drawPanel(graphics, this.x, footerY, 16);
      int gridX = this.x + 40;
      int gridY = this.y + 17;
      // Each column takes 15 pixels: 14 for the cell plus one for the gap.
      int gridWidth = columns * 14 + columns;
      int gridHeight = rows * 14 + rows;
      graphics.setColor(15723216);
      Window.drawPanelBorder(graphics, gridX - 1, gridY - 1, gridWidth + 1, gridHeight + 1);

      for(int row = 0; row < rows; ++row) {
         for(int column = 0; column < columns; ++column) {
            int cellX = gridX + column * 15;
            int cellY = gridY + row * 15;
            Item item;
            if ((item = source.itemAt(row * columns + column)) != null) {
               item.draw(graphics, cellX, cellY);
               if (item.count > 1) {
                  Window.drawNumber(graphics, item.count, cellX + 14 - 1, cellY + 14 - 7, 8, 0);
               }

               if (item.hasSlot()) {
                  graphics.setColor(16711680);
                  graphics.drawRect(cellX, cellY, 13, 13);
               }
            } else {
               graphics.setColor(0);
               Window.drawPanelBorder(graphics, cellX, cellY, 14, 14);
            }
         }
      }

      // A message replaces both the selector and the footer summary; its text is entry message+25.
      if (showMessage) {
         graphics.setColor(16777215);
         DotFont.draw(graphics, this.x + 9, footerY + 2, rpg.Audio.itemTexts.getEntry(message + 25), 0);
      } else {
         this.paintContent(graphics);
         // Summarises the item under the cursor; an empty cell yields null, which drawItem shows
         // as placeholder text.
         this.drawItem(graphics, this.x, footerY + 2, source.itemAt(this.cursor));
      }

      // Resets the clip before the bottom line, which holds text 31 and the score at x+111.
      graphics.setClip(this.x, this.y, rpg.Layout.PANEL_WIDTH, rpg.Layout.PANEL_HEIGHT);
      graphics.setColor(3550755);
      int footerX = this.x + 9;
      int bottomY = this.y + rpg.Layout.PANEL_HEIGHT - 14;
      DotFont.draw(graphics, footerX, bottomY, rpg.Audio.spriteTexts.getEntry(31), 0);
      drawScoreText(graphics, this.x + 111, bottomY + 2, score);
   }
}
