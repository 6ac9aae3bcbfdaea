/*
 * Base class for selectable menu windows: it stores a mode byte and popup geometry, and it
 * provides three static helpers. One builds a status text from the first billing price entry and
 * the current stageLevel. One opens the unlock offer. One draws a tiled, framed panel background.
 * Subclasses read the cursor through selectedIndex.
 */
package unnamed;

import rpg.Audio;
import rpg.EncodedStrings;
import rpg.Billing;

public abstract class AbstractEntity extends Window {
    public byte mode;
    protected int popupX = 0;
    protected int popupY = 0;
    protected int attackPower = 0;
    protected int popupHeight;
    protected int optionCount;
    public byte facing = 0;
    public static boolean soundEnabled = true;
    public static byte stageLevel = 0;

    /**
     * Formats entries 0 and 1 of getPriceInfo(0), and their integer quotient, as decimal text.
     * Each piece fills one slot of a null-terminated array that concatParts merges into a
     * template. For example, data {30, 3} with stageLevel 1 gives "30", "3", "10", "1" and "2" in
     * the progress template.
     */
    public static byte[] buildStatusText() {
        byte[] progressData = Billing.instance.getPriceInfo(0);
        if (stageLevel == 0) {
            byte[][] snippets = new byte[6][];
            snippets[0] = EncodedStrings.statusTitle;
            snippets[1] = EncodedStrings.statusSubtitle;
            progressData = Billing.instance.getPriceInfo(0);
            snippets[2] = new StringBuffer().append("").append(progressData[0]).toString().getBytes();
            snippets[3] = new StringBuffer().append("").append(progressData[1]).toString().getBytes();
            snippets[4] = new StringBuffer().append("").append(progressData[0] / progressData[1]).toString().getBytes();
            snippets[5] = null;
            return ShopMenu.concatParts(snippets, EncodedStrings.statusTemplate);
        } else if (stageLevel < progressData[1]) {
            byte[][] snippets = new byte[8][];
            snippets[0] = EncodedStrings.statusTitle;
            snippets[1] = EncodedStrings.statusSubtitle;
            progressData = Billing.instance.getPriceInfo(0);
            snippets[2] = new StringBuffer().append("").append(progressData[0]).toString().getBytes();
            snippets[3] = new StringBuffer().append("").append(progressData[1]).toString().getBytes();
            snippets[4] = new StringBuffer().append("").append(progressData[0] / progressData[1]).toString().getBytes();
            snippets[5] = new StringBuffer().append("").append(stageLevel).toString().getBytes();
            snippets[6] = new StringBuffer().append("").append(progressData[1] - stageLevel).toString().getBytes();
            snippets[7] = null;
            return ShopMenu.concatParts(snippets, EncodedStrings.progressTemplate);
        } else {
            // Returns null once stageLevel reaches or passes entry 1, so callers must expect no
            // text.
            return null;
        }
    }

    /**
     * Offers the unlock of the paid features (first level-up); nothing while they are on.
     */
    public static void open() {
        // The offer opens only while soundEnabled is true.
        if (soundEnabled)
            Rules.openUnlockOffer();
    }

    public AbstractEntity(Window parent, int count, int range, int step, byte id) {
        // Count, range and step are narrowed to bytes, so values outside -128..127 wrap.
        super(parent, (byte) count, (byte) range, (byte) step);
        this.mode = id;
    }

    public final byte selectedIndex() {
        return super.cursor;
    }

    public static void drawPanel(ScreenGraphics g, int startX, int startY, int width, int height) {
        // The clip is one pixel wider on each side so that the outer border drawn below is not cut
        // off.
        g.setClip(startX - 1, startY - 1, width + 2, height + 2);
        // Uses one extra column and row so a partial edge is still covered, and the clip trims it.
        // For example, width 50 gives 3 tiles at 0, 20 and 40.
        int columns = (width / 20) + 1;
        int rows = (height / 20) + 1;
        for (int col = 0; col < columns; ++col) {
            for (int row = 0; row < rows; ++row) {
                g.drawSprite(Audio.tileSprite, startX + (col * 20), startY + (row * 20), 20);
            }
        }
        // Draws a light inner rectangle and a dark one just outside it, which forms a two-tone
        // frame.
        g.setColor(15723216);
        g.drawRect(startX, startY, width - 1, height - 1);
        g.setColor(3550755);
        g.drawRect(startX - 1, startY - 1, width + 1, height + 1);
    }
}
