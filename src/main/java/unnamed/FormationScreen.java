package unnamed;

import rpg.IntroScreen;

/*
 * In-game menu entry 6: the formation of the hero's skill slots. It lists the four skill slots
 * (Hero.equipSlots) with the skill in each; confirm picks a slot up, a second confirm swaps it
 * with the slot under the cursor (so the skills move to other keys). Back drops a picked slot, or
 * returns to the in-game menu on entry 6. Skill names are the skill pack /t/ps, entry skill*2, as
 * SelectionMenu's skill tab shows them.
 */
final class FormationScreen extends BaseMenu {
    /** Slot picked up to be swapped, -1 for none. */
    private byte held = -1;

    public FormationScreen(Window parent) {
        super(parent, (byte) 4);
        if (MainMenu.skillTexts == null) {
            MainMenu.skillTexts = new DataPack("/t/ps");
        }
    }

    final boolean handleKeyPress(int gameAction, int keyCode) {
        if (passKeyToChild(gameAction, keyCode)) {
            return true;
        }
        if (Window.isBackKey(gameAction, keyCode)) {
            if (this.held >= 0) {
                this.held = -1;
            } else {
                this.parent.cursor = 6;
                this.parent.detach();
            }
            return true;
        }
        if (Window.isConfirmKey(gameAction, keyCode)) {
            if (this.held < 0) {
                this.held = this.cursor;
            } else {
                swap(this.held, this.cursor);
                this.held = -1;
            }
            return true;
        }
        return handleVerticalKey(gameAction, keyCode);
    }

    private static void swap(int a, int b) {
        Hero hero = CardRegistry.hero;
        byte skillA = hero.equipSlots[a];
        byte skillB = hero.equipSlots[b];
        hero.unequipSkill(a);
        hero.unequipSkill(b);
        if (skillB >= 0) {
            hero.equipSkill(a, skillB);
        }
        if (skillA >= 0) {
            hero.equipSkill(b, skillA);
        }
        CardRegistry.update();
    }

    protected final void paint(ScreenGraphics g) {
        int top = drawFrame(g, false, true, true, false) + 6;
        for (byte slot = 0; slot < 4; slot++) {
            int rowY = top + slot * 20;
            boolean selected = slot == this.cursor;
            Window.drawBevel(g, this.x + 3, rowY, 154, 16, selected ? 6684672 : 3550755,
                    slot == this.held ? 16711680 : selected ? 12386304 : 7027456);
            Window.drawNumber(g, slot + 1, this.x + 10, rowY + 4, 4, 0);
            byte skill = CardRegistry.hero.equipSlots[slot];
            if (skill >= 0) {
                g.setColor(selected ? 16777215 : 12630160);
                DotFont.drawAligned(g, IntroScreen.centerX, rowY + 1, MainMenu.skillTexts.getEntry(skill << 1), 0, 1);
            }
        }
        Window.drawOverlay(g, 3);
    }
}
