package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.Test;

import rpg.Dice;
import rpg.Storage;

/**
 * Job 16, the online side path, against the server stand-in (stubs/server/TelemetryServer.java, started here):
 * telemetry logged and sent, the "connect?" prompt before the title, the connect dialog, the lottery and its prize,
 * a server message; then the connect dialog's error and timeout, the record formats and the server actions.
 */
public class OnlineTest {
    private static Process server;
    private static int port;
    private static boolean played;

    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int p = s.getLocalPort();
        s.close();
        return p;
    }

    private static Object read(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static String url(int p) {
        return "http://localhost:" + p + "/telemetry";
    }

    /** Plays the start with two logged events (a draw is due): the prompt, yes, the server's answers, the lottery. */
    private static synchronized void playOnlineStart() throws Exception {
        if (played) {
            return;
        }
        played = true;
        port = freePort();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/server/TelemetryServer.java", String.valueOf(port),
                "--prize", "1700:2", "--message", "HELLO").redirectErrorStream(true)
                .redirectOutput(new File("target/telemetry-server.log")).start();
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                new Socket("localhost", port).close();
                break;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("server stand-in did not start");
                }
                Thread.sleep(200);
            }
        }
        NetConfig.telemetryUrl = url(port);

        Emulator.start();
        assertTrue("sound prompt", Emulator.waitFor(() -> MainCanvas.listener instanceof SplashScreen
                && Emulator.splashState() == 4, 20000));
        Emulator.press(Emulator.FIRE);
        assertTrue("press any key", Emulator.waitFor(() -> Emulator.splashState() == 2, 5000));
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    private static Throwable jobFailure;
    private static boolean jobPlayed;

    @Test
    public void aDueDrawAsksToConnectSendsTheTelemetryAndTheLotteryGrantsItsPrize() throws Exception {
        toTitleOnline();
    }

    /** Plays job 16 once per run; a failure is reported to every test that needs it. */
    private static synchronized void toTitleOnline() throws Exception {
        if (!jobPlayed) {
            jobPlayed = true;
            try {
                playJob();
            } catch (Throwable t) {
                jobFailure = t;
            }
        }
        if (jobFailure instanceof Exception) {
            throw (Exception) jobFailure;
        }
        if (jobFailure != null) {
            throw (Error) jobFailure;
        }
    }

    private static void playJob() throws Exception {
        playOnlineStart();
        Emulator.whileHeld(() -> {
            assertFalse("no events, no draw", TelemetryLottery.isDrawDue());
            Logger.addEvent(61, "Game store");
            Logger.addSimpleEvent(63);
            assertTrue("a new day with two events: a draw is due", TelemetryLottery.isDrawDue());
        });

        Emulator.press(Emulator.FIRE);
        assertTrue("the connect prompt instead of the title", Emulator.waitFor(() ->
                MainCanvas.listener instanceof GameScreen && CardRegistry.mode == 0, 10000));
        Emulator.press(Emulator.FIRE);

        assertTrue("first contact: the server's message", Emulator.waitFor(() -> Sequencer.current instanceof StubScreen, 15000));
        assertTrue("a session id was given", TelemetryInfo.sessionId != -1L);
        Emulator.press(Emulator.FIRE);

        assertTrue("the lottery after the full report", Emulator.waitFor(() -> Sequencer.current instanceof LotteryScreen, 15000));
        assertTrue("the server acknowledged the events: the log is empty", Logger.events.isEmpty());
        assertEquals(1700, TelemetryLottery.getLotteryId());
        assertEquals("the prize count", 2, VersionInfo.count);
        assertNotNull("the prize item", VersionInfo.currentEntry);
        assertEquals(17, VersionInfo.currentEntry.kind);
        byte[] stash = Storage.load();
        assertNotNull("the prize went to the stash", stash);
        assertTrue("the stash holds an item", stash[5] > 0);
        assertFalse("drawn today: no second draw", TelemetryLottery.isDrawDue());

        assertEquals("three balls, pick one", 0, ((Integer) read(LotteryScreen.class, "state")).intValue());
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertEquals("the prize is shown", 1, ((Integer) read(LotteryScreen.class, "state")).intValue());
        Emulator.press(Emulator.FIRE);
        assertTrue("then the title", Emulator.waitFor(() -> CardRegistry.mode == 2 && !Sequencer.hasPending(), 20000));
    }

    private static LoadingScreen connectDialog() {
        return Sequencer.current instanceof LoadingScreen ? (LoadingScreen) Sequencer.current : null;
    }

    @Test
    public void aFailedConnectionOffersARetryAndNoGoesOnToTheTitle() throws Exception {
        toTitleOnline();
        NetConfig.telemetryUrl = url(freePort());
        Emulator.whileHeld(() -> Registry.getInstance().sendRecords());
        assertTrue("the connect dialog shows the error", Emulator.waitFor(() -> connectDialog() != null
                && connectDialog().getSelection() == 1, 15000));
        assertEquals(3, NetworkClient.getStatus());

        Emulator.press(Emulator.RIGHT);
        assertFalse("No chosen", ChoiceDialog.leftSelected);
        Emulator.press(Emulator.FIRE);
        assertTrue("No: dialogs gone, the title again", Emulator.waitFor(() -> !Sequencer.hasPending()
                && CardRegistry.mode == 2, 20000));
        NetConfig.telemetryUrl = url(port);
    }

    @Test
    public void aServerThatDoesNotAnswerTimesOutAndYesRetries() throws Exception {
        toTitleOnline();
        ServerSocket silent = new ServerSocket(0);
        int timeout = NetConfig.timeoutMs;
        try {
            NetConfig.timeoutMs = 1500;
            NetConfig.telemetryUrl = url(silent.getLocalPort());
            final long[] start = {0};
            Emulator.whileHeld(() -> {
                start[0] = System.currentTimeMillis();
                Registry.getInstance().sendRecords();
            });
            assertTrue("the connect dialog times out", Emulator.waitFor(() -> connectDialog() != null
                    && connectDialog().getSelection() == 1, 10000));
            assertTrue("not before the timeout", System.currentTimeMillis() - start[0] >= 1400);
            assertEquals("the request was given up", 0, NetworkClient.getStatus());

            NetConfig.telemetryUrl = url(port);
            if (!ChoiceDialog.leftSelected) {
                Emulator.press(Emulator.LEFT);
            }
            Emulator.press(Emulator.FIRE);
            assertTrue("Yes sends again: this time the lottery", Emulator.waitFor(() ->
                    Sequencer.current instanceof LotteryScreen, 15000));
            Emulator.press(Emulator.FIRE);
            Emulator.press(Emulator.FIRE);
            assertTrue(Emulator.waitFor(() -> !Sequencer.hasPending() && CardRegistry.mode == 2, 20000));
        } finally {
            NetConfig.timeoutMs = timeout;
            NetConfig.telemetryUrl = url(port);
            silent.close();
        }
    }

    @Test
    public void theStoresAreSavedReloadedAndSentInTheContainerFormat() throws Exception {
        toTitleOnline();
        Emulator.whileHeld(() -> {
            Logger.clearEvents();
            Logger.addEvent(68, "1 to 15");
            Logger.addSimpleEvent(54);
            long session = TelemetryInfo.sessionId;
            Registry.saveAll();
            Logger.clearEvents();
            TelemetryInfo.sessionId = 5L;
            Registry.loadAll();
            assertEquals("events reloaded", 2, Logger.events.size());
            SaveRecord first = (SaveRecord) Logger.events.elementAt(0);
            assertEquals(68, first.id);
            assertEquals("1 to 15", first.label);
            assertEquals("an event without text is kept with an empty one", "", ((SaveRecord) Logger.events.elementAt(1)).label);
            assertEquals("session reloaded", session, TelemetryInfo.sessionId);
            assertFalse("the day of the last draw reloaded", TelemetryLottery.isDrawDue());

            Method serialize = Registry.class.getDeclaredMethod("serialize", int[].class);
            serialize.setAccessible(true);
            byte[] sent = (byte[]) serialize.invoke(Registry.getInstance(), new Object[] {NetConfig.storeTypes});
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(sent));
            assertEquals("container marker", 0, in.readByte());
            assertEquals("three stores", 3, in.readUnsignedByte());
            int[] sizes = {in.readInt(), in.readInt(), in.readInt()};
            assertEquals("sizes add up", sent.length, 2 + 12 + sizes[0] + sizes[1] + sizes[2]);
            assertEquals("info chunk", 0, in.readByte());
            in.readInt();
            assertEquals(session, in.readLong());
            in.skipBytes(sizes[0] - 13);
            assertEquals("events chunk", 1, in.readByte());
            in.readInt();
            assertEquals(2, in.readShort());
            assertEquals(68, in.readShort());
            in.readInt();
            byte[] label = new byte[in.readShort()];
            in.readFully(label);
            assertEquals("1 to 15", new String(label));
            assertEquals(54, in.readShort());
            in.readInt();
            assertEquals(0, in.readShort());
            assertEquals("trailer", 0, in.readByte());
            assertEquals("lottery chunk", 2, in.readByte());
        });
    }

    private static void action(DataOutputStream d, int id, String args) throws Exception {
        d.writeByte(id);
        d.writeShort(args.length());
        d.write(args.getBytes());
    }

    @Test
    public void serverActionsReachTheirListenersAndAGoldPrizeIsGranted() throws Exception {
        toTitleOnline();
        Emulator.whileHeld(() -> {
            Logger.addEvent(61, "x");
            byte[] before = Storage.load();
            int gold = before == null ? 0 : Dice.readInt(before, 0);

            ByteArrayOutputStream c0 = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(c0);
            d.writeByte(0); d.writeInt(11); d.writeLong(77L); d.write(new byte[3]);
            d.writeByte(1); action(d, 0, "0|+]NEWS");
            ByteArrayOutputStream c1 = new ByteArrayOutputStream();
            d = new DataOutputStream(c1);
            d.writeByte(1); d.writeInt(0); d.writeByte(1); action(d, 1, "");
            ByteArrayOutputStream c2 = new ByteArrayOutputStream();
            d = new DataOutputStream(c2);
            d.writeByte(2); d.writeInt(8); d.writeInt(1); d.writeInt(3);
            d.writeByte(2); action(d, 2, ""); action(d, 0, "2");
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            d = new DataOutputStream(reply);
            d.writeByte(0); d.writeByte(3); d.writeInt(c0.size()); d.writeInt(c1.size()); d.writeInt(c2.size());
            c0.writeTo(reply); c1.writeTo(reply); c2.writeTo(reply);

            assertTrue(Registry.getInstance().deserialize(reply.toByteArray()));
            assertEquals("chunk 0: the session", 77L, TelemetryInfo.sessionId);
            assertTrue("chunk 1, action 1: the log cleared", Logger.events.isEmpty());
            assertEquals(1, TelemetryLottery.getLotteryId());
            assertTrue("action 2: gold prize", VersionInfo.ready);
            assertNull("a gold prize shows no item", VersionInfo.currentEntry);
            assertEquals("1000 x 3 gold to the stash", gold + 3000, Dice.readInt(Storage.load(), 0));
            assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), ((Byte) read(TelemetryLottery.class, "lastDay")).intValue());
        });

        assertTrue("action 0 '0': the server message", Emulator.waitFor(() -> Sequencer.current instanceof StubScreen, 5000));
        Emulator.press(Emulator.FIRE);
        assertTrue("action 0 '2': the lottery", Emulator.waitFor(() -> Sequencer.current instanceof LotteryScreen, 5000));
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> !Sequencer.hasPending() && CardRegistry.mode == 2, 20000));

        Emulator.whileHeld(() -> assertFalse("a negative size is refused",
                Registry.getInstance().deserialize(new byte[] {0, 1, -1, -1, -1, -1})));
    }
}
