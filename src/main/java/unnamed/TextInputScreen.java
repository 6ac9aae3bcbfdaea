package unnamed;

import javax.microedition.lcdui.Canvas;
import rpg.IntroScreen;

public final class TextInputScreen extends Form {
   private static LabelItem text = null;
   private byte mode;
   
   public TextInputScreen(Window parent, byte mode, byte[] headerText) {
      super(parent, headerText, '\u0000');
      MenuScreen.statusText = "";
      
      this.mode = mode;
      switch (this.mode) {
         case 0:
         case 2: {
            this.setHeight(this.height + 2);
            break;
         }
         case 1: {
            this.setHeight(this.height + 5);
            break;
         }
      }
      
   }
   
   protected final void paint(ScreenGraphics g) {
      if (text == null) {
         switch (this.mode) {
            case 0:
            case 2: {
               text = new LabelItem(8);
               break;
            }
            case 1: {
               text = new LabelItem(25);
               break;
            }
         }
      }
      if (text == null) {
         return;
      }
      super.paint(g);
      int x = super.formX + 4;
      int width = super.formWidth - 8;
      int y = super.formY + 38;
      Window.drawBevel(g, x + 100 - 11, y - 12 + 1, 20, 12, 6684672, 12386304);
      g.setColor(0x00ffffff);
      DotFont.drawAligned(g, x + 100, y - 11, text.getLabel(), 0, 1);
      switch (this.mode) {
         case 0:
         case 2: {
            Window.drawBevel(g, x, y, width, 17, 6684672, 12386304);
            g.setColor(0x00ffffff);
            g.drawText(text.getName(), IntroScreen.centerX, y + 1, 17);
            break;
         }
         case 1: {
            Window.drawBevel(g, x, y, width, 59, 6684672, 12386304);
            g.setColor(0x00ffffff);
            String s = text.getName();
            // Wrap the text into lines narrower than 144 pixels
            for (int lineLength = s.length(); lineLength > 0; lineLength = s.length()) {
               int pixelWidth = TextMeasure.getInstance().measureText(s, 0, lineLength);
               while (pixelWidth >= 144) {
                  pixelWidth = TextMeasure.getInstance().measureText(s, 0, --lineLength);
               }
               g.drawText(s.substring(0, lineLength), formX + 5, y, 20);
               y += 15;
               s = s.substring(lineLength);
            }
            break;
         }
      }
   }
   
   final boolean handleKeyPress(int action, int keyCode) {
      if (handleFormKey(action, keyCode)) {
         return true;
      }
      if (Window.isBackKey(action, keyCode) && text.getName().length() == 0) {
         if (this.mode == 2) {
            text = null;
            MenuScreen.resetSave();
            GameMenu.releaseResources();
            PacketWriter.setEnabled(false);
         } else {
            text = null;
            super.parent.detach();
         }
         return true;
      }
      if (action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
         String input = text.getName();
         boolean valid;
         if (input == null) {
            valid = false;
         } else {
            valid = true;
            // Only digits, upper-case letters, spaces and Hangul syllables are accepted
            for (int i = 0; i < input.length(); ++i) {
               final char c = input.substring(i, i + 1).charAt(0);
               if ((c <= '/' || c >= ':') && (c <= '@' || c >= '[')) {
                  if (c > '`' && c < '{') {
                     valid = false;
                     break;
                  }
                  if (c != ' ') {
                     if (c > '\u3130' && c < '\u3164') {
                        valid = false;
                        break;
                     }
                     if (c <= '\uABFF' || c >= '\uD789') {
                        valid = false;
                        break;
                     }
                  }
               }
            }
         }
         
         if (valid) {
            if (this.mode == 0 || this.mode == 2) {
               input = input.trim();
               if (input.length() > 5) {
                  child = new Form(this, rpg.Audio.texts.getEntry(73), '\u0000');
               } else if (input.length() > 0) {
                  MenuScreen.statusText = input;
                  text = null;
                  super.parent.reset((byte) 10, super.cursor);
               }
            } else {
               MenuScreen.statusText = input;
               text = null;
               super.parent.reset((byte) 10, super.cursor);
            }
         } else {
            child = new Form(this, rpg.Audio.texts.getEntry(62), '\u0000');
         }
         return true;
      }
      this.markDirty();
      return text.onKey(action, keyCode);
   }
}
