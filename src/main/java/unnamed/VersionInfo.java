/*
 * Applies a lottery result. Id 0 does nothing. Id 1 saves a -1,-1 entry worth goldPerCount times
 * count (2000 for a count of 2) and sets ready. Any other id creates an item from its two parts
 * and saves it with count.
 */
package unnamed;

public final class VersionInfo {
    private static VersionInfo instance = new VersionInfo();
    private static byte itemKind;
    private static byte itemVariant;
    public static Item currentEntry;
    public static int count = 1;
    public static int goldPerCount = 1000;
    public static boolean ready = false;

    public static void load() {
        int prizeId = TelemetryLottery.getLotteryId();
        count = TelemetryLottery.getLotteryValue();
        String digits;
        // A four-digit id holds two two-digit parts
        if ((digits = String.valueOf(prizeId)).length() == 4) {
            // For example, 1203 gives 12 and 3. Ids of any other length leave the static parts at
            // their earlier values, which are 0 on first use.
            itemKind = (byte)Integer.valueOf(digits.substring(0, 2)).intValue();
            itemVariant = (byte)Integer.valueOf(digits.substring(2, 4)).intValue();
        }
        switch (prizeId) {
            case -1:
            case 0:
                break;
            case 1:
                int[][] grants = new int[][]{{-1, -1, goldPerCount * count}};
                Rules.saveProgress(grants);
                currentEntry = null;
                ready = true;
                break;
            default:
                currentEntry = Item.create(itemKind, itemVariant);
                grants = new int[][]{{itemKind, itemVariant, count}};
                Rules.saveProgress(grants);
        }
    }
}
