/*
 * Keeps a static list of up to 200 telemetry events, saved in the "TELEM_TELEM" record and packed
 * for sending. Each event is encoded as a short id, an int of milliseconds since
 * TelemetryInfo.timestamp, and a short length followed by the label bytes. saveState writes an int
 * count and then the event chunks; loadState reads the same layout back. serialize instead writes
 * a type 1 header, a short count and the chunks, followed by writeEmpty. deserialize reads the
 * header and then the actions.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Logger extends ActionStore
{
		public static Vector events = new Vector();

		public Logger()
		{
				setActionListener(new StartupListener());
		}

		public final String getStoreName()
		{
				return "TELEM_TELEM";
		}

		final void loadState()
		{
				// Clearing first makes the stored record replace the in-memory list instead of
				// extending it.
				events.removeAllElements();
				ByteArrayInputStream in = loadRecord();
				if (in != null)
				{
						try
						{
								DataInputStream din= openInput();
								int count= din.readInt();
								for(int i= 0; i < count; i++)
								{
										SaveRecord record= new SaveRecord();
										record.id= din.readShort();
										record.elapsed= din.readInt();
										short len= din.readShort();
										// A zero length gives an empty label, so an event saved
										// with a null label comes back as "".
										byte[] bytes= new byte[len];
										din.read(bytes);
										record.label= new String(bytes);
										events.addElement(record);
										System.out.println("Load Event"+record.id+" : "+record.label);
								}
						}
						catch (IOException e)
						{
						}
						// Input is closed whether or not reading failed; events read before an
						// error stay in the list.
						closeInput();
				}
		}

		final void saveState()
		{
				// Sized to the event count, so serializeEvents fills every slot.
				byte[][] eventData = new byte[events.size()][];
				serializeEvents(eventData);
				DataOutputStream out = openOutput();
				try
				{
						out.writeInt(eventData.length);
						for (int i = 0; i < eventData.length; i++)
						{
								out.write(eventData[i]);
						}
				}
				catch (IOException e)
				{
				}
				saveRecord();
				closeOutput();
		}

		final byte[] serialize()
		{
				byte[][] eventData = new byte[events.size()][];
				int len = serializeEvents(eventData);
				// The 2 extra bytes cover the short count written before the chunks; two events of
				// 10 and 12 bytes give len 24.
				len += 2;
				try
				{
						DataOutputStream out = openOutput();
						writeHeader(out, 1, len);
						if (len > 0)
						{
								out.writeShort(eventData.length);
								for (int i = 0; i < eventData.length; i++)
								{
										out.write(eventData[i]);
								}
						}

						writeEmpty(out, null, null);
				}
				catch (IOException ex)
				{
				}
				byte[] data = outBytes.toByteArray();
				closeOutput();
				return data;
		}

		// Fills dst with one encoded chunk per event and returns their total size.
		private static int serializeEvents(byte[][] dst)
		{
				int len = 0;
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(byteStream);
				try
				{
						for (int i = 0; i < events.size(); ++i)
						{
								SaveRecord record = (SaveRecord) events.elementAt(i);
								out.writeShort(record.id);
								out.writeInt(record.elapsed);
								if (record.label == null || record.label.length() == 0)
								{
										out.writeShort(0);
								}
								else
								{
										// Encoded with the platform default charset, the same one
										// loadState uses when rebuilding the String.
										byte[] stringData = record.label.getBytes();
										out.writeShort(stringData.length);
										out.write(stringData);
								}
								// Taking the bytes and then resetting the stream leaves each slot
								// with exactly one event; an event labelled "15" takes 2+4+2+2 =
								// 10 bytes.
								dst[i] = byteStream.toByteArray();
								len += dst[i].length;
								byteStream.reset();
						}
				}
				catch (IOException ex)
				{
				}
				try
				{
						out.close();
						byteStream.close();
				}
				catch (IOException ex2)
				{
				}
				return len;
		}

		final boolean deserialize(final byte[] data)
		{
				boolean result = true;
				setInput(data);
				DataInputStream in = openInput();
				try
				{
						readHeader(in);
						readActions(in);
				}
				catch (IOException ex)
				{
						result = false;
				}
				return result;
		}

		public static void addSimpleEvent(int eventId)

		{
				addEvent(eventId, null);
		}

		public static void addValueEvent(int eventID, int value)
		{
				// The value is stored as decimal text, so 42 becomes the label "42".
				addEvent(eventID, "" + value);
		}

		public static void addEvent(int eventID, String param)
		{
				SaveRecord event = new SaveRecord();
				event.id = (short) eventID;
				// Elapsed time is in milliseconds, truncated to int.
				event.elapsed = (int) (System.currentTimeMillis() - TelemetryInfo.timestamp);
				event.label = param;
				events.addElement(event);
				// Once the 201st event arrives, the oldest one at index 0 is dropped, so the list
				// behaves as a bounded FIFO.
				if( events.size() > 200)
				{
						events.removeElementAt(0);
				}
				System.out.println("Add event id:" + eventID + " param:" + param);
		}

		public static void clearEvents()
		{
				events.removeAllElements();
		}
}
