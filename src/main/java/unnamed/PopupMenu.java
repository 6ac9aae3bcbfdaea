package unnamed;

/** 
 Represents a popup listing the options to choose from
 */
final class PopupMenu extends AbstractEntity {
    private int maxWidth = 0;
    private byte[][] options = null;
    private boolean cursorMoved = false;
    
    public PopupMenu(Window mainContext, byte[][] options, int xAlign) {
       super(mainContext, options.length, options.length, 1, (byte)6);
       this.options = options;
       
       // Find largest length of our button labels
       pendingEffect = options.length;
       for(int i = 0; i < pendingEffect; i++) {
          int slice;
          if((slice = DotFont.measureWidth(options[i])) > maxWidth)
           maxWidth = slice;
       }
       maxWidth += 5;
       
       moveState = ((pendingEffect * 14) + 4);
       maxHitPoints = ((int)(rpg.IntroScreen.centerY - (moveState >> 1)));
       
       hitPoints = rpg.IntroScreen.centerX;
       if(xAlign == 4) {
          hitPoints -= ((int)(maxWidth + 3));
       } else if(xAlign == 8) {
          hitPoints += 3;
       } else { // Center
          hitPoints -= (maxWidth >> 1);
       }
    }
    
    public PopupMenu(Window mainContext, byte[][] options) {
       this(mainContext, options, 1); // By default center the popup
    }
    
    final boolean hitTest(int keyCode, int unicode) {
       if(moveCursor(keyCode, unicode)) {
          cursorMoved = true;
          return true;
       }
       
       if(Window.isConfirmKey(keyCode, unicode)) {         
          parent.reset(mode, cursor);
       } else if(Window.isBackKey(keyCode, unicode)) {
          parent.detach(); // Get rid of submenu
       }
       
       return true;
    }

    // up/down step through the options (Window.handleKey); the popup is repainted
    private boolean moveCursor(int keyCode, int unicode) {
       if(!handleKey(keyCode, unicode))
          return false;
       markDirty();
       return true;
    }

    protected final void paint(ScreenGraphics g) {
       AbstractEntity.drawPanel(g, hitPoints, maxHitPoints, maxWidth, moveState); // Panel background

       // Draw focus rect
       g.setColor(0x362E23);
       g.fillRectTinted(hitPoints + 2, ((int)(maxHitPoints + 2 + ((int)cursor * 14))), maxWidth - 4, 14);
       
       int centerX = (hitPoints + (maxWidth >> 1));
       for(int o = 0; o < (int)pendingEffect; o++) {
          g.setColor(o == cursor ? 16777215 : 0);
          DotFont.drawTextAligned(g, centerX + 1, maxHitPoints + 2 + (o * 14), options[o], 0, 1);
       }
    }

}
