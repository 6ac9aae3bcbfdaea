/*
 * Interprets scripted events on top of ScriptStream: handleCondition answers condition opcodes,
 * handleAction performs action opcodes and handleData builds choice dialogs, all over the stream
 * that runScript sets up and runEvent starts. Actions that last several frames leave their
 * opcode and arguments in static fields. update advances those effects once per frame and render
 * draws from the same fields, while onKey pages text, answers dialogs and lets the player skip.
 * All state is static and shared by these paths, and resetScript clears it when a script ends or a
 * message is dismissed.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import rpg.Audio;
import rpg.Dice;
import rpg.EncodedStrings;
import rpg.IntroScreen;
import rpg.Storage;

/**
 * Keeps all interpreter state in static fields; the single instance exists only so ScriptStream's
 * instance methods (readPackage, startEvent, pumpQueue) and the handleCondition, handleAction and
 * handleData callbacks have a receiver.
 */
public final class Rules extends ScriptStream implements EncodedStrings {
  /**
   * Created by runScript; runEvent and update dereference it, so runScript must run before any
   * event is dispatched or any frame is updated.
   */
  private static Rules instance;
  /**
   * Trigger kind of the current event, stored by runEvent and compared by condition op 9: 0
   * from tryInteract, 1 and 2 from tryMove, 3 from tryMoveForward, -1 from direct calls.
   */
  private static byte triggerKind = (byte) -1;
  /**
   * Last action opcode handled; update and onKey consult it to finish a lasting effect, and -1
   * means nothing is pending.
   */
  private static byte currentOpcode = (byte) -1;
  /**
   * Scratch buffer for condition operands; its values matter only within one handleCondition call.
   */
  private static byte[] operands = new byte[5];
  /**
   * Arguments of the latest action; update, render and onKey read them again on later frames
   * (sprite index, fade mode, repeat count), so they must stay unchanged until that effect ends.
   */
  private static byte[] wideOperands = new byte[9];
  /**
   * Pixel destination of a timed walk from op 7 or 30; update waits until the walker stands on it,
   * and the skip key snaps the walker onto it.
   */
  private static short walkTargetX;
  private static short walkTargetY;
  /**
   * Frames left for the current effect; update decrements it each frame and stays busy until it
   * reaches zero.
   */
  private static int repeatCount = 0;
  private static Hero hero = null;
  /**
   * Direction of the fade started by op 48 or the curtain of op 46; true brightens.
   */
  private static boolean fadeIn = false;
  /**
   * Colour laid over the scene while fadeLevel is below 255; only 0 and 16777215 are ever
   * assigned.
   */
  private static int tint = 0;
  /**
   * Scene visibility: 255 leaves the scene untouched, 0 covers it fully with tint, and values in
   * between are blended by render.
   */
  private static int fadeLevel = 255;
  /**
   * Side the op 46 curtain moves from (0 to 3), or -1 when no curtain is drawn.
   */
  private static byte curtainSide = -1;
  /**
   * Frame counter for fades, curtains, blinks and shakes; -1 means no timed effect and 0 starts
   * one.
   */
  private static int stepCounter = -1;
  /**
   * Camera mode: -1 uses the default camera, -2 keeps the position set by centerCamera so render
   * leaves it alone, and 0 or more follows that sprite index.
   */
  private static byte cameraTargetIndex = (byte) -1;
  /**
   * Three shake offsets stored as x,y pairs, refilled with random values by op 47 mode 4.
   */
  private static byte[] shakeOffsets;
  private static byte[] textData;
  /**
   * Offset in textData where the line being revealed starts.
   */
  private static short textOffset;
  /**
   * Length of the current line as fitted to the box; 0 means it still has to be measured.
   */
  private static short lineEnd;
  /**
   * Characters of the current line revealed so far, counted from textOffset; the line is complete
   * when this equals lineEnd.
   */
  private static short revealed;
  /**
   * Total text length; onKey closes the text once textOffset reaches it.
   */
  private static short textLength;
  /**
   * Portrait drawn beside the box, negative for none; a nonzero portraitRight puts it at the right
   * edge.
   */
  private static byte portraitIndex;
  private static byte portraitRight;
  /**
   * Index of the line being revealed; starts at -1 so the first drawNextLine call moves it to 0.
   */
  private static short lineIndex;
  /**
   * First line visible in the one-line box; onKey raises it to make room for the next line.
   */
  private static short firstLine;
  /**
   * 0 draws a framed box at the bottom of the screen, 1 a plain box centered in the view.
   */
  private static short layoutMode;
  /**
   * Sprite that tryMove turned to face the hero after its script ran.
   */
  private static Sprite pushedTarget;
  /**
   * Music id set by condition op 1 during an event; resume plays it when it is 0 or more.
   */
  private static byte eventMusic = (byte) -1;
  /**
   * Event to dispatch once the script ends, set by op 23 when its target map is the current one.
   */
  private static byte pendingEvent = (byte) -1;
  /**
   * Map change requested by op 23 (map, x, y and a fourth value passed to CardRegistry.changeMap); element
   * 0 is -1 when none is pending.
   */
  private static byte[] mapChange = new byte[4];
  /**
   * True after the player pressed the skip key; actions then jump to their final state and render
   * draws nothing.
   */
  private static boolean skipping;
  /**
   * Text of a modal message box; while set, update does not advance and onKey waits for the
   * dismiss keys.
   */
  private static byte[] dialogData;
  /**
   * Choice or notice dialog; onKey turns its selection into a script result or ends the script.
   */
  private static AbstractEntity dialog = null;
  /**
   * Confirmation box drawn instead of dialog while a purchase is being confirmed.
   */
  private static AbstractEntity overlay = null;
  /**
   * Pages of the last dialog built by handleData; render draws dialogs only while this is set.
   */
  private static byte[][] dialogPages;
  /**
   * Full-screen menu opened by ops 38 to 41; while set, update pauses the script and onKey
   * forwards keys to it.
   */
  private static Window subScreen;
  /**
   * Full-screen animation started by op 24 with a negative sprite index; render plays it frame by
   * frame, and -1 means none.
   */
  private static byte animId = (byte) -1;
  private static byte animFrame = (byte) -1;
  /**
   * Animation ids per hero class, four per row, indexed by op 3 with a 1-based argument.
   */
  private static final byte[][] classAnimations;
  /**
   * Off-screen image holding the 37-pixel text box, created once at screen width.
   */
  private static GameImage textBox;

  /**
   * Prepares for a new script with the scene hidden (fadeLevel 0) and the map camera locked;
   * resetScript must run first because it sets fadeLevel back to 255.
   */
  public static void start() {
    resetScript();
    fadeLevel = 0;
    hero = CardRegistry.hero;
    if (CardRegistry.board != null)
      CardRegistry.board.cameraLocked = true;
  }

  /**
   * Clears every piece of per-script state, so the next event starts with no pending effect, text,
   * dialog, menu or map change.
   */
  public static void resetScript() {
    ScriptStream.stopScript();
    resetFade();
    stepCounter = -1;
    curtainSide = -1;
    textData = null;
    pushedTarget = null;
    eventMusic = (byte) -1;
    pendingEvent = (byte) -1;
    mapChange[0] = (byte) -1;
    currentOpcode = (byte) -1;
    skipping = false;
    cameraTargetIndex = (byte) -1;
    animId = (byte) -1;
    subScreen = null;
    dialogPages = null;
    dialog = null;
    dialogData = null;
    fadeLevel = 255;
    tint = 0;
    cameraTargetIndex = (byte) -1;
  }

  /**
   * Closes the menu opened by ops 38 to 41 (ShopScreen2, LevelUpScreen, BoardScreen, ShopScreen
   * call it when they leave); the script then goes on with its next op.
   */
  public static void closeSubScreen() {
    subScreen = null;
    GameScreen.requestRedraw();
  }

  /**
   * Shows a failure message and leaves skip mode so the player actually sees it.
   */
  private static void setMessage(byte[] msg) {
    dialogData = msg;
    skipping = false;
  }

  /**
   * Replaces the single interpreter with a new one over the given script; the old reference is
   * dropped and collection requested before the new instance allocates.
   */
  public static final void runScript(byte[] script, int entry) {
    instance = null;
    System.gc();
    Runtime.getRuntime().gc();
    instance = new Rules();
    instance.readPackage(script, entry);
  }

  /**
   * Evaluates one condition opcode and returns its result. Each case reads exactly its own operand
   * bytes, so the stream stays aligned even when a test fails early; unknown opcodes count as
   * false.
   */
  protected final boolean handleCondition(byte opcode, ByteStream reader) {
    switch (opcode) {
    case 0:
      reader.readBytes(operands, 2);
      CardRegistry.setLocalVar(operands[0], operands[1]);
      return true;
    // Always succeeds; stores wideOperands[0] for resume, or -1 when the second byte is 0.
    case 1:
      reader.readBytes(wideOperands, 2);
      eventMusic = wideOperands[0];
      eventMusic = wideOperands[1] == 0 ? (byte) -1 : eventMusic;
      return true;
    // True when the variable equals the value; a variable index of -1 makes the test pass
    // unconditionally.
    case 6: {
      reader.readBytes(operands, 2);
      boolean result;
      if (operands[0] == -1 ? true : CardRegistry.getVar(operands[0]) == operands[1])
        result = true;
      else
        result = false;
      return result;
    }
    // Up to three required item ids, with -1 marking an unused slot; the mask passes each id as 0
    // to 255.
    case 7:
      reader.readBytes(operands, 3);
      for (int i = 0; i < 3; ++i)
        if (operands[i] != -1 && !CardRegistry.hasItem(operands[i] & 255))
          return false;
      return true;
    // True when at least operands[2] items of this kind and variant are held.
    case 3: {
      reader.readBytes(operands, 3);
      boolean result;
      if (CardRegistry.bagFor(operands[0]).countOf(operands[0], operands[1]) >= operands[2])
        result = true;
      else
        result = false;
      return result;
    }
    // True when any occupied slot holds an item of this kind and variant whose hasSlot() is true;
    // negative slot indices are empty.
    case 2: {
      reader.readBytes(operands, 2);
      CardSource source = CardRegistry.bagFor(operands[0]);
      byte[] slots = source.slotIndices();
      for (int i = 0; i < slots.length; ++i)
        if (slots[i] >= 0) {
          Item item = source.itemAt(slots[i]);
          if (item != null && item.kind == operands[0] && item.variant == operands[1] && item.hasSlot())
            return true;
        }
      return false;
    }
    // A second byte of 0 tests at most, any other value at least; operands 5,0 pass for a size of
    // 3.
    case 4: {
      reader.readBytes(operands, 2);
      boolean result;
      if (operands[1] == 0)
        result = hero.getSize() <= operands[0];
      else
        result = hero.getSize() >= operands[0];
      return result;
    }
    // The two-byte amount comes before the comparison byte, matching the stream layout.
    case 5: {
      short amount = reader.readShort();
      reader.readBytes(operands, 1);
      boolean result;
      if (operands[0] == 0)
        result = CardRegistry.gold <= amount;
      else
        result = CardRegistry.gold >= amount;
      return result;
    }
    // 0 asks whether the difficulty is 0, any other value whether it is above 0.
    case 8:
      operands[0] = reader.readByte();
      return (operands[0] == 0 ? CardRegistry.difficulty == 0 : CardRegistry.difficulty > 0);
    // Matches the trigger kind that runEvent stored.
    case 9:
      operands[0] = reader.readByte();
      return operands[0] == triggerKind;
    case 10:
      Board.lockCounter = 0;
      return true;
    default:
      return false;
    }
  }

  /**
   * Executes one action opcode and records it in currentOpcode so update can wait for its effect.
   * Cases that finish instantly return true; ops 12, 16 and 18 return false after queuing a
   * message, op 23 always returns false, and all others return the skipping flag. Tile coordinates
   * become pixels with << 4, i.e. times 16.
   */
  protected final boolean handleAction(byte opcode, ByteStream reader) {
    currentOpcode = opcode;
    Board map = CardRegistry.board;

    switch (opcode) {
    // Follow a sprite; when skipping, the target camera is set to the current one so no pan
    // remains.
    case 0:
      reader.readBytes(wideOperands, 1);
      cameraTargetIndex = wideOperands[0];
      updateCamera();
      if (skipping) {
        CardRegistry.targetCameraX = CardRegistry.cameraX;
        CardRegistry.targetCameraY = CardRegistry.cameraY;
      }
      break;
    // Center on a tile: the camera is reset, centered, then marked -2 so render keeps this
    // position.
    case 1:
    case 2:
      reader.readBytes(wideOperands, 2);
      cameraTargetIndex = -1;
      updateCamera();
      centerCamera(wideOperands[0], wideOperands[1]);
      cameraTargetIndex = -2;
      break;
    // Plays a stage animation wideOperands[1] times; a 4-frame animation repeated 3 times keeps
    // update busy for 12 frames.
    case 3: {
      reader.readBytes(wideOperands, 2);
      byte animation = classAnimations[CardRegistry.selectedClass][wideOperands[0] - 1];
      hero.playAction(animation);
      repeatCount = Hero.getAnimLength(animation) * wideOperands[1];
      break;
    }
    case 4:
      reader.readBytes(wideOperands, 1);
      hero.setState((byte) 1);
      hero.setDirection(wideOperands[0]);
      break;
    case 5:
      reader.readBytes(wideOperands, 1);
      Board.setLighting(wideOperands[0]);
      break;
    case 6:
      reader.readBytes(wideOperands, 2);
      walkTo(hero, (short) (wideOperands[0] << 4), (short) (wideOperands[1] << 4));
      break;
    // Steps the hero N tiles along its facing; the product is shifted, so facing +x by 3 tiles
    // adds 48 pixels. When skipping the hero is placed there at once, otherwise the target is
    // saved and the hero walks while update waits.
    case 7:
      reader.readBytes(wideOperands, 1);
      if (skipping) {
        hero.posX += DIR_X[hero.direction] * wideOperands[0] << 4;
        hero.posY += DIR_Y[hero.direction] * wideOperands[0] << 4;
        walkTo(hero, hero.posX, hero.posY);
        break;
      }
      walkTargetX = (short) (hero.posX + (DIR_X[hero.direction] * wideOperands[0] << 4));
      walkTargetY = (short) (hero.posY + (DIR_Y[hero.direction] * wideOperands[0] << 4));
      hero.setState((byte) 2);
      break;
    // Refills stats 0, 1 and 3 to their maximum.
    case 8:
      hero.setCurrentStat((byte) 0, hero.getMaxStat((byte) 0));
      hero.setCurrentStat((byte) 1, hero.getMaxStat((byte) 1));
      hero.setCurrentStat((byte) 3, hero.getMaxStat((byte) 3));
      break;
    case 9:
      reader.readBytes(wideOperands, 1);
      hero.active = wideOperands[0] == 1;
      return true;
    case 10:
      reader.readBytes(wideOperands, 1);
      hero.revive(wideOperands[0]);
      return true;
    case 11: {
      short amount = reader.readShort();
      hero.changeHealth(0 - amount);
      break;
    }
    // Three (kind, variant, count) triples, one per difficulty, those above 2 using the third;
    // a kind of -1 takes nothing. When too few are held nothing is removed and the message is
    // queued.
    case 12: {
      reader.readBytes(wideOperands, 9);
      byte difficulty = CardRegistry.difficulty > 2 ? (byte) 2 : CardRegistry.difficulty;
      if (wideOperands[difficulty * 3] != -1
          && CardRegistry.bagFor(wideOperands[difficulty * 3]).countOf(wideOperands[difficulty * 3],
              wideOperands[difficulty * 3 + 1]) < wideOperands[difficulty * 3 + 2]) {
        setMessage(Audio.messages.getEntry(54));
        return false;
      }
      if (wideOperands[difficulty * 3] != -1)
        CardRegistry.bagFor(wideOperands[difficulty * 3]).remove(wideOperands[difficulty * 3],
            wideOperands[difficulty * 3 + 1], wideOperands[difficulty * 3 + 2]);
      break;
    }
    case 13:
      CardRegistry.addGold(0 - reader.readShort());
      break;
    // Keeps update busy for the given number of frames.
    case 14:
      reader.readBytes(wideOperands, 1);
      repeatCount = wideOperands[0];
      break;
    case 15: {
      short hp = reader.readShort();
      hero.changeHealth(hp);
      break;
    }
    // Grants the triple for the difficulty; if the container accepts fewer than requested, the
    // part that was added is removed again and the failure message is queued.
    case 16: {
      reader.readBytes(wideOperands, 9);
      int difficulty = CardRegistry.difficulty > 2 ? 2 : CardRegistry.difficulty;
      if (wideOperands[difficulty * 3] != -1) {
        Item item = Item.create(wideOperands[difficulty * 3], wideOperands[difficulty * 3 + 1]);
        int added = CardRegistry.bagFor(wideOperands[difficulty * 3]).add(item, wideOperands[difficulty * 3 + 2]);
        if (added < wideOperands[difficulty * 3 + 2]) {
          if (added > 0)
            CardRegistry.bagFor(wideOperands[difficulty * 3]).remove(item.kind, item.variant, added);
          setMessage(Audio.messages.getEntry(53));
          return false;
        }
      }
      break;
    }
    // All three amounts are read so the stream stays aligned; only the difficulty's amount is kept.
    case 17: {
      short gold = 0;
      for (int i = 0; i < 3; ++i)
        if (i == (CardRegistry.difficulty > 2 ? (byte) 2 : CardRegistry.difficulty))
          gold = reader.readShort();
        else
          reader.readShort();
      CardRegistry.addGold(gold);
      break;
    }
    // Random item: kinds 0 to 15 with an index above 28, or coins worth at least hero size plus
    // 10, become kind 20 variant 6. Kinds 16 to 18 scale the index down, so kind 16 with a draw of
    // 160 gives variant 10. The message appears when the item cannot be stored.
    case 18: {
      byte randKind = (byte) Dice.roll(0, 18);
      byte randVariant = (byte) Dice.roll(0, 183);
      // randVariant is a byte, so draws above 127 come back negative; adding 256 restores the
      // drawn value.
      int randIdx = randVariant < 0 ? randVariant + 256 : randVariant;
      if (randKind <= 15) {
        if (randIdx > 28) {
          randKind = 20;
          randIdx = 6;
        } else {
          Item candidate = Item.create(randKind, (byte) randIdx);
          if (candidate instanceof Coin && ((Coin) candidate).value >= hero.getSize() + 10) {
            randKind = 20;
            randIdx = 6;
          }
        }
      } else if (randKind == 16) {
        randIdx = (byte) (randIdx / 16);
      } else if (randKind == 17) {
        randIdx = (byte) (randIdx / 12);
      } else if (randKind == 18) {
        randIdx = (byte) (randIdx / 7);
      }
      Item item = Item.create(randKind, (byte) randIdx);
      if (CardRegistry.bagFor(item.kind).add(item, 1) <= 0) {
        setMessage(Audio.messages.getEntry(53));
        return false;
      }
      break;
    }
    case 19:
      reader.readBytes(wideOperands, 1);
      hero.setLevel(wideOperands[0]);
      break;
    // Same layout as op 17 with four-byte values, granted as experience.
    case 20: {
      int exp = 0;
      for (int i = 0; i < 3; ++i)
        if (i == (CardRegistry.difficulty > 2 ? (byte) 2 : CardRegistry.difficulty))
          exp = reader.readInt();
        else
          reader.readInt();
      hero.gainXp(exp);
      break;
    }
    case 21:
      reader.readBytes(wideOperands, 6);
      Audio.getInstance().configure(wideOperands);
      break;
    case 22:
      GameScreen.getInstance().startTextPage();
      break;
    // Map change request: on the current map the hero is moved now and event 0 is queued for when
    // the script ends; otherwise mapChange stays set and update performs the change.
    case 23: {
      reader.readBytes(mapChange, 4);
      int mapTarget = mapChange[0] < 0 ? 256 + mapChange[0] : mapChange[0];
      if (mapTarget == CardRegistry.board.mapId) {
        walkTo(hero, (short) (mapChange[1] << 4), (short) (mapChange[2] << 4));
        pendingEvent = (byte) 0;
        mapChange[0] = (byte) -1;
      }
      return false;
    }
    // Plays a sprite animation for frames times repeats; a negative sprite index instead starts
    // the full-screen animation that render draws.
    case 24:
      reader.readBytes(wideOperands, 3);
      if (wideOperands[0] >= 0) {
        Sprite s = CardRegistry.board.sprites[wideOperands[0]];
        s.startAnimation(wideOperands[1]);
        repeatCount = s.frameCount(wideOperands[1]) * wideOperands[2];
        break;
      }
      animId = wideOperands[1];
      animFrame = 0;
      break;
    case 25:
      reader.readBytes(wideOperands, 2);
      map.setObjectFlag(wideOperands[0], wideOperands[1]);
      break;
    // Turns a sprite and sets its action to 1.
    case 26:
      reader.readBytes(wideOperands, 2);
      applyActorState(wideOperands[0], wideOperands[1], (byte) 1);
      break;
    case 27:
      reader.readBytes(wideOperands, 2);
      map.setTrigger(wideOperands[1], wideOperands[0]);
      return true;
    case 28:
      reader.readBytes(wideOperands, 3);
      walkTo(CardRegistry.board.sprites[wideOperands[0]], (short) (wideOperands[1] << 4), (short) (wideOperands[2] << 4));
      break;
    case 29: {
      reader.readBytes(wideOperands, 2);
      Sprite s = map.sprites[wideOperands[0]];
      s.setRoamHold(wideOperands[1] == 0 ? -1 : 0);
      return true;
    }
    case 30:
      reader.readBytes(wideOperands, 2);
      moveActor(wideOperands[0], wideOperands[1]);
      break;
    // Moves sprites wideOperands[2], [1] and [0] by the same distance, in that order.
    case 31: {
      reader.readBytes(wideOperands, 4);
      int i = 3;
      while (i-- > 0)
        moveActor(wideOperands[i], wideOperands[3]);
      break;
    }
    // 0 hides the sprite and takes it off the map; any other value shows it and registers it again
    // at its current position.
    case 32: {
      reader.readBytes(wideOperands, 2);
      Sprite actor = map.sprites[wideOperands[0]];
      if (wideOperands[1] == 0) {
        actor.active = false;
        actor.removeFromGrid();
      } else {
        actor.active = true;
        actor.setPosition(actor.posX, actor.posY);
        actor.placeOnGrid();
      }
      return true;
    }
    case 33:
      reader.readBytes(wideOperands, 2);
      map.sprites[wideOperands[0]].setup(wideOperands[1]);
      return true;
    // Object type 0 selects a prop, 1 a chest, anything else a door.
    case 35: {
      reader.readBytes(wideOperands, 2);
      Entity obj;
      if (wideOperands[0] == 0)
        obj = map.props[wideOperands[1]];
      else if (wideOperands[0] == 1)
        obj = map.chests[wideOperands[1]];
      else
        obj = map.doors[wideOperands[1]];
      ((MapObject) obj).active = false;
      break;
    }
    // Like op 35 but sets either state, and a door index past the array is ignored.
    case 37: {
      reader.readBytes(wideOperands, 3);
      Entity obj = null;
      if (wideOperands[0] == 0)
        obj = map.props[wideOperands[1]];
      else if (wideOperands[0] == 1)
        obj = map.chests[wideOperands[1]];
      else if (wideOperands[1] < map.doors.length)
        obj = map.doors[wideOperands[1]];
      if (obj != null) {
        ((MapObject) obj).active = wideOperands[2] == 1;
      }
      return true;
    }
    // Ops 38 to 41 open a menu; the fade is reset first so the menu is not drawn covered.
    case 38:
      resetFade();
      subScreen = new ShopScreen2(null);
      break;
    case 39:
      resetFade();
      subScreen = new LevelUpScreen();
      break;
    case 40:
      resetFade();
      subScreen = new BoardScreen(null);
      break;
    case 41:
      resetFade();
      subScreen = new ShopScreen(null);
      break;
    // Text ops are ignored while skipping; op 42 uses the centered layout without a portrait.
    case 42:
      reader.readBytes(wideOperands, 1);
      if (!skipping) {
        layoutMode = 1;
        loadText(wideOperands[0], (byte) -1, (byte) 0);
      }
      break;
    // Boxed text with portrait wideOperands[0] on side wideOperands[1].
    case 43:
      reader.readBytes(wideOperands, 3);
      if (!skipping) {
        layoutMode = 0;
        loadText(wideOperands[2], wideOperands[0], wideOperands[1]);
      }
      break;
    case 44:
      reader.readBytes(wideOperands, 1);
      if (!skipping) {
        layoutMode = 0;
        loadText(wideOperands[0], (byte) -1, (byte) 0);
      }
      break;
    case 45:
      reader.readBytes(wideOperands, 1);
      CardRegistry.board.portraitLeft = wideOperands[0] == 1;
      break;
    // Curtain: when skipping it jumps straight to shown (1) or hidden; otherwise update runs 16
    // steps.
    case 46:
      reader.readBytes(wideOperands, 2);
      if (skipping) {
        stepCounter = -1;
        fadeLevel = wideOperands[0] == 1 ? 255 : 0;
      } else {
        stepCounter = 0;
        fadeIn = wideOperands[0] == 1;
        curtainSide = wideOperands[1];
      }
      break;
    // Flash effects whose mode stays in wideOperands[0] for update: mode 3 blinks over 8 frames,
    // mode 4 shakes the map with three random offsets.
    case 47:
      reader.readBytes(wideOperands, 1);
      if (!skipping)
        stepCounter = 0;
      switch (wideOperands[0]) {
      case 0:
        tint = 0;
        fadeLevel = 255;
        break;
      case 1:
        tint = 16777215;
        fadeLevel = 0;
        break;
      case 2:
        tint = 0;
        fadeLevel = 0;
        break;
      case 3:
        tint = 0;
        fadeLevel = 255;
        break;
      case 4:
        tint = 0;
        fadeLevel = 255;
        if (skipping) {
          stepCounter = -1;
          break;
        }
        for (byte i = 0; i < shakeOffsets.length; ++i)
          shakeOffsets[i] = (byte) Dice.roll(-5, 5);
        break;
      default:
        break;
      }
      break;
    // A 16-step fade to or from the chosen tint; when skipping, the final level is set at once.
    case 48:
      reader.readBytes(wideOperands, 2);
      tint = wideOperands[1] == 0 ? 0 : 16777215;
      if (skipping) {
        stepCounter = -1;
        fadeLevel = wideOperands[0] == 1 ? 255 : 0;
      } else {
        fadeIn = wideOperands[0] == 1;
        stepCounter = 0;
      }
      break;
    case 50:
      reader.readBytes(wideOperands, 2);
      if (!skipping) {
        Sound.stop();
        Sound.play(wideOperands[0]);
      }
      break;
    // Moves the follower onto the hero and sets its behaviour; without a follower the op finishes
    // at once.
    case 51: {
      Piece follower;
      if (map.sprites != null && (follower = map.getFollower()) != null) {
        walkTo(follower, hero.posX, hero.posY);
        follower.setRoamHold(0);
        break;
      }
      return true;
    }
    case 52: {
      reader.readBytes(wideOperands, 1);
      Entity follower;
      if ((follower = map.getFollower()) != null) {
        ((Sprite) follower).active = wideOperands[0] == 1;
      }
      return true;
    }
    // The flag id is read as 0 to 255 and a second byte of 0 turns it on; refresh follows so the
    // stream sees the change.
    case 53: {
      reader.readBytes(wideOperands, 2);
      int flagId = wideOperands[0] < 0 ? wideOperands[0] + 256 : wideOperands[0];
      if (wideOperands[1] == 0)
        CardRegistry.setFlagOn(flagId);
      else
        CardRegistry.setFlagOff(flagId);
      ScriptStream.refresh();
      return true;
    }
    // Besides setting the variable, this leaves skip mode.
    case 54:
      reader.readBytes(wideOperands, 2);
      CardRegistry.setVar(wideOperands[0], wideOperands[1]);
      skipping = false;
      ScriptStream.refresh();
      return true;
    case 55:
      reader.readBytes(wideOperands, 3);
      CardRegistry.board.setTile(wideOperands[0], wideOperands[1], wideOperands[2]);
      break;
    // Sets (third byte 0) or clears the bits 192 of the tile at x, y, stored row by row.
    case 56:
      reader.readBytes(wideOperands, 3);
      if (wideOperands[2] == 0) {
        CardRegistry.board.tiles[wideOperands[1] * Board.width + wideOperands[0]] |= 192;
        break;
      }
      CardRegistry.board.tiles[wideOperands[1] * Board.width + wideOperands[0]] &= ~192;
      break;
    case 57:
      reader.readBytes(wideOperands, 1);
      CardRegistry.board.cameraLocked = wideOperands[0] == 1;
      break;
    // The first operand is passed last.
    case 58:
      reader.readBytes(wideOperands, 4);
      CardRegistry.setMapVar(wideOperands[1], wideOperands[2], wideOperands[0]);
      break;
    default:
      break;
    }

    return skipping;
  }

  /**
   * Sprite version of op 7; moveTimer is twice the distance, so 3 tiles gives 6, and action 2
   * starts while update watches for walkTargetX and walkTargetY.
   */
  private final void moveActor(byte actorId, byte distance) {
    Sprite actor = CardRegistry.board.sprites[actorId];
    if (skipping) {
      actor.posX += DIR_X[actor.direction] * distance << 4;
      actor.posY += DIR_Y[actor.direction] * distance << 4;
      walkTo(actor, actor.posX, actor.posY);
      return;
    }
    walkTargetX = (short) (actor.posX + (DIR_X[actor.direction] * distance << 4));
    walkTargetY = (short) (actor.posY + (DIR_Y[actor.direction] * distance << 4));
    actor.moveTimer = (byte) (distance << 1);
    applyActorState(actorId, actor.direction, (byte) 2);
  }

  /**
   * Builds a choice dialog from the chunk at id, with one page per byte in pages, each read as 0
   * to 255; an empty pages array builds nothing and leaves skip mode unchanged.
   */
  protected final void handleData(byte id, byte[] pages) {
    int idx = id < 0 ? id + 256 : id;
    if (pages.length > 0) {
      skipping = false;
      dialogPages = new byte[pages.length][];

      int firstOptionIdx = pages[0] < 0 ? 256 + pages[0] : pages[0];
      byte[] firstOption = ScriptStream.getChunk(firstOptionIdx);
      // The soft-key icons are drawn unless the first option's text is NARRATOR_NAME.
      boolean softKeys = false;
      if (firstOption.length == NARRATOR_NAME.length) {
        for (int i = NARRATOR_NAME.length - 1; i >= 0; --i)
          if (firstOption[i] != NARRATOR_NAME[i]) {
            softKeys = true;
            break;
          }
      } else
        softKeys = true;

      for (int i = 0; i < pages.length; ++i) {
        int textIdx = pages[i] < 0 ? 256 + pages[i] : pages[i];
        dialogPages[i] = ScriptStream.getChunk(textIdx);
      }

      dialog = new IdleState(null, ScriptStream.getChunk(idx), dialogPages, softKeys);

      // This particular chunk and page combination gets mode 1, which onKey treats as the unlock
      // offer.
      if (idx == 17 && pages[0] == 18 && pages[1] == 24)
        dialog.mode = 1;
    }
  }

  /**
   * The unlock offer outside a script (AbstractEntity.open at the first level-up): the same choice
   * dialog handleData builds for chunk 17 with pages 18 and 24, shown in script mode.
   */
  public static void openUnlockOffer() {
    instance.handleData((byte) 17, new byte[] { 18, 24 });
    CardRegistry.setState((byte) 4);
  }

  /**
   * Repaints the text box image from scratch, which also erases earlier text; layout 0 gets a
   * three-rectangle frame, layout 1 a plain fill.
   */
  private static void clearTextBox() {
    int width = IntroScreen.screenWidth;
    if (textBox == null)
      textBox = GameImage.createBlankImage(width, 37);
    ScreenGraphics g = textBox.getGraphics();
    g.setClip(0, 0, width, 37);
    g.setColor(0);
    if (layoutMode == 0) {
      g.fillRectTinted(3, 3, width - 6, 31);
      g.setColor(4144959);
      g.drawRect(0, 0, width - 1, 36);
      g.drawRect(2, 2, width - 5, 32);
      g.setColor(10452799);
      g.drawRect(1, 1, width - 3, 34);
      return;
    }
    g.fillRectTinted(0, 0, width, 37);
  }

  private void loadText(int idx, byte portrait, byte side) {
    clearTextBox();
    portraitIndex = portrait;
    portraitRight = side;
    textData = ScriptStream.getChunk(idx < 0 ? idx + 256 : idx);
    textOffset = (short) 0;
    revealed = (short) 0;
    lineEnd = (short) 0;
    textLength = (short) textData.length;
    lineIndex = (short) -1;
    firstLine = (short) 0;
  }

  /**
   * Reveals the current line up to its next break and returns true, or false when the box is full
   * or has no image. At a line's end the offset moves past it and lineIndex advances; the box
   * shows one line, so once lineIndex passes firstLine it waits for onKey.
   */
  private static boolean drawNextLine() {
    if (textBox != null) {
      ScreenGraphics g = textBox.getGraphics();
      g.setTint(255);
      if (revealed == lineEnd) {
        textOffset += revealed;
        lineEnd = (short) 0;
        ++lineIndex;
      }
      if (lineIndex >= firstLine + 1)
        return false;
      if (lineEnd == 0) {
        lineEnd = (short) DotFont.measureText(textData, textOffset, IntroScreen.screenWidth - 20, 2);
        revealed = (short) 0;
      }
      short startPos = revealed;
      // nextBreak may run past the fitted end, so the result is clamped to lineEnd.
      if ((revealed = (short) DotFont.wordLength(textData, textOffset, startPos)) > lineEnd)
        revealed -= revealed - lineEnd;
      g.setClip(0, 0, textBox.getWidth(), textBox.getHeight());
      g.setColor(16777215);
      // Rows are 14 pixels apart, starting 7 pixels down.
      if (layoutMode == 0)
        DotFont.drawText(g, 12, 7 + (lineIndex - firstLine) * 14, IntroScreen.screenWidth - 20, 1,
            textData, textOffset, startPos, revealed);
      else
        DotFont.drawRun(g, IntroScreen.screenWidth >> 1, 7 + (lineIndex - firstLine) * 14,
            IntroScreen.screenWidth - 20, textData, textOffset, startPos, revealed, 1);
      return true;
    }
    return false;
  }

  /**
   * Called each frame; returns false when the stream is not ready or the map just changed,
   * otherwise true. It first advances the effect of currentOpcode, then ends the script when
   * nothing is busy and the stream is done, and finally steps the map.
   */
  public static final boolean update() {
    if (!ScriptStream.isReady()) {
      CardRegistry.setState((byte) 3);
      return false;
    }
    // A menu or message box pauses the script entirely.
    if (subScreen != null || dialogData != null)
      return true;

    CardRegistry.setState((byte) 4);

    // True while the current opcode's effect is still running.
    boolean busy;
    check: {
      if (!skipping) {
        if (dialog != null)
          busy = true;
        else {
          switch (currentOpcode) {
          // With one frame left of a repeated animation, the hero returns to action 1.
          case 3:
            if (repeatCount == 1 && wideOperands[1] > 0)
              hero.setState((byte) 1);
            break;
          // Keeps the hero walking until it stands on the saved destination.
          case 7:
            if (hero.posX == walkTargetX && hero.posY == walkTargetY) {
              hero.setState((byte) 1);
              break;
            }
            hero.state = 2;
            busy = true;
            break check;
          case 24:
            if (repeatCount == 1 && wideOperands[2] > 0) {
              Sprite actor = CardRegistry.board.sprites[wideOperands[0]];
              actor.setState((byte) 1);
            }
            break;
          case 30: {
            Sprite actor = CardRegistry.board.sprites[wideOperands[0]];
            if (actor.posX == walkTargetX && actor.posY == walkTargetY) {
              actor.setState((byte) 1);
              break;
            }
            actor.state = 2;
            busy = true;
            break check;
          }
          case 42:
          case 43:
          case 44:
            if (textData != null) {
              drawNextLine();
              busy = true;
              break check;
            }
            break;
          // 16 curtain frames, then the curtain is removed.
          case 46:
            if (stepCounter >= 0 && stepCounter < 16) {
              ++stepCounter;
              busy = true;
              break check;
            }
            curtainSide = -1;
            break;
          // Mode 3: stepCounter 1 to 8 alternates fadeLevel, hidden on odd steps, and ends
          // visible.
          case 47:
            if (wideOperands[0] == 3) {
              if (stepCounter >= 0 && stepCounter < 8) {
                fadeLevel = ++stepCounter % 2 == 0 ? 255 : 0;
                busy = true;
                break check;
              }
              fadeLevel = 255;
              break;
            }
            // Mode 4 applies one x,y pair per frame for three frames, then clears the shake.
            if (wideOperands[0] == 4) {
              if (stepCounter >= 0 && stepCounter < shakeOffsets.length >> 1) {
                CardRegistry.board.shakeX = shakeOffsets[stepCounter << 1];
                CardRegistry.board.shakeY = shakeOffsets[(stepCounter << 1) + 1];
                ++stepCounter;
                busy = true;
                break check;
              }
              CardRegistry.board.shakeX = 0;
              CardRegistry.board.shakeY = 0;
              fadeLevel = 255;
            }
            break;
          // fadeLevel is step times 16 minus 1: fading in, step 1 gives 15 and step 16 gives 255;
          // fading out, step 16 gives -1, clamped to 0.
          case 48:
            if (stepCounter >= 0 && stepCounter < 16) {
              ++stepCounter;
              if (fadeIn)
                fadeLevel = (stepCounter << 4) - 1;
              else
                fadeLevel = (16 - stepCounter << 4) - 1;
              if (fadeLevel < 0)
                fadeLevel = 0;
              busy = true;
              break check;
            }
            break;
          default:
            break;
          }
          // repeatCount 0 or 1 ends the op this frame; 12 keeps it busy for 11 more frames.
          if (repeatCount > 0 && --repeatCount != 0)
            busy = true;
          else {
            currentOpcode = -1;
            busy = false;
          }
        }
      } else {
        currentOpcode = -1;
        busy = false;
      }
    }

    // End of script: a queued op 23 event runs first and keeps the script state; otherwise
    // everything is reset and control returns to the hero.
    if (!busy && !instance.pumpQueue()) {
      skipping = false;
      if (pendingEvent >= 0) {
        Audio.portraits = null;
        byte eventId = pendingEvent;
        pendingEvent = -1;
        runEvent((byte) -1, eventId);
        GameScreen.needsRedraw = true;
        return true;
      }
      resetScript();
      CardRegistry.setState((byte) 3);
      hero.cancelAction();
    }

    // A cross-map request from op 23 changes the map and restarts the script stream there.
    if (mapChange[0] != -1) {
      CardRegistry.changeMap(mapChange[0], mapChange[1], mapChange[2], mapChange[3]);
      start();
      ScriptStream.restart();
      return false;
    }

    CardRegistry.board.update();
    hero.updateView();
    GameScreen.needsRedraw = true;
    return true;
  }

  /**
   * Draws the scripted scene in layers: menu, scene, curtain, fade cover, text box with portrait,
   * dialog, skip icon, message box, then a partial fade blend on top. While skipping nothing is
   * drawn.
   */
  public static void render(ScreenGraphics g) {
    if (skipping)
      return;

    if (subScreen != null) {
      GameScreen.getInstance().clearBackground();
      subScreen.draw(g);
      return;
    }

    if (cameraTargetIndex != -2)
      updateCamera();
    CardRegistry.drawScene(false, false);

    // The curtain grows one sixteenth of the view per step; with a screen height of 320 the view
    // is 287 and each step 17 pixels, so after 8 steps it is 136 high. wideOperands[0] picks which
    // part is filled.
    if (curtainSide >= 0) {
      int x = 0, y = 0, w = 0, h = 0;
      int viewH = IntroScreen.screenHeight - 33;
      int stepY = viewH / 16;
      int viewW = IntroScreen.screenWidth;
      int stepX = viewW / 16;

      switch (curtainSide) {
      case 0:
        w = IntroScreen.screenWidth;
        if (wideOperands[0] == 0) {
          h = stepCounter * stepY;
          break;
        }
        y = stepCounter * stepY;
        h = IntroScreen.screenHeight;
        break;
      case 1:
        w = IntroScreen.screenWidth;
        if (wideOperands[0] == 0) {
          h = IntroScreen.screenHeight;
          y = viewH - stepCounter * stepY;
          break;
        }
        h = viewH - stepCounter * stepY;
        break;
      case 2:
        h = IntroScreen.screenHeight;
        if (wideOperands[0] == 0) {
          w = stepCounter * stepX;
          break;
        }
        x = stepCounter * stepX;
        w = IntroScreen.screenWidth;
        break;
      case 3:
        h = IntroScreen.screenHeight;
        if (wideOperands[0] == 0) {
          w = IntroScreen.screenWidth;
          x = viewW - stepCounter * stepX;
          break;
        }
        w = viewW - stepCounter * stepX;
        break;
      default:
        break;
      }

      clearScene(g);
      g.fillRectTinted(x, y, w, h);
    }

    if (fadeLevel == 0) {
      g.setColor(tint);
      g.setClip(0, 0, GameScreen.screenWidth, IntroScreen.screenHeight);
      g.fillRectTinted(0, 0, GameScreen.screenWidth, IntroScreen.screenHeight);
    } else {
      g.setTint(255);
      clearScene(g);
      // The map is hidden while a full-screen animation plays.
      if (animId < 0)
        CardRegistry.board.draw();
    }

    if (fadeLevel > 0) {
      g.setColor(0);
      g.setClip(0, 0, IntroScreen.screenWidth, IntroScreen.screenHeight);

      if (animId < 0) {
        g.fillRectTinted(0, IntroScreen.screenHeight - 37, IntroScreen.screenWidth, 37);
        clearScene(g);
      } else {
        g.fillRectTinted(0, 0, IntroScreen.screenWidth, IntroScreen.screenHeight);
        // Animations 1 and 3 move on to the next id when they finish; others restart from frame 0.
        if (animFrame >= Audio.animations.getFrameCount(animId)) {
          animFrame = (byte) 0;
          if (animId == 1 || animId == 3)
            ++animId;
        }

        Audio.animations.draw(animId, (byte) 0, animFrame, IntroScreen.screenWidth >> 1,
            IntroScreen.screenHeight + 50 >> 1);

        ++animFrame;
      }
    }

    if (textData != null) {
      int panX = IntroScreen.centerX - (IntroScreen.screenWidth >> 1);
      // Centered layout places the box in the middle, the standard one at the bottom.
      short panY = layoutMode == 0 ? (short) (IntroScreen.screenHeight - 37)
                                   : (short) (IntroScreen.screenHeight - 33 - 37 >> 1);
      if (layoutMode > 0) {
        g.setColor(0);
        g.setClip(0, 0, IntroScreen.screenWidth, IntroScreen.screenHeight);
        g.fillRectTinted(0, IntroScreen.screenHeight - 37, IntroScreen.screenWidth, 37);
      }
      g.setClip(0, 0, IntroScreen.screenWidth, IntroScreen.screenHeight);
      g.drawSprite(textBox, panX, panY, 20);

      if (portraitIndex >= 0) {
        if (portraitRight != 0)
          g.drawSprite(Audio.portraits[portraitIndex], panX + textBox.getWidth(), panY, 40);
        else
          g.drawSprite(Audio.portraits[portraitIndex], panX, panY, 36);
      }

      // Runs once, after the first text box is shown.
      if (!CardRegistry.hudReady) {
        CardRegistry.hudReady = true;
        Storage.flush();
        CardRegistry.hudVisible = true;
        CardRegistry.hudIcon = Audio.itemTexts.getEntry(14);
      }
    }

    if (dialogPages != null) {
      // The clip is saved and restored so the overlay can draw over the whole screen.
      if (overlay != null) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.setClip(0, 0, IntroScreen.screenWidth, IntroScreen.screenHeight);
        overlay.draw(g);
        g.setClip(cx, cy, cw, ch);
      } else if (dialog != null)
        dialog.draw(g);
    }

    if (!skipping && overlay == null && dialog == null) {
      g.setClip(0, 0, IntroScreen.screenWidth, IntroScreen.screenHeight);
      g.drawSprite(Audio.skipIcon, IntroScreen.screenWidth - 1, IntroScreen.screenHeight - 1, 40);
    }

    if (dialogData != null)
      LotteryScreenBase.drawPanel(g, IntroScreen.screenWidth - rpg.Layout.PANEL_WIDTH >> 1,
          IntroScreen.screenHeight - rpg.Layout.PANEL_HEIGHT - 40 >> 1, dialogData, 2);

    // Partial fade: a fadeLevel of 191 draws the tint at alpha 64.
    if (fadeLevel > 0 && fadeLevel < 255) {
      g.setTint(255 - fadeLevel);
      g.setColor(tint);
      g.setClip(0, 0, GameScreen.screenWidth, IntroScreen.screenHeight);
      g.fillRectTinted(0, 0, GameScreen.screenWidth, IntroScreen.screenHeight);
    }
  }

  /**
   * Runs the script of the hero's own tile as trigger 0, only when the hero is neither moving nor
   * locked.
   */
  public static final boolean tryInteract(Hero actor) {
    if (!actor.offTileX && !actor.offTileY)
      return runEvent((byte) 0, CardRegistry.board.scriptAt(actor.tileX, actor.tileY));
    return false;
  }

  /**
   * Runs the script of the tile ahead as trigger 3, under the same condition.
   */
  static final boolean tryMoveForward() {
    if (!hero.offTileX && !hero.offTileY)
      return runEvent((byte) 3, CardRegistry.board.scriptAt(hero.tileX + DIR_X[hero.direction],
          hero.tileY + DIR_Y[hero.direction]));
    return false;
  }

  /**
   * Without item 253 or 254, shows a blocked message and returns false when the hero is blocked,
   * and returns true otherwise; holding either item runs event 3 and returns false.
   */
  public static boolean tryAction() {
    if (!CardRegistry.hasItem(253) && !CardRegistry.hasItem(254)) {
      if (hero.isBlocked()) {
        CardRegistry.setState((byte) 4);
        dialog = new Form(null, BLOCKED_TEXT, '\0');
        return false;
      }
      return true;
    }
    runEvent((byte) -1, (byte) 3);
    return false;
  }

  /**
   * Routes a key to the first active layer: message box, menu, confirmation overlay, dialog, then
   * the skip key and text paging. Returns true when the key is consumed, except where a menu or
   * dialog reports otherwise.
   */
  public static boolean onKey(int keyCode, int scanCode) {
    if (dialogData != null) {
      // Only keyCode 8 or scanCode 53 closes the message; the script is then reset and one update
      // runs.
      if (keyCode == 8 || scanCode == 53) {
        dialogData = null;
        resetScript();
        update();
      }
      return true;
    }

    if (subScreen != null)
      return subScreen.handleKeyPress(keyCode, scanCode);

    // Purchase confirmation overlay.
    if (overlay != null) {
      // -6 confirms: each successful send counts one step, and when no further text remains the
      // unlock completes and saveProgress grants 1000 gold (kind -1) plus three item stacks.
      if (keyCode == -6) {
        Clock.start();
        if (rpg.Billing.instance.purchase(0)) {
          AbstractEntity.stageLevel++;

          byte[] continuationData = AbstractEntity.buildStatusText();
          if (continuationData == null) {
            AbstractEntity.soundEnabled = false;
            dialog = new Form(null, UNLOCK_DONE_TEXT, (byte) 1);
            dialog.mode = 4;
            overlay = null;

            int[][] items = { { -1, -1, 1000 }, { 20, 2, 10 }, { 20, 3, 10 }, { 20, 1, 5 } };
            saveProgress(items);
            Logger.addEvent(62, "SMS confirm yes");
            Logger.addEvent(62, "Got unlock");
            Logger.addSimpleEvent(63);
          } else {
            overlay = new IdleState(null, continuationData, (byte) 1, true);
            overlay.mode = 2;
          }

          Storage.flush();
          if (Clock.startTime != 0L) {
            Clock.elapsed = (int) (System.currentTimeMillis() - Clock.startTime);
            Logger.addValueEvent(65, Clock.elapsed);
          }
          System.out.println(new StringBuffer().append("SMS_TOTAL_TIME=").append(Clock.elapsed).toString());
        } else {
          dialog = new Form(null, UNLOCK_FAILED_TEXT, (byte) 1);
          dialog.mode = 3;
          overlay = null;
        }

        return true;
      }

      // -7 cancels with purchase result 1.
      if (keyCode == -7) {
        ScriptStream.onPurchaseResult(1);
        overlay = null;
        dialog = null;
        Logger.addSimpleEvent(63);
        return true;
      }
    } else if (dialog != null) {
      // Keys other than 8, scanCode 53 and -6 are handled by the dialog itself, for example to
      // move the selection.
      if (keyCode != 8 && scanCode != 53 && keyCode != -6)
        return dialog.handleKeyPress(keyCode, scanCode);

      if (dialog instanceof IdleState) {
        // Choosing the first option on the mode 1 dialog opens the confirmation overlay.
        if (AbstractEntity.soundEnabled && dialog.mode == 1 && dialog.selectedIndex() == 0) {
          byte[][] choices = new byte[2][];
          choices[0] = CONFIRM_TEXT;
          choices[1] = CANCEL_TEXT;
          overlay = new IdleState(null, AbstractEntity.buildStatusText(), (byte) 1, true);
          overlay.mode = 2;
          Logger.addEvent(61, "Unlock");
          Logger.addEvent(62, "Confirm yes");
          return true;
        }

        // Mode 2 repeats the send flow inside the dialog; choosing another option reports its
        // index as the result.
        if (dialog.mode == 2) {
          if (dialog.selectedIndex() == 0) {
            Clock.start();
            if (rpg.Billing.instance.purchase(0)) {
              AbstractEntity.stageLevel++;
              byte[] continuationData = AbstractEntity.buildStatusText();
              if (continuationData == null) {
                AbstractEntity.soundEnabled = false;
                dialog = new Form(null, UNLOCK_DONE_TEXT, (byte) 1);
                dialog.mode = 4;
              } else {
                byte[][] choices = new byte[2][];
                choices[0] = CONFIRM_TEXT;
                choices[1] = CANCEL_TEXT;
                dialog = new IdleState(null, continuationData, choices, true);
                dialog.mode = 2;
              }
              Storage.flush();
              if (Clock.startTime != 0L) {
                Clock.elapsed = (int) (System.currentTimeMillis() - Clock.startTime);
                Logger.addValueEvent(65, Clock.elapsed);
              }
              System.out.println(new StringBuffer().append("SMS_TOTAL_TIME=").append(Clock.elapsed).toString());
            } else {
              dialog = new Form(null, UNLOCK_FAILED_TEXT, (byte) 1);
              dialog.mode = 3;
            }
            return true;
          }
          ScriptStream.onPurchaseResult(dialog.selectedIndex());
        } else
          ScriptStream.onPurchaseResult(dialog.selectedIndex());
      } else if (dialog.mode == 3) {
        // A failed send (mode 3) reports result 1 to the script.
        dialog.mode = 0;
        ScriptStream.onPurchaseResult(1);
      } else if (dialog.mode == 4) {
        // A completed unlock (mode 4) reports result 0.
        dialog.mode = 0;
        ScriptStream.onPurchaseResult(0);
      } else {
        // Any other dialog ends the script; choice 0 first calls hero.revive(50).
        if (dialog.selectedIndex() == 0)
          hero.revive(50);
        resetScript();
        CardRegistry.setState((byte) 3);
        hero.cancelAction();
      }

      dialog = null;
      return true;
    }

    if (skipping)
      return true;

    // Skip key: restores the visible scene, sets skipping once hudReady, snaps a pending walk to
    // its destination and drops the text.
    if (scanCode == -7) {
      fadeLevel = 255;
      ScreenGraphics g = ScreenGraphics.getInstance();
      g.setTint(255);

      if (overlay == null && dialog == null) {
        if (CardRegistry.hudReady)
          skipping = true;
        switch (currentOpcode) {
        case 7:
          walkTo(hero, walkTargetX, walkTargetY);
          hero.setState((byte) 1);
          break;
        case 30: {
          Sprite actor = CardRegistry.board.sprites[wideOperands[0]];
          walkTo(actor, walkTargetX, walkTargetY);
          actor.setState((byte) 1);
          break;
        }
        default:
          break;
        }
        currentOpcode = -1;
        textData = null;
        return true;
      }

      return true;
    }

    switch (currentOpcode) {
    case 42:
    case 43:
    case 44:
      // Confirm: reveal the rest of a partly shown line; after the last line close the text; when
      // the box is full, scroll one line and clear the box.
      if (Window.isConfirmKey(keyCode, scanCode)) {
        if (revealed < lineEnd) {
          while (drawNextLine()) {
          }
          break;
        }
        if (textOffset >= textLength) {
          textData = null;
          break;
        }
        if (lineIndex >= firstLine + 1) {
          ++firstLine;
          clearTextBox();
        }
      }
      break;
    default:
      break;
    }

    return true;
  }

  /**
   * Tries the standing tile (trigger 1), the tile ahead (trigger 2), then the script of a sprite
   * ahead if its id is 1 to 127; a sprite whose script runs is turned to face the hero.
   */
  public static final boolean tryMove() {
    Hero player = CardRegistry.hero;
    if (!player.offTileX && !player.offTileY) {
      if (runEvent((byte) 1, CardRegistry.board.scriptAt(player.tileX, player.tileY)))
        return true;

      byte eventId = CardRegistry.board.scriptAt(player.tileX + DIR_X[player.direction],
          player.tileY + DIR_Y[player.direction]);
      if (runEvent((byte) 2, eventId))
        return true;

      if (Board.pushDisabled)
        return false;

      Entity target;
      if ((target = player.findNeighbor((byte) 0, player.direction, (byte) 1)) != null && target instanceof Sprite)
        eventId = ((Sprite) target).scriptId();
      if (eventId > 0 && eventId <= 127 && runEvent((byte) 2, eventId)) {
        if (target != null) {
          byte facing = DIR_BACK[hero.direction];
          pushedTarget = (Sprite) target;
          pushedTarget.setDirection(facing);
        }
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Runs the event with that id after leaving skip mode.
   */
  public static final boolean selectChoice(byte eventId) {
    skipping = false;
    return runEvent((byte) -1, eventId);
  }

  /**
   * Restarts scripting with event 0; maps 60 and 61 also start sound and full-screen animation 0.
   * Music comes from the value condition op 1 set during the event, falling back to the map's own.
   */
  public static final boolean resume() {
    start();
    if (CardRegistry.board.mapId == 60 || CardRegistry.board.mapId == 61) {
      Audio.play(CardRegistry.board.mapId - 60);
      animId = (byte) 0;
      animFrame = (byte) 0;
    }

    eventMusic = (byte) -1;
    boolean result = runEvent((byte) -1, (byte) 0);
    if (eventMusic >= 0 || CardRegistry.board.musicId >= 0) {
      Sound.stop();
      Sound.playMusic(eventMusic >= 0 ? eventMusic : CardRegistry.board.musicId, true);
    }

    eventMusic = (byte) -1;
    Sound.lastPlayTime = 0L;
    return result;
  }

  /**
   * Negative event ids are ignored; a successful startEvent ends the hero's script state and runs one
   * update at once.
   */
  private static final boolean runEvent(byte trigger, byte eventId) {
    if (eventId < 0)
      return false;

    triggerKind = trigger;

    if (instance.startEvent(eventId)) {
      hero.cancelAction();
      update();
      return true;
    }
    return false;
  }

  /**
   * A direction of 0 or less and an action of 0 leave those unchanged.
   */
  private static void applyActorState(byte actorId, byte direction, byte action) {
    Sprite actor = CardRegistry.board.sprites[actorId];
    if (direction > 0)
      actor.setDirection(direction);
    if (action != 0)
      actor.setState(action);
  }

  /**
   * Tile (10, 5) with centerX 120 gives cameraX -160 + 120 = -40.
   */
  private static void centerCamera(int tileX, int tileY) {
    CardRegistry.cameraX = -(tileX << 4) + IntroScreen.centerX;
    CardRegistry.cameraY = -(tileY << 4) + IntroScreen.centerY;
  }

  /**
   * Index -1 restores the default camera; any other value is used as a sprite index, so -2 must be
   * filtered out by the caller, as render does.
   */
  private static void updateCamera() {
    if (cameraTargetIndex == -1) {
      CardRegistry.resetCamera();
      return;
    }

    Entity actor = CardRegistry.board.sprites[cameraTargetIndex];
    CardRegistry.cameraX = GameScreen.viewportCenterX - actor.posX;
    CardRegistry.cameraY = GameScreen.viewportCenterY - actor.posY;
  }

  /**
   * Teleports a unit: it leaves the map before the move and re-enters after, so the map sees it
   * removed at the old spot and added at the new one.
   */
  private static void walkTo(Unit actor, short x, short y) {
    actor.removeFromGrid();
    actor.setState((byte) 1);
    actor.setPosition(x, y);
    actor.recalcTile();
    actor.placeOnGrid();
    CardRegistry.board.refreshUnit(actor);
  }

  /**
   * Leaves skip mode and shows the scene untinted.
   */
  private static void resetFade() {
    skipping = false;
    fadeLevel = 255;
    tint = 0;
  }

  /**
   * Only sets a clip that excludes the 37-pixel band at the bottom used by the text box.
   */
  private static void clearScene(ScreenGraphics g) {
    g.setClip(0, 0, IntroScreen.screenWidth, IntroScreen.screenHeight - 37);
  }

  /**
   * Adds items and gold to the stored record, laid out as an int of gold, a slot total, an item
   * count, then items each prefixed by their length. A null or empty array does nothing; any
   * exception is printed, and the record stays as it was unless the final store already ran.
   */
  public static void saveProgress(int[][] triplets) {
    if (triplets == null || triplets.length <= 0) {
      return;
    }

    try {
      byte[] data = Storage.load();

      // With no record, an empty one is stored first.
      if (data == null) {
        data = new byte[6];
        Dice.writeInt(0, data, 0);
        data[4] = (byte) 84;
        data[5] = (byte) 0;
        Storage.store(data);
      }

      // Header: gold (int), slot total, item count.
      int offset = 0;

      int gold = Dice.readInt(data, offset);
      offset += 4;

      byte slotTotal = data[offset++];
      // Slots are split into containers of 28: a total of 84 gives three full ones, 60 gives 28,
      // 28 and 4.
      byte containerCount = (byte) ((slotTotal - 1) / 28 + 1);

      if (containerCount <= 0) {
        containerCount = (byte) 1;
      }

      CardSource[] sources = new CardSource[containerCount];
      int remaining = slotTotal;
      int idx = 0;

      while (remaining > 0) {
        int count = Math.min(28, remaining);
        remaining -= count;
        sources[idx++] = new CardSource((byte) count);
      }

      byte itemCount = data[offset++];

      int currentSource = 0;
      byte itemLength;

      for (int i = 0; i < itemCount; ++i) {
        itemLength = data[offset++];
        byte[] itemData = new byte[itemLength];
        System.arraycopy(data, offset, itemData, 0, itemLength);
        offset += itemLength;

        // Items fill the containers in order, moving on once one is full.
        Item item = Item.deserialize(itemData);

        if (item != null) {
          sources[currentSource].add(item, item.count);
          if (sources[currentSource].size() >= sources[currentSource].capacity) {
            ++currentSource;
          }
        }
      }

      int bonusGold = 0;

      // A negative kind adds its third value to gold; others go into the first of three containers
      // that can take them, and are dropped if none can.
      for (int i = 0; i < triplets.length; ++i)
        if (triplets[i][0] >= 0) {
          Item item = Item.create((byte) triplets[i][0], (byte) triplets[i][1]);

          for (int j = 0; j < 3; ++j)
            if (sources[j].canAdd((byte) triplets[i][0], (byte) triplets[i][1], triplets[i][2])) {
              sources[j].add(item, triplets[i][2]);
              break;
            }
        } else {
          bonusGold += triplets[i][2];
        }

      gold += bonusGold;

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      dos.writeInt(gold);
      // The record is rewritten with slot total 84 whatever was read.
      dos.writeByte(84);

      byte totalItems = 0;

      // Three containers are always iterated, so the stored slot total must yield at least three.
      for (int i = 0; i < 3; ++i)
        totalItems += sources[i].size();

      dos.writeByte(totalItems);

      for (int i = 0; i < 3; ++i) {
        int count = sources[i].size();
        for (int j = 0; j < count; ++j) {
          Item item = sources[i].itemAt(j);
          if (item != null) {
            byte[] itemData = Item.serialize(item);
            dos.writeByte(itemData.length);
            dos.write(itemData);
          }
        }
      }

      Storage.store(baos.toByteArray());
      dos.close();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  static {
    // Six bytes give three x,y shake frames.
    shakeOffsets = new byte[6];
    textData = null;
    textOffset = (short) 0;
    lineEnd = (short) 0;
    revealed = (short) 0;
    textLength = (short) 0;
    portraitIndex = (byte) 0;
    portraitRight = (byte) 0;
    lineIndex = (short) 0;
    firstLine = (short) 0;
    layoutMode = (short) 0;
    pushedTarget = null;
    subScreen = null;
    classAnimations = new byte[][] {
        { 16, 17, 18, 19 },
        { 20, 21, 22, 23 },
        { 20, 21, 22, 23 },
        { 20, 21, 22, 23 },
        { 14, 15, 16, 17 },
        { 19, 20, 21, 22 } };
    textBox = null;
  }
}
