/*
 * Saves an object as one record in a named MIDP record store, and decodes packed action lists. The
 * byte and data streams are static and shared by every instance. To save, call openOutput, let a
 * subclass write into the buffer, call saveRecord, then call closeOutput. To load, call loadRecord
 * or setInput before openInput, then closeInput. readActions turns a count-prefixed action stream
 * into string arrays for a shared listener and an optional per-instance one, and getInstance keeps
 * one lazily built object per type slot.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public abstract class ActionStore {
    /**
     * saveRecord copies this buffer, so openOutput must run before a save. It is shared by all
     * instances, so only one save can be built at a time.
     */
    static ByteArrayOutputStream outBytes = null;
    private static ByteArrayInputStream inBytes = null;
    private static DataOutputStream dataOut = null;
    private static DataInputStream dataIn = null;
    private ChoiceDialog dialog;
    /**
     * Static listener that hears every action decoded by readActions on any instance, before that
     * instance's own listener.
     */
    private static StringListener actionListener = new ScriptCommand();
    private StringListener listener;
    private static ActionStore[] instances = new ActionStore[6];
    
    // Always yields 0, whatever is passed in.
    public static final int getDefault(int first, int second) {
        return 0;
    }
    public abstract String getStoreName();
    
    public static final int toInt(String text) {
        return Integer.parseInt(text);
    }
    
    static void setInput(byte[] data) {
        inBytes = new ByteArrayInputStream(data);
    }
    
    /**
     * Each call replaces the shared buffer with an empty one, which drops anything written since
     * the last call.
     */
    static DataOutputStream openOutput() {
        outBytes = new ByteArrayOutputStream();
        return dataOut = new DataOutputStream(outBytes);
    }
    
    /**
     * Wraps whatever inBytes holds, so setInput or a successful loadRecord must come first.
     */
    static DataInputStream openInput() {
        return dataIn = new DataInputStream(inBytes);
    }
    
    /**
     * Close errors are ignored, and the finally block clears both references either way.
     */
    static void closeOutput() {
        try {
            if (outBytes != null) {
                outBytes.close();
            }

            if (dataOut != null) {
                dataOut.close();
            }
        } catch (IOException e) {
            ;
        } finally {
            outBytes = null;
            dataOut = null;
        }

    }
    
    static void closeInput() {
        try {
            if (inBytes != null) {
                inBytes.close();
            }

            if (dataIn != null) {
                dataIn.close();
            }
        } catch (IOException e) {
            ;
        } finally {
            inBytes = null;
            dataIn = null;
        }

    }

    /**
     * Opens the store and creates it if it is absent. An empty store gets the buffer through
     * addRecord, which gives ID 1 in a new store; otherwise record 1 is overwritten. Record store
     * errors are swallowed, so the caller never learns that a save failed.
     */
    final void saveRecord() {
        byte[] data = outBytes.toByteArray();
        RecordStore store = null;

        try {
            if ((store = RecordStore.openRecordStore(this.getStoreName(), true)).getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreFullException e) {
            ;
        } catch (RecordStoreNotFoundException e) {
            ;
        } catch (RecordStoreException e) {
            ;
        }

        // Closing has its own try, so a store opened above is closed even when the write failed.
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreNotOpenException e) {
            ;
        } catch (RecordStoreException e) {
            ;
        }

    }

    /**
     * Never creates the store. If the store or record 1 is absent, the exception is caught and
     * null is returned, so callers must check for null. On success, the shared inBytes holds the
     * record for openInput.
     */
    final ByteArrayInputStream loadRecord() {
        inBytes = null;

        try {
            RecordStore store = RecordStore.openRecordStore(this.getStoreName(), false);
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            inBytes = new ByteArrayInputStream(record);
        } catch (RecordStoreFullException e) {
            ;
        } catch (RecordStoreNotFoundException e) {
            ;
        } catch (RecordStoreException e) {
            ;
        }

        return inBytes;
    }

    void saveState() {
    }

    void loadState() {
    }

    /**
     * Writes five bytes: a type byte, then a big-endian int. readHeader reads the same layout and
     * returns only the int.
     */
    static void writeHeader(DataOutputStream out, int type, int value) throws IOException {
        out.writeByte(type);
        out.writeInt(value);
    }

    /**
     * Writes a single zero byte, which readActions reads as a count of zero actions; data and
     * parts are not used.
     */
    static void writeEmpty(DataOutputStream out, byte[] data, byte[][] parts) throws IOException {
        out.writeByte(0);
    }

    static int readHeader(DataInputStream in) throws IOException {
        in.readByte();
        return in.readInt();
    }

    /**
     * Layout: a count byte, then for each action an id byte, a short length and that many bytes of
     * argument text.
     */
    public final void readActions(DataInputStream in) throws IOException {
        byte count;
        byte[][] rawArgs;
        byte[] raw;
        int pos;
        int separator;
        if ((count = in.readByte()) != 0) {
            rawArgs = new byte[count][];
            int action = 0;
            byte actionId;
            while(action < count) {
                actionId = in.readByte();
                rawArgs[action] = new byte[(int) in.readShort()];
                in.read(rawArgs[action]);
                String[] args;
                if ((raw = rawArgs[action]) == null || raw.length == 0) {
                    args = new String[0];
                } else {
                    pos = 0;
                    String text = new String(raw);
                    Vector parts = new Vector();

                    // Arguments are separated by "|+]"
                    while (pos < text.length()) {
                        String part;
                        // Example: "a|+]b|+]" yields "a" (pos moves to 4), then "b" (pos reaches
                        // 8, the end). A trailing separator adds no empty part, but "|+]x" gives
                        // an empty first part.
                        if ((separator = text.indexOf("|+]", pos)) == -1) {
                            part = text.substring(pos);
                            pos = text.length();
                        } else {
                            part = text.substring(pos, separator);
                            pos = separator + "|+]".length();
                        }

                        parts.addElement(part);
                    }

                    args = new String[parts.size()];

                    for (int i = 0; i < args.length; ++i) {
                        args[i] = (String) parts.elementAt(i);
                    }
                }

                // The shared listener always hears the action first; the instance listener hears
                // it only if setActionListener set one.
                actionListener.onResult(actionId, args);
                if (this.listener != null) {
                    this.listener.onResult(actionId, args);
                }

                System.out.print("Action" + actionId);
                System.out.print("(");

                for (int arg = 0; arg < args.length; ++arg) {
                    System.out.print(args[arg]);
                    if (arg != args.length - 1) {
                        System.out.print(", ");
                    }
                }

                System.out.println(")");
                ++action;
            }
        }
    }

    public final void setScreen(ChoiceDialog dialog) {
        this.dialog = dialog;
    }

    public final ChoiceDialog getScreen() {
        return this.dialog;
    }

    public final void setActionListener(StringListener listener) {
        this.listener = listener;
    }

    /**
     * Builds and caches the object for a type on first call. Types 3 and 5 have no case, so their
     * slots stay null and null is returned. A type outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ActionStore getInstance(int type) {
        if (instances[type] == null) {
            switch(type) {
            case 0:
                instances[type] = new TelemetryInfo();
                break;
            case 1:
                instances[type] = new Logger();
                break;
            case 2:
                instances[type] = new TelemetryLottery();
                break;
            case 4:
                instances[type] = new NotesStore();
                break;
            default:
                break;
            }
        }

        return instances[type];
    }

    abstract byte[] serialize();

    abstract boolean deserialize(byte[] data);
}
