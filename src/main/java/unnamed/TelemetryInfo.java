/*
 * Builds and parses telemetry messages on top of ActionStore, and keeps the session id and
 * timestamp in the record named by getStoreName. serialize writes the session id, and while it is
 * still -1 it also writes extra client fields. deserialize takes a new sessionId from the reply
 * before reading actions. saveState and loadState write and read the same two longs. All state is
 * static and shared.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TelemetryInfo extends ActionStore {

	/**
	 * -1 means no id has been assigned, and it makes serialize write the longer header.
	 */
	public static long sessionId = -1;
	public static long timestamp = 0;
	private static byte platform = 1;
	private static byte region = 0;
	private static byte version = 0;

	public TelemetryInfo() {
		// Each construction overwrites the shared timestamp with the current time.
		timestamp = System.currentTimeMillis();
	}

	public static void setInfo(byte plat, byte reg, byte ver) {
		platform = plat;
		region = reg;
		version = ver;
	}

	public final byte[] serialize() {
		DataOutputStream dos = openOutput();
		int size = 0;
		// session id
		size += 8;
		if (sessionId == -1L) {
			// extra header fields, sent only while no session id has been assigned
			size += 4 + 4;
			size += 1;
			size += 3;
			size += 1;
			size += 8;
		}
		try {
			writeHeader(dos, 0, size);
			dos.writeLong(sessionId);
			if (sessionId == -1L) {
				dos.writeInt(getDefault(0, 0));
				dos.writeInt(7);
				dos.writeByte(1);
				dos.writeByte(platform);
				dos.writeByte(region);
				dos.writeByte(version);
				dos.writeByte(2);
				dos.writeLong(timestamp);
			}
			writeEmpty(dos, null, null);
		} catch (IOException ex) {
		}
		byte[] data = outBytes.toByteArray();
		closeOutput();
		
		return data;
	}

	final boolean deserialize(byte[] data) {
		boolean ok = true;

		setInput(data);
		DataInputStream dis = openInput();
		try {
			readHeader(dis);
					
			sessionId = dis.readLong();
			// Three bytes follow the session id and are read and discarded.
			dis.readByte();
			dis.readByte();
			dis.readByte();
			
			readActions(dis);
		} catch (IOException ex) {
			// A failed read returns false, and closeInput still runs.
			ok = false;
		}
		closeInput();

		return ok;
	}
	
	public final String getStoreName() {
		return "TELEM_INFO";
	}
	
	final void saveState() {
		DataOutputStream dos = openOutput();
		try {
			dos.writeLong(sessionId);
			dos.writeLong(timestamp);
		} catch (IOException ex) {
		}
		saveRecord();
		closeOutput();
	}

	final void loadState() {
		ByteArrayInputStream bais = loadRecord();
		// With no saved record, sessionId and timestamp keep their current values.
		if (bais != null) {
			try {
				DataInputStream dis = openInput();
				
				sessionId = dis.readLong();
				timestamp = dis.readLong();
			} catch (IOException ex) {
			}
			closeInput();
		}
	}
}
