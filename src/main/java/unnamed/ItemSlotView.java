/*
 * Popup window describing one skill. Its name and description come from a text table holding
 * pairs, and paint lays out a title bar, a two-row label/value grid, a description box and a level
 * bar with one segment per maxLevel. A back or confirm key that no child consumes detaches the
 * parent.
 */
package unnamed;

import rpg.Audio;
import rpg.IntroScreen;
import rpg.Layout;

final class ItemSlotView extends StatusBarWidget {
    private byte slotType;
    private byte skill;
    private byte[] nameText;
    private byte[] descText;
    private byte level;
    private byte maxLevel;

    public ItemSlotView(Window parent, byte skill, byte slotType, byte level, byte maxLevel) {
        super(parent, (byte) 0);
        this.slotType = slotType;
        this.skill = skill;
        this.level = level;
        this.maxLevel = maxLevel;
        // Tables store the name at 2*skill and the description at 2*skill+1. Slot types 0 and 2
        // use the class-skill table and type 1 the general table; any other type leaves both texts
        // null.
        switch (slotType) {
            case 0:
            case 2:
                this.nameText = MainMenu.classSkillTexts.getEntry(this.skill << 1);
                this.descText = MainMenu.classSkillTexts.getEntry((this.skill << 1) + 1);
                break;
            case 1:
                this.nameText = MainMenu.skillTexts.getEntry(this.skill << 1);
                this.descText = MainMenu.skillTexts.getEntry((this.skill << 1) + 1);
        }
    }

    final boolean handleKeyPress(int action, int keyCode) {
        // Every key is reported as handled, so none reaches windows behind this one.
        if (super.passKeyToChild(action, keyCode)) return true;
        if (Window.isBackKey(action, keyCode) || Window.isConfirmKey(action, keyCode)) {
            this.parent.detach();
        }

        return true;
    }

    protected final void paint(ScreenGraphics g) {
        this.drawWindowWithText(g, false, true, Audio.paletteTexts.getEntry(30), false);

        g.setColor(0);
        int titleY = y + 12;
        g.fillRectTinted(this.x, titleY, Layout.PANEL_WIDTH, 16);
        int labelX = this.x + 2;

        // The label column is 70 px wide at x+2, and the value column of 84 px starts after a 2 px
        // gap. Rows are 14 px high and placed 17 px apart.
        int valueX = this.x + 2 + 70 + 2;
        int rowY = (titleY + 16 + 1);
        int secondRowY = rowY + 14 + 3;
        int descY = secondRowY + 14 + 3;

        for (int i = 0; i < 2; ++i) {
            Window.drawPanelBorder(g, labelX, rowY + i * 17, 70, 14);
            Window.drawPanelBorder(g, valueX, rowY + i * 17, 84, 14);
            g.drawLine(this.x, secondRowY - 2 + i * 17, this.x + Layout.PANEL_WIDTH, secondRowY - 2 + i * 17);
        }

        Window.drawPanelBorder(g, this.x + 2, descY, Layout.PANEL_WIDTH - 4, 102);

        g.setColor(14597755);
        for (int i = 0; i < 2; ++i) {
            DotFont.drawAligned(g, ((this.x + 2) + (70 >> 1)), rowY + i * 17 + 1, MainMenu.menuTexts.getEntry(i + 26), 0, 1);
        }

        g.setColor(16777215);
        DotFont.drawAligned(g, IntroScreen.centerX, titleY + 1, this.nameText, 0, 1);
        // The value text is entry 7 + slotType of the item texts.
        DotFont.drawAligned(g, (valueX + (84 >> 1)), rowY + 1, Audio.itemTexts.getEntry(7 + this.slotType), 0, 1);
        DotFont.drawInWidth(g, this.x + 2 + 10, descY + 4, 136, 0, this.descText);
        // Segments share 44 px minus one-pixel gaps. For example, maxLevel 5 gives (44-5+1)/5 = 8
        // px segments placed every 9 px.
        int segmentWidth = (44 - this.maxLevel + 1) / this.maxLevel;

        for (int i = 0; i < this.maxLevel; ++i) {
            // Segments below the current level are drawn orange and the rest dark.
            g.setColor(level > i ? 0XFFAA00 : 0X362E23);
            g.fillRectTinted(valueX + 15 + i * (segmentWidth + 1), secondRowY + 4, segmentWidth, 4);
        }
    }
}
