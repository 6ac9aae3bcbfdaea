package unnamed;

import rpg.Audio;
import rpg.Dice;
import rpg.EncodedStrings;
import rpg.IntroScreen;
import rpg.Layout;

public final class LevelUpScreen extends SkillRow
{
  private DataPack dataPack;
  private byte step;

  public LevelUpScreen()
  {
    super(null, (byte)6, (byte)1, (byte)1);
    this.animated = true;

    if (CardRegistry.selectedClass == this.cursor)
    {
      handleKey(5, 54);
      while (!isEnabled(this.cursor))
        handleKey(5, 54);
    }

    this.dataPack = new DataPack("/t/j");
    // the class boxes are drawn with the in-game menu's images
    Audio.getInstance().acquire();
    this.step = 0;
    // the menu's answer is not a yes/no (3): 0 picks a new class, 1 asks to reset the points
    this.child = new IdleState(this, this.dataPack.getEntry(3), this.dataPack.getEntries(10, 11), (byte)2, false);

    GameScreen.getInstance();
    GameScreen.requestRedraw();
  }

  private void close()
  {
    this.dataPack = null;
    Audio.getInstance().release();
    Rules.closeSubScreen();
    GameScreen.needsRedraw = true;
  }

  final boolean handleKey(int keyCode, int action)
  {
    if ((this.child != null) && ((this.child instanceof ShopMenu)) && (routeHit(keyCode, action)))
    {
      return true;
    }

    if (((Window.isBackKey(keyCode, action)) && (this.step <= 1)) || (this.step >= 7))
    {
      close();
      return true;
    }

    if (routeHit(keyCode, action))
    {
      return true;
    }

    if (Window.isConfirmKey(keyCode, action))
    {
      if (isEnabled(this.cursor))
      {
        byte[] classChange = Dice.concat(
          Dice.concat(Audio.stringTable.getEntry(CardRegistry.selectedClass + 1), 
          this.dataPack.getEntry(5)), 
          Dice.concat(Audio.stringTable.getEntry(this.cursor + 1), 
          this.dataPack.getEntry(6)));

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
    else if (Window.isLeftKey(keyCode, action))
    {
      this.cursor = ((byte)((this.cursor - 1 + this.count) % this.count));

      if (CardRegistry.selectedClass == this.cursor)
        handleKey(keyCode, action);
    }
    else
    {
      if (!Window.isRightKey(keyCode, action))
      {
        return false;
      }

      this.cursor = ((byte)((this.cursor + 1) % this.count));

      if (CardRegistry.selectedClass == this.cursor)
        handleKey(keyCode, action);
    }
    return true;
  }

  final void handleChoice(byte first, byte second)
  {
    detach();

    if ((first == -1) && (second == -1))
    {
      this.child = new Form(this, this.dataPack.getEntry(9), '\000');
      this.step = 8;

      GameScreen.needsRedraw = true;
      return;
    }

    if ((first == -2) && (second == -2))
    {
      first = 3;
      second = 0;
    }

    if (first == 3)
    {
      if (this.step == 0)
      {
        if (second != 0)
        {
          close();
          return;
        }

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
          this.step = 8;
        }
        else
        {
          this.child = new ShopMenu(this);
          ((ShopMenu)this.child).openVirtualCurrency();
          Logger.addEvent(61, "No money");
          Logger.addEvent(62, "Confirm yes");
        }
      }
      else if (this.step == 1)
      {
        if (second == 0)
        {
          int cost = CardRegistry.hero.getLevel() * CardRegistry.upgradeLevel * 100;

          if (CardRegistry.gold >= cost)
          {
            CardRegistry.gold -= cost;

            if (CardRegistry.upgradeLevel < 99)
              CardRegistry.upgradeLevel++;

            this.child = new Form(this, this.dataPack.getEntry(7));
            this.step = 2;
          }
          else if (AbstractEntity.soundEnabled)
          {
            this.child = new Form(this, this.dataPack.getEntry(9), '\000');
            this.step = 7;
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
      else if (this.step == 6)
      {
        close();

        if (second == 0)
          CardRegistry.openScreen((byte)6, (byte)1);
      }
    }
    else if (this.step == 0)
    {
      if (second == 0)
      {
        this.step = 1;
      }
      else
      {
        this.child = new IdleState(this, this.dataPack.getEntry(12), (byte)3, true);
      }
    }
  }

  protected final void paint(ScreenGraphics g)
  {
    if ((this.step == 8) || 
      ((this.child != null) && ((this.child instanceof ShopMenu))))
      GameScreen.getInstance().resetWorld();

    Window.drawOverlay(g, 3);

    if ((this.step == 0) || (this.step == 8))
      return;

    int rowTop = drawRow(g, this.cursor);
    int boxY = rowTop + 2;

    g.setColor(0);
    g.fillRectTinted(this.x, 
      rowTop, 160, 65);

    g.setColor(6379080);

    Window.drawPanelBorder(g, this.x - 1, 
      boxY, 80, 47);

    Window.drawPanelBorder(g, this.x - 1 + 80 + 2, 
      boxY, 80, 47);

    int stripY = rowTop + 47 + 4;

    g.fillRectTinted(this.x, stripY, 160, 18);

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
      if ((shown = (shown - 1 + 6) % 6) != CardRegistry.selectedClass) {
        remaining--;
      }
    }

    for (int slot = 0; slot < 5; slot++)
    {
      BaseMenu.drawSelectionBox(g, (byte)shown, this.x + 4 + 15 + slot * 31, 
        stripY + 3, shown != this.cursor ? 3550755 : Window.PALETTE[shown], 
        16711680, shown == this.cursor, isEnabled((byte)shown));

      if ((shown = (shown + 1) % this.count) == CardRegistry.selectedClass)
      {
        shown = (shown + 1) % this.count;
      }

    }

    g.setColor(14597755);

    DotFont.drawText(g, IntroScreen.centerX, 
      Layout.titleY, this.dataPack.getEntry(0), 
      0, 1);

    DotFont.drawText(g, leftX, boxY + 5, 
      this.dataPack.getEntry(1), 
      0, 1);

    DotFont.drawText(g, rightX, boxY + 5, 
      this.dataPack.getEntry(2), 
      0, 1);

    g.drawSprite(Audio.iconSprite, IntroScreen.centerX, 
      boxY + 16 + 2, 17);

    Hero hero = CardRegistry.hero;

    // steps 2 to 5 advance one per frame
    switch (this.step)
    {
    case 2:
      break;
    case 3:
      boolean couldLevelUp = CardRegistry.canLevelUp();

      hero.selectClass(this.cursor);

      if (CardRegistry.canLevelUp() != couldLevelUp)
      {
        hero.unequip(hero.findCoin((byte)0));
        hero.unequip(hero.findCoin((byte)4));
        hero.unequip(hero.findCoin((byte)6));
      }
      break;
    case 4:
      hero.unequip(hero.findCoin((byte)3));
      hero.unequip(hero.findCoin((byte)5));

      Audio.track = Audio.getInstance().currentTrack();
      break;
    case 5:
      detach();

      this.child = new IdleState(this, this.dataPack.getEntry(8), (byte)3, true);
      break;
    default:
      return;
    }

    this.step = ((byte)(this.step + 1));
    markDirty();
  }

  final boolean hitTest(int keyCode, int action)
  {
    return handleKey(keyCode, action);
  }

  final void reset(byte first, byte second)
  {
    handleChoice(first, second);
  }
}
