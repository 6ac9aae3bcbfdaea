package unnamed;

import rpg.Audio;
import rpg.ByteUtils;
import rpg.EncodedStrings;
import rpg.SaveStore;

/** Two-entry menu; the second entry shows a dialog once before opening the options menu. */
final class TitleScreen extends BaseMenu {
   public TitleScreen(Window parent) {
      super(parent, (byte)2);
   }

   final boolean handleClick(int dx, int dy) {
      if(this.routeHit(dx, dy)) {
         return true;
      } else if(Window.isBackKey(dx, dy)) {
         if(this.child != null) {
            this.detach();
         } else {
            this.parent.cursor = 3;
            this.parent.detach();
         }

         return true;
      } else if(dx != 8 && dy != 53 && dy != -6) {
         this.handleVerticalKey(dx, dy);
         return true;
      } else {
         Window screen = this;
         switch(this.cursor) {
         case 0:
            screen.child = new ShopScreen(screen);
            break;
         case 1:
            byte[] script;
            if(!Game.introDone) {
               script = Audio.scripts.get(28);
               if(Game.prologuePending) {
                  script = ByteUtils.concatBytes(EncodedStrings.encodedTextH, script);
                  Game.prologuePending = false;
                  SaveStore.clear();
               }

               screen.child = new Form(screen, script, '\u0000');
               ((Form)screen.child).fadeIn = true;
            } else {
               Game.loadGame();
               screen.child = new OptionsMenu(screen);
            }
            break;
         default:
            return false;
         }

         screen.dirty = true;
         return true;
      }
   }

   final void onAction(byte selection, byte choice) {
      if(selection == 3 && choice == 0) {
         Game.introDone = true;
         SaveStore.clear();
         Game.loadGame();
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
}
