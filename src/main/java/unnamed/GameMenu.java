/*
 * Title-screen menu built as a lazy singleton. It has ten items, shows one label at a time under
 * the title art and fades each new label in from black to white. A confirm key opens the child
 * screen for the current item. The exit item opens a confirmation dialog with id 3, and the answer
 * comes back through reset. Choosing yes there logs playtime and level buckets, saves everything
 * and destroys the app. The constructor acquires the shared Audio resources and releaseResources
 * releases them, clearing the singleton and the save slots.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import rpg.RPGHeroEx;

public final class GameMenu extends Window implements rpg.Layout {

    /**
     * Created on first getInstance and cleared by releaseResources.
     */
    private static GameMenu instance = null;

    public static GameMenu getInstance() {
        if (instance == null) {
            instance = new GameMenu();
        }
        return instance;
    }

    public static void releaseResources() {
        if (instance != null) {
            instance = null;
        }
        CardRegistry.saveSlots = null;
        rpg.Audio.getInstance().release();
        // Both calls only request a collection after the references above are dropped.
        System.gc();
        Runtime.getRuntime().gc();
    }

    public GameMenu() {
        super(null, (byte) 10);
        // Starts on item 1 when any save exists, otherwise on item 0.
        cursor = (byte) (CardRegistry.saveCount > 0 ? 1 : 0);
        // the title's panel menus (SMS store, new character) draw the class badges of the menu images
        rpg.Audio.getInstance().acquire();
        startAnimation();
    }

    final boolean handleKeyPress(int action, int keyCode) {
        if (passKeyToChild(action, keyCode)) {
            return true;
        }
        if (handleHorizontalKey(action, keyCode)) {
            // After a horizontal move, item 1 is skipped while there are no saves and item 2 while
            // sound is enabled, stepping on in the same direction. For example, with no saves and
            // sound off, pressing right from 0 lands on 1 and moves on to 2.
            while ((cursor == 1 && CardRegistry.saveCount <= 0)
                    || (cursor == 2 && AbstractEntity.soundEnabled)) {
                if (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                    cursor++;
                } else {
                    cursor--;
                }
            }
            // Restarting the animation fades the new item's label in again.
            startAnimation();
            return true;
        }
        if (Window.isConfirmKey(action, keyCode)) {
            switch (cursor) {
                default:
                    break;
                case 5:
                    child = new WrappedTextPanel(this, false);
                    break;
                case 3:
                case 0:
                case 1:
                    // Items 0, 1 and 3 share the class screen, which is told which item opened it.
                    child = new ClassScreen(this, cursor);
                    break;

                case 6:
                    child = new SelectListScreen(this);
                    break;

                case 2:
                    child = new ShopMenu(this);
                    // The flag is set after the shop is constructed, so the constructor still sees
                    // the earlier value.
                    ShopMenu.purchaseLocked = true;
                    break;

                case 7:
                    RPGHeroEx.instance.openLink("GameCenterUrl");
                    break;

                case 8:
                    child = new HelpScreen(this);
                    break;

                case 9:
                    // Dialog id 3 is the id that reset acts on.
                    child = new IdleState(this, rpg.EncodedStrings.exitPrompt,
                            (byte) 3, false, true);
                    break;

                case 4:
                    child = new OptionScreen(this, false);
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Every answer detaches the dialog, but only choice 0 of dialog 3, with the cursor on item 9,
     * goes on to exit.
     */
    final void reset(byte dialogId, byte choice) {
        detach();
        if (dialogId != 3 || choice != 0) {
            return;
        }
        switch (cursor) {
            case 9:
                try {
                    Logger.addSimpleEvent(54);

                    long secs = 0;
                    // For each of the three slots that holds data, adds the long at offset 18 to
                    // the total playtime in seconds and logs a level bucket from byte 14. A level
                    // of 0 or below, or above 99, logs an empty bucket.
                    for (int i = 0; i < 3; i++) {
                        byte[] slotData = CardRegistry.saveSlots[i];
                        if (slotData != null) {
                            secs += rpg.Dice.readLong(slotData, 18);
                            int level = slotData[14];
                            String range = "";
                            if (level > 0 && level <= 15) {
                                range = "1 to 15";
                            } else if (level >= 16 && level <= 30) {
                                range = "16 to 30";
                            } else if (level >= 31 && level <= 45) {
                                range = "31 to 45";
                            } else if (level >= 46 && level <= 60) {
                                range = "46 to 60";
                            } else if (level >= 61 && level <= 75) {
                                range = "61 to 75";
                            } else if (level >= 76 && level <= 99) {
                                range = "76 to 99";
                            }
                            Logger.addEvent(68, range);
                        }
                    }
                    // Splits the total into h:m:s, so 7384 s gives hour 2, min 3, sec 4 and the
                    // bucket "2H to 10H".
                    int sec = (int) (secs % 60L);
                    long rem = secs / 60L;
                    int min = (int) (rem % 60L);
                    int hour = (int) (rem / 60L);
                    String hourRange = "";
                    if (hour < 2) {
                        hourRange = "Less than 2H";
                    } else if (hour >= 2 && hour < 10) {
                        hourRange = "2H to 10H";
                    } else if (hour >= 10 && hour < 20) {
                        hourRange = "11H to 20H";
                    } else if (hour >= 20) {
                        hourRange = "More than 20H";
                    }
                    Logger.addEvent(67, hourRange);
                    System.out.println("playtime=" + hour + ":" + min + ":" + sec);
                    Registry.saveAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RPGHeroEx.instance.destroyApp(true);
                break;

            default:
                break;
        }
    }

    protected final void paint(ScreenGraphics g) {
        GameScreen.getInstance();
        rpg.IntroScreen.drawTitle(g);
        // The label is drawn here only when the animation is off.
        if (!animated) {
            paintContent(g);
        }
    }

    protected final void paintContent(ScreenGraphics g) {
        // Fade-in: frames 0–7 use grey level 30 * frame, so frame 3 gives 90 and frame 7 gives
        // 210; from frame 8 on the label is white.
        if (frame < 8) {
            int shade = 0x1e * frame;
            g.setColorRGB(shade, shade, shade);
        } else {
            g.setColor(0xffffff);
        }
        // The label sits at one and a half times centerY, minus 3.
        int labelY = rpg.IntroScreen.centerY + (rpg.IntroScreen.centerY >> 1) - 3;
        g.drawSprite(rpg.Audio.titleImage, rpg.IntroScreen.centerX, labelY, 17);
        DotFont.drawAligned(g, rpg.IntroScreen.centerX, labelY + 3, rpg.Audio.menuLabels.getEntry(cursor), 0, 1);
    }

    protected final void advanceFrame() {
        // Ends the animation once frame passes 8, after the fade has reached white.
        if (frame > 8) {
            animated = false;
        }
    }
}
