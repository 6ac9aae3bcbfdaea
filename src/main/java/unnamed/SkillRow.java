/*
 * Menu of six skill rows whose unlock state is copied from CardRegistry once, at construction, so
 * later unlocks show only in a new instance. Each row draws a bottom info panel with four lines
 * from the /t/jd DataPack and a title from labelTexts, greyed when locked.
 */
package unnamed;

abstract class SkillRow extends BaseMenu {
   private DataPack dataPack = null;
   private boolean[] unlocked;

   SkillRow(Window owner, byte type, byte columns, byte rows) {
      super(owner, (byte)6, (byte)1, (byte)1);
      if (this.dataPack == null) {
         this.dataPack = new DataPack("/t/jd");
      }

      this.unlocked = new boolean[6];

      for(byte index = 0; index < 6; ++index) {
         this.unlocked[index] = CardRegistry.isUnlocked(index);
      }

   }

   /**
    * Rows 6 to 11 draw the same content as rows 0 to 5 but pass true as the last drawTitledPanel
    * flag; returns that call's result.
    */
   protected final int drawRow(ScreenGraphics graphics, byte row) {
      int result;
      if (row >= 6) {
         result = this.drawTitledPanel(graphics, false, false, true, false, true);
         row = (byte)(row - 6);
      } else {
         result = this.drawTitledPanel(graphics, false, false, true, false, false);
      }

      int infoY = this.y + rpg.Layout.PANEL_HEIGHT - 60;
      graphics.setColor(3550755);
      graphics.fillRectTinted(this.x, infoY, rpg.Layout.PANEL_WIDTH, 60);
      boolean enabled = this.unlocked[row];
      graphics.setColor(16777215);

      // locked rows show the shared text block starting at entry 24
      for(int line = 0; line < 4; ++line) {
         // Unlocked row r reads entries 4r to 4r+3, so row 2 reads 8 to 11.
         DotFont.drawAligned(graphics, rpg.IntroScreen.centerX, infoY + 4 + line * 14, this.dataPack.getEntry(line + (enabled ? row << 2 : 24)), 1, 1);
      }

      int titleY = infoY - 14;
      Window.drawBevel(graphics, this.x + 23, titleY, 114, 14, 6684672, 8454144);
      Window.drawCorners(graphics, this.x + 46, titleY + 5, 68, 16777215, false);
      if (enabled) {
         graphics.setColor(16777215);
      } else {
         graphics.setColor(8355711);
      }

      DotFont.drawAligned(graphics, rpg.IntroScreen.centerX, titleY, rpg.Audio.labelTexts.getEntry(row + 1), 1, 1);
      return result;
   }

   protected final boolean isEnabled(byte row) {
      return this.unlocked[row];
   }
}
