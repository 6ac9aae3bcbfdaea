/*
 * Frames outgoing commands; isSupported reports false and setEnabled has no effect.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class PacketWriter {

    private static boolean connected = false;

    private static InputStream inputStream = null;

    private static DataInputStream dataInput = null;

    private static OutputStream outputStream = null;

    public static final boolean isSupported() {
        return false;
    }

    public static final void setEnabled(boolean enable) {
    }

    // 4-byte big-endian total length, then the command byte, then the payload
    public static final byte[] buildPacket(byte cmd, byte[] payload) {
        int packetLength = 5;
        if (payload != null) {
            packetLength += payload.length;
        }
        // The length counts the 5 header bytes too. For example, cmd 3 with a 2-byte payload gives
        // 0,0,0,7,3,p0,p1, and a null payload gives a 5-byte packet.
        byte[] packet = new byte[packetLength];
        packet[0] = (byte) (packetLength >>> 24);
        packet[1] = (byte) (packetLength >> 16);
        packet[2] = (byte) (packetLength >> 8);
        packet[3] = (byte) packetLength;
        packet[4] = cmd;
        if (payload != null) {
            System.arraycopy(payload, 0, packet, 5, payload.length);
        }
        return packet;
    }
}
