/*
 * Class-change and point-reset screen driven by a phase counter. Phase 0 shows the opening menu,
 * and a "yes" on dialog 3 there spends 2000 gold to refund bonus and skill points. Phase 1 lets
 * left and right cycle the six classes, skipping the hero's own class. Confirm on an enabled class
 * shows dialog 3 with the cost level × upgradeLevel × 100, and paying it moves to phase 2. paint
 * then steps phases 2 to 5, applying the class and unequipping items, and ends with dialog 3 in
 * phase 6. A "yes" in phase 6 closes the screen and changes mode. When gold runs short, a notice
 * is shown (phase 7 or 8, where any key closes) or a ShopMenu opens, depending on soundEnabled.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import rpg.Audio;
import rpg.Dice;
import rpg.EncodedStrings;
import rpg.IntroScreen;
import rpg.Layout;

public final class LevelUpScreen extends SkillRow
{
  private DataPack dataPack;
  private byte phase;

  public LevelUpScreen()
  {
    super(null, (byte)6, (byte)1, (byte)1);
    this.animated = true;

    // Stepping right, and again while the class is not enabled, keeps the cursor off the hero's
    // class when the screen opens.
    if (CardRegistry.selectedClass == this.cursor)
    {
      handleKey(Canvas.RIGHT, Canvas.KEY_NUM6);
      while (!isEnabled(this.cursor))
        handleKey(Canvas.RIGHT, Canvas.KEY_NUM6);
    }

    this.dataPack = new DataPack("/t/j");
    // the class boxes are drawn with the in-game menu's images
    Audio.getInstance().acquire();
    this.phase = 0;
    // the menu's answer is not a yes/no (3): 0 picks a new class, 1 asks to reset the points
    this.child = new IdleState(this, this.dataPack.getEntry(3), this.dataPack.getEntries(10, 11), (byte)2, false);

    GameScreen.getInstance();
    GameScreen.requestRedraw();
  }

  /**
   * close releases the Audio images acquired in the constructor and ends the sub-screen.
   */
  private void close()
  {
    this.dataPack = null;
    Audio.getInstance().release();
    Rules.closeSubScreen();
    GameScreen.needsRedraw = true;
  }

  final boolean handleKey(int action, int keyCode)
  {
    // An open ShopMenu gets keys before the back and phase checks.
    if ((this.child != null) && ((this.child instanceof ShopMenu)) && (passKeyToChild(action, keyCode)))
    {
      return true;
    }

    // Back closes the screen only in phases 0 and 1, and in phase 7 or 8 any key closes it.
    if (((Window.isBackKey(action, keyCode)) && (this.phase <= 1)) || (this.phase >= 7))
    {
      close();
      return true;
    }

    if (passKeyToChild(action, keyCode))
    {
      return true;
    }

    if (Window.isConfirmKey(action, keyCode))
    {
      if (isEnabled(this.cursor))
      {
        byte[] classChange = Dice.concat(
          Dice.concat(Audio.stringTable.getEntry(CardRegistry.selectedClass + 1), 
          this.dataPack.getEntry(5)), 
          Dice.concat(Audio.stringTable.getEntry(this.cursor + 1), 
          this.dataPack.getEntry(6)));

        // For example, level 10 with upgradeLevel 2 costs 10 × 2 × 100 = 2000 gold. The same
        // formula is recomputed when the choice is paid.
        int cost = CardRegistry.hero.getLevel() * CardRegistry.upgradeLevel * 100;

        byte[] costText = Dice.concat(
          Dice.concat(EncodedStrings.costPrefix, 
          new StringBuffer().append("").append(cost).toString().getBytes()), 
          EncodedStrings.costSuffix);

        this.child = new IdleState(this, Dice.concat(classChange, costText), (byte)3, true);
      }
      else
      {
        this.child = new Form(this, this.dataPack.getEntry(4), '\000');
      }
    }
    else if (Window.isLeftKey(action, keyCode))
    {
      this.cursor = ((byte)((this.cursor - 1 + this.count) % this.count));

      // Landing on the hero's own class repeats the same key once, stepping over it. Both
      // directions wrap modulo count.
      if (CardRegistry.selectedClass == this.cursor)
        handleKey(action, keyCode);
    }
    else
    {
      if (!Window.isRightKey(action, keyCode))
      {
        return false;
      }

      this.cursor = ((byte)((this.cursor + 1) % this.count));

      if (CardRegistry.selectedClass == this.cursor)
        handleKey(action, keyCode);
    }
    return true;
  }

  final void handleChoice(byte dialogId, byte choice)
  {
    detach();

    // This result pair shows the notice and jumps to phase 8, where paint draws only the overlay
    // and any key closes.
    if ((dialogId == -1) && (choice == -1))
    {
      this.child = new Form(this, this.dataPack.getEntry(9), '\000');
      this.phase = 8;

      GameScreen.needsRedraw = true;
      return;
    }

    // This pair is treated exactly as a "yes" on dialog 3.
    if ((dialogId == -2) && (choice == -2))
    {
      dialogId = 3;
      choice = 0;
    }

    if (dialogId == 3)
    {
      if (this.phase == 0)
      {
        if (choice != 0)
        {
          close();
          return;
        }

        // The reset costs a flat 2000 gold and refunds both point kinds before closing.
        if (CardRegistry.gold >= 2000)
        {
          CardRegistry.gold -= 2000;

          CardRegistry.hero.refundBonusPoints();
          CardRegistry.hero.refundSkillPoints();

          close();
          return;
        }

        if (AbstractEntity.soundEnabled)
        {
          this.child = new Form(this, this.dataPack.getEntry(9), '\000');
          this.phase = 8;
        }
        else
        {
          this.child = new ShopMenu(this);
          ((ShopMenu)this.child).openVirtualCurrency();
          Logger.addEvent(61, "No money");
          Logger.addEvent(62, "Confirm yes");
        }
      }
      else if (this.phase == 1)
      {
        if (choice == 0)
        {
          int cost = CardRegistry.hero.getLevel() * CardRegistry.upgradeLevel * 100;

          if (CardRegistry.gold >= cost)
          {
            CardRegistry.gold -= cost;

            // upgradeLevel stops at 99, which caps how fast later costs grow.
            if (CardRegistry.upgradeLevel < 99)
              CardRegistry.upgradeLevel++;

            this.child = new Form(this, this.dataPack.getEntry(7));
            this.phase = 2;
          }
          else if (AbstractEntity.soundEnabled)
          {
            this.child = new Form(this, this.dataPack.getEntry(9), '\000');
            // Phase 7 makes the next key close the screen.
            this.phase = 7;
          }
          else
          {
            this.child = new ShopMenu(this);
            ((ShopMenu)this.child).openVirtualCurrency();
            Logger.addEvent(61, "No money");
            Logger.addEvent(62, "Confirm yes");
          }
        }
      }
      else if (this.phase == 6)
      {
        close();

        // The screen is closed first, and only a "yes" then switches mode.
        if (choice == 0)
          CardRegistry.changeMode((byte)6, (byte)1);
      }
    }
    else if (this.phase == 0)
    {
      if (choice == 0)
      {
        this.phase = 1;
      }
      else
      {
        this.child = new IdleState(this, this.dataPack.getEntry(12), (byte)3, true);
      }
    }
  }

  protected final void paint(ScreenGraphics g)
  {
    // Phase 8 and an open ShopMenu both make every paint call resetWorld.
    if ((this.phase == 8) || 
      ((this.child != null) && ((this.child instanceof ShopMenu))))
      GameScreen.getInstance().resetWorld();

    Window.drawOverlay(g, 3);

    // The opening menu and phase 8 draw nothing but the overlay.
    if ((this.phase == 0) || (this.phase == 8))
      return;

    int rowTop = drawRow(g, this.cursor);
    int boxY = rowTop + 2;

    g.setColor(0);
    g.fillRectTinted(this.x, 
      rowTop, Layout.PANEL_WIDTH, 65);

    g.setColor(6379080);

    Window.drawPanelBorder(g, this.x - 1, 
      boxY, 80, 47);

    Window.drawPanelBorder(g, this.x - 1 + 80 + 2, 
      boxY, 80, 47);

    int stripY = rowTop + 47 + 4;

    g.fillRectTinted(this.x, stripY, Layout.PANEL_WIDTH, 18);

    int leftX = IntroScreen.centerX - 40;

    BaseMenu.drawSelectionBox(g, CardRegistry.selectedClass, 
      leftX, 
      boxY + 26, Window.PALETTE[CardRegistry.selectedClass], 
      0, true, true);

    int rightX = IntroScreen.centerX + 40;

    BaseMenu.drawSelectionBox(g, this.cursor, 
      rightX, 
      boxY + 26, Window.PALETTE[this.cursor], 
      0, true, 
      isEnabled(this.cursor));

    // start the strip two classes before the cursor, not counting the hero's own class
    int shown = this.cursor;

    int remaining = 2;
    while (remaining > 0)
    {
      // For example, with cursor 3 and class 2: step to 2 (skipped), then 1 and 0 count. The strip
      // starts at 0, shows 0, 1, 3, 4, 5, and the cursor sits in the third box.
      if ((shown = (shown - 1 + 6) % 6) != CardRegistry.selectedClass) {
        remaining--;
      }
    }

    for (int slot = 0; slot < 5; slot++)
    {
      BaseMenu.drawSelectionBox(g, (byte)shown, this.x + 4 + 15 + slot * 31, 
        stripY + 3, shown != this.cursor ? 3550755 : Window.PALETTE[shown], 
        16711680, shown == this.cursor, isEnabled((byte)shown));

      // The hero's own class is skipped as the strip advances too.
      if ((shown = (shown + 1) % this.count) == CardRegistry.selectedClass)
      {
        shown = (shown + 1) % this.count;
      }

    }

    g.setColor(14597755);

    DotFont.drawAligned(g, IntroScreen.centerX, 
      Layout.titleY, this.dataPack.getEntry(0), 
      0, 1);

    DotFont.drawAligned(g, leftX, boxY + 5, 
      this.dataPack.getEntry(1), 
      0, 1);

    DotFont.drawAligned(g, rightX, boxY + 5, 
      this.dataPack.getEntry(2), 
      0, 1);

    g.drawSprite(Audio.iconSprite, IntroScreen.centerX, 
      boxY + 16 + 2, 17);

    Hero hero = CardRegistry.hero;

    // phases 2 to 5 advance one per frame
    switch (this.phase)
    {
    case 2:
      break;
    case 3:
      // Whether the second gear line is worn is compared before and after the class change, and
      // only a change unequips the items found for 0, 4 and 6.
      boolean hadSecondGearLine = CardRegistry.wearsSecondGearLine();

      hero.selectClass(this.cursor);

      if (CardRegistry.wearsSecondGearLine() != hadSecondGearLine)
      {
        hero.unequip(hero.findCoin((byte)0));
        hero.unequip(hero.findCoin((byte)4));
        hero.unequip(hero.findCoin((byte)6));
      }
      break;
    case 4:
      // Items found for 3 and 5 are unequipped on every class change.
      hero.unequip(hero.findCoin((byte)3));
      hero.unequip(hero.findCoin((byte)5));

      Audio.track = Sound.currentTrack();
      break;
    case 5:
      // The phase advances to 6 below, so the answer to this dialog is handled as the phase-6 case
      // in handleChoice.
      detach();

      this.child = new IdleState(this, this.dataPack.getEntry(8), (byte)3, true);
      break;
    default:
      return;
    }

    // Only phases 2 to 5 reach here. Marking dirty forces another paint, which runs the next
    // phase.
    this.phase = ((byte)(this.phase + 1));
    markDirty();
  }

  final boolean handleKeyPress(int action, int keyCode)
  {
    return handleKey(action, keyCode);
  }

  final void reset(byte dialogId, byte choice)
  {
    handleChoice(dialogId, choice);
  }
}
