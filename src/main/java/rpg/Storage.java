package rpg;

import javax.microedition.rms.RecordStore;

import unnamed.AbstractEntity;
import unnamed.CardRegistry;

/**
 * Record store of the shared stash (record 1) and of the settings (record 2).
 * The stash layout belongs to its readers: int gold, byte capacity, byte count, then the items.
 * The settings: volume, music, effects, what '*' does, the paid features off, the unlock messages
 * sent, the first text box shown. One call at a time: the splash loader and the frame loop both
 * open the store at the first start.
 */
public final class Storage {
    private static final String STORE_NAME = "rpgstash";
    private static final int STASH_RECORD = 1;
    private static final int SETTINGS_RECORD = 2;

    private Storage() {
    }

    /** Makes sure both records exist and applies the stored settings. */
    public static synchronized void init() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            while (rs.getNumRecords() < SETTINGS_RECORD) {
                rs.addRecord(null, 0, 0);
            }
            byte[] settings = rs.getRecord(SETTINGS_RECORD);
            if (settings != null && settings.length >= 7) {
                Engine.volume = settings[0];
                Engine.musicOn = settings[1] != 0;
                Engine.soundOn = settings[2] != 0;
                Engine.starKeyAction = settings[3];
                AbstractEntity.soundEnabled = settings[4] != 0;
                AbstractEntity.stageLevel = settings[5];
                CardRegistry.hudReady = settings[6] != 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    /** The stash record, or null when nothing was stored yet. */
    public static byte[] load() {
        return read(STASH_RECORD);
    }

    public static void store(byte[] data) {
        write(STASH_RECORD, data);
    }

    /** Empties the stash record. */
    public static void clear() {
        write(STASH_RECORD, new byte[0]);
    }

    /** Writes the current settings. */
    public static void flush() {
        write(SETTINGS_RECORD, new byte[] { (byte) Engine.volume, (byte) (Engine.musicOn ? 1 : 0), (byte) (Engine.soundOn ? 1 : 0),
                Engine.starKeyAction, (byte) (AbstractEntity.soundEnabled ? 1 : 0), AbstractEntity.stageLevel,
                (byte) (CardRegistry.hudReady ? 1 : 0) });
    }

    private static synchronized byte[] read(int id) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            if (rs.getNumRecords() < id) return null;
            byte[] data = rs.getRecord(id);
            return (data == null || data.length == 0) ? null : data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(rs);
        }
    }

    private static synchronized void write(int id, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            while (rs.getNumRecords() < id) {
                rs.addRecord(null, 0, 0);
            }
            rs.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        if (rs == null) return;
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
