/*
 * Shows a six-row purchase list, asks for confirmation, runs the billing call for the chosen entry
 * and then grants its effect. Up and down keys move a cursor over rows 0 to 5 and shift a shared
 * scrollY so the selected row stays in view. Confirming creates a child dialog, and its answer
 * comes back through reset. Cursor values 6, 7 and 8 are set by openResurrect, openVirtualCurrency
 * and openCombination, which skip the list and open a prompt directly. buildText assembles every
 * prompt from byte templates via concatParts, and pendingItem with pendingItemData carry a chosen
 * combination item from the prompt to the grant.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

final class ShopMenu extends BaseMenu {
   private static final GameImage borderImage = GameImage.loadFromPath("/mtx.png");
   private static GameImage[] slotImages = new GameImage[6];
   /**
    * Public and static, so outside code can block rows 0, 4 and 5; each new ShopMenu clears it
    * again.
    */
   public static boolean purchaseLocked = false;
   /**
    * Set together with pendingItemData by selectCombine or openCombination; buildText reads it for
    * the prompt and reset reads it to add the item to its bag.
    */
   private Item pendingItem = null;
   private byte[] pendingItemData = null;
   /**
    * Y of the first row: 34 is the top of the list area, and lower values scroll rows up in steps
    * of 42. Being static, the position carries over between instances.
    */
   private static int scrollY;
   private static int visibleSlots;
   private static int arrowOffset;

   static {
      for(int i = 0; i < 6; ++i) {
         slotImages[i] = GameImage.loadFromPath("/mtx" + i + ".png");
      }

      scrollY = 34;
      // Counts the rows that fit between the 34-pixel bands at top and bottom; screenHeight 208
      // gives (208 - 68) / 42 = 3, so three rows show and the list scrolls over the other three.
      visibleSlots = (rpg.IntroScreen.screenHeight - 68) / 42;
   }

   public ShopMenu(Window owner) {
      super(owner, (byte)6);
      purchaseLocked = false;
   }

   /**
    * Returns true when the key was consumed. A child dialog gets the key first, back closes the
    * child or the shop, confirm opens a dialog for the current row, and up/down move the cursor.
    * Only confirm with a cursor outside 0..5 returns false.
    */
   final boolean handleKeyPress(int action, int keyCode) {
      if(this.passKeyToChild(action, keyCode)) {
         // When the child consumed action -7 on the resurrect entry, CardRegistry.mode becomes 3
         // and the main menu frees its resources before the hero is asked to return.
         if(this.cursor == 6 && action == -7) {
            CardRegistry.mode = 3;
            MainMenu.getInstance().releaseResources();
            if(action == -7) {
               CardRegistry.hero.requestReturn();
               MainMenu.isExiting = false;
            }

            Logger.addSimpleEvent(63);
         } else if((this.cursor == 7 || this.cursor == 8) && action == -7) {
            MainMenu.isExiting = false;
            this.parent.reset((byte)-1, (byte)-1);
         }

         return true;
      } else if(Window.isBackKey(action, keyCode)) {
         // Back first closes an open dialog. With none open, it calls changeMode(7, 0) while
         // MainMenu.isExiting is set, and otherwise closes the shop through the parent.
         if(this.child != null) {
            this.detach();
         } else if(MainMenu.isExiting) {
            MainMenu.isExiting = false;
            CardRegistry.changeMode((byte)7, (byte)0);
         } else {
            this.parent.detach();
         }

         Logger.addSimpleEvent(63);
         // scrollY goes back to 34, so the list reopens scrolled to the top.
         scrollY = 34;
         return true;
      } else if(Window.isConfirmKey(action, keyCode)) {
         switch(this.cursor) {
         // Cases follow row order. Each case either opens a type-1 Form saying why the entry is
         // unavailable, or a type-3 IdleState prompt whose answer arrives in reset.
         case 0:
            if(purchaseLocked) {
               this.child = new Form(this, rpg.EncodedStrings.purchaseLockedText, (byte)1);
               break;
            }

            this.child = new IdleState(this, this.buildText((byte)0, (byte)0), (byte)3, true);
            Logger.addEvent(62, "Buy money");
            Logger.addEvent(62, "Confirm yes");
            break;
         case 1:
            // Rows 1 to 3 are one-time unlocks. Their MainMenu flags, set by a successful purchase
            // in reset, switch the prompt to the already-owned text.
            if(MainMenu.pendingAction) {
               this.child = new Form(this, this.buildText((byte)1, (byte)1), (byte)1);
               break;
            }

            this.child = new IdleState(this, this.buildText((byte)0, (byte)1), (byte)3, true);
            Logger.addEvent(62, "Double EXP");
            Logger.addEvent(62, "Confirm yes");
            break;
         case 2:
            if(MainMenu.optionFlag) {
               this.child = new Form(this, this.buildText((byte)1, (byte)2), (byte)1);
               break;
            }

            this.child = new IdleState(this, this.buildText((byte)0, (byte)2), (byte)3, true);
            Logger.addEvent(62, "Double money drop");
            Logger.addEvent(62, "Confirm yes");
            break;
         case 3:
            if(MainMenu.slotFourUnlocked) {
               this.child = new Form(this, this.buildText((byte)1, (byte)3), (byte)1);
               break;
            }

            this.child = new IdleState(this, this.buildText((byte)0, (byte)3), (byte)3, true);
            Logger.addEvent(62, "Portable shop");
            Logger.addEvent(62, "Confirm yes");
            break;
         case 4:
            if(purchaseLocked) {
               this.child = new Form(this, rpg.EncodedStrings.purchaseLockedText, (byte)1);
               break;
            }

            // Level-up is offered only while getSize is below 99; a null hero also falls through
            // to the max-level notice.
            if(CardRegistry.hero != null && CardRegistry.hero.getSize() < 99) {
               this.child = new IdleState(this, this.buildText((byte)0, (byte)4), (byte)3, true);
               Logger.addEvent(62, "Directly level up");
               Logger.addEvent(62, "Confirm yes");
               break;
            }

            this.child = new Form(this, rpg.EncodedStrings.maxLevelText, (byte)1);
            break;
         case 5:
            if(purchaseLocked) {
               this.child = new Form(this, rpg.EncodedStrings.purchaseLockedText, (byte)1);
               break;
            }

            // Row 5 opens a BoardScreen instead of a purchase prompt.
            this.child = new BoardScreen(this, true);
            break;
         default:
            // Cursors 6 to 8 have no confirm action here, so the key is reported unhandled.
            return false;
         }

         this.dirty = true;
         return true;
      } else {
         // Up stops at 0. The list scrolls only while the new cursor can still sit in the top
         // visible row, that is cursor <= 6 - visibleSlots. With three visible rows, moving from 3
         // to 2 sets scrollY to -2*42 + 34 = -50, while moving from 5 to 4 leaves it unchanged.
         if(keyCode == Canvas.KEY_NUM2 || action == Canvas.UP) {
            if(this.cursor > 0) {
               --this.cursor;
            }

            if(scrollY >= 34 - (6 - visibleSlots) * 42 && this.cursor <= 6 - visibleSlots) {
               scrollY = -this.cursor * 42 + 34;
            }

            return true;
         }

         // Down stops at 5 and keeps the selected row at the top until scrollY reaches its floor
         // 34 - (6 - visibleSlots)*42. With three visible rows the floor is -92, reached at cursor
         // 3, and later moves leave the list still.
         if(keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN) {
            if(this.cursor < 5) {
               ++this.cursor;
            }

            if(scrollY > 34 - (6 - visibleSlots) * 42) {
               scrollY = -this.cursor * 42 + 34;
            }

            return true;
         }

         return true;
      }
   }

   // mode 0: confirmation prompt, 1: already owned, 2: purchase failed, 3: purchase done
   private byte[] buildText(byte mode, byte slot) {
      byte[][] parts;
      if(mode == 2) {
         return rpg.EncodedStrings.purchaseFailedText;
      } else if(mode == 0) {
         parts = new byte[4][];
         // The product index follows slot, except that cursors 7 and 8 reuse products 0 and 5;
         // billing ids are index + 1.
         byte item = slot;
         if(this.cursor == 7) {
            item = 0;
         } else if(this.cursor == 8) {
            item = 5;
         }

         parts[0] = rpg.EncodedStrings.productNames[item];
         // price[0] and price[1] fill the second and third placeholders, and their quotient fills
         // the fourth; {10, 2} yields "10", "2" and "5".
         byte[] price = rpg.Billing.instance.getPriceInfo(item + 1);
         parts[1] = ("" + price[0]).getBytes();
         parts[2] = ("" + price[1]).getBytes();
         parts[3] = ("" + price[0] / price[1]).getBytes();
         // Cursors 7 and 8 get an extra prefix before the usual prompt. Cursors 5 and 8 sell a
         // combination item and use a modified template.
         if(this.cursor != 5 && this.cursor != 8) {
            if(this.cursor == 7) {
               return rpg.Dice.concat(rpg.EncodedStrings.currencyOfferPrefix, concatParts(rpg.EncodedStrings.purchaseOfferTemplate, parts));
            } else {
               return concatParts(rpg.EncodedStrings.purchaseOfferTemplate, parts);
            }
         } else {
            // A new outer array is filled so that only the copy's head is replaced by
            // combinationOfferHead, and the pending item's key fills the first value.
            byte[][] template = new byte[rpg.EncodedStrings.purchaseOfferTemplate.length][];

            for(int i = 1; i < template.length; ++i) {
               template[i] = rpg.EncodedStrings.purchaseOfferTemplate[i];
            }

            template[0] = rpg.EncodedStrings.combinationOfferHead;
            parts[0] = this.pendingItem.key;
            if(this.cursor == 8) {
               byte[] text = concatParts(template, parts);
               return rpg.Dice.concat(rpg.EncodedStrings.combinationOfferPrefix, text);
            } else {
               return concatParts(template, parts);
            }
         }
      } else if(mode == 3) {
         // For combination purchases the stored text doubles as the completion message.
         if(this.cursor == 5) {
            return this.pendingItemData;
         } else if(this.cursor == 4) {
            // Shows the new level capped at 99: size 40 gives 45, and size 97 gives 99. reset
            // builds this text before calling gainLevels, so getSize still reports the old level.
            parts = new byte[][] { ("" + (CardRegistry.hero.getSize() + 5 > 99?99:CardRegistry.hero.getSize() + 5)).getBytes() };
            return concatParts(rpg.EncodedStrings.levelUpDoneTemplate, parts);
         } else {
            byte item = slot;
            if(this.cursor == 7) {
               item = 0;
            } else if(this.cursor == 8) {
               return this.pendingItemData;
            }

            parts = new byte[][] { rpg.EncodedStrings.productNames[item] };
            return concatParts(rpg.EncodedStrings.purchaseDoneTemplate, parts);
         }
      } else if(mode == 1) {
         // Only rows 1 to 3 reach this mode, and they index productNames directly by slot.
         parts = new byte[][] { rpg.EncodedStrings.productNames[slot] };
         return concatParts(rpg.EncodedStrings.alreadyOwnedTemplate, parts);
      } else {
         return null;
      }
   }

   /**
    * Result 0 only shows the given text. Result 1 stores item and text and opens the row-5
    * confirmation prompt. Any other result just closes the current child.
    */
   public final void selectCombine(byte[] text, int result, Item item) {
      this.detach();
      if(result == 0) {
         this.child = new Form(this, text, (byte)1);
      } else if(result == 1) {
         this.pendingItem = item;
         this.pendingItemData = text;
         this.child = new IdleState(this, this.buildText((byte)0, (byte)5), (byte)3, true);
         Logger.addEvent(62, "Directly combination");
         Logger.addEvent(62, "Confirm yes");
      }

   }

   /**
    * Receives a dialog's answer. Type 3 with option 0 is the accepted prompt: billing runs for the
    * mapped product and, on success, the entry's effect is granted.
    */
   final void reset(byte dialogType, byte option) {
      this.detach();
      if(dialogType == 3 && option == 0) {
         byte item = this.cursor;
         if(this.cursor == 7) {
            item = 0;
         } else if(this.cursor == 8) {
            item = 5;
         }

         // Timing starts before the billing call. A failure shows the failure text and returns
         // before any grant or timing.
         Clock.start();
         if(!rpg.Billing.instance.purchase(item + 1)) {
            this.child = new Form(this, this.buildText((byte)2, this.cursor), (byte)1);
            return;
         }

         // The completion text is built before the switch changes any state, which the level-up
         // message relies on. Every case except 6 calls CardRegistry.update after its change.
         this.child = new Form(this, this.buildText((byte)3, this.cursor), (byte)1);
         switch(this.cursor) {
         case 0:
            CardRegistry.gold += 20000;
            CardRegistry.update();
            Logger.addEvent(62, "SMS confirm yes");
            Logger.addEvent(62, "Got money");
            Logger.addSimpleEvent(63);
            break;
         case 1:
            MainMenu.pendingAction = true;
            CardRegistry.update();
            Logger.addEvent(62, "SMS confirm yes");
            Logger.addEvent(62, "Got double exp");
            Logger.addSimpleEvent(63);
            break;
         case 2:
            MainMenu.optionFlag = true;
            CardRegistry.update();
            Logger.addEvent(62, "SMS confirm yes");
            Logger.addEvent(62, "Got double money drop");
            Logger.addSimpleEvent(63);
            break;
         case 3:
            MainMenu.slotFourUnlocked = true;
            CardRegistry.update();
            Logger.addEvent(62, "SMS confirm yes");
            Logger.addEvent(62, "Got portable shop");
            Logger.addSimpleEvent(63);
            break;
         case 4:
            CardRegistry.hero.gainLevels();
            CardRegistry.update();
            Logger.addEvent(62, "SMS confirm yes");
            Logger.addEvent(62, "Got directly level up");
            Logger.addSimpleEvent(63);
            break;
         case 5:
            // pendingItem must already be set, because its kind picks the bag that receives it.
            CardRegistry.bagFor(this.pendingItem.kind).add(this.pendingItem, 1);
            CardRegistry.update();
            Logger.addEvent(62, "SMS confirm yes");
            Logger.addEvent(62, "Got directly combination");
            Logger.addSimpleEvent(63);
            break;
         case 6:
            // Resurrect sets CardRegistry.mode to 3 and frees main-menu resources, the same steps
            // the child-key path in handleKeyPress takes.
            CardRegistry.mode = 3;
            MainMenu.getInstance().releaseResources();
            CardRegistry.hero.activateSpecial();
            Logger.addEvent(62, "SMS confirm yes");
            Logger.addEvent(62, "Got resurrect");
            Logger.addSimpleEvent(63);
            break;
         case 7:
            CardRegistry.gold += 20000;
            CardRegistry.update();
            Logger.addEvent(62, "SMS confirm yes");
            Logger.addEvent(62, "Got virtual currency");
            Logger.addSimpleEvent(63);
            break;
         case 8:
            CardRegistry.bagFor(this.pendingItem.kind).add(this.pendingItem, 1);
            CardRegistry.update();
            Logger.addEvent(62, "SMS confirm yes");
            Logger.addEvent(62, "Got directly combination");
            Logger.addSimpleEvent(63);
         }

         // A startTime of 0 counts as unset; only otherwise is elapsed recomputed and logged as
         // event 65, while the println prints elapsed either way.
         if(Clock.startTime != 0L) {
            Clock.elapsed = (int)(System.currentTimeMillis() - Clock.startTime);
            Logger.addValueEvent(65, Clock.elapsed);
         }

         System.out.println("SMS_TOTAL_TIME=" + Clock.elapsed);
      } else if(dialogType != 1 || this.cursor != 7 && this.cursor != 8) {
         if(this.cursor == 6) {
            if(dialogType == 1) {
               this.child = new IdleState(this, this.buildText((byte)0, (byte)6), (byte)3, true);
            }
         }
      } else {
         this.parent.reset((byte)-2, (byte)-2);
      }

   }

   /**
    * Cursor 6 makes buildText, reset and paint treat the menu as the resurrect offer; the method
    * then opens its prompt and clears CardRegistry.active.
    */
   public final void openResurrect() {
      this.cursor = 6;
      this.child = new IdleState(this, this.buildText((byte)0, (byte)6), (byte)3, true);
      Logger.addEvent(61, "Resurrect");
      Logger.addEvent(62, "Confirm yes");
      CardRegistry.active = false;
   }

   /**
    * Cursor 7 maps to product 0 in buildText and reset, so the grant matches row 0, and the prompt
    * gains currencyOfferPrefix.
    */
   public final void openVirtualCurrency() {
      this.cursor = 7;
      this.child = new IdleState(this, this.buildText((byte)0, (byte)7), (byte)3, true);
   }

   /**
    * Sets the same state as a row-5 result in selectCombine, but with cursor 8. That cursor adds
    * combinationOfferPrefix to the prompt, and closing the result Form returns control to the
    * parent.
    */
   public final void openCombination(byte[] text, Item item) {
      this.cursor = 8;
      this.pendingItem = item;
      this.pendingItemData = text;
      this.child = new IdleState(this, this.buildText((byte)0, (byte)8), (byte)3, true);
      Logger.addEvent(62, "Directly combination");
      Logger.addEvent(62, "Confirm yes");
   }

   protected final void paint(ScreenGraphics g) {
      // The list is drawn only for cursors 0 to 5; cursors 6 to 8 only set IntroScreen.redrawAll,
      // and the overlay is drawn in every case.
      if(this.cursor < 6) {
         g.setColor(0);
         g.setClip(0, 0, rpg.IntroScreen.screenWidth, rpg.IntroScreen.screenHeight);
         g.setTint(255);
         g.fillRectTinted(0, 0, rpg.IntroScreen.screenWidth, rpg.IntroScreen.screenHeight);
         // The backdrop is tiled along the top and bottom edges, and anchors 20 and 36 equal
         // MIDP's TOP|LEFT and BOTTOM|LEFT. Its height also goes into arrowOffset, which stays 0
         // while there is no backdrop.
         if(rpg.Audio.backdrop != null) {
            int tileWidth = rpg.Audio.backdrop.getWidth();
            arrowOffset = rpg.Audio.backdrop.getHeight();

            for(int x = 0; x < rpg.IntroScreen.screenWidth; x += tileWidth) {
               g.drawSprite(rpg.Audio.backdrop, x, 1, 20);
               g.drawSprite(rpg.Audio.backdrop, x, rpg.IntroScreen.screenHeight - 1, 36);
            }
         }

         // rowY and iconY advance by 42 per row. The icon is centred at x 24 at mid-row, and text
         // starts at x 48 with 8 pixels spare on the right.
         int rowY = scrollY;
         int iconY = rowY + 21;
         int textWidth = rpg.IntroScreen.screenWidth - 48 - 8;
         // Clipping to the band from 34 to screenHeight - 34 hides rows scrolled outside the list
         // area.
         g.setClip(0, 34, rpg.IntroScreen.screenWidth, rpg.IntroScreen.screenHeight - 68);

         for(int slot = 0; slot < 6; ++slot) {
            g.drawSprite(borderImage, 0, rowY, 20);
            g.drawSprite(slotImages[slot], 24, iconY, 3);
            // The selected row is filled at tint 40, and the tint goes back to 255 so later
            // drawing is unaffected.
            if(slot == this.cursor) {
               g.setTint(40);
               g.setColor(16776960);
               g.fillRectTinted(0, rowY, rpg.IntroScreen.screenWidth, 42);
               g.setTint(255);
            }

            g.setColor(16777215);
            DotFont.drawRun(g, 48, rowY + 6, textWidth, rpg.EncodedStrings.productLabels[slot], 0, 0, rpg.EncodedStrings.productLabels[slot].length, 4);
            // Rows 0 and 5 are never marked owned. Row 4 counts as owned at level 99 or with no
            // hero, unless purchaseLocked is set.
            boolean owned = false;
            switch(slot) {
            case 1:
               owned = MainMenu.pendingAction;
               break;
            case 2:
               owned = MainMenu.optionFlag;
               break;
            case 3:
               owned = MainMenu.slotFourUnlocked;
               break;
            case 4:
               owned = !purchaseLocked && (CardRegistry.hero == null || CardRegistry.hero.getSize() >= 99);
               break;
            case 5:
               owned = false;
            }

            int textX;
            // The price label, or ownedLabel for owned rows, is right-aligned 2 pixels from the
            // screen edge, glyphHeight + 4 pixels above the row's bottom.
            if(!owned) {
               g.setColor(65535);
               byte[] price = rpg.Billing.instance.getPriceInfo(slot + 1);
               String priceText = "" + price[0];
               byte[][] parts;
               parts = new byte[][] { priceText.getBytes() };
               byte[] label = concatParts(rpg.EncodedStrings.priceTemplate, parts);
               textX = rpg.IntroScreen.screenWidth - 2 - DotFont.lineWidth(label, 0, textWidth);
               DotFont.drawRun(g, textX, rowY + 42 - DotFont.glyphHeight - 4, textWidth, label, 0, 0, label.length, 4);
            } else {
               g.setColor(8947848);
               textX = rpg.IntroScreen.screenWidth - 2 - DotFont.lineWidth(rpg.EncodedStrings.ownedLabel, 0, textWidth);
               DotFont.drawRun(g, textX, rowY + 42 - DotFont.glyphHeight - 4, textWidth, rpg.EncodedStrings.ownedLabel, 0, 0, rpg.EncodedStrings.ownedLabel.length, 4);
            }

            rowY += 42;
            iconY += 42;
         }

         // Arrows appear only when some rows are hidden: at the top position a down arrow above
         // the bottom band, at the floor an up arrow under the top band, and both in between. Each
         // triangle is 16 wide and 8 tall, clipped to its own box.
         if(visibleSlots != 6) {
            g.setColor(16765952);
            if(scrollY == 34) {
               g.setClip(rpg.IntroScreen.centerX - 8, rpg.IntroScreen.screenHeight - arrowOffset, 16, 8);
               g.fillTriangle(rpg.IntroScreen.centerX - 8, rpg.IntroScreen.screenHeight - arrowOffset, rpg.IntroScreen.centerX + 8, rpg.IntroScreen.screenHeight - arrowOffset, rpg.IntroScreen.centerX, rpg.IntroScreen.screenHeight - arrowOffset + 8);
            } else if(scrollY < 34 && scrollY > 34 - (6 - visibleSlots) * 42) {
               g.setClip(rpg.IntroScreen.centerX - 8, arrowOffset - 8, 16, 8);
               g.fillTriangle(rpg.IntroScreen.centerX - 8, arrowOffset, rpg.IntroScreen.centerX + 8, arrowOffset, rpg.IntroScreen.centerX, arrowOffset - 8);
               g.setClip(rpg.IntroScreen.centerX - 8, rpg.IntroScreen.screenHeight - arrowOffset, 16, 8);
               g.fillTriangle(rpg.IntroScreen.centerX - 8, rpg.IntroScreen.screenHeight - arrowOffset, rpg.IntroScreen.centerX + 8, rpg.IntroScreen.screenHeight - arrowOffset, rpg.IntroScreen.centerX, rpg.IntroScreen.screenHeight - arrowOffset + 8);
            } else if(scrollY == 34 - (6 - visibleSlots) * 42) {
               g.setClip(rpg.IntroScreen.centerX - 8, arrowOffset - 8, 16, 8);
               g.fillTriangle(rpg.IntroScreen.centerX - 8, arrowOffset, rpg.IntroScreen.centerX + 8, arrowOffset, rpg.IntroScreen.centerX, arrowOffset - 8);
            }

            g.setClip(0, 0, rpg.IntroScreen.screenWidth, rpg.IntroScreen.screenHeight);
         }
      } else {
         rpg.IntroScreen.redrawAll = true;
      }

      Window.drawOverlay(g, 3);
   }

   /**
    * Interleaves template and values, so {A, B, C} with {x, y} gives A x B y C, and null entries
    * are skipped. The template must be exactly one longer than values; otherwise the result is
    * null.
    */
   public static byte[] concatParts(byte[][] template, byte[][] values) {
      if(template != null && values != null && template.length == values.length + 1) {
         byte[] result = template[0];

         for(int i = 0; i < values.length; ++i) {
            if(values[i] != null) {
               result = rpg.Dice.concat(result, values[i]);
            }

            if(template[i + 1] != null) {
               result = rpg.Dice.concat(result, template[i + 1]);
            }
         }

         return result;
      } else {
         return null;
      }
   }
}
