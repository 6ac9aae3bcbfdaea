/*
 * A popup listing byte-encoded option labels, sized to the widest label and centred vertically. It
 * is placed at the screen centre, left of it or right of it. Up and down move the cursor and
 * repaint; confirm passes mode and cursor to parent.reset, and back detaches the parent.
 */
package unnamed;

/** 
 Represents a popup listing the options to choose from
 */
final class PopupMenu extends AbstractEntity {
    private int maxWidth = 0;
    private byte[][] options = null;
    private boolean cursorMoved = false;
    
    public PopupMenu(Window parent, byte[][] options, int xAlign) {
       // Uses the option count for both list sizes with one column; 6 is the id passed back
       // through mode.
       super(parent, options.length, options.length, 1, (byte)6);
       this.options = options;
       
       // Find largest length of our button labels
       optionCount = options.length;
       for(int i = 0; i < optionCount; i++) {
          int width;
          if((width = DotFont.measureWidth(options[i])) > maxWidth)
           maxWidth = width;
       }
       // Adds 5 px of padding to the widest label.
       maxWidth += 5;
       
       // Rows are 14 px plus a 4 px border, e.g. 3 options give 46 px placed with its top at
       // centerY - 23.
       popupHeight = ((optionCount * 14) + 4);
       popupY = (rpg.IntroScreen.centerY - (popupHeight >> 1));
       
       popupX = rpg.IntroScreen.centerX;
       // With xAlign 4 the panel ends 3 px left of centre, with 8 it starts 3 px right of it, and
       // any other value centres it.
       if(xAlign == 4) {
          popupX -= (maxWidth + 3);
       } else if(xAlign == 8) {
          popupX += 3;
       } else { // Center
          popupX -= (maxWidth >> 1);
       }
    }
    
    public PopupMenu(Window parent, byte[][] options) {
       this(parent, options, 1); // By default center the popup
    }
    
    final boolean handleKeyPress(int gameAction, int keyCode) {
       if(moveCursor(gameAction, keyCode)) {
          cursorMoved = true;
          return true;
       }
       
       if(Window.isConfirmKey(gameAction, keyCode)) {         
          parent.reset(mode, cursor);
       } else if(Window.isBackKey(gameAction, keyCode)) {
          parent.detach(); // Get rid of submenu
       }
       
       // Every key is consumed, so none reaches the window behind the popup.
       return true;
    }

    // up/down step through the options (Window.handleKey); the popup is repainted
    private boolean moveCursor(int gameAction, int keyCode) {
       if(!handleKey(gameAction, keyCode))
          return false;
       markDirty();
       return true;
    }

    protected final void paint(ScreenGraphics g) {
       AbstractEntity.drawPanel(g, popupX, popupY, maxWidth, popupHeight); // Panel background

       // Draw focus rect
       g.setColor(0x362E23);
       // The highlight starts 2 px inside the panel and moves 14 px per option.
       g.fillRectTinted(popupX + 2, (popupY + 2 + ((int)cursor * 14)), maxWidth - 4, 14);
       
       int centerX = (popupX + (maxWidth >> 1));
       for(int o = 0; o < optionCount; o++) {
          // The selected label is drawn in white and the others in black, centred in the panel.
          g.setColor(o == cursor ? 16777215 : 0);
          DotFont.drawAligned(g, centerX + 1, popupY + 2 + (o * 14), options[o], 0, 1);
       }
    }

}
