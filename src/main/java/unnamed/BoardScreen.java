/*
 * Runs a two-stage crafting board. In state 0 an IdleState child offers the tasks; a choice
 * arriving through reset enters state 1 with task 1, fitting kind 17 cards into the empty sockets
 * of an equipment item, or task 2, combining the three ingredients of a recipe item.
 * handleKeyPress moves the focus among the board's rows, opens the item list (choosingItem) over
 * source, and then applies a change at once or arms a message or a delayed combination. paint
 * draws the board and also drives the timers: mode counts the frames a message in data stays up,
 * and pauseTicks delays the task 2 combination, which paint itself carries out when the delay
 * ends. While either timer runs, every key is swallowed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import rpg.EncodedStrings;
import rpg.IntroScreen;
import rpg.Layout;

public final class BoardScreen extends LotteryScreenBase {
    
    /**
     * 0 while the IdleState task choice is shown, 1 while a task board is active.
     */
    private byte state = 0;
    /**
     * 1 for socketing cards, 2 for combining; it also picks the title entry and the item source.
     */
    private byte task = 0;
    /**
     * True while the item list is open; the arrows then move the list cursor instead of the board
     * focus.
     */
    private boolean choosingItem = false;
    /**
     * Board focus: in task 1, 0 is the item frame, 1 to 6 are sockets 0 to 5 and 7 is the apply
     * button; in task 2 it toggles between 0 (item frame) and 1 (button).
     */
    private byte focus = 0;
    
    /**
     * List the picker browses; it is set per task and swapped to the card bag when a socket is
     * chosen.
     */
    private CardSource source = null;
    private Item selected = null;
    
    private byte[] title = null;
    
    /**
     * Item being socketed in task 1; each of its slots holds a card variant, or -1 when empty.
     */
    private Coin equipment = null;
    /**
     * Task 2 recipe whose ingredients and result are read as (kind, variant) byte pairs.
     */
    private Recipe recipe = null;
    
    /**
     * Frames left before paint carries out the armed combination; while non-zero, input is
     * blocked.
     */
    private byte pauseTicks = 0;
    
    /**
     * Owned copies of each ingredient, read when the recipe is picked and lowered after each
     * combination; 0 for an unused ingredient slot.
     */
    private int[] ingredientCounts = new int[3];
    private Item[] ingredients = new Item[3];
    
    /**
     * Cards chosen for the six sockets but not yet fitted; index i belongs to focus i + 1.
     */
    private Item[] pendingCards = new Item[6];
    
    private DataPack strings;
    private boolean tutorial = false;

    /**
     * Opens straight on the board without the IdleState choice; tutorial also makes back close the
     * parent and sends the combine button to the parent ShopMenu.
     */
    public BoardScreen(Window parent, boolean tutorial) {
        super(parent);
        this.tutorial = tutorial;
        try {
            strings = new DataPack("/t/ne");
        } catch (Exception e) {}
        state = 1;
        markDirty();
        // Same set-up that reset does for a chosen task, with task fixed at 2, so source is the
        // secondary source and title is entry 2.
        task = 2;
        focus = 0;
        equipment = null;
        recipe = null;
        for (int i = 0; i < 6; i++) {
            pendingCards[i] = null;
        }
        for (int i = 0; i < 3; i++) {
            ingredients[i] = null;
        }
        source = (task == 1) ? (CardRegistry.getPrimarySource()) : (CardRegistry.getSecondarySource());
        title = strings.getEntry(0 + task);
        choosingItem = false;
        markDirty();
    }

    /**
     * Starts in state 0 with an IdleState child showing entry 0 as its heading and choices taken
     * from entry 1 on; its reply comes back through reset.
     */
    public BoardScreen(Window parent) {
        super(null);
        try {
            strings = new DataPack("/t/ne");
        } catch (Exception e) {}
        this.state = 0;
        child = new IdleState(this, strings.getEntry(0), strings.getEntries(1, 2));
        markDirty();
    }
    
    /**
     * Also raises IntroScreen.redrawAll so that a full redraw follows.
     */
    public final void markDirty() {
        super.markDirty();
        IntroScreen.redrawAll = true;
    }
    
    /**
     * Filter for the item list: in task 1 the item frame accepts only equipment and a socket only
     * kind 17 cards; in task 2 only kind 18 is accepted. null and every other case give false, and
     * the pick is ignored.
     */
    protected final boolean canUse(Item item) {
        if (task == 1) {
            if (item != null) {
                if (focus == 0) {
                    return item.isEquipment();
                } else {
                    if (item.kind == 17) return true;
                }
            }
        } else if (task == 2) {
            if (item != null) {
                if (item.kind == 18) return true;
            }
        }
        return false;
    }
    
    // -1 in a socket marks it as empty
    private byte nextCursorPosition(boolean up) {
        if (up) {
            if (focus > 0) {
                if (equipment != null) {
                    if (focus == 1) {
                        return 0;
                    } else {
                        for (byte i = (byte) (focus - 2); i >= 0; i--) {
                            if (equipment.slots[i] == -1) {
                                return (byte) (i + 1);
                            }
                        }
                        return 0;
                    }
                } else {
                    // Without equipment there are no sockets, so the focus only alternates between
                    // 0 and 7.
                    if (focus >= 7) {
                        return 0;
                    } else {
                        return 7;
                    }
                }
            } else {
                return 7;
            }
        } else {
            
            if (focus >= 7) {
                return 0;
            }
            if (equipment != null) {
                // The scan starts at slot index focus, which is the socket just below the current
                // focus, because focus f maps to slot f - 1.
                for (byte i = focus; i < 6; i++) {
                    if (equipment.slots[i] == -1) {
                        return (byte) (i + 1);
                    }
                }
                return 7;
            } else {
                if (focus == 0) {
                    return 7;
                } else { return 0; }
            }
        }
    }
    
    /**
     * Reply from a child. In state 0 it is the IdleState choice: choice 0 starts task 1 and choice
     * 1 starts task 2, clearing any earlier board. Otherwise a (-1, -1) reply from a ShopMenu
     * child only drops that child, and any other reply also closes the sub-screen through Rules.
     */
    final void reset(byte dialogId, byte choice) {
        if (state == 0) {
            detach();
            state = 1;
            markDirty();
            task = (byte) (choice + 1);
            focus = 0;
            equipment = null;
            recipe = null;
            for (int i = 0; i < 6; i++) {
                pendingCards[i] = null;
            }
            for (int i = 0; i < 3; i++) {
                ingredients[i] = null;
            }
            source = (task == 1) ? (CardRegistry.getPrimarySource()) : (CardRegistry.getSecondarySource());
            title = strings.getEntry(0 + task);
            choosingItem = false;
        } else {
            if ((dialogId == -1) && (choice == -1) && (child instanceof ShopMenu)) {
                detach();
                markDirty();
            } else {
                detach();
                Rules.closeSubScreen();
                markDirty();
            }
        }
    }
    
    final boolean handleKeyPress(int action, int keyCode) {
        
        // Input is blocked while a message or the combination delay runs; paint clears both.
        if (pauseTicks > 0) return true;
        
        if (mode > 0) return true;
        
        // Back is handled first: it closes the screen from the idle choice, leaves the item list,
        // or returns a task board to the idle choice.
        if (Window.isBackKey(action, keyCode)) {
            if (state == 0) {
                Rules.closeSubScreen();
                markDirty();
                return true;
            } else if (state == 1) {
                if (choosingItem) {
                    choosingItem = false;
                    markDirty();
                } else {
                    if (child != null) {
                        // A ShopMenu child may consume back itself before the board is left.
                        if (child instanceof ShopMenu) {
                            if (passKeyToChild(action, keyCode)) return true;
                        }
                    }
                    if (tutorial) {
                        parent.detach();
                    }
                    state = 0;

                    child = new IdleState(this, strings.getEntry(0), strings.getEntries(1, 2));
                    markDirty();
                    selected = null;
                }
                GameScreen.needsRedraw = true;
                return true;
            }
        }
        
        // The remaining keys go to any child first; only keys it does not consume reach the board.
        if (passKeyToChild(action, keyCode)) return true;
        
        if (choosingItem) {
            
            if (Window.isBackKey(action, keyCode)) {
                // cancel the item choice
                choosingItem = false;
                return true;
            }
            
            if (Window.isConfirmKey(action, keyCode)) {
                // cursor indexes source as the base class moves it; a pick that fails canUse
                // leaves the list open.
                selected = source.itemAt(cursor);
                if (!canUse(selected)) {
                    selected = null;
                    return true;
                }
                
                choosingItem = false;
                if (task == 2) {
                    if (selected instanceof Recipe) {
                        recipe = (Recipe) selected;
                        // Counts are cleared so that unused ingredient rows show 0.
                        for (int i = 0; i < 3; i++) {
                            ingredients[i] = null;
                            ingredientCounts[i] = 0;
                        }
                        // ingredients holds (kind, variant) pairs at 0/1, 2/3 and 4/5, where a
                        // kind of -1 marks an unused slot; each ingredient present becomes a
                        // display item and is counted in the bag for its kind.
                        if (recipe.ingredients[0] != -1) {
                            ingredients[0] = Item.create(recipe.ingredients[0], recipe.ingredients[1]);
                            ingredientCounts[0] = CardRegistry.bagFor(recipe.ingredients[0]).countOf(recipe.ingredients[0], recipe.ingredients[1]);
                        }
                        if (recipe.ingredients[2] != -1) {
                            ingredients[1] = Item.create(recipe.ingredients[2], recipe.ingredients[3]);
                            ingredientCounts[1] = CardRegistry.bagFor(recipe.ingredients[2]).countOf(recipe.ingredients[2], recipe.ingredients[3]);
                        }
                        if (recipe.ingredients[4] != -1) {
                            ingredients[2] = Item.create(recipe.ingredients[4], recipe.ingredients[5]);
                            ingredientCounts[2] = CardRegistry.bagFor(recipe.ingredients[4]).countOf(recipe.ingredients[4], recipe.ingredients[5]);
                        }
                    } else {
                        // mode 15 keeps the message in data on screen for 15 painted frames.
                        mode = 15;
                        data = strings.getEntry(8);
                    }
                } else if (task == 1) {
                    // Choosing new equipment discards the cards planned for the old one.
                    if (selected instanceof Coin) {
                        equipment = (Coin) selected;
                        for (int i = 0; i < 6; i++) pendingCards[i] = null;
                    } else if (selected.kind == 17) {
                        // Counts the sockets that now plan this variant, the one just set
                        // included, and rejects the pick if that exceeds the owned copies.
                        // Example: one copy of variant 4 is owned and already planned in
                        // pendingCards[1]; picking it for pendingCards[4] makes pickedCount 2 >
                        // ownedCount 1, so pendingCards[4] is cleared and entry 11 is shown.
                        int pickedCount = 0;
                        
                        int ownedCount = CardRegistry.bagFor((byte) 17).countOf((byte) 17, selected.variant);
                        pendingCards[focus - 1] = selected;
                        
                        for (int i = 0; i < 6; i++) {
                            if (pendingCards[i] != null) {
                                if (pendingCards[i].kind == 17) {
                                    if (pendingCards[i].variant == selected.variant) {
                                        pickedCount ++;
                                    }
                                }
                            }
                        }
                        
                        if (ownedCount < pickedCount) {
                            pendingCards[focus - 1] = null;
                            mode = 15;
                            data = strings.getEntry(11);
                        }
                    } else {
                        mode = 15;
                        data = strings.getEntry(9);
                    }
                }
                return true;
            }   
            
            // Other keys move the list cursor.
            handleHorizontalKey(action, keyCode);
            handleVerticalKey(action, keyCode);
            
        } else {
            
            // Outside the list, up and down move the board focus.
            if (task == 1) {
                if ((keyCode == Canvas.KEY_NUM2) || (action == Canvas.UP)) {
                    focus = nextCursorPosition(true);
                } else if ((keyCode == Canvas.KEY_NUM8) || (action == Canvas.DOWN)) {
                    focus = nextCursorPosition(false);
                }
            } else {
                if ((keyCode == Canvas.KEY_NUM2) || (action == Canvas.UP)) {
                    // With only two positions, up and down both toggle focus between 0 and 1.
                    focus = (byte) ((focus + 1) % 2);
                } else if ((keyCode == Canvas.KEY_NUM8) || (action == Canvas.DOWN)) {
                    focus = (byte) ((focus + 1) % 2);
                }
            }
                
            if (Window.isConfirmKey(action, keyCode)) {
                if (focus == 0) {
                    // choose the item
                    choosingItem = true;
                    // Reloads the list for the task, since a socket pick may have replaced it with
                    // the card bag.
                    source = (task == 1) ? (CardRegistry.getPrimarySource()) : (CardRegistry.getSecondarySource());
                } else {
                    if (task == 2) {
                        if (selected == null) {
                            mode = 15;
                            data = EncodedStrings.nothingSelectedText;
                            return true;
                        }
                        
                        if (tutorial) {
                            // In the tutorial the result goes to the parent ShopMenu: with
                            // shopTexts entry 6 and 0 when the result's bag cannot take one more,
                            // otherwise with entry 3 and 1. No ingredients are used up here.
                            Item reward = Item.create(recipe.result[0], recipe.result[1]);

                            if (!CardRegistry.bagFor(reward.kind).canAdd(reward.kind, reward.variant, 1)) {
                                ((ShopMenu) parent).selectCombine(shopTexts.getEntry(6), 0, reward);
                            } else {
                                ((ShopMenu) parent).selectCombine(shopTexts.getEntry(3), 1, reward);
                            }
                            return true;
                        }

                        // When every ingredient is owned, a 15-frame delay is armed with message
                        // entry 5 + task - 1, which is 6, and paint performs the combination when
                        // it ends. An unused ingredient slot keeps count 0, so it also fails this
                        // test.
                        if ((ingredientCounts[0] != 0) && (ingredientCounts[1] != 0) && (ingredientCounts[2] != 0)) {
                            pauseTicks = 15;
                            
                            data = strings.getEntry(5 + (task - 1));
                            
                            return true;
                        }

                        // Some ingredient is missing: when AbstractEntity.soundEnabled is false a
                        // ShopMenu child is opened offering the recipe's result, otherwise entry 7
                        // is shown.
                        if (!AbstractEntity.soundEnabled) {
                            child = new ShopMenu(this);
                            Item reserveItem = Item.create(recipe.result[0], recipe.result[1]);
                            ((ShopMenu) child).openCombination(shopTexts.getEntry(3), reserveItem);
                            return true;
                        }
                        
                        mode = 15;
                        data = strings.getEntry(7);
                                            
                    } else if (task == 1) {
                        
                        if ((focus > 0) && (focus < 7)) {
                            // choose a card for one of the slots
                            choosingItem = true;
                            // A socket choice lists the bag of kind 17 cards.
                            source = CardRegistry.bagFor((byte) 17);
                            return true;
                        } else if (focus == 7) {
                            // Applying needs equipment that has a slots array; otherwise false is
                            // returned with no message.
                            if (equipment == null) return false;
                            if (equipment.slots == null) return false;
                            int emptySlots = 0;
                            for (int i = 0; i < 6; i++) {
                                if (equipment.slots[i] == -1) emptySlots ++;
                            }
                            // With no empty socket nothing can be fitted.
                            if (emptySlots == 0) {
                                mode = 15;
                                data = strings.getEntry(10);
                                return true;
                            }
                            
                            // Per-variant tallies, so variants must lie in 0 to 15. cardsInSlots
                            // counts fitted cards; cardsPicked counts planned cards, in empty
                            // sockets only.
                            byte[] cardsInSlots = new byte[16];
                            byte[] cardsPicked = new byte[16];
                            
                            boolean duplicateCard = false;
                            boolean anyPicked = false;
                            
                            for (int i = 0; i < 16; i++) {
                                cardsInSlots[i] = cardsPicked[i] = 0;
                            }
                            
                            for (int i = 0; i < 6; i++) {
                                if (equipment.slots[i] >= 0) {
                                    cardsInSlots[equipment.slots[i]]++;
                                } else {
                                    if (pendingCards[i] != null) {
                                        cardsPicked[pendingCards[i].variant]++;
                                        anyPicked = true;
                                    }
                                }
                            }
                            
                            // Rejected when a variant is planned twice, or is planned while
                            // already fitted. Example: slots {7, -1, ...} with variant 7 planned
                            // for slot 1 sets duplicateCard.
                            for (int i = 0; i < 16; i++) {
                                if (cardsPicked[i] > 1) {
                                    duplicateCard = true;
                                }
                            }
                            for (int i = 0; i < 16; i++) {
                                if (cardsPicked[i] > 0) {
                                    if (cardsInSlots[i] > 0) {
                                        duplicateCard = true;
                                    }
                                }
                            }
                            
                            if (!anyPicked) return false;
                            
                            if (duplicateCard) {
                                mode = 15;
                                data = strings.getEntry(14);
                                return true;
                            }
                            
                            boolean allOwned = true;
                            
                            // Each planned card must still have at least one copy in its bag.
                            for (int i = 0; i < 6; i++) {
                                if (pendingCards[i] != null) {
                                    if (CardRegistry.bagFor(pendingCards[i].kind).countOf(pendingCards[i].kind, pendingCards[i].variant) <= 0) {
                                        allOwned = false;
                                    }
                                }
                            }


                            // Fits each planned card, takes one copy out of its bag and clears the
                            // plan, then recalculates the hero's stats with the new sockets.
                            if (allOwned) {
                                for (int i = 0; i < 6; i++) {
                                    if (pendingCards[i] != null) {
                                        equipment.slots[i] = pendingCards[i].variant;
                                        CardRegistry.bagFor(pendingCards[i].kind).remove(pendingCards[i].kind, pendingCards[i].variant, 1);
                                    }
                                    pendingCards[i] = null;
                                }
                                // refresh the hero
                                CardRegistry.hero.recalculateStats();
                                mode = 15;
                                data = shopTexts.getEntry(3);
                                return true;
                            }
                        }
                        
                        // Reached when some planned card has no copy left.
                        mode = 15;
                        data = strings.getEntry(7);
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Each call lowers mode or pauseTicks by one, so their values count painted frames.
     */
    protected final void paint(ScreenGraphics g) {
        
        GameScreen.requestRedraw();
        Window.drawOverlay(g, 3);
        
        // In state 0 only the overlay is drawn here.
        if (state == 0) {
            return;
        }
        
        if (task != 0) {
            // render panel
            drawWindowWithText(g, false, true, title, false);
            
            // List view: the item list in a panel from y + 80, the details of the item under the
            // cursor, and the gold total in the footer.
            if (choosingItem) {
                drawMenuItems(g, (byte) 0, false, 1, true);
                int panelY = y + 80;
                Window.drawPanel(g, x, panelY, 16);
                drawItems(g, source);
                int footerY = y + Layout.PANEL_HEIGHT - 11;
                
                paintContent(g);
                Item cursorItem = source.itemAt(cursor);
                drawItem(g, x, panelY + 2, cursorItem);
                
                g.setClip(x, y, Layout.PANEL_WIDTH, Layout.PANEL_HEIGHT);
                g.setColor(0x362E23);
                drawScoreText(g, x + 111, footerY + 2, CardRegistry.gold);
            } else {
                int panelY;
                // Draw item frame
                Item item = (task == 1) ? (equipment) : (recipe);
                
                if (choosingItem) {
                    item = selected;
                }
                
                Window.drawFrameOutline(g, x + 73, y + 15, 14, 14, 0);
                if (item != null) {
                    item.draw(g, x + 73, y + 15);
                }
                
                if (focus == 0) {
                    drawCursor(g, x + 73, y + 15);
                }
                panelY = y + 31;
                
                Window.drawPanel(g, x, panelY, 16);
                // The last argument is false for task 1 and true for task 2.
                drawItemWithFlag(g, x, panelY + 2, item, task != 1);
                
                if (task == 1) {
                    for (int i = 0; i < 6; i++) {
                        // -3 when no equipment is set fails the socket > -2 test, so no rows are
                        // drawn; -1 is an empty socket and values from 0 are fitted card variants.
                        // A planned card overrides the value so it is previewed in its row.
                        byte socket = -3;
                        if (equipment != null) {
                            socket = equipment.slots[i];
                        }
                        if (pendingCards[i] != null) {
                            socket = pendingCards[i].variant;
                        }
                        
                        
                        int baseY = y + 31 + 2;
                        
                        // Two columns 80 px wide and three rows 16 px apart. Example: socket 3 is
                        // column 1, row 1, drawn at x + 80, y + 124.
                        int cellX = x + ((i % 2) * 80);
                        int cellY = baseY + 75 + ((i / 2) * 16);
                        boolean focused = (focus == (byte) (i + 1));
                        
                        if (socket > -2) {
                            Window.drawFrameOutline(g, cellX + 1, cellY, 78, 15, focused ? 0x006666 : 0x6B3B00);
                            g.setColor(focused ? 0xff0000 : 0x362E23);
                            g.drawLine(cellX + 2, cellY, cellX + 80 - 3, cellY);
                            g.drawLine(cellX + 2, cellY + 14, cellX + 80 - 3, cellY + 14);
                            g.drawLine(cellX + 1, cellY + 1, cellX + 1, cellY + 14);
                            g.drawLine(cellX + 80 - 2, cellY + 1, cellX + 80 - 2, cellY + 14);
                            
                            // Fitted or planned cards show the name of a kind 17 item of that
                            // variant; empty sockets show entry 12.
                            byte[] label = socket >= 0 ? Item.create((byte) 17, socket).key : strings.getEntry(12);
                            
                            Window.drawFrameOutline(g, cellX + 4, cellY + 4, 5, 5, 0x362E23);
                            g.setColor(0);
                            g.fillRectTinted(cellX + 4 + 1, cellY + 4 + 1, 3, 3);
                            
                            g.setColor(0xEFEAD0);
                            DotFont.drawAligned(g, 40 + cellX + 5, cellY + 1, label, 0, 1);
                            
                        }
                        
                        
                    }
                    
                    // draw button @ 3, 158
                    int buttonX = x + 3;
                    int buttonY = y + Layout.PANEL_HEIGHT - 16;
                    
                    // The button is highlighted when focus is 7.
                    drawLabel(g, buttonX, buttonY, 154, strings.getEntry(3), focus == 7);
                        
                } else {
                    for (int i = 0; i < 3; i++) {
                        Item ingredient = ingredients[i];
                        int owned = ingredientCounts[i];

                        // Three rows 15 px apart starting at y + 63; the name turns red when no
                        // copy is owned, and the count box sits to its right.
                        int rowY = (y + 31 + 5 + 27) + i * 15;
                        Window.drawFrameOutline(g, x + 3, rowY, 90, 14, 0x362E23);

                        g.setColor(owned == 0 ? 0xff0000 : 0xEFEAD0);
                        if (ingredient != null) DotFont.draw(g, x + 3 + 2, rowY + 1, ingredient.key, 0);

                        Window.drawFrameOutline(g, x + 3 + 90 + 2, rowY, 62, 14, 0x362E23);
                        g.setColor(0xEFEAD0);
                        Window.drawNumber(g, owned, x + 3 + 90 + 2 + 62 - 3, rowY + 3, 8, 0);

                    }

                    // draw button @ 3, 158
                    int buttonX = x + 3;
                    int buttonY = y + Layout.PANEL_HEIGHT - 16;
                    // The button is highlighted when focus is 1.
                    drawLabel(g, buttonX, buttonY, 154, strings.getEntry(4), focus == 1);
                    
                    if (tutorial) {
                        // outlined text: eight shifted copies, then the text itself on top
                        int hintOffset = 46;
                        int hintX = IntroScreen.centerX;
                        int hintY = y + Layout.PANEL_HEIGHT - hintOffset;
                        g.setColor(0x362E23);
                        DotFont.drawAligned(g, hintX - 1, hintY - 1, EncodedStrings.tutorialHint, 0, 1);
                        DotFont.drawAligned(g, hintX - 1, hintY, EncodedStrings.tutorialHint, 0, 1);
                        DotFont.drawAligned(g, hintX - 1, hintY + 1, EncodedStrings.tutorialHint, 0, 1);
                        DotFont.drawAligned(g, hintX + 1, hintY - 1, EncodedStrings.tutorialHint, 0, 1);
                        DotFont.drawAligned(g, hintX + 1, hintY, EncodedStrings.tutorialHint, 0, 1);
                        DotFont.drawAligned(g, hintX + 1, hintY + 1, EncodedStrings.tutorialHint, 0, 1);
                        DotFont.drawAligned(g, hintX, hintY - 1, EncodedStrings.tutorialHint, 0, 1);
                        DotFont.drawAligned(g, hintX, hintY + 1, EncodedStrings.tutorialHint, 0, 1);
                        
                        g.setColor(0xff0000);
                        DotFont.drawAligned(g, hintX, hintY, EncodedStrings.tutorialHint, 0, 1);
                    }
                    
                    
                }
            }
            
            // Display popup/message
            if ((pauseTicks > 0) || (mode > 0)) {
                // The message in data stays up while either timer runs.
                LotteryScreenBase.drawPanel(g, x, y, data, 1);
                
                // When mode reaches 0 the message and any remaining delay are cleared.
                if (mode > 0) {
                    mode --;
                    if (mode == 0) {
                        pauseTicks = 0;
                        mode = 0;
                        data = null;
                    }
                }
                // When the delay ends the combination runs here. The result's bag must have room,
                // and each ingredient is checked again with lookupCount. Only if add returns
                // non-zero is one of each ingredient removed and the shown counts lowered.
                if (pauseTicks > 0) {
                    pauseTicks--;
                    if (pauseTicks == 0) {
                        Item product = Item.create(recipe.result[0], recipe.result[1]);
                        if (!CardRegistry.bagFor(product.kind).canAdd(product.kind, product.variant, 1)) {
                            data = shopTexts.getEntry(6);
                        } else {
                            boolean firstOwned = true;
                            boolean secondOwned = true;
                            boolean thirdOwned = true;
                            
                            byte ownedCount = 0;
                            firstOwned = CardRegistry.bagFor(recipe.ingredients[0]).lookupCount(recipe.ingredients[0], recipe.ingredients[1], true) != 0;
                            secondOwned = CardRegistry.bagFor(recipe.ingredients[2]).lookupCount(recipe.ingredients[2], recipe.ingredients[3], true) != 0;
                            thirdOwned = CardRegistry.bagFor(recipe.ingredients[4]).lookupCount(recipe.ingredients[4], recipe.ingredients[5], true) != 0;
                            
                            if (secondOwned) ownedCount++;
                            if (thirdOwned) ownedCount++;
                            if (firstOwned) ownedCount++;
                            
                            if (ownedCount < 3) {
                                data = strings.getEntry(7);
                            } else {
                                if (CardRegistry.bagFor(product.kind).add(product, 1) != 0) {
                                    CardRegistry.bagFor(recipe.ingredients[0]).remove(recipe.ingredients[0], recipe.ingredients[1], 1);
                                    CardRegistry.bagFor(recipe.ingredients[2]).remove(recipe.ingredients[2], recipe.ingredients[3], 1);
                                    CardRegistry.bagFor(recipe.ingredients[4]).remove(recipe.ingredients[4], recipe.ingredients[5], 1);

                                    ingredientCounts[0] --;
                                    ingredientCounts[1] --;
                                    ingredientCounts[2] --;

                                    data = shopTexts.getEntry(3);
                                } else {
                                    data = shopTexts.getEntry(6);
                                }
                            }
                        }
                        
                        
                        // The outcome is then shown for 15 frames; mode is first lowered on the
                        // next paint, because its check already ran above.
                        pauseTicks = 0;
                        mode = 15;
                    }
                }
                markDirty();
            }
        }
    }
    
}
