package unnamed;

public final class CommandDispatcher implements StringListener {
    public final void onResult(int resultCode, String[] out) {
        if (resultCode == 0) {
            int type;
            if ((type = ActionStore.toInt(out[0])) == 2) {
                Record record;
                LotteryPanel panel;
                if ((panel = (LotteryPanel) (record = (Record) Registry.get(2)).getPanel()) == null) {
                    panel = new LotteryPanel();
                }

                panel.showResult(Record.x, Record.y);
                Sequencer.enqueue(panel);
            }
        } else if (resultCode == 2) {
            Startup.start();
        }
    }
}
