/*
 * Drives the main play screen: it paints the active mode each frame, routes key presses and
 * releases to the matching handler, runs loading work on a background thread and keeps the bottom
 * status bar (HUD) up to date. Rendering and input share static state: the mode held in
 * CardRegistry.mode, redraw flags, per-stat dirty flags and a timed enemy popup. drawScreen
 * replays any key release that was deferred during the previous frame before it paints, and
 * startLoading switches to the loading mode before the worker thread calls run. drawHud repaints
 * only the parts whose flags are set, then clears needsRedraw.
 */
package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Canvas;

import rpg.Audio;
import rpg.Engine;
import rpg.IntroScreen;
import rpg.RPGHeroEx;

public class GameScreen extends IntroScreen {
  /**
   * Tri-state flag: -1 means not yet checked, 1 means cheats are off and 0 means cheats are on. It
   * is resolved once, by the first constructor call.
   */
  private static byte cheatMode = -1;
  public static boolean invincible = false;
  /**
   * The viewport is the whole screen minus the 33-pixel HUD strip at the bottom; drawHud draws
   * that strip at screenHeight - 33.
   */
  public static int viewportWidth;
  public static int viewportHeight;
  public static int viewportCenterX;
  public static int viewportCenterY;

  public static boolean needsRedraw;
  public static boolean refreshPending;
  /**
   * Indexed by the stat number passed to drawBar (0 to 3); drawBar clears the entry after it
   * repaints that bar.
   */
  public static boolean[] dirtyRegions;
  public static boolean forceRedraw;
  int animStep = 0;
  private static int popupTimer;
  private static Monster2 popupMonster;
  private static GameImage popupImage;
  private DataPack stringTable;
  private int textLine;
  private byte blinkFrame;

  private boolean keyPending = false;
  private int pendingKey = 0;
  /**
   * Number of frames in menu mode 2 that still force a full redraw after a reset.
   */
  private byte introFrames = 2;
  private static boolean confirmPending = false;
  private static GameScreen instance = null;
  /**
   * Each array holds one colour per pixel row of its bar, so its length must be at least the bar
   * height passed to drawBar; the second array has one entry for a one-row bar.
   */
  private final int[] hpColors = new int[] {9700099, 16712451, 16740355, 11862787};
  private final int[] xpColors = new int[] {16776960};
  private final int[] rageColors = new int[] {51968, 10090752, 51968};
  private final int[] manaColors = new int[] {5747455, 3208959, 5747455};

  public GameScreen() {
    viewportWidth = IntroScreen.screenWidth;
    viewportHeight = IntroScreen.screenHeight - 33;
    // Subtraction binds tighter than the shift, so a 240-pixel width gives (240 - 16) >> 1 = 112.
    viewportCenterX = viewportWidth - 16>>1;
    viewportCenterY = viewportHeight>>1;
    
    if (cheatMode < 0) {
      cheatMode = 1;

      try {
        // test builds enable cheats through an application property
        String property;
        if ((property = RPGHeroEx.instance.getAppProperty("EA-Porting-Test-Cheat-Enable")) != null
            && property.trim().equals("We.are.QA.need.CHEAT.PLEASE")) {
          // If the property is missing or does not match, cheatMode keeps the 1 set above, so the
          // lookup is never repeated.
          cheatMode = 0;
        }
      } catch (Exception e) {
         e.printStackTrace();
      }
    }
  }

  /**
   * Creates the shared screen lazily; startLoading hands this same static instance to its worker
   * thread.
   */
  public static GameScreen getInstance() {
    if (instance == null) {
      instance = new GameScreen();
    }

    return instance;
  }

  public final void resetIntro() {
    introFrames = 2;
  }

  /**
   * The synthetic release of key 5 ends any queued hero action. canUseMenu is called for its side
   * effect of resolving a waiting turn, and its result is ignored.
   */
  public final void startGame() {
    Sound.startTime = 0L;
    if (CardRegistry.mode == 2) {
      Sound.reset();
    }

    this.handleKey(1, Canvas.KEY_NUM5);
    canUseMenu();
    IntroScreen.redrawAll = true;
    needsRedraw = true;
    forceRedraw = true;
    stage = 3;
    this.introFrames = 2;
  }

  /**
   * On screens wider than 240 the clip covers only the board, whose size is in 16-pixel tiles; a
   * 10-tile board is 160 pixels wide unless the viewport ends sooner. Smaller screens clip to the
   * whole viewport.
   */
  public static void drawViewport(ScreenGraphics g) {
    if (IntroScreen.screenWidth > 240) {
      g.setClip(CardRegistry.board.originX, CardRegistry.board.originY,
          Math.min(Board.width << 4, viewportWidth - CardRegistry.board.originX),
          Math.min(Board.height << 4, viewportHeight - CardRegistry.board.originY));
    } else {
      g.setClip(0, 0, viewportWidth, viewportHeight);
    }

  }

  protected final void drawScreen(ScreenGraphics g) {
    graphics = g;

    // A release that arrives after a press in the same frame is stored in pendingKey, and is
    // replayed here so each press is handled before its release.
    keyPending = false;
    if (this.pendingKey != 0) {
      this.handleKey(1, this.pendingKey);
      this.pendingKey = 0;
    }

    // While the overlay is open it is the only thing painted; handleKey swallows every key except
    // pound, which closes it.
    if (CardRegistry.overlayOpen) {
      AbstractEntity.drawPanel(g, rpg.Layout.originX, (rpg.Layout.panelHalfHeight << 1) - 20, rpg.Layout.PANEL_WIDTH, 150);
      g.setColor(15723216);
      g.drawRect(rpg.Layout.originX, (rpg.Layout.panelHalfHeight << 1) - 20, 159, 149);
      g.setColor(3550755);
      if (CardRegistry.overlayText != null) {
        DotFont.drawInWidth(g, rpg.Layout.originX+10, (rpg.Layout.panelHalfHeight << 1) - 10, 150, 1, CardRegistry.overlayText);
        DotFont.drawAligned(g, centerX, screenHeight - 62, rpg.Audio.texts.getEntry(27), 0, 1);
      }
      return;

    } else {
      // A pending switch to screen 2 is turned into a background load that happens from inside the
      // draw loop.
      if (CardRegistry.pendingScreen == 2) {
        CardRegistry.pendingScreen = 0;
        startLoading((byte)2, false);
      }
      CardRegistry.refreshCards();
      // Queued sequencer content takes priority over every mode, and its render path skips the
      // flushGraphics call at the end of this method.
      if (Sequencer.hasPending()) {
        Sequencer.render(graphics);
        return;
      } else {
        switch(CardRegistry.mode) {
          case 0:
            ConfirmDialog.drawConfirm(graphics, 0);
            break;
          case 1:
            drawIntro(graphics);
            break;
          case 2:
            if (introFrames > 0) {
              IntroScreen.redrawAll = true;
              introFrames--;
            }

          GameMenu.getInstance().draw(graphics);
            break;
          case 3:
            resetWorld();
            break;
          case 4:
        if (Rules.update()) {
          Rules.render(graphics);
        }
            break;
          case 5:
            this.flushRedraw(MainMenu.getInstance());
        MainMenu.getInstance().renderScreen(graphics);
            break;
          case 7: {
            ScreenGraphics canvas = graphics;
            // Wipe transition: for animStep 0 to 4, five horizontal bands each grow by step pixels
            // per frame. With a 320-pixel screen, bandHeight is 64 and step is 12, so at animStep
            // 4 each band is 48 pixels tall.
            if(this.animStep < 5) {
              int bandHeight = IntroScreen.screenHeight / 5;
              int step = bandHeight / 5;

              for(int band = 0; band < 5; ++band) {
                canvas.fillRectTinted(0, bandHeight * band, IntroScreen.screenWidth, step * this.animStep);
              }
            } else {
              // The text is drawn twice, first one pixel down and right in a darker colour as a
              // shadow. Its last argument grows by 2 per frame from animStep 5 onward.
              fillScreenWithColor(canvas, 0);
              byte[] text = Audio.texts.getEntry(14);
              int textWidth = DotFont.measureWidth(text);
              canvas.setColor(6242111);
              DotFont.drawText(canvas, centerX - textWidth / 2 + 1, centerY - 20 + 1, 200, 1, text, 0, 0, this.animStep - 5 << 1);
              canvas.setColor(16727871);
              DotFont.drawText(canvas, centerX - textWidth / 2, centerY - 20, 200, 1, text, 0, 0, this.animStep - 5 << 1);

              int effectStep;
              // The effect frame follows animStep but stops at 8.
              if((effectStep = this.animStep - 5) > 8) {
                effectStep = 8;
              }

              Hero.playEffect(centerX, centerY + 20, effectStep);
              // Once animStep passes 43, the music fades out and loading of mode 2 begins.
              if(this.animStep > 43) {
                Sound.fadeOut();
                getInstance().startLoading((byte)2, false);
              }
            }

            ++this.animStep;
            break;
          }
          case 8:
            this.flushRedraw(null);
            CardRegistry.board.paint(graphics);
            break;
          case 10: {
            fillScreenWithColor(graphics, 0);
            // Only the first page (textLine 0) is shown. After it finishes, textLine is 1, so the
            // next frame drops the string table and changes mode.
            if(this.textLine > 0) {
              this.stringTable = null;
              CardRegistry.changeMode((byte)3, (byte)11, (byte)1);
            } else {
              // Brightness fades in at 50, 100 and 150 for animStep 0 to 2. It stays white until
              // 14, fades out at 255, 205 and 155 for 15 to 17, then turns black.
              int firstEntry = this.textLine * 7;
              if(this.animStep < 3) {
                graphics.setColorRGB(50 + 50 * this.animStep, 50 + 50 * this.animStep, 50 + 50 * this.animStep);
              } else if(this.animStep < 15) {
                graphics.setColor(16777215);
              } else if(this.animStep < 18) {
                graphics.setColorRGB(255 - 50 * (this.animStep - 15), 255 - 50 * (this.animStep - 15), 255 - 50 * (this.animStep - 15));
              } else {
                graphics.setColor(0);
              }

              // Seven lines spaced 15 pixels apart start here; a 320-pixel screen gives (320 - 84)
              // >> 1 = 118.
              int textTop = IntroScreen.screenHeight - 84 >> 1;

              for(int line = 0; line < 7; ++line) {
                byte[] entry;
                // Null entries are skipped, so a page may hold fewer than seven lines.
                if((entry = this.stringTable.getEntry(firstEntry + line)) != null) {
                  DotFont.drawAligned(graphics, centerX, textTop + line * 15, entry, 0, 1);
                }
              }

              // After 20 frames the page counter advances and animStep restarts at 0.
              if(this.animStep < 20) {
                ++this.animStep;
              } else {
                if(this.textLine <= 0) {
                  ++this.textLine;
                  this.animStep = 0;
                }

              }
            }
            break;
          }
          case 11:
        graphics.setTint(255);
            fillScreenWithColor(graphics, 0);
            graphics.setColor(16777215);
            // The headline text depends on whether any lives remain: entry 34 if so, otherwise
            // entry 33.
            DotFont.drawAligned(graphics, centerX, centerY - 20, Audio.texts.getEntry(CardRegistry.remainingLives > 0 ? 34 : 33), 0, 1);
            DotFont.drawAligned(graphics, centerX, centerY + 10, Audio.texts.getEntry(32), 0, 1);
            break;
          case 12:
            Tutorial.drawPage(graphics, 0);
            break;
          default:
            break;
        }
      }
    }

    Engine.flushGraphics();
  }

  /**
   * The order of beginTurn and endTurn depends on whether the engine has pending work; only the
   * pending case deals new cards. The board and HUD are then repainted.
   */
  public final void resetWorld() {
    if (Engine.pendingCount > 0) {
      CardRegistry.beginTurn();
      CardRegistry.endTurn();
      CardRegistry.dealCards(true, true);
    } else {
      CardRegistry.endTurn();
      CardRegistry.beginTurn();
    }

    CardRegistry.board.redraw();
    this.drawHud();
  }

  /**
   * Body of the loader thread that startLoading starts. It does work only while the screen is in
   * loading mode 1 and resets mode to -1 when done.
   */
  public void run() {
    if (CardRegistry.mode == 1) {
      switch(mode) {
        case 2:
          CardRegistry.prepareRound();
          IntroScreen.updateProgress();
          GameMenu.getInstance();
          IntroScreen.updateProgress();
          Sound.stopAll();
          Sound.play((byte)0, true);
          IntroScreen.updateProgress();
          CardRegistry.beginGame();
          break;
        case 3:
          GameMenu.releaseResources();
          Audio.savedTrack = Sound.currentTrack();
          IntroScreen.updateProgress();
          Sound.resume();
          IntroScreen.updateProgress();
          // Case 3 deliberately falls through into case 4 after it releases the menu and resumes
          // sound, so both paths finish by restarting music and entering mode 2 with the saved
          // level, stage and difficulty.
          mode = 4;
        case 4:
          Rules.resetScript();
          IntroScreen.updateProgress();
          Audio.startMusic();
          Sound.init();
          IntroScreen.updateProgress();
          CardRegistry.changeMode((byte)2, CardRegistry.levelIndex, CardRegistry.stageIndex, CardRegistry.difficulty);
          break;
        default:
          break;
      }

      mode = -1;
    }

  }

  /**
   * Type 0 is a press and type 1 is a release. The method always returns true, and ignores input
   * while the canvas is missing or the game is paused.
   */
  protected final boolean handleKey(int type, int key) {
    if (Engine.getCanvas() != null && !MainCanvas.paused) {
      if (key == Canvas.KEY_POUND && CardRegistry.overlayOpen) {
        CardRegistry.overlayOpen = false;
        return true;
      }

      if (CardRegistry.overlayOpen) {
        return true;
      } else {
        int action;
        if (type == 0) {
            keyPending = true;
            
            switch(key) {
                // Soft-key codes -7 and -6 are passed on raw because they have no game action;
                // every other key is translated by ScreenManager.getGameAction.
                case -7:
                case -6:
                    action = key;
                    break;
                default:
                    action = ScreenManager.getGameAction(key);
            }
            
            if(Sequencer.hasPending()){
                Sequencer.onInput(action, key);
            }else{
                dispatch: switch (CardRegistry.mode) {
                  case 0:
                    ConfirmDialog.handleKey(action, key);
                    break;
                  case 2:
                    GameMenu.getInstance().handleKeyPress(action, key);
                    break;

                  case 3:
                    // directional game actions are mapped onto their keypad digits
                    int keyCode = key;

                    // Soft keys leave the whole dispatch after their menu checks. The directions
                    // and fire are rewritten as keypad digits so that arrow keys and the number
                    // pad share one switch.
                    switch(action) {
                        case -7:
                            if (!AbstractEntity.soundEnabled && canUseMenu()) {
                              CardRegistry.changeMode((byte)6, (byte)3);
                            }
                        break dispatch;
                        case -6:
                            if (canUseMenu()) {
                              CardRegistry.changeMode((byte)6);
                            }
                        break dispatch;
                        case Canvas.UP:
                            keyCode = Canvas.KEY_NUM2;
                            break;
                        case Canvas.LEFT:
                            keyCode = Canvas.KEY_NUM4;
                            break;
                        case Canvas.RIGHT:
                            keyCode = Canvas.KEY_NUM6;
                            break;
                        case Canvas.DOWN:
                            keyCode = Canvas.KEY_NUM8;
                            break;
                        case Canvas.FIRE:
                            keyCode = Canvas.KEY_NUM5;
                    }
                    
                    switch(keyCode) {
                        case Canvas.KEY_POUND:
                            // In cheat mode, pound toggles invincibility and then uses the quick
                            // item as usual.
                            if(cheatMode == 0){
                               invincible = !invincible;
                            }
                            refreshPending = CardRegistry.hero.useQuickItem(false);
                            break;
                        case Canvas.KEY_STAR:
                            if (canUseMenu()) {
                              // starKeyAction selects the behaviour: 1 opens menu mode 6, 0 asks
                              // for confirmation through mode 8 and marks confirmPending, and any
                              // other value does nothing.
                              if (Engine.starKeyAction == 1) {
                                CardRegistry.changeMode((byte)6, (byte)2);
                              } else if (Engine.starKeyAction == 0) {
                                confirmPending = true;
                                CardRegistry.changeMode((byte)3, (byte)8, (byte)3);
                                forceRedraw = true;
                              }
                            }
                          break;
                        case Canvas.KEY_NUM0:
                            refreshPending = CardRegistry.hero.useQuickItem(true);
                            break;
                        case Canvas.KEY_NUM1:
                            useQuickSlot(0);
                            break;
                        case Canvas.KEY_NUM2:
                            CardRegistry.moveHero((byte)1);
                            break;
                        case Canvas.KEY_NUM3:
                            useQuickSlot(1);
                            break;
                        case Canvas.KEY_NUM4:
                            CardRegistry.moveHero((byte)3);
                            break;
                        case Canvas.KEY_NUM5:
                            {
                              Hero hero = CardRegistry.hero;
                              // State 2 resolves a waiting turn and then continues below. States 6
                              // and 7 ignore the key entirely.
                              switch(hero.state) {
                                case 2:
                                    if (!CardRegistry.hasPendingAction()) {
                                      CardRegistry.resolveTurn();
                                    }
                                    break;
                                case 6:
                                case 7:
                                break dispatch;
                              }
    
                              // The item 0 action runs only on an empty tile, when Rules.tryMove
                              // reports no move and auto play is on.
                              if (!CardRegistry.board.isOccupied(hero.tileX, hero.tileY) && !Rules.tryMove() && Board.autoPlay) {
                                CardRegistry.useItem(0);
                              }
                            }
                        break;
                        case Canvas.KEY_NUM6:
                            CardRegistry.moveHero((byte)4);
                            break;
                        case Canvas.KEY_NUM7:
                            useQuickSlot(2);
                            break;
                        case Canvas.KEY_NUM8:
                            CardRegistry.moveHero((byte)2);
                            break;
                        case Canvas.KEY_NUM9:
                            useQuickSlot(3);
                        }
                    break;
                  case 4:
                    Rules.onKey(action, key);
                    break;
                  case 5:
                    MainMenu.getInstance().handleKeyPress(action, key);
                    break;
          case 8:
            // A pending confirmation is accepted only by key -7. Without one, key -7, key -6 or
            // fire leads to mode 6 and marks the main menu for redraw.
            if (key != -7 && (action != Canvas.FIRE && key != -6 || confirmPending)) break;
            if (confirmPending) {
              confirmPending = false;
              CardRegistry.changeMode((byte)3, (byte)3, (byte)1);
            } else {
              CardRegistry.changeMode((byte)6);
              MainMenu.redrawPending = true;
            }

            needsRedraw = true;
            break;
          case 11:
            if (action != Canvas.FIRE && key != Canvas.KEY_NUM5) break;
            CardRegistry.changeMode((byte)8, (byte)2);
            break;
          case 12:
            try {
              Tutorial.handlePageKey(action, key);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            break;
          default:
            break;
            }
            }
        } else if (type == 1) {
          // Releases matter only in play mode 3. A release that follows a press in the same frame
          // is stored for drawScreen to replay.
          if (CardRegistry.mode != 3) {
            return true;
          }

          if (keyPending) {
            pendingKey = key;
            return true;
          }

          if (CardRegistry.hero.state == 2 && !CardRegistry.hasPendingAction()) {
            CardRegistry.resolveTurn();
          }

          CardRegistry.hero.clearQueuedSkill();
        }

        return true;
      }
    } else {
      return true;
    }
  }

  /**
   * Returns true when there is no hero or the hero is in state 1. In state 2 with no pending
   * action, it resolves the turn as a side effect and returns true; any other state returns false.
   */
  private static boolean canUseMenu() {
    if (CardRegistry.hero != null && CardRegistry.hero.state != 1) {
      if (CardRegistry.hero.state == 2 && !CardRegistry.hasPendingAction()) {
        CardRegistry.resolveTurn();
        return true;
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  /**
   * Acts only with auto play on and outside hero states 6, 7, 9 and 10. Empty slots (negative
   * item) and slots still cooling down are skipped; a disabled slot passes item + 100, so item 5
   * becomes 105.
   */
  private static void useQuickSlot(int slot) {
    if (Board.autoPlay) {
      switch(CardRegistry.hero.state) {
        case 6:
        case 7:
        case 9:
        case 10:
          return;
      default:
          byte item;
          if ((item = CardRegistry.slotItems[slot]) < 0) {
            return;
          } else if (CardRegistry.slotCooldowns[slot] > 0) {
            return;
          } else {
            CardRegistry.useItem(CardRegistry.isSlotEnabled(slot) ? item : item + 100);
          }
      }
    }
  }

  /**
   * Stores the mode the loader will finish into, switches to loading mode 1 and picks a loading
   * text index from 0 to 10. It then runs this screen's run method on a new thread.
   */
  public final void startLoading(byte nextMode, boolean flag) {
    mode = nextMode;
    CardRegistry.mode = 1;
    Random random = new Random();
    textIndex = Math.abs(random.nextInt()) % 11;
    IntroScreen.reset(false);
    Thread loader = new Thread(instance);
    loader.start();
  }

  public static void requestRedraw() {
    IntroScreen.redrawAll = true;
    needsRedraw = true;
  }

  // the application was hidden (paused)
  public void onEnter() {
    Sound.suspend();
  }

  // the application was shown again (resumed)
  public void onExit() {
    requestRedraw();
  }

  // black behind a full-screen window (a script's shop or menu)
  public final void clearBackground() {
    fillScreenWithColor(graphics, 0);
  }

  public static boolean isCheatEnabled() {
    return cheatMode == 0;
  }

  public final void drawHud() {
    // The popup stays for popupTimer frames, counting down only in play mode 3. It is removed once
    // the timer reaches 0 or the monster enters state 7.
    if (popupTimer > 0 && popupMonster != null && popupMonster.state != 7) {
      int popupX = screenWidth - 80;
      graphics.drawSprite(popupImage, popupX, 0, 20);
      graphics.setColor(16727855);
      // The health strip is at most 32 pixels wide: 32 × (health - 1) / maxHealth - 1, so health
      // 11 of 20 gives 15.
      graphics.fillRectTinted(popupX + 42 + 2, 24, (32 * (popupMonster.getHealth() - 1)) / popupMonster.getMaxHealth() - 1, 2);
      if (CardRegistry.mode == 3) {
        --popupTimer;
      }
    } else {
      hidePopup();
    }

    int barX = screenWidth - 120>>1;
    int barY = screenHeight - 33;
    Hero hero = CardRegistry.hero;
    // Level-up icons blink over an 8-frame cycle. After the increment they are drawn while
    // blinkFrame is 1 to 4, and at 8 the counter returns to 0. Nothing blinks while the board
    // shakes.
    if ((hero.statPoints > 0 || hero.skillPoints > 0) && CardRegistry.mode == 3 && Board.shakeFrames <= 0) {
      ++blinkFrame;
      if (blinkFrame < 5) {
        drawViewport(graphics);
        int offset = 0;
        int iconX = barX - 40;
        if (screenWidth < 240) {
          iconX += 20;
        }

        if (hero.statPoints > 0) {
          graphics.drawSprite(Audio.statIcons[0], iconX, barY - 2, 36);
          // If the stat icon is shown, the skill icon moves 12 pixels right so the two do not
          // overlap.
          offset = 12;
        }

        if (hero.skillPoints > 0) {
          graphics.drawSprite(Audio.statIcons[1], iconX + offset, barY - 2, 36);
        }
      }

      if (blinkFrame >= 8) {
        blinkFrame = 0;
      }
    }

    // The full strip, with its background, header, sound or music icons and panel, is repainted
    // only on needsRedraw; the steps below can update single parts.
    if (needsRedraw) {
      graphics.setClip(0, barY, screenWidth, 33);
      graphics.setColor(0);
      graphics.fillRectTinted(0, barY, screenWidth, 33);
      if (Audio.headerImage != null) {
        graphics.drawSprite(Audio.headerImage, 0, barY, 20);
        if (screenWidth > 176) {
          Window.drawNumber(graphics, hero.getSize(), 40, barY + 20, 4, 0);
          Window.drawNumber(graphics, CardRegistry.cardCount, 17, barY + 10, 4, 0);
        }

        if (AbstractEntity.soundEnabled) {
          if (Audio.sideIcon != null) {
            if (Audio.soundIcon != null) {
              graphics.drawSprite(Audio.soundIcon, screenWidth - Audio.soundIcon.getWidth(),
                  barY, 20);
            }

            graphics.drawSprite(Audio.sideIcon, screenWidth - Audio.sideIcon.getWidth(), barY, 20);
          }
        } else {
          if (Audio.soundIcon != null) {
            graphics.drawSprite(Audio.soundIcon, screenWidth - Audio.soundIcon.getWidth(), barY, 20);
          }

          graphics.drawSprite(Audio.musicIcon, screenWidth - Audio.musicIcon.getWidth(), barY, 20);
        }
      }

      graphics.drawSprite(Audio.panelImage, barX, barY, 20);
      if (screenWidth >= 360 && Audio.sideIcon != null) {
        graphics.drawSprite(Audio.sideIcon, barX - 60, barY, 20);
        graphics.drawSprite(Audio.sideIcon, barX + 120, barY, 20);
      }
    }

    if (needsRedraw || refreshPending) {
      // drawPotionSlot returns true only when an item is present and off cooldown, and only then
      // is refreshPending cleared.
      if (drawPotionSlot(true, barX + 86, barY + 16)) {
        Window.drawNumber(graphics, 0, barX + 83, barY + 19, 4, 0);
        refreshPending = false;
      }

      if (drawPotionSlot(false, barX + 104, barY + 16)) {
        clipToScreen(graphics);
        graphics.setColor(16777215);
        DotFont.draw(graphics, barX + 102, barY + 18, rpg.Audio.slotLabel, 0);
        refreshPending = false;
      }
    }

    // Each bar is redrawn on a full redraw or when its own dirty flag is set; the stat numbers 0
    // to 3 match the dirtyRegions indexes.
    if (needsRedraw || dirtyRegions[0]) {
      drawBar(barX, barY, barX + 1, barY + 10, 118, 4, hpColors, (byte)0, 4);
    }

    if (needsRedraw || dirtyRegions[2]) {
      drawBar(barX, barY, barX + 1, barY + 33 - 1, 118, 1, xpColors, (byte)2, 4);
    }

    if (needsRedraw || dirtyRegions[3]) {
      drawBar(barX, barY, barX + 79, barY + 4, 40, 3, rageColors, (byte)3, 4);
    }

    if (needsRedraw || dirtyRegions[1]) {
      drawBar(barX, barY, barX + 1, barY + 4, 40, 3, manaColors, (byte)1, 8);
    }

    // There are four quick slots, 20 pixels apart. Empty slots are blacked out; disabled slots
    // show the item's plain icon instead of the strip tile.
    for(byte slot = 0; slot < 4; ++slot) {
      int slotY = barY + 17;
      int slotX = barX + 8 + slot * 20;
      byte item = CardRegistry.slotItems[slot];
      graphics.setClip(slotX - 5, slotY, 17, 12);
      if (item < 0) {
        graphics.setColor(0);
        graphics.fillRectTinted(slotX - 5, slotY, 17, 12);
      } else {
        int cooldown = CardRegistry.slotCooldowns[slot];
        int maxCooldown = CardRegistry.slotMaxCooldowns[slot];
        if (CardRegistry.isSlotEnabled(slot)) {
          drawStatusIcon(item, slotX, slotY);
        } else {
          graphics.drawSprite(Audio.itemIcons[item], slotX, slotY, 20);
        }

        if (cooldown > 0) {
          graphics.setClip(slotX - 5, slotY, 5, 12);
          graphics.setColor(0);
          graphics.fillRectTinted(slotX - 5, slotY, 5, 12);
          // The overlay height scales with the remaining cooldown: cooldown 3 of 6 covers 6 of the
          // 12 rows.
          graphics.setClip(slotX, slotY, 12, (cooldown * 12) / maxCooldown);
          graphics.drawSprite(Audio.cooldownOverlay, slotX, slotY, 20);
        } else if (cooldown == 0) {
          // When the cooldown reaches zero, the 5-pixel strip left of the slot is restored from
          // the panel image to erase the earlier black fill.
          graphics.setClip(slotX - 5, slotY, 5, 12);
          graphics.drawSprite(Audio.panelImage, screenWidth - 120>>1, screenHeight - 33, 20);
        }
      }
    }

    drawViewport(graphics);
    needsRedraw = false;
  }

  /**
   * The filled length is current × width / max, so getMaxStat must not return 0; for example, 30
   * of 60 on a 118-pixel bar fills 59. Align 4 fills from the left, and any other value fills from
   * the right. Each row uses its own colour, and the health bar turns grey while invincible.
   */
  private static void drawBar(int panelX, int panelY, int x, int y, int width, int height, int[]
      colors, byte stat, int align) {
    int filled = (CardRegistry.hero.getCurrentStat(stat) * width) /
        CardRegistry.hero.getMaxStat(stat);
    graphics.setClip(x, y, width, height);
    graphics.drawSprite(Audio.panelImage, panelX, panelY, 20);
    if (filled > 0) {
      int startX = align == 4 ? x : x + width - filled;

      for(int row = 0; row < height; y++) {
        if (invincible && stat == 0) {
          graphics.setColor(8355711);
        } else {
          graphics.setColor(colors[row]);
        }

        graphics.drawLine(startX, y, startX + filled - 1, y);
        row++;
      }
    }

    dirtyRegions[stat] = false;
  }

  /**
   * Uses the cooldown in slot index 4 with a fixed scale of 10. The stack count is shown only
   * above 1 and is capped at 99. Returns true only when an item is present and ready.
   */
  private static boolean drawPotionSlot(boolean first, int x, int y) {
    Item item = CardRegistry.getItem(first);
    graphics.setClip(x - 3, y, 17, 14);
    graphics.setColor(0);
    graphics.fillRectTinted(x - 3, y, 17, 14);
    if (item == null) {
      return false;
    } else {
      int cooldown = CardRegistry.slotCooldowns[4];
      item.drawFull(graphics, x, y, true, true);
      int count;
      if ((count = CardRegistry.bagFor(item.kind).countOf(item.kind, item.variant)) > 1) {
        if (count > 99) {
          count = 99;
        }

        Window.drawNumber(graphics, count, x + 13, y + 7, 8, 0);
      }

      if (cooldown > 0) {
        graphics.setClip(x, y, 12, (cooldown * 12) / 10);
        graphics.drawSprite(Audio.cooldownOverlay, x, y, 20);
        return false;
      } else {
        return true;
      }
    }
  }

  /**
   * Tiles in the strip are 12 pixels wide starting at icon 4. Shifting the strip left by 12 ×
   * (icon - 4) puts that tile under the 12-pixel clip, so icon 6 draws the strip at x - 24.
   */
  public static final void drawStatusIcon(int icon, int x, int y) {
    graphics.setClip(x, y, 12, 12);
    graphics.drawSprite(Audio.tileStrip, x - (12 * (icon - 4)), y, 20);
  }

  /**
   * Does work only when a full redraw was requested. It repaints the board and HUD, marks the
   * given window's children dirty, then clears the request so it runs once.
   */
  private final void flushRedraw(Window window) {
    if (IntroScreen.redrawAll) {
      CardRegistry.board.redraw();
      this.drawHud();
      if (window != null) {
        window.markChildrenDirty();
      }

      IntroScreen.redrawAll = false;
    }

  }

  /**
   * Loads the string pack and restarts the page animation used by case 10 of drawScreen.
   */
  public final void startTextPage() {
    this.stringTable = new DataPack("/t/stf");
    animStep = 0;
    textLine = 0;
    CardRegistry.changeMode((byte)3, (byte)10, (byte)1);
  }

  /**
   * The timer is always reset to 24 frames. With keepCurrent, an existing popup keeps its monster.
   * The 80×34 image, holding the name, frames, icon and level, is rebuilt only when the monster
   * changes; the health strip is drawn live in drawHud.
   */
  public static final void showPopup(Monster2 monster, boolean keepCurrent) {
    popupTimer = 24;
    if (!keepCurrent || popupMonster == null) {
      if (popupMonster != monster) {
        popupMonster = monster;
        popupImage = GameImage.createBlankImage(80, 34);
        ScreenGraphics g = popupImage.getGraphics();
        g.setClip(0, 0, 80, 34);
        g.setColor(0);
        g.fillRectTinted(0, 0, 80, 34);
        g.setColor(16777215);
        DotFont.drawAligned(g, 40, 5, popupMonster.getNameBytes(), 0, 1);
        g.setColor(10159117);
        g.drawRect(1, 1, 77, 31);
        g.drawRect(42, 22, 33, 5);
        g.drawSprite(Audio.popupIcons[0], 2, 17, 20);
        Window.drawNumber(g, popupMonster.getLevel(), 39, 21, 8, 1);
      }
    }
  }

  /**
   * Clears the monster, image and timer together, so drawHud stops drawing the popup until
   * showPopup is called again.
   */
  public static void hidePopup() {
    popupMonster = null;
    popupImage = null;
    popupTimer = 0;
  }
}
