package unnamed;

public class GameScreen2 extends ChoiceDialog {

	private boolean firstContact;
	private long startTime;
	private int lastProgress = -1;
	private StringBuffer statusText = new StringBuffer();

	public void reset() {
		selection = 0;
		"Networking".getBytes();
		setLabels(null, null);
		firstContact = TelemetryInfo.sessionId == -1L;
		startTime = System.currentTimeMillis();
	}

	public int getResult(long now) {
		int result = 0;
		if (selection == 0) {
			switch (NetworkClient.getStatus()) {
				case 0:
					setSelection(2);
					break;
				case 1:
					statusText.delete(0, statusText.length());
					statusText.append("Connecting");
					int dots = (int) ((now / 1000L) % 6);
					for (int i = 0; i < dots; i++) {
						statusText.append('.');
					}
					statusText.toString();
					if ((now - startTime) > NetConfig.timeoutMs) {
						NetworkClient.cancel();
						setSelection(1);
					}
					int progress = NetworkClient.getProgress();
					if (lastProgress != progress) {
						startTime = System.currentTimeMillis();
						lastProgress = progress;
					}
					break;
				case 2:
					Registry reg = Registry.getInstance();
					if (reg.deserialize(NetworkClient.getPayload())) {
						setSelection(2);
						if (firstContact) {
							Registry.getInstance().sendRecords();
						}
					} else {
						setSelection(1);
					}
					break;
				case 3:
					setSelection(1);
					break;
			}
		} else if (selection == 2) {
			result = -1;
		}
		return result;
	}

	public final void setSelection(int sel) {
		super.setSelection(sel);
		if (sel == 1) {
			System.out.println(new String(NetworkClient.getPayload()));
			setLabels("Yes".getBytes(), "No".getBytes());
		}
	}

	public void handleKey(int gameAction, int keyCode) {
		if (selection == 0) {
			return;
		}
		super.handleKey(gameAction, keyCode);
	}

}
