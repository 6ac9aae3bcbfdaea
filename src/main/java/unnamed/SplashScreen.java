package unnamed;

import javax.microedition.midlet.MIDlet;

import rpg.Engine;
import rpg.IntroScreen;
import rpg.Labels;
import rpg.Layout;
import rpg.RPGHeroEx;
import rpg.Storage;
import rpg.Texts;

public final class SplashScreen extends IntroScreen {
   private byte state;
   private static SplashScreen instance;
   private Sprite logo;
   private int frame;
   private static boolean soundEnabled = true;
   private static Sprite splashImage = Sprite.load("/qq.png");
   private static long loadStartTime = 0L;
   private EventDispatcher dispatcher;

   public static SplashScreen getInstance() {
      if(instance == null) {
         instance = new SplashScreen();
      }

      return instance;
   }

   public final void hideNotify() {
   }

   public final void showNotify() {
      tickMode = 3;
      if(this.state == 2) {
         SoundPlayer.position = 0L;
         SoundPlayer.resume();
      }

   }

   public static void destroyInstance() {
      if(instance != null) {
         instance = null;
      }

   }

   protected final boolean handleKey(int type, int keyCode) {
      if(type != 0) {
         return true;
      } else {
         int action = Keys.gameAction(keyCode);
         switch(this.state) {
         case 2:
            Engine.getInstance().advance();
            break;
         case 4:
            // left, right and fire act like the '4', '6' and '5' keys
            if(action == 2) {
               keyCode = '4';
            } else if(action == 5) {
               keyCode = '6';
            } else if(action == 8) {
               keyCode = '5';
            }

            switch(keyCode) {
            case -7:
               Engine.volume = 0;
               Engine.musicOn = false;
               Engine.soundOn = false;
               SoundPlayer.select((byte)0);
               this.setState((byte)2);
               break;
            case -6:
            case 53:
               if(soundEnabled) {
                  Engine.volume = 3;
                  Engine.musicOn = true;
                  Engine.soundOn = true;
                  SoundPlayer.select((byte)0, true);
               } else {
                  Engine.volume = 0;
                  Engine.musicOn = false;
                  Engine.soundOn = false;
                  SoundPlayer.select((byte)0);
               }

               this.setState((byte)2);
               break;
            case 52:
               soundEnabled = !soundEnabled;
               break;
            case 54:
               soundEnabled = !soundEnabled;
            }
         }

         return true;
      }
   }

   protected final void paint(GraphicsContext g) {
      IntroScreen.graphics = g;
      GraphicsContext current;
      switch(this.state) {
      case 1:
         if(splashImage != null) {
            splashImage = null;
         }

         current = graphics;
         clearScreen(current, 0);
         graphics.setTint(this.frame < 25?this.frame * 10:255);
         if(this.logo != null) {
            current.drawSprite(this.logo, centerX, centerY, 3);
         }

         ++this.frame;
         if(this.frame > 50) {
            this.setState((byte)4);
         }
         break;
      case 2:
         current = graphics;
         drawBackground(current);
         // blinking prompt
         if(this.frame % 10 < 8) {
            current.setColor(16777215);
            TextRenderer.drawString(current, centerX, centerY + (centerY >> 1), Labels.prompt, 0, 1);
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
            drawBlank(graphics);
         }
         break;
      case 4:
         current = graphics;
         drawBackground(current);
         Panel.draw(current, Layout.panelX, centerY + 15, 160, 70);
         current.setColor(15723216);
         current.drawRect(Layout.panelX, centerY + 15, 159, 69);
         current.setColor(0);
         TextRenderer.drawString(current, centerX, centerY + 25, Texts.strings.get(26), 0, 1);
         int buttonY = centerY + 58;
         current.setColor(6684672);
         // highlight the selected option
         if(soundEnabled) {
            current.fillRectTinted(centerX - 50 - 25, buttonY, 50, 20);
            current.setColor(16777215);
            TextRenderer.drawString(current, centerX - 50, buttonY + 4, Texts.strings.get(0), 0, 1);
            current.setColor(0);
            TextRenderer.drawString(current, centerX + 50, buttonY + 4, Texts.strings.get(1), 0, 1);
            break;
         }

         current.fillRectTinted(centerX + 25, buttonY, 50, 20);
         current.setColor(0);
         TextRenderer.drawString(current, centerX - 50, buttonY + 4, Texts.strings.get(0), 0, 1);
         current.setColor(16777215);
         TextRenderer.drawString(current, centerX + 50, buttonY + 4, Texts.strings.get(1), 0, 1);
      }

      Engine.flushGraphics();
   }

   public final void run() {
      if(this.state == 3) {
         switch(pendingTask) {
         case 1:
            Engine.getInstance().beginLoading();
            Storage.init();
            refresh();
            this.logo = Sprite.load("/ealogo.png");
            this.dispatcher = new EventDispatcher(this);
            EventDispatcher.clear();
            ScreenManager.register(new LoadingScreen());
            SplashHandler handler = new SplashHandler(this);
            EventDispatcher.channel(2).addHandler(handler);
            byte major = 1;
            byte minor = 0;
            byte micro = 0;
            // parse "major.minor.micro" from the MIDlet version
            String version = ((MIDlet)RPGHeroEx.midlet).getAppProperty("MIDlet-Version");
            if(version != null && !version.equals("")) {
               int dot = version.indexOf(".", 0);
               major = (byte)Integer.parseInt(version.substring(0, dot));
               int minorStart = dot + 1;
               int secondDot = version.indexOf(".", minorStart);
               minor = (byte)Integer.parseInt(version.substring(minorStart, secondDot));
               micro = (byte)Integer.parseInt(version.substring(secondDot + 1));
            }

            AppVersion.set(major, minor, micro);
            GameData.ready = true;
            ImageCache.load(53);
            refresh();
            Texts.getInstance().load();
            refresh();
            SoundPlayer.prepare(0);
            refresh();
            Texts.init();
            refresh();
            GameData.init();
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

         pendingTask = -1;
      }

   }

   public final void launch(byte mode) {
      pendingTask = 1;
      this.setState((byte)3);
      (new Thread(instance)).start();
   }

   private void setState(byte state) {
      this.state = state;
      this.frame = 0;
      switch(this.state) {
      case 3:
         setPainting(false);
         return;
      default:
         Engine.getInstance().requestRepaint();
      }
   }
}
