package unnamed;

/*
 * The base SelectionMenu is written against: ActionMenu (the two-page option grid with title tabs
 * and a footer pager) under the names SelectionMenu uses. The Window entry points and ActionMenu's
 * hooks call SelectionMenu's methods; the helpers SelectionMenu calls run ActionMenu's. rowCount is
 * the grid size of the shown tab, tabRows the grid size per tab, and data the hero's skill state.
 */
abstract class ListMenu extends ActionMenu {
    protected static byte rowCount = ActionMenu.pageSize;
    protected static final byte[] tabRows = ActionMenu.stepCounts;
    protected final Skills data;
    /** The option ids of the first page of the shown tab (cards or equipped skills). */
    protected byte[] items;

    ListMenu(Window window, byte count, byte range, byte columns) {
        super(window, count, range, columns);
        this.data = new Skills(this.hero);
    }

    abstract boolean onKey(int action, int keyCode);

    abstract void onCommand(byte command, byte choice);

    protected abstract void paintItems(ScreenGraphics g);

    abstract boolean canSelect(byte item);

    abstract byte getValue(byte item);

    abstract byte getIndex(byte row, boolean fromItems);

    protected abstract byte toIndex(byte item);

    protected abstract void setupLayout();

    abstract void loadImages();

    protected abstract void setItem(byte slot, byte value);

    protected abstract void applySelection();

    protected abstract void drawCell(ScreenGraphics g, byte cell, int x, int y);

    final boolean handleKeyPress(int action, int keyCode) {
        return onKey(action, keyCode);
    }

    final void reset(byte command, byte choice) {
        onCommand(command, choice);
    }

    protected final void paint(ScreenGraphics g) {
        paintItems(g);
    }

    final boolean isEnabled(byte item) {
        return canSelect(item);
    }

    final byte levelOf(byte item) {
        return getValue(item);
    }

    final byte optionAt(byte row, boolean fromItems) {
        return getIndex(row, fromItems);
    }

    protected final byte iconIndex(byte item) {
        return toIndex(item);
    }

    final void setUpTab() {
        setupLayout();
    }

    final void buildRows() {
        loadImages();
    }

    protected final void applyChoice(byte slot, byte value) {
        setItem(slot, value);
    }

    protected final void showInfo() {
        applySelection();
    }

    protected final void drawSlot(ScreenGraphics g, byte cell, int x, int y) {
        drawCell(g, cell, x, y);
    }

    // the child (an open popup or info view) gets the key first
    final boolean handleCommonKey(int action, int keyCode) {
        return passKeyToChild(action, keyCode);
    }

    final void closeDialog() {
        detach();
    }

    final boolean handleTabKey(int action, int keyCode, byte count) {
        return moveCursorWrap(action, keyCode, count);
    }

    final boolean handleFooterKey(int action, int keyCode, byte count) {
        return moveIndexWrap(action, keyCode, count);
    }

    final boolean moveCursor(int action, int keyCode, int count, boolean toSubmenu) {
        return moveCursorPage(action, keyCode, count, toSubmenu);
    }

    final boolean handleScroll(int action, int keyCode) {
        // the grid cell is the window's cursor in the menu this base joins: left/right step through the cells
        cursor = selectedIndex;
        boolean moved = handleHorizontalKey(action, keyCode);
        selectedIndex = cursor;
        return moved;
    }

    // spends one skill point
    final void spendPoint() {
        spendSkillPoint();
    }

    final void showPopup(byte[][] options) {
        openPopup(options);
    }

    final void openConfirm(byte item, byte level, boolean shifted, boolean confirm) {
        openSelection(item, level, shifted, confirm);
    }

    final void buyItem(byte action, byte slot, byte level, byte cutoff, boolean primary) {
        handleChoice(action, slot, level, cutoff, primary);
    }

    final void upgradeItem(byte action, byte slot, byte level, byte cutoff, boolean primary) {
        handleAltChoice(action, slot, level, cutoff, primary);
    }

    final void drawGrid(ScreenGraphics g, int titleY, int gridY, byte numItems) {
        drawMenu(g, titleY, gridY, numItems);
    }

    final void drawPageCounter(ScreenGraphics g, byte bars) {
        drawFooter(g, bars);
    }

    static void drawBox(ScreenGraphics g, int x, int y, byte width, byte height, byte textWidth, byte lineLen, int color) {
        ActionMenu.drawCell(g, x, y, width, height, textWidth, lineLen, color);
    }

    /** The hero's skill state: levels, the four equipped slots, and saving after a change. */
    static final class Skills {
        private final Hero hero;
        final byte[] slots;

        Skills(Hero hero) {
            this.hero = hero;
            this.slots = hero.equipSlots;
        }

        byte getSkillLevel(byte skill) {
            return hero.getSkillLevel(skill);
        }

        // level of a class skill (the cards of tab 0 and the skills of tab 2)
        byte getLevel(byte skill) {
            return hero.getSkillCounter(skill);
        }

        boolean isUnlocked(byte skill) {
            return hero.isSkillEquipped(skill);
        }

        void setSlot(int slot, byte skill) {
            hero.equipSkill(slot, skill);
        }

        // empties the equipped slot
        void toggle(byte slot) {
            hero.unequipSkill(slot);
        }

        void apply() {
            hero.recalculateStats();
        }

        void save() {
            CardRegistry.update();
        }
    }
}
