/*
 * Runs the game's startup screens as a small state machine held in state. launch enters state 3,
 * which draws the splash image, and starts a background thread whose run loads storage, the
 * registry, audio, fonts and animations, refreshing the view between steps. Loading then moves to
 * state 1, a logo fade-in; then state 4, a sound on/off choice; then state 2, a title with a
 * blinking prompt where a key press calls Engine.advance. drawScreen advances a per-state frame
 * counter on each call, and setState resets it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import rpg.Audio;
import rpg.Engine;
import rpg.IntroScreen;
import rpg.Layout;
import rpg.RPGHeroEx;
import rpg.Storage;

public final class SplashScreen extends IntroScreen {
   /**
    * Current screen: 3 loading splash, 1 logo fade, 4 sound choice, 2 title prompt.
    */
   private byte state;
   private static SplashScreen instance;
   private GameImage logo;
   /**
    * Frames drawn since the last setState, used for the fade and the blink timing.
    */
   private int frame;
   /**
    * Static, so the sound choice survives destroyInstance and a fresh instance.
    */
   private static boolean soundEnabled = true;
   private static GameImage splashImage = GameImage.loadFromPath("/qq.png");
   /**
    * Set when the splash is first drawn; run later turns it into the elapsed loading time.
    */
   private static long loadStartTime = 0L;
   private Registry registry;

   public static SplashScreen getInstance() {
      if(instance == null) {
         instance = new SplashScreen();
      }

      return instance;
   }

   public final void onEnter() {
   }

   public final void onExit() {
      // Leaving from the title rewinds the sound to position 0 before resuming it.
      stage = 3;
      if(this.state == 2) {
         Sound.position = 0L;
         Sound.resume();
      }

   }

   public static void destroyInstance() {
      // Clearing the singleton makes the next getInstance build a new screen.
      if(instance != null) {
         instance = null;
      }

   }

   protected final boolean handleKey(int type, int keyCode) {
      // Only type 0 events act; every event reports as handled by returning true.
      if(type != 0) {
         return true;
      } else {
         int action = ScreenManager.getGameAction(keyCode);
         switch(this.state) {
         case 2:
            Engine.getInstance().advance();
            break;
         case 4:
            // left, right and fire act like the '4', '6' and '5' keys
            if(action == Canvas.LEFT) {
               keyCode = Canvas.KEY_NUM4;
            } else if(action == Canvas.RIGHT) {
               keyCode = Canvas.KEY_NUM6;
            } else if(action == Canvas.FIRE) {
               keyCode = Canvas.KEY_NUM5;
            }

            switch(keyCode) {
            // Key code -7 turns all sound off whatever the current choice, then goes to the title.
            case -7:
               Engine.volume = 0;
               Engine.musicOn = false;
               Engine.soundOn = false;
               Sound.play((byte)0);
               this.setState((byte)2);
               break;
            case -6:
            case Canvas.KEY_NUM5:
               if(soundEnabled) {
                  Engine.volume = 3;
                  Engine.musicOn = true;
                  Engine.soundOn = true;
                  Sound.play((byte)0, true);
               } else {
                  Engine.volume = 0;
                  Engine.musicOn = false;
                  Engine.soundOn = false;
                  Sound.play((byte)0);
               }

               this.setState((byte)2);
               break;
            // Keys 4 and 6 both just flip the choice, since there are only two options.
            case Canvas.KEY_NUM4:
               soundEnabled = !soundEnabled;
               break;
            case Canvas.KEY_NUM6:
               soundEnabled = !soundEnabled;
            }
         }

         return true;
      }
   }

   protected final void drawScreen(ScreenGraphics g) {
      IntroScreen.graphics = g;
      switch(this.state) {
      case 1:
         // Drops the static splash reference; state 3 draws a plain black fill once it is null.
         if(splashImage != null) {
            splashImage = null;
         }

         fillScreenWithColor(g, 0);
         // Tint rises 10 per frame, so frame 10 gives 100 and frame 24 gives 240, then holds at
         // 255 from frame 25.
         graphics.setTint(this.frame < 25?this.frame * 10:255);
         if(this.logo != null) {
            g.drawSprite(this.logo, centerX, centerY, 3);
         }

         ++this.frame;
         // The fade ends when frame reaches 51, about 51 frames after entering state 1.
         if(this.frame > 50) {
            this.setState((byte)4);
         }
         break;
      case 2:
         drawTitle(g);
         // blinking prompt
         if(this.frame % 10 < 8) {
            g.setColor(16777215);
            DotFont.drawAligned(g, centerX, centerY + (centerY >> 1), Audio.prompt, 0, 1);
         }

         ++this.frame;
         if(this.frame > 124) {
            this.frame = 1;
         }
         break;
      case 3:
         if(splashImage != null) {
            if(loadStartTime == 0L) {
               loadStartTime = System.currentTimeMillis();
            }

            graphics.setColor(16683008);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.fillRectTinted(0, 0, screenWidth, screenHeight);
            graphics.drawSprite(splashImage, centerX, centerY, 3);
         } else {
            fillScreenWithColor(graphics, 0);
         }
         break;
      case 4:
         drawTitle(g);
         AbstractEntity.drawPanel(g, Layout.originX, centerY + 15, Layout.PANEL_WIDTH, 70);
         g.setColor(15723216);
         g.drawRect(Layout.originX, centerY + 15, 159, 69);
         g.setColor(0);
         DotFont.drawAligned(g, centerX, centerY + 25, Audio.texts.getEntry(26), 0, 1);
         int buttonY = centerY + 58;
         g.setColor(6684672);
         // highlight the selected option
         if(soundEnabled) {
            g.fillRectTinted(centerX - 50 - 25, buttonY, 50, 20);
            g.setColor(16777215);
            DotFont.drawAligned(g, centerX - 50, buttonY + 4, Audio.texts.getEntry(0), 0, 1);
            g.setColor(0);
            DotFont.drawAligned(g, centerX + 50, buttonY + 4, Audio.texts.getEntry(1), 0, 1);
            break;
         }

         g.fillRectTinted(centerX + 25, buttonY, 50, 20);
         g.setColor(0);
         DotFont.drawAligned(g, centerX - 50, buttonY + 4, Audio.texts.getEntry(0), 0, 1);
         g.setColor(16777215);
         DotFont.drawAligned(g, centerX + 50, buttonY + 4, Audio.texts.getEntry(1), 0, 1);
      }

      Engine.flushGraphics();
   }

   public final void run() {
      if(this.state == 3) {
         // Loading happens only when launch has set mode to 1; mode is reset to -1 afterwards, so
         // a second run does nothing.
         switch(mode) {
         case 1:
            Engine.getInstance().beginLoading();
            Storage.init();
            refresh();
            this.logo = GameImage.loadFromPath("/ealogo.png");
            this.registry = new Registry(this);
            Registry.loadAll();
            NetworkClient.setDialog(new LoadingScreen());
            LotteryScreen lotteryScreen = new LotteryScreen(this);
            Registry.recordFor(2).setScreen(lotteryScreen);
            byte major = 1;
            byte minor = 0;
            byte micro = 0;
            // parse "major.minor[.micro]" from the MIDlet version
            String version = RPGHeroEx.instance.getAppProperty("MIDlet-Version");
            // For "1.2" there is no second dot, so the end becomes the length and ".0" is
            // appended: minor reads "2" and micro reads "0". For "1.2.3" they read "2" and "3".
            if(version != null && !version.equals("")) {
               int dot = version.indexOf(".", 0);
               major = (byte)Integer.parseInt(version.substring(0, dot));
               int minorStart = dot + 1;
               int secondDot = version.indexOf(".", minorStart);
               if(secondDot < 0) {
                  secondDot = version.length();
                  version += ".0";
               }
               minor = (byte)Integer.parseInt(version.substring(minorStart, secondDot));
               micro = (byte)Integer.parseInt(version.substring(secondDot + 1));
            }

            TelemetryInfo.setInfo(major, minor, micro);
            Audio.ready = true;
            Audio.loadImages(53);
            refresh();
            Audio.getInstance().load();
            DotFont.load();
            refresh();
            Sound.prepare(0);
            refresh();
            Audio.loadAnimations();
            refresh();
            Audio.init();
            refresh();
            // keep the splash visible for at least two seconds
            loadStartTime = System.currentTimeMillis() - loadStartTime;
            if(loadStartTime < 2000L) {
               try {
                  Thread.sleep(2000L - loadStartTime);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            this.setState((byte)1);
         }

         mode = -1;
      }

   }

   /** Shows the splash with the progress so far; called after each loading step. */
   private void refresh() {
      IntroScreen.updateProgress();
      resizeView(screenWidth, screenHeight);
   }

   public final void launch(byte mode) {
      this.mode = 1;
      this.setState((byte)3);
      (new Thread(instance)).start();
   }

   private void setState(byte state) {
      this.state = state;
      // Every state change restarts the frame count, which the fade and blink depend on.
      this.frame = 0;
      switch(this.state) {
      case 3:
         // The loading state turns engine painting off; every other state requests a repaint
         // instead.
         Engine.getInstance().setPainting(false);
         return;
      default:
         Engine.getInstance().requestRepaint();
      }
   }
}
