/*
 * Save-slot screen with three rows and a summary panel for the slot under the cursor. The mode
 * passed in picks the title and what confirm does. In mode 1, a filled slot's class, difficulty
 * and extra value are copied into CardRegistry before entering screen 1. In mode 0, a filled slot
 * opens dialog 3, and its "yes" clears gold before handing the slot to ReturnScreen. In mode 3,
 * the slot is prepared and an OptionsMenu opens, and a "yes" on dialog 3 replaces the parent's
 * screen with StartScreen. Slot bytes used: 13 class, 14 level, 15 counter, 16 difficulty, 17
 * extra, 18 time, 26 name length, 27 onward name.
 */
package unnamed;

import rpg.Audio;
import rpg.Dice;
import rpg.EncodedStrings;
import rpg.IntroScreen;
import rpg.Layout;

final class ClassScreen extends StatusBarWidget
{
  /**
   * Holds 0 to 3. It also goes back to the parent's cursor when this screen is left with the back
   * key.
   */
  private byte mode = 0;
  private byte[] title;

  public ClassScreen(Window owner, byte screenMode)
  {
    super(owner, (byte)3);

    // Case 3 falls into case 2, which sets nothing, so mode 2 leaves the title unset.
    switch (this.mode = screenMode)
    {
    case 0:
      this.title = Audio.slotTexts.getEntry(0);
      break;
    case 1:
      this.title = Audio.messages.getEntry(6);

      // A remembered slot is restored only when it is above 0.
      if (CardRegistry.selectedSlot > 0)
        this.cursor = CardRegistry.selectedSlot;

      // fall back to the first filled save slot
      if (CardRegistry.saveSlots[this.cursor] == null)
      {
        this.cursor = 0;

        // If all three slots are empty, the cursor stays at 0.
        for (byte slotIndex = 0; slotIndex < 3; slotIndex = (byte)(slotIndex + 1))
        {
          if (CardRegistry.saveSlots[slotIndex] != null)
          {
            this.cursor = slotIndex;
            break;
          }
        }
      }
      break;
    case 3:
      if (CardRegistry.introPending)
      {
        this.child = new Form(this, EncodedStrings.introNotice, '\000');
        // The flag is cleared so the notice appears only on the first visit.
        CardRegistry.introPending = false;

        Sound.stop();
      }

      this.title = Audio.dialogs.getEntry(12);
    case 2:
    }
  }

  final boolean handleKey(int action, int keyCode)
  {
    if (passKeyToChild(action, keyCode))
    {
      return true;
    }

    if (Window.isBackKey(action, keyCode))
    {
      // The parent's cursor goes back to the entry matching this mode before the parent detaches.
      this.parent.cursor = this.mode;
      this.parent.detach();
      return true;
    }

    if (Window.isConfirmKey(action, keyCode))
    {
      if (this.mode == 1)
      {
        // An empty slot only shows a notice and loads nothing.
        if (CardRegistry.saveSlots[this.cursor] == null)
        {
          this.child = new Form(this, 
            Audio.slotTexts.getEntry(5), '\000');
        }
        else {
          CardRegistry.selectedSlot = this.cursor;

          byte[] slotData = CardRegistry.saveSlots[CardRegistry.selectedSlot];
          CardRegistry.selectedClass = slotData[13];
          CardRegistry.savedDifficulty = slotData[16];
          CardRegistry.extraValue = slotData[17];

          CardRegistry.enterScreen(1);
        }
      }
      else if (this.mode == 0)
      {
        if (CardRegistry.saveSlots[this.cursor] != null)
        {
          // Starting the dialog's cursor on 1 preselects the second answer, and handleChoice acts
          // only on choice 0.
          this.child = new IdleState(this, 
            Audio.slotTexts.getEntry(8), 
            (byte)3, false, true);

          this.child.cursor = 1;
        }
        else {
          returnToMenu();
        }
      }
      else if (this.mode == 3)
      {
        // An empty slot makes confirm do nothing in this mode, but the key is still consumed
        // below.
        if (CardRegistry.saveSlots[this.cursor] != null)
        {
          CardRegistry.selectedSlot = this.cursor;
          CardRegistry.selectedClass = CardRegistry.saveSlots[this.cursor][13];
          CardRegistry.prepareSlot();

          CardRegistry.refreshHero();
          CardRegistry.setHeroVisible(false);

          this.child = new OptionsMenu(this);
        }
      }

      return true;
    }

    // All other keys fall to vertical navigation through the three rows.
    return handleVerticalKey(action, keyCode);
  }

  final void handleChoice(byte dialogId, byte choice)
  {
    // This removes the dialog that reported the choice, before anything new is attached.
    detach();

    if ((dialogId == 3) && (choice == 0))
    {
      if (this.mode == 0)
      {
        // Gold is reset before returnToMenu records the slot and opens ReturnScreen.
        CardRegistry.gold = 0;

        returnToMenu();
      }
      else if (this.mode == 3)
      {
        detach();

        this.child = new Form(this, 
          Audio.dialogs.getEntry(14));

        CardRegistry.prepareSlot();
        CardRegistry.setHeroVisible(true);

        Sound.play();

        this.parent.detach();
        this.parent.child = new StartScreen(this.parent);
      }
    }
  }

  private void returnToMenu()
  {
    CardRegistry.selectedSlot = this.cursor;
    this.child = new ReturnScreen(this);
  }

  protected final void paint(ScreenGraphics g)
  {
    int rowY;
    IntroScreen.drawTiledBand(g, true);

    g.setColor(14597755);

    DotFont.drawAligned(g, IntroScreen.centerX, 
      Layout.titleY, this.title, 0, 1);

    for (byte slotIndex = 0; slotIndex < 3; slotIndex = (byte)(slotIndex + 1))
    {
      // Rows are 14 px high and 15 px apart, so slot 2 spans y+46 to y+60, just above the panel at
      // y+68.
      rowY = y + 16 + slotIndex * 15;

      // `>>` binds after the subtraction, so this centres the panel: (screenWidth − PANEL_WIDTH) /
      // 2.
      Window.drawBevel(g, (IntroScreen.screenWidth - Layout.PANEL_WIDTH >> 1), 
        rowY, Layout.PANEL_WIDTH, 14, 
        this.cursor == slotIndex ? 6684672 : 3550755, 
        this.cursor == slotIndex ? 12386304 : 7027456);

      // There are three text colours: the cursor row, an empty slot, and a filled slot.
      g.setColor(slotIndex == this.cursor ? 16777215 : 
        CardRegistry.saveSlots[slotIndex] == null ? 8355711 : 12630160);

      // The label is message 27 followed by a space and the 1-based slot number.
      DotFont.drawAligned(g, IntroScreen.centerX, 
        rowY - 1, 
        Dice.concat(Audio.messages.getEntry(27), new StringBuffer().append(" ").append(slotIndex + 1).toString().getBytes()), 0, 1);
    }

    int panelX = IntroScreen.screenWidth - Layout.PANEL_WIDTH >> 1;

    int panelY = y + 68;

    Window.drawBevel(g, panelX, panelY, Layout.PANEL_WIDTH, 70, 3550755, 7027456);

    drawSlotSummary(g, panelX, panelY);

    if (this.child == null)
      Window.drawOverlay(g, 3);
  }

  private void drawSlotSummary(ScreenGraphics g, int left, int top)
  {
    byte[] slotData;
    // An empty slot shows message 28 in place of the summary.
    if ((slotData = CardRegistry.saveSlots[this.cursor]) == null)
    {
      g.setColor(12630160);

      DotFont.draw(g, left + 4, top + 4, 
        Audio.messages.getEntry(28), 0);

      return;
    }

    // drawn only: the class of a new hero in this slot is picked after this screen
    byte heroClass = slotData[13];

    int innerX = left + 3;
    int innerY = top + 3;

    // The class byte indexes PALETTE and classIcons directly, and stringTable at class + 1.
    g.setColor(Window.PALETTE[heroClass]);

    Window.drawPanelBorder(g, innerX, innerY, 
      22, 14);

    g.drawSprite(Audio.classIcons[heroClass], 
      innerX + 6, innerY + 1, 20);

    g.setColor(16777215);

    DotFont.draw(g, innerX + 26, innerY + 1, 
      Audio.stringTable.getEntry(heroClass + 1), 0);

    byte level = slotData[14];

    g.setColor(14597755);

    DotFont.draw(g, innerX + 60 + 25, innerY + 1, 
      Audio.stringTable.getEntry(10), 0);

    Window.drawNumber(g, level, innerX + 87 + 25, 
      innerY + 5, 4, 0);

    Window.drawCounter(g, slotData[15], innerX + 100 + 25, 
      innerY + 5);

    // The time is stored as seconds and split with no zero padding. For example, 3725 becomes
    // 1:2:5.
    long totalSeconds = Dice.readLong(slotData, 18);

    long remaining = totalSeconds;

    int seconds = (int)(remaining % 60L);
    remaining /= 60L;

    int minutes = (int)(remaining % 60L);
    remaining /= 60L;

    int hours = (int)remaining;

    int timeY = top + 30 + 5;

    g.setColor(16777215);

    DotFont.draw(g, innerX + 4, timeY, 
      Audio.slotTexts.getEntry(6), 0);

    DotFont.draw(g, innerX + 64 + 25, timeY, 
      new StringBuffer().append("").append(hours).append(":").append(minutes).append(":").append(seconds).toString()
      .getBytes(), 0);

    // Byte 26 gives the name length, so the name occupies bytes 27 to 26 + length.
    byte[] name = new byte[slotData[26]];

    System.arraycopy(slotData, 27, 
      name, 0, name.length);

    DotFont.drawAligned(g, IntroScreen.centerX, top + 15 + 5, 
      name, 0, 1);

    // Painting writes savedDifficulty and extraValue as a side effect, so these globals follow
    // whichever slot the cursor is on.
    CardRegistry.savedDifficulty = slotData[16];

    int hearts = CardRegistry.savedDifficulty + 1;

    int heartWidth = Audio.heartSprite.getWidth();

    // The hearts are centred, with 2 px gaps. For example, difficulty 2 gives 3 hearts; with 8-px
    // sprites the total width is 24 + 4 = 28, so heartX = (screenWidth − 28) / 2.
    int heartX = IntroScreen.screenWidth - (heartWidth * hearts + (hearts - 1 << 1)) >> 1;

    int heartY = top + 45 + 3;

    for (int i = 0; i < hearts; i++)
      g.drawSprite(Audio.heartSprite, heartX + (heartWidth + 2) * i, heartY, 
        20);

    CardRegistry.extraValue = slotData[17];
  }

  /**
   * This simply forwards to handleKey, as reset does to handleChoice.
   */
  final boolean handleKeyPress(int action, int keyCode)
  {
    return handleKey(action, keyCode);
  }

  final void reset(byte dialogId, byte choice)
  {
    handleChoice(dialogId, choice);
  }
}
