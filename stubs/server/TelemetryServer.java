/*
 * Stand-in for the game's telemetry and lottery server (the real one cannot be had). It answers
 * the HTTP POST the game sends to NetConfig.telemetryUrl (JAD property Telemetry-URL), e.g.
 *     java stubs/server/TelemetryServer.java [port] [--prize id:value] [--message text]
 * listens on http://localhost:8642/telemetry by default.
 *
 * Request and reply are the game's record container (Registry):
 *     u8 0, u8 count, count x s32 chunk size, then the chunks; a chunk starts with its type byte.
 * Request chunks (ActionStore.serialize):
 *     type 0 info:    u8 0, s32 size, s64 sessionId; while sessionId == -1 also
 *                     s32 storeVersion, s32 7, u8 1, u8 major, u8 minor, u8 micro, u8 2, s64 startTime; then u8 0
 *     type 1 events:  u8 1, s32 size, s16 n, n x (s16 id, s32 ms, s16 len, len bytes label), u8 0
 *     type 2 lottery: u8 2, s32 0, u8 0          (type 4 notes: u8 4, s32 0, u8 0)
 * Reply chunks (ActionStore.deserialize), each ending with an action block
 *     u8 n, n x (u8 actionId, s16 len, len bytes of arguments joined by "|+]"):
 *     type 0: u8 0, s32 size, s64 sessionId, u8 0, u8 0, u8 0, actions
 *             (action 0 with "0|+]text" shows a server message; sent with a new session id)
 *     type 1: u8 1, s32 0, actions          (action 1: the events arrived, the game clears its log)
 *     type 2: u8 2, s32 8, s32 lotteryId, s32 lotteryValue, actions
 *             (action 2 grants the prize, action 0 with "2" opens the lottery)
 * First contact (sessionId -1, only the info chunk) gets a new session id; the full report that
 * follows gets the acknowledgement and a lottery draw: id 0 nothing, 1 gold (1000 x value),
 * AABB item kind AA variant BB (value = count).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Random;

public class TelemetryServer {
    private static final int[][] PRIZES = {{1, 1}, {1, 2}, {1, 3}, {1700, 1}, {1701, 1}, {0, 0}};
    private static final Random random = new Random();
    private static long nextSession = System.currentTimeMillis() & 0xFFFFFFFFL;
    private static int[] fixedPrize = null;
    private static String message = null;

    public static void main(String[] args) throws IOException {
        int port = 8642;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--prize") && i + 1 < args.length) {
                String[] p = args[++i].split(":");
                fixedPrize = new int[] {Integer.parseInt(p[0]), Integer.parseInt(p[1])};
            } else if (args[i].equals("--message") && i + 1 < args.length) {
                message = args[++i];
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/telemetry", TelemetryServer::handle);
        server.start();
        System.out.println("telemetry stand-in on http://localhost:" + port + "/telemetry");
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        int code = 200;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                code = 405;
                reply = new byte[0];
            } else {
                reply = answer(readAll(ex.getRequestBody()));
            }
        } catch (IOException e) {
            System.out.println("bad request: " + e);
            code = 400;
            reply = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        if (reply.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(reply);
            out.close();
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private static synchronized byte[] answer(byte[] request) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(request));
        in.readByte();
        int count = in.readUnsignedByte();
        int[] sizes = new int[count];
        for (int i = 0; i < count; i++) sizes[i] = in.readInt();
        long session = -1L;
        boolean gotEvents = false, gotLottery = false, gotInfo = false;
        for (int i = 0; i < count; i++) {
            if (sizes[i] == 0) continue;
            byte[] chunk = new byte[sizes[i]];
            in.readFully(chunk);
            DataInputStream c = new DataInputStream(new java.io.ByteArrayInputStream(chunk));
            int type = c.readByte();
            c.readInt();
            if (type == 0) {
                gotInfo = true;
                session = c.readLong();
                if (session == -1L) {
                    c.readInt();
                    c.readInt();
                    c.readByte();
                    System.out.println("new player, version " + c.readByte() + "." + c.readByte() + "." + c.readByte());
                }
            } else if (type == 1) {
                gotEvents = true;
                int n = c.readShort();
                for (int k = 0; k < n; k++) {
                    int id = c.readShort();
                    int ms = c.readInt();
                    byte[] label = new byte[c.readShort()];
                    c.readFully(label);
                    System.out.println("event " + id + " at " + ms + " ms" + (label.length > 0 ? ": " + new String(label, "ISO-8859-1") : ""));
                }
            } else if (type == 2) {
                gotLottery = true;
            }
        }
        ByteArrayOutputStream[] chunks = new ByteArrayOutputStream[3];
        int n = 0;
        if (gotInfo) {
            boolean newSession = session == -1L;
            if (newSession) session = ++nextSession;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeByte(0);
            d.writeInt(11);
            d.writeLong(session);
            d.writeByte(0);
            d.writeByte(0);
            d.writeByte(0);
            if (message != null && newSession) {
                d.writeByte(1);
                action(d, 0, "0|+]" + message);
            } else {
                d.writeByte(0);
            }
            chunks[n++] = b;
            System.out.println("session " + session);
        }
        if (gotEvents) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeByte(1);
            d.writeInt(0);
            d.writeByte(1);
            action(d, 1, "");
            chunks[n++] = b;
        }
        if (gotLottery) {
            int[] prize = fixedPrize != null ? fixedPrize : PRIZES[random.nextInt(PRIZES.length)];
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeByte(2);
            d.writeInt(8);
            d.writeInt(prize[0]);
            d.writeInt(prize[1]);
            d.writeByte(2);
            action(d, 2, "");
            action(d, 0, "2");
            chunks[n++] = b;
            System.out.println("lottery draw: id " + prize[0] + " value " + prize[1]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeByte(0);
        d.writeByte(n);
        for (int i = 0; i < n; i++) d.writeInt(chunks[i].size());
        for (int i = 0; i < n; i++) chunks[i].writeTo(out);
        return out.toByteArray();
    }

    private static void action(DataOutputStream d, int id, String args) throws IOException {
        byte[] a = args.getBytes("ISO-8859-1");
        d.writeByte(id);
        d.writeShort(a.length);
        d.write(a);
    }
}
