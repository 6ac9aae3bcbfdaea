/*
 * Applies a lottery result. Id 0 does nothing. Id 1 saves a -1,-1 entry worth maxAmount times
 * count (2000 for a count of 2) and sets ready. Any other id creates an item from its two parts
 * and saves it with count.
 */
package unnamed;

public final class VersionInfo {
    private static VersionInfo instance = new VersionInfo();
    private static byte majorPart;
    private static byte minorPart;
    public static Item currentEntry;
    public static int count = 1;
    public static int maxAmount = 1000;
    public static boolean ready = false;

    public static void load() {
        int n = TelemetryLottery.getLotteryId();
        count = TelemetryLottery.getLotteryValue();
        String string;
        // A four-digit id holds two two-digit parts
        if ((string = String.valueOf(n)).length() == 4) {
            // For example, 1203 gives 12 and 3. Ids of any other length leave the static parts at
            // their earlier values, which are 0 on first use.
            majorPart = (byte)Integer.valueOf(string.substring(0, 2)).intValue();
            minorPart = (byte)Integer.valueOf(string.substring(2, 4)).intValue();
        }
        switch (n) {
            case -1:
            case 0:
                break;
            case 1:
                int[][] nArray = new int[][]{{-1, -1, maxAmount * count}};
                Rules.saveProgress(nArray);
                currentEntry = null;
                ready = true;
                break;
            default:
                currentEntry = Item.create(majorPart, minorPart);
                nArray = new int[][]{{majorPart, minorPart, count}};
                Rules.saveProgress(nArray);
        }
    }
}
