/*
 * Drives a seven-slot equipment panel. Keys move a cursor over a three-column grid, and confirming
 * a slot opens a card picker, a two-choice menu or a message, depending on whether the slot is
 * filled and has a recipe. The slot tables are static and shared through CardPanel. Whenever
 * initialized is set, paint rebuilds itemIds and one recipe per slot, then clears the flag. The
 * constructor and an unequip in reset set the flag again, so every change to equipment
 * triggers a rebuild on the next draw.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import rpg.Audio;
import rpg.Layout;

final class MainMenu2 extends CardPanel {
    /**
     * Set during the one-time intro draw so the next key only dismisses it; it also hides the
     * cursor frame until then.
     */
    private boolean skipNextClick = false;

    public MainMenu2(Window owner) {
        super(owner, (byte)7, (byte)3, (byte)3);
        CardPanel.initialized = true;
    }

    /** The equip sound per slot (CardPanel.equipSounds). */
    private static final byte[] soundIds = CardPanel.equipSounds;

    /**
     * Clears the static slot tables that every instance shares. paint refills only itemIds and
     * wearableIndices, and only while initialized is set.
     */
    public static void resetCache() {
        if (CardPanel.itemIds != null) CardPanel.itemIds = null;
        if (CardPanel.wearableIndices != null) CardPanel.wearableIndices = null;
        if (CardPanel.statValues != null) CardPanel.statValues = null;
        if (CardPanel.comparedStats != null) CardPanel.comparedStats = null;
    }

    final boolean handleKeyPress(int action, int keyCode) {
        Coin item;
        byte[] recipe;
        // An open child claims the key first.
        if (this.passKeyToChild(action, keyCode)) return true;
        
        if (this.skipNextClick) {
            this.skipNextClick = false;
            return true;
        }
        
        if (Window.isBackKey(action, keyCode)) {
            // Leaving puts a MainMenu parent's cursor on entry 4 before detaching the parent
            // itself.
            if (this.parent instanceof MainMenu) {
                this.parent.cursor = (byte)4;
            }
            this.parent.detach();
            return true;
        }
        
        if (Window.isConfirmKey(action, keyCode)) {
            item = CardRegistry.hero.findCoin(this.cursor);
            if (item == null) {
                // Slot 5 needs a save file before its picker can open. For every class but 2, it
                // also needs an item already in slot 3.
                if (this.cursor == 5) {
                    if (!CardRegistry.hasSaveFile()) {
                        this.openMessage(MainMenu.menuTexts.getEntry(38));
                        return true;
                    }
                    if (CardRegistry.selectedClass != 2 && CardRegistry.hero.findCoin((byte)3) == null) {
                        this.openMessage(MainMenu.menuTexts.getEntry(59));
                        return true;
                    }
                }
                // An empty slot opens the picker only when paint built a recipe for it.
                // wearableIndices[5] stays null for classes other than 1, 2 and 3.
                recipe = wearableIndices[this.cursor];
                if (recipe != null) {
                    this.child = new CardPicker(this, this.cursor);
                } else {
                    this.openMessage(MainMenu.menuTexts.getEntry(60));
                }
            } else {
                recipe = wearableIndices[this.cursor];
                if (recipe != null) {
                    // An occupied slot offers a two-choice menu when it has a recipe, and
                    // otherwise only a message. reset receives the choice.
                    this.child = new PopupMenu(this, MainMenu.menuTexts.getEntries(65, 66), 1);
                } else {
                    this.child = new IdleState(this, MainMenu.menuTexts.getEntry(67), (byte)3, true);
                }
            }
            return true;
        }
        
        // Keys 4 and 6 (LEFT and RIGHT) move within a row of three. Keys 2 and 8 (UP and DOWN)
        // move by step between rows. Any other key is still reported as handled.
        if (keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT) return this.moveWithinRow((byte)3);
        if (keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT) return this.moveWithinRow((byte)4);
        if (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP) return this.moveBetweenRows((byte)3);
        if (keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN) return this.moveBetweenRows((byte)4);
        return true;
    }

    final void reset(byte dialogId, byte choice) {
        Hero hero;
        this.detach();
        if (dialogId == 6) {
            if (choice == 0) {
                // Choice 0 reopens the picker when the slot has a recipe, and choice 1 shows the
                // message with the extra flag.
                byte[] recipe = CardPanel.wearableIndices[this.cursor];
                if (recipe != null) {
                    this.child = new CardPicker(this, this.cursor);
                }
                return;
            }
            if (choice == 1) {
                this.child = new IdleState(this, MainMenu.menuTexts.getEntry(67), (byte)3, true, true);
            }
            return;
        }
        
        if (dialogId == 3 && choice == 0) {
            byte slot = this.cursor;
            hero = CardRegistry.hero;
            // Unequips the slot, then recomputes stats. The sound plays only when soundIds
            // holds a non-negative id, and initialized is set so the wearableIndices are rebuilt against
            // the new equipment.
            hero.unequipSlot(slot);
            hero.recalculateStats();
            byte soundId;
            if ((soundId = soundIds[slot]) >= 0) {
                Sound.play(Sound.sounds, soundId);
            }
            CardPanel.initialized = true;
            this.openMessage(MainMenu.menuTexts.getEntry(68));
        }
    }

    /**
     * Cycles the cursor inside its row of three. Forward from column 2 wraps back (2 to 0, 5 to
     * 3), and backward from column 0 wraps ahead (3 to 5). From slot 6, forward reaches the final
     * decrement (6 to 5) and backward jumps to 3.
     */
    private boolean moveWithinRow(byte dir) {
        if (dir == 4) {
            if (this.cursor != 6) {
                if (this.cursor % 3 == 2) {
                    this.cursor -= 2;
                    return true;
                }
                this.cursor++;
                return true;
            }
        } else {
            if (this.cursor == 6) {
                this.cursor = 3;
                return true;
            }
            if (this.cursor % 3 == 0) {
                this.cursor += 2;
                return true;
            }
        }
        this.cursor--;
        return true;
    }

    /**
     * Moves by step between rows and clamps to slot 6. With a step of 3, forward takes 4 to 7 and
     * clamps it to 6, and takes 6 to 9, which wraps to 1. Backward takes 6 to 4 and 1 to -2, which
     * maps to 6; 0 or 2 going below zero land on 1.
     */
    private boolean moveBetweenRows(byte dir) {
        if (dir == 4) {
            this.cursor += this.step;
            if (this.cursor > 8) {
                this.cursor = 1;
            }
            if (this.cursor > 6) {
                this.cursor = 6;
            }
            return true;
        }
        if (this.cursor == 6) {
            this.cursor = 4;
        } else {
            this.cursor -= this.step;
        }
        if (this.cursor == -2) {
            this.cursor = 6;
        } else if (this.cursor < 0) {
            this.cursor = 1;
        }
        return true;
    }

    protected final void paint(ScreenGraphics g) {
        // The first draw of the session loads the cache, shows the title text in a 160 by 174
        // panel and returns without drawing the menu. It arms skipNextClick so that the first key
        // only dismisses the title.
        if (!CardRegistry.introDone) {
            CardRegistry.introDone = true;
            Audio.init();
            this.skipNextClick = true;
            CardRegistry.titleImage = Audio.imageTexts.getEntry(13);
            AbstractEntity.drawPanel(g, Layout.originX, Layout.originY, Layout.PANEL_WIDTH, Layout.PANEL_HEIGHT);
            g.setColor(15723216);
            g.drawRect(Layout.originX, Layout.originY, 159, 173);
            g.setColor(3550755);
            if (CardRegistry.titleImage != null) {
                DotFont.drawInWidth(g, Layout.originX + 10, Layout.originY + 10, 150, 1, CardRegistry.titleImage);
            }
            return;
        }
        
        int i;
        if (CardPanel.initialized) {
            CardPanel.itemIds = new byte[7];
            for (i = 0; i < CardPanel.itemIds.length; ++i) {
                CardPanel.itemIds[i] = -1;
            }
            
            CardSource source = CardRegistry.getPrimarySource();
            CardPanel.itemIds = source.getAll();
            
            CardPanel.wearableIndices = new byte[7][];
            i = 0;
            while (i < CardPanel.wearableIndices.length) {
                byte id = -1;
                int data = -1;
                byte[] recipe = null;
                build: {
                    // Slots 0, 4 and 6 use ids 8, 12 and 14, shifted to 9, 13 and 15 when the
                    // extra slot exists, matching the pairs isAvailable splits on. Slots 1 and 2
                    // use 10 and 11, and slots 3 and 5 depend on the player class.
                    switch (i) {
                        case 0: 
                        case 4: 
                        case 6: {
                            id = (byte)(i + 8);
                            if (CardRegistry.wearsSecondGearLine()) {
                                id = (byte)(id + 1);
                            }
                            break;
                        }
                        case 1: {
                            id = 10;
                            break;
                        }
                        case 2: {
                            id = 11;
                            break;
                        }
                        case 3: {
                            // A class without a case here leaves id at -1, and that id is still
                            // passed to build.
                            switch (CardRegistry.selectedClass) {
                                case 0: {
                                    id = 0;
                                    data = 1;
                                    break;
                                }
                                case 3: {
                                    id = 5;
                                    break;
                                }
                                case 4: {
                                    id = 6;
                                    break;
                                }
                                case 1: 
                                case 5: {
                                    id = 4;
                                    break;
                                }
                                case 2: {
                                    id = 2;
                                    data = 3;
                                }
                            }
                            break;
                        }
                        case 5: {
                            switch (CardRegistry.selectedClass) {
                                case 3: {
                                    id = 5;
                                    break;
                                }
                                case 1: {
                                    id = 4;
                                    break;
                                }
                                case 2: {
                                    id = 7;
                                    break;
                                }
                                // Leaving the labelled block skips build, so wearableIndices[5] stays null
                                // and handleKeyPress refuses the picker for these classes.
                                default: {
                                    // No card for this slot with the current class
                                    break build;
                                }
                            }
                            break;
                        }
                        default: {
                        }
                    }
                    // The data byte is 1 for class 0 and 3 for class 2 in slot 3, and -1 in every
                    // other case.
                    recipe = CardRegistry.getPrimarySource().build(id, (byte)data, true, CardRegistry.hero.getSize());
                }
                
                // A null result leaves the slot's recipe null, which handleKeyPress treats as nothing
                // to pick.
                if (recipe != null) {
                    CardPanel.wearableIndices[i] = new byte[recipe.length];
                    CardPanel.wearableIndices[i] = recipe;
                }
                ++i;
            }
            
            this.prepare();
            // Cleared after the rebuild so later frames reuse the tables until the constructor or
            // an unequip sets it again.
            CardPanel.initialized = false;
        }
        
        Item item = CardPanel.getEntry(this.cursor);
        // The last argument is true only for slot 5.
        this.drawPage(g, this.cursor, item, false, this.cursor == 5);
    }

    protected final void paintContent(ScreenGraphics g) {
        // Slots sit on a 15-pixel grid starting at (x+19, y+24), with the middle column raised 7
        // pixels. Row 2, which only slot 6 reaches with a step of 3, is pinned under the middle
        // column at y+47.
        int row = this.cursor / this.step;
        int col = this.cursor % this.step;
        int cursorX = this.x + 19 + col * 15;
        int cursorY = this.y + 24 + row * 15 + (col == 1 ? -7 : 0);
        if (row == 2) {
            cursorX = this.x + 19 + 15;
            cursorY = this.y + 24 + 30 - 7;
        }
        if (!this.skipNextClick) {
            this.drawColoredFrame(g, cursorX, cursorY, 13, 13);
        }
    }

    public static boolean isAvailable(Item item) {
        // Kinds 8, 12 and 14 exclude their partners 9, 13 and 15 through hasExtraSlot, and kinds
        // 10 and 11 always qualify. Every other kind must match the player class, mirroring the
        // ids paint builds for slots 3 and 5.
        switch (item.kind) {
            case 8:
            case 12:
            case 14: {
                return !CardRegistry.wearsSecondGearLine();
            }
            case 9:
            case 13:
            case 15: {
                return CardRegistry.wearsSecondGearLine();
            }
            case 10:
            case 11: {
                return true;
            }
        }
        switch (CardRegistry.selectedClass) {
            case 3: {
                if (item.kind == 5) return true;
                break;
            }
            case 4: {
                if (item.kind == 6) return true;
                break;
            }
            case 1: 
            case 5: {
                if (item.kind == 4) return true;
                break;
            }
            case 0: {
                if (item.kind == 0 || item.kind == 1) return true;
                break;
            }
            case 2: {
                if (item.kind == 2 || item.kind == 3 || item.kind == 7) return true;
                break;
            }
        }
        return false;
    }
}
