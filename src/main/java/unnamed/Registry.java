package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Registry {

	private static SplashScreen context;
	static Registry instance;

	public static Registry getInstance() {
		return instance;
	}

	private int[] recordSizes;
	private int[] recordTypes;
	private boolean[] recordValid;

	public Registry(SplashScreen context) {
		Registry.context = context;
		int count = NetConfig.storeTypes.length;
		for (int i = 0; i < count; i++) {
			ActionStore.getInstance(NetConfig.storeTypes[i]);
		}
		instance = this;
	}

	public static ActionStore recordFor(int type) {
		return type < 6 ? ActionStore.getInstance(type) : null;
	}

	public void sendRecords() {
		byte[] data;
		if (TelemetryInfo.sessionId == -1L) {
			data = serialize(new int[]{0});
		} else {
			data = serialize(NetConfig.storeTypes);
		}
		NetworkClient.start(NetConfig.telemetryUrl, 1, data);
	}

	public static void saveAll() {
		int count = NetConfig.storeTypes.length;
		for (int i = 0; i < count; i++) {
			ActionStore store;
			if ((store = ActionStore.getInstance(NetConfig.storeTypes[i])) != null) {
				store.saveState();
			}
		}
	}

	public static void loadAll() {
		int count = NetConfig.storeTypes.length;
		for (int i = 0; i < count; i++) {
			ActionStore store;
			if ((store = ActionStore.getInstance(NetConfig.storeTypes[i])) != null) {
				store.loadState();
			}
		}
	}

	private byte[] serialize(int[] types) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int requested = types.length;
		byte[][] blobs = new byte[requested][];
		for (int i = 0; i < requested; i++) {
			ActionStore store;
			if ((store = ActionStore.getInstance(types[i])) != null) {
				blobs[i] = store.serialize();
			}
		}
		writeHeader(bos, blobs);
		for (int i = 0; i < requested; i++) {
			byte[] blob = blobs[i];
			if (blob != null) {
				bos.write(blob, 0, blob.length);
			}
		}
		byte[] payload = bos.toByteArray();
		try {
			bos.close();
		} catch (IOException e) {
		}
		return payload;
	}

	final boolean deserialize(byte[] data) {
		boolean success = true;
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		try {
			// header: marker byte, record count, then one size per record
			dis.readByte();
			int total = dis.readUnsignedByte();
			recordSizes = new int[total];
			recordTypes = new int[total];
			recordValid = new boolean[total];
			int[] sizes = new int[total];
			for (int i = 0; i < total; i++) {
				sizes[i] = dis.readInt();
				if (sizes[i] < 0) {
					throw new IOException();
				}
				recordSizes[i] = sizes[i];
			}
			for (int i = 0; i < total; i++) {
				if (sizes[i] > dis.available()) {
					throw new IOException();
				}
				byte[] chunk = new byte[sizes[i]];
				if (sizes[i] != 0) {
					dis.read(chunk, 0, sizes[i]);
					int id = chunk[0];
					recordTypes[i] = id;
					recordValid[i] = false;
					ActionStore store;
					if ((store = recordFor(id)) != null) {
						if (!store.deserialize(chunk)) {
							success = false;
							continue;
						}
						recordValid[i] = true;
					}
				}
			}
		} catch (IOException e) {
			success = false;
		}
		return success;
	}

	private static void writeHeader(ByteArrayOutputStream bos, byte[][] blobs) {
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			dos.writeByte(0);
			dos.writeByte(blobs.length);
			for (int i = 0; i < blobs.length; i++) {
				if (blobs[i] == null) {
					dos.writeInt(0);
				} else {
					dos.writeInt(blobs[i].length);
				}
			}
		} catch (IOException e) {
		}
	}

	public Registry() {
	}

	public static void vibrate(byte kind) {
		ScreenManager.display.vibrate(80);
	}

}
