/*
 * Shows one of seven text pages, each a label and a body from textData, one wrapped line at a
 * time. Left and right keys step the page index with wraparound and set pageChanged, so the next
 * paint rewraps the body and resets the cursor to its first line. Keys go to the child first;
 * confirm and back keys are then consumed, with action -7 closing the panel, and the rest move the
 * line cursor through handleVerticalKey.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

final class WrappedTextPanel extends StatusBarWidget {
   private boolean embedded;
   private byte kind;
   private byte[] label;
   private byte[] text;
   private short[] lineStarts;
   private int width;
   private boolean pageChanged;

   WrappedTextPanel(Window owner, boolean embedded) {
      super(owner, (byte)7);
      this.embedded = embedded;
      this.cursor = 0;
      this.kind = 0;
      // Non-embedded panels on screens 176 to 239 pixels wide wrap at 120; all others wrap at 140.
      if (!this.embedded && rpg.IntroScreen.screenWidth >= 176) {
         if (rpg.IntroScreen.screenWidth < 240) {
            this.width = 120;
         } else {
            this.width = 140;
         }
      } else {
         this.width = 140;
      }

      this.layoutLines(this.kind);
   }

   final boolean handleKeyPress(int action, int keyCode) {
      if (this.passKeyToChild(action, keyCode)) {
         return true;
      } else if (!Window.isConfirmKey(action, keyCode) && !Window.isBackKey(action, keyCode)) {
         if (action != Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
            if (action != Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
               return this.handleVerticalKey(action, keyCode);
            } else {
               this.kind = (byte)((this.kind + 1) % 7);
               this.pageChanged = true;
               return true;
            }
         } else {
            // Adding 7 before subtracting keeps the result non-negative, so page 0 goes back to
            // page 6.
            this.kind = (byte)((this.kind + 7 - 1) % 7);
            this.pageChanged = true;
            return true;
         }
      } else {
         if (action == -7) {
            // Sets the parent's cursor to 2 when embedded or 5 otherwise, then detaches and clears
            // the hint flag.
            this.parent.cursor = this.embedded ? (byte)2 : (byte)5;
            this.parent.detach();
            Window.showHint = false;
         }

         return true;
      }
   }

   /**
    * Page p takes its label from textData entry p and its body from entry p+7. Each line start is
    * the previous one plus the byte count measureText fits in width; at most 20 lines fit the
    * scratch array, which is then trimmed to size and becomes count.
    */
   private void layoutLines(byte page) {
      this.pageChanged = false;
      this.label = rpg.Audio.textData.getEntry(page);
      this.text = rpg.Audio.textData.getEntry(page + 7);
      short[] starts = new short[20];
      int lines = 0;

      // record the offset at which each wrapped line begins
      for(int offset = 0; offset < this.text.length; offset += DotFont.measureText(this.text, offset, this.width, 5)) {
         starts[lines++] = (short)offset;
      }

      this.lineStarts = new short[lines];
      System.arraycopy(starts, 0, this.lineStarts, 0, this.lineStarts.length);
      this.count = (byte)this.lineStarts.length;
      this.cursor = 0;
   }

   protected final void paint(ScreenGraphics graphics) {
      if (this.pageChanged) {
         this.layoutLines(this.kind);
      }

      int top = rpg.IntroScreen.centerY;
      if (this.embedded) {
         this.drawWindow(graphics, false, false, true, false);
         if (this.kind == 9) {
            graphics.setColor(4217367);
         } else {
            graphics.setColor(0);
         }

         int rowY = this.y + 14;
         Window.drawPanelBorder(graphics, this.x + 2, rowY, 156, 14);
         rowY += 15;
         graphics.drawLine(this.x, rowY, this.x + rpg.Layout.PANEL_WIDTH - 1, rowY);
         rowY += 2;
         Window.drawPanelBorder(graphics, this.x + 2, rowY, 156, 134);
         top -= 43;
      } else {
         rpg.IntroScreen.drawTiledBand(graphics, true);
         top -= 36;
         if (this.kind == 9) {
            graphics.setColor(4217367);
            Window.drawPanelBorder(graphics, rpg.IntroScreen.screenWidth - this.width - 8 >> 1, top + 27 - 2, this.width + 8, 94);
         }
      }

      graphics.setColor(14597755);
      DotFont.drawAligned(graphics, rpg.IntroScreen.centerX, rpg.Layout.originY, rpg.Audio.spriteTexts.getEntry(8), 0, 1);
      DotFont.drawAligned(graphics, rpg.IntroScreen.centerX, rpg.Layout.originY + 15, this.label, 0, 1);
      Window.drawCorners(graphics, rpg.IntroScreen.centerX - 75, rpg.Layout.originY + 20, 150, 16777215, false);
      graphics.setColor(13421772);
      short start = this.lineStarts[this.cursor];
      // A line runs to the next line start, or to the text end for the last line.
      short end = this.cursor == this.count - 1 ? (short)this.text.length : this.lineStarts[this.cursor + 1];
      // A leading byte 33 is skipped on the first line and turns off colour codes for this draw;
      // they are turned back on right after.
      if (this.text[0] == 33) {
         if (start == 0) {
            start = 1;
         }

         DotFont.applyColorCodes = false;
      }

      int left = rpg.IntroScreen.screenWidth - this.width >> 1;
      DotFont.drawText(graphics, left, top + 27, this.width, 1, this.text, start, 0, end - start);
      DotFont.applyColorCodes = true;
      // The page indicator shows the 1-based line number out of count, beside a progress bar.
      drawPageCount(graphics, this.x + rpg.Layout.PANEL_WIDTH - 10, top + 17, this.cursor + 1, this.count, 8);
      drawProgressBar(graphics, left + this.width + 2, top + 25, this.cursor, this.count);
      Window.drawOverlay(graphics, 2);
   }
}
