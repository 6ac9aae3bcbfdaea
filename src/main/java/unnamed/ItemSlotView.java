package unnamed;

import rpg.Audio;
import rpg.IntroScreen;

final class ItemSlotView extends StatusBarWidget {
    private byte slotType;
    private byte level;
    private byte[] leftIcons;
    private byte[] rightIcons;
    private byte filledSlots;
    private byte slotCount;

    public ItemSlotView(Window parent, byte level, byte itemType, byte filledSlots, byte slotCount) {
        super(parent, (byte) 0);
        this.slotType = itemType;
        this.level = level;
        this.filledSlots = filledSlots;
        this.slotCount = slotCount;
        switch (itemType) {
            case 0:
            case 2:
                this.leftIcons = MainMenu.uiImages.get(this.level << 1);
                this.rightIcons = MainMenu.uiImages.get((this.level << 1) + 1);
                break;
            case 1:
                this.leftIcons = MainMenu.fontImages.get(this.level << 1);
                this.rightIcons = MainMenu.fontImages.get((this.level << 1) + 1);
        }
    }

    final boolean hitTest(int keyState, int keyCode) {
        if (super.routeHit(keyState, keyCode)) return true;
        if (Window.isBackKey(keyState, keyCode) || Window.isConfirmKey(keyState, keyCode)) {
            this.parent.detach();
        }

        return true;
    }

    protected final void paint(ScreenGraphics g) {
        this.drawWindowWithText(g, false, true, Audio.paletteTexts.get(30), false);

        g.setColor(0);
        int titleY = y + 12;
        g.fillRectTinted(this.x, titleY, 160, 16);
        int labelX = this.x + 2;

        int valueX = this.x + 2 + 70 + 2;
        int rowY = (titleY + 16 + 1);
        int secondRowY = rowY + 14 + 3;
        int descY = secondRowY + 14 + 3;

        for (int i = 0; i < 2; ++i) {
            Window.drawPanelBorder(g, labelX, rowY + i * 17, 70, 14);
            Window.drawPanelBorder(g, valueX, rowY + i * 17, 84, 14);
            g.drawLine(this.x, secondRowY - 2 + i * 17, this.x + 160, secondRowY - 2 + i * 17);
        }

        Window.drawPanelBorder(g, this.x + 2, descY, 160 - 4, 102);

        g.setColor(14597755);
        for (int i = 0; i < 2; ++i) {
            DotFont.drawText(g, (int) ((this.x + 2) + (70 >> 1)), rowY + i * 17 + 1, MainMenu.menuImages.get(i + 26), 0, 1);
        }

        g.setColor(16777215);
        DotFont.drawText(g, IntroScreen.centerX, titleY + 1, this.leftIcons, 0, 1);
        DotFont.drawText(g, (int) (valueX + (84 >> 1)), (int) ((rowY + 1)), Audio.icons.get(7 + this.slotType), 0, 1);
        DotFont.drawText(g, this.x + 2 + 10, descY + 4, 136, 0, this.rightIcons);
        int segmentWidth = (44 - this.slotCount + 1) / this.slotCount;

        for (int i = 0; i < this.slotCount; ++i) {
            g.setColor(filledSlots > i ? 0XFFAA00 : 0X362E23);
            g.fillRectTinted(valueX + 15 + i * (segmentWidth + 1), secondRowY + 4, segmentWidth, 4);
        }
    }
}
