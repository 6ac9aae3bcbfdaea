/*
 * Tracks lottery responses in the "TELEM_LOTTERY" record, which stores only the day of the month
 * of the last response. serialize sends a type 2 header with zero length. deserialize reads the
 * header, a lottery id and value, and the actions, then stamps today's day and calls
 * Registry.saveAll(). isDrawDue allows a new draw only on a different day of the month and only
 * when Logger holds at least two events.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

public final class TelemetryLottery extends ActionStore
{
		/**
		 * lotteryId and lotteryValue are -1 until a response has been deserialized.
		 */
		static int lotteryId;
		static int lotteryValue;
		
		private static byte lastDay;

		public TelemetryLottery()
		{
				super();
				setActionListener(new CommandDispatcher());
				lotteryId = -1;
				lotteryValue = -1;
				// Days of the month run 1 to 31, so -1 makes isDrawDue see a new day until a value
				// is loaded.
				lastDay= -1;
		}
		
		public static int getLotteryValue()
		{
				return lotteryValue;
		}
		
		public static int getLotteryId()
		{
				return lotteryId;
		}

		final void loadState()
		{
				ByteArrayInputStream in = loadRecord();
				if (in != null)
				{
						try
						{
								DataInputStream din= openInput();
								// Reads back the single byte written by saveState.
								lastDay = din.readByte();
						}
						catch (IOException e)
						{
						}
						closeInput();
				}
		}

		final void saveState()
		{
				DataOutputStream out= openOutput();
				try
				{
						out.writeByte(lastDay);
				}
				catch (IOException e)
				{
				}

				saveRecord();
				closeOutput();
		}

		public final String getStoreName()
		{
				return "TELEM_LOTTERY";
		}

		final byte[] serialize()
		{
				DataOutputStream out = openOutput();
				try
				{
						writeHeader(out, 2, 0);
						writeEmpty(out, null, null);
				}
				catch (IOException ex)
				{
				}
				byte[] data = outBytes.toByteArray();
				closeOutput();
				return data;
		}

		final boolean deserialize(byte[] bytes)
		{
				boolean result = true;
				setInput(bytes);
				DataInputStream in = openInput();
				try
				{
						readHeader(in);
						lotteryId = in.readInt();
						lotteryValue = in.readInt();
						readActions(in);
				}
				catch (IOException ex)
				{
						result=false;
				}

				// This runs outside the try, so even a response that fails to parse blocks another
				// draw for the rest of the day.
				lastDay= (byte) getDayOfMonth();

				Registry.saveAll();
				closeInput();
				return result;
		}
		
		private static int getDayOfMonth()
		{
            Calendar rightnow = Calendar.getInstance();
            return rightnow.get(Calendar.DAY_OF_MONTH);
		}

		public static boolean isDrawDue()		
		{
			// Only the day of the month is compared: with lastDay 5, the 5th of the following
			// month also counts as the same day and returns false.
			if(lastDay != getDayOfMonth())
			{
  				 return Logger.events.size()>=2; //если в стеке собралось больше одной записи
  			}
  			else
  			{
				return false;
			}
		}
}
