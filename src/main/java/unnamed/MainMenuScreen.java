package unnamed;

import rpg.Audio;

/** Menu with four entries that open sub-screens or confirmation dialogs. */
final class MainMenuScreen extends BaseMenu {
   private byte pendingAction;

   public MainMenuScreen(Window parent) {
      super(parent, (byte)4);
      this.pendingAction = 0;
   }

   final boolean handleClick(int dx, int dy) {
      if(this.routeHit(dx, dy)) {
         return true;
      } else if(this.pendingAction != 0) {
         return true;
      } else if(Window.isBackKey(dx, dy)) {
         if(this.child != null) {
            this.detach();
         } else if(MainMenu.isLoading) {
            CardRegistry.navigate((byte)7, (byte)0);
         } else {
            this.parent.cursor = MainMenu.MENU_SYSTEM;
            this.parent.detach();
         }

         return true;
      } else if(Window.isConfirmKey(dx, dy)) {
         return this.openSelectedScreen();
      } else {
         this.handleVerticalKey(dx, dy);
         return true;
      }
   }

   protected final boolean openSelectedScreen() {
      switch(this.cursor) {
      case 0:
         if(CardRegistry.firstRun) {
            this.child = new IdleState(this, MainMenu.menuImages.get(18), (byte)3, true, true);
            break;
         } else {
            this.child = new Form(this, MainMenu.menuImages.get(61), (byte)20);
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
         byte[] script = Audio.scripts.get(31);
         this.child = new IdleState(this, script, (byte)3, false, true);
         break;
      default:
         return false;
      }

      this.dirty = true;
      return true;
   }

   final void onAction(byte selection, byte choice) {
      this.detach();
      if(selection == 3) {
         if(choice == 0) {
            if(this.cursor == 3) {
               CardRegistry.navigate((byte)7, (byte)1);
               CardRegistry.saveNeeded = false;
            } else {
               this.pendingAction = 2;
               this.child = new Form(this, MainMenu.menuImages.get(17), '\u0000');
            }

            return;
         }

         if(MainMenu.isLoading) {
            CardRegistry.navigate((byte)7, (byte)0);
            return;
         }
      } else if(selection == 20 && MainMenu.isLoading) {
         CardRegistry.navigate((byte)7, (byte)0);
         return;
      }

   }

   protected final void drawContents(ScreenGraphics g) {
      // The load runs one frame after the repaint request so the screen is redrawn first.
      if(this.pendingAction == 2) {
         this.pendingAction = 1;
         this.markDirty();
      } else if(this.pendingAction == 1) {
         this.pendingAction = 0;

         try {
            CardRegistry.saveGame();
            this.detach();
            if(MainMenu.isLoading) {
               CardRegistry.navigate((byte)7, (byte)0);
            } else {
               this.child = new Form(this, MainMenu.menuImages.get(16), '\u0000');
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

   final boolean hitTest(int dx, int dy) {
      return this.handleClick(dx, dy);
   }

   final void reset(byte selection, byte choice) {
      this.onAction(selection, choice);
   }

   protected final void paint(ScreenGraphics g) {
      this.drawContents(g);
   }
}
