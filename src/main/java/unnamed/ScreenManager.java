package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import rpg.RPGHeroEx;

/**
 * Links the game application to the MIDP display and its canvas.
 */
public final class ScreenManager {
   public static Display display = null;
   private static ScreenManager instance = null;
   public static Canvas canvas = null;

   private ScreenManager(Display display) {
      ScreenManager.display = display;
   }

   /**
    * Returns the game action that most closely matches the physical keyCode. 
    * @param keyCode (key code)
    * @return The game action associated with the key code of this Canvas
    */
   public static int getGameAction(int keyCode) {
      if (canvas != null)
         return canvas.getGameAction(keyCode);
      return keyCode;
   }

   /**
    * Passes the screen to MainCanvas and shows the canvas if it was accepted.
    * @param listener screenBase
    */
   public static void showScreen(ScreenBase listener) {
      if (MainCanvas.setListener(listener))
         display.setCurrent(canvas);
   }
   
   /**
    * The instance getter
    * @return instance of the ScreenManager
    */
   public static ScreenManager getInstance() {
      if (instance == null) {
         instance = new ScreenManager(Display.getDisplay(RPGHeroEx.instance));
         canvas = new MainCanvas();
      }
      return instance;
   }
}
