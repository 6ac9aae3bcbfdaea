package unnamed;

import rpg.Audio;
import rpg.EncodedStrings;
import rpg.Billing;

public abstract class AbstractEntity extends Window {
    public byte mode;
    protected int hitPoints = 0;
    protected int maxHitPoints = 0;
    protected int attackPower = 0;
    protected int moveState;
    protected int pendingEffect;
    public byte facing = 0;
    public static boolean soundEnabled = true;
    public static byte stageLevel = 0;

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
            return null;
        }
    }

    /**
     * Offers the unlock of the paid features (first level-up); nothing while they are on.
     */
    public static void open() {
        if (soundEnabled)
            Rules.openUnlockOffer();
    }

    public AbstractEntity(Window parent, int x, int y, int z, byte type) {
        super(parent, (byte) x, (byte) y, (byte) z);
        this.mode = type;
    }

    public final byte selectedIndex() {
        return super.cursor;
    }

    public static void drawPanel(ScreenGraphics g, int startX, int startY, int width, int height) {
        g.setClip(startX - 1, startY - 1, width + 2, height + 2);
        int backLen = (width / 20) + 1;
        int heightLen = (height / 20) + 1;
        for (int dx0 = 0; dx0 < backLen; ++dx0) {
            for (int dy0 = 0; dy0 < heightLen; ++dy0) {
                g.drawSprite(Audio.tileSprite, startX + (dx0 * 20), startY + (dy0 * 20), 20);
            }
        }
        g.setColor(15723216);
        g.drawRect(startX, startY, width - 1, height - 1);
        g.setColor(3550755);
        g.drawRect(startX - 1, startY - 1, width + 1, height + 1);
    }
}
