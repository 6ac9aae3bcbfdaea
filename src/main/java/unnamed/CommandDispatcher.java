/*
 * Receives string results. Code 0 whose first argument parses to 2 shows the current lottery id
 * and value on record 2's panel, reusing the panel or creating a new one, and queues it in
 * Sequencer. Code 2 reloads version info, and other codes are ignored.
 */
package unnamed;

public final class CommandDispatcher implements StringListener {
    public final void onResult(int resultCode, String[] args) {
        if (resultCode == 0) {
            int type;
            if ((type = ActionStore.toInt(args[0])) == 2) {
                TelemetryLottery record;
                LotteryPanel panel;
                if ((panel = (LotteryPanel) (record = (TelemetryLottery) Registry.recordFor(2)).getScreen()) == null) {
                    panel = new LotteryPanel();
                }

                panel.showResult(TelemetryLottery.lotteryId, TelemetryLottery.lotteryValue);
                Sequencer.enqueue(panel);
            }
        } else if (resultCode == 2) {
            VersionInfo.load();
        }
    }
}
