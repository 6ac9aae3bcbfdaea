package unnamed;

import javax.microedition.lcdui.Canvas;
import rpg.Audio;
import rpg.Dice;
import rpg.EncodedStrings;
import rpg.Storage;

/** Two-entry menu; the second entry shows a dialog once before opening the options menu. */
final class TitleScreen extends BaseMenu {
   public TitleScreen(Window parent) {
      super(parent, (byte)2);
   }

   final boolean handleClick(int action, int keyCode) {
      if(this.passKeyToChild(action, keyCode)) {
         return true;
      } else if(Window.isBackKey(action, keyCode)) {
         if(this.child != null) {
            this.detach();
         } else {
            this.parent.cursor = 3;
            this.parent.detach();
         }

         return true;
      } else if(action != Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && keyCode != -6) {
         this.handleVerticalKey(action, keyCode);
         return true;
      } else {
         switch(this.cursor) {
         case 0:
            this.child = new ShopScreen(this);
            break;
         case 1:
            byte[] script;
            if(!CardRegistry.introDone) {
               script = Audio.scripts.getEntry(28);
               if(CardRegistry.prologuePending) {
                  script = Dice.concat(EncodedStrings.prologueScript, script);
                  CardRegistry.prologuePending = false;
                  Storage.clear();
               }

               this.child = new Form(this, script, (byte)3);
               ((Form)this.child).fadeIn = true;
            } else {
               CardRegistry.saveGame();
               this.child = new OptionsMenu(this);
            }
            break;
         default:
            return false;
         }

         this.dirty = true;
         return true;
      }
   }

   final void onAction(byte dialogId, byte choice) {
      if(dialogId == 3 && choice == 0) {
         CardRegistry.introDone = true;
         Storage.clear();
         CardRegistry.saveGame();
         this.detach();
         this.child = new OptionsMenu(this);
      } else {
         this.detach();
      }
   }

   protected final void drawContents(ScreenGraphics g) {
      this.drawWindow(g, false, true, true, false);
      this.drawEntries(g, 71, 150, false);
   }

   final boolean handleKeyPress(int action, int keyCode) {
      return this.handleClick(action, keyCode);
   }

   final void reset(byte dialogId, byte choice) {
      this.onAction(dialogId, choice);
   }

   protected final void paint(ScreenGraphics g) {
      this.drawContents(g);
   }
}
