package unnamed;

import javax.microedition.lcdui.Canvas;

final class DigitInputForm extends Form {
  private byte[] digits = new byte[9];
  private int digitIndex = 0;

  public DigitInputForm(IntroScreenPlaceholder parentWindow, byte[] title) {
    super(parentWindow, title, '\0');

    step = 1;
    range = 10;
    count = 10;

    setRow(row + 3);
  }

  final boolean handleKeyPress(int gameAction, int key) {
    if (passKeyToChild(gameAction, key))
      return true;

    if (Window.isBackKey(gameAction, key)) {
      parent.detach();
      return true;
    }

    if (Window.isConfirmKey(gameAction, key)) {
      // Reconstruct number from digit array (digits stored in reverse order)
      int amount = 0;
      for (int i = digits.length - 1; i >= 0; i--) {
        amount = amount * 10 + digits[i];
      }

      if (amount > CardRegistry.gold) {
        child = new Form(this, rpg.Audio.messages.getEntry(25), '\0');
      } else {
        // Store the entered value and return
        ((IntroScreenPlaceholder)
            parent).enteredValue = amount;
        parent.detach();
      }
      return true;
    }

    if (key == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
      digitIndex++;
      if (digitIndex > 8) {
        digitIndex = 0;
      }
      cursor = digits[digitIndex];
      return true;
    } else if (key == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
      digitIndex--;
      if (digitIndex < 0) {
        digitIndex = 8;
      }
      cursor = digits[digitIndex];
      return true;
    }

    return handleNavKey(gameAction, key);
  }

  protected final boolean handleNavKey(int gameAction, int key) {
    if (key == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
      moveCursor((byte) 4);
      digits[digitIndex] = cursor;
      return true;
    } else if (key == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
      moveCursor((byte) 3);
      digits[digitIndex] = cursor;
      return true;
    }

    return false;
  }

  protected final void paint(ScreenGraphics g) {
    super.paint(g);

    int cy = formY + 10 + 15;

    // Draw digit input box
    int ix = formX + 20;
    int iy = cy + 16;

    Window.drawDigitBytes(g, digits, ix, iy, 8);

    // Draw corner brackets around input
    Window.drawCorners(g, ix - 8, iy + 3, 86, 3550755, false);

    // Draw cursor bracket at current digit
    // Right-to-left: digit position = 8 - digitIndex
    // Each digit slot is 8px wide, starting at ix+2
    int dp = 8 - digitIndex;
    int digitCenterX = ix + 2 + (dp << 3);
    Window.drawBracket(g, digitCenterX, iy - 4, 12);

    cy += 33;
    DotFont.draw(g, formX + 10, cy, rpg.Audio.labelTexts.getEntry(31), 0);

    // Draw the limit value to the right
    int gold = CardRegistry.gold;
    drawScoreText(g, formX + 105, cy + 1, gold);
  }
}
