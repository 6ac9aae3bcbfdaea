package unnamed;

import rpg.Audio;

/** Menu with four entries that open sub-screens or confirmation dialogs. */
final class MainMenuScreen extends BaseMenu {
   private byte saveCountdown;

   public MainMenuScreen(Window parent) {
      super(parent, (byte)4);
      this.saveCountdown = 0;
   }

   final boolean handleClick(int action, int keyCode) {
      if(this.passKeyToChild(action, keyCode)) {
         return true;
      } else if(this.saveCountdown != 0) {
         return true;
      } else if(Window.isBackKey(action, keyCode)) {
         if(this.child != null) {
            this.detach();
         } else if(MainMenu.isLoading) {
            CardRegistry.changeMode((byte)7, (byte)0);
         } else {
            this.parent.cursor = MainMenu.MENU_SYSTEM;
            this.parent.detach();
         }

         return true;
      } else if(Window.isConfirmKey(action, keyCode)) {
         return this.openSelectedScreen();
      } else {
         this.handleVerticalKey(action, keyCode);
         return true;
      }
   }

   protected final boolean openSelectedScreen() {
      switch(this.cursor) {
      case 0:
         if(CardRegistry.firstRun) {
            this.child = new IdleState(this, MainMenu.menuTexts.getEntry(18), (byte)3, true, true);
            break;
         } else {
            this.child = new Form(this, MainMenu.menuTexts.getEntry(61), (byte)20);
         }
         break;
      case 1:
         Window.showHint = true;
         this.child = new OptionScreen(this, true);
         break;
      case 2:
         Window.showHint = true;
         this.child = new WrappedTextPanel(this, true);
         break;
      case 3:
         byte[] script = Audio.scripts.getEntry(31);
         this.child = new IdleState(this, script, (byte)3, false, true);
         break;
      default:
         return false;
      }

      this.dirty = true;
      return true;
   }

   final void onAction(byte dialogId, byte choice) {
      this.detach();
      if(dialogId == 3) {
         if(choice == 0) {
            if(this.cursor == 3) {
               CardRegistry.changeMode((byte)7, (byte)1);
               CardRegistry.saveNeeded = false;
            } else {
               this.saveCountdown = 2;
               this.child = new Form(this, MainMenu.menuTexts.getEntry(17), '\u0000');
            }

            return;
         }

         if(MainMenu.isLoading) {
            CardRegistry.changeMode((byte)7, (byte)0);
            return;
         }
      } else if(dialogId == 20 && MainMenu.isLoading) {
         CardRegistry.changeMode((byte)7, (byte)0);
         return;
      }

   }

   protected final void drawContents(ScreenGraphics g) {
      // The save runs one frame after the repaint request so the screen is redrawn first.
      if(this.saveCountdown == 2) {
         this.saveCountdown = 1;
         this.markDirty();
      } else if(this.saveCountdown == 1) {
         this.saveCountdown = 0;

         try {
            CardRegistry.saveGame();
            this.detach();
            if(MainMenu.isLoading) {
               CardRegistry.changeMode((byte)7, (byte)0);
            } else {
               this.child = new Form(this, MainMenu.menuTexts.getEntry(16), '\u0000');
            }
         } catch (Exception e) {
         }
      }

      if(MainMenu.isLoading) {
         return;
      }

      this.drawWindow(g, false, true, true, false);
      this.drawEntries(g, 49, 150, false);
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
