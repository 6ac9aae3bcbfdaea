/*
 * Runs one HTTP POST at a time on a worker thread, with static fields shared between the UI and
 * the worker. start is ignored while status is 1. Otherwise it queues the progress dialog on
 * Sequencer, stores the URL and request bytes, sets status 1 and launches run. run opens the
 * connection, posts payload and replaces it with the response, then sets status 2 unless an error
 * set 3 or cancel set 0. On error, payload holds the message bytes, so callers poll getStatus and
 * read getPayload in either case.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class NetworkClient
  implements Runnable
{
  private static Thread worker;
  private static String url;
  private static int mode;
  private static int status = 0;
  private static int progress;
  private static byte[] payload = null;
  private static ChoiceDialog dialog;

  public static int getStatus()
  {
    return status;
  }

  public static int getProgress()
  {
    return progress;
  }

  public static void setDialog(ChoiceDialog newDialog)
  {
    dialog = newDialog;
  }

  public static void start(String address, int requestMode, byte[] data)
  {
    // A request already running keeps its state, and the new request is dropped.
    if (status == 1) return;

    if ((Sequencer.current != null) && (!(Sequencer.current instanceof GameScreen2)))
    {
      Sequencer.clearAll();
    }

    // GameScreen2 is the default dialog when setDialog was never called.
    if (dialog == null)
      dialog = new GameScreen2();

    "Network".getBytes();
    Sequencer.enqueue(dialog);

    status = 1;
    progress = 0;
    url = address;
    payload = data;
    // requests are always sent as POST
    mode = 1;

    (worker = new Thread(new NetworkClient())).start();
  }

  public static byte[] getPayload()
  {
    return payload;
  }

  public static void cancel()
  {
    // Resetting to 0 also keeps run's final check from reporting success.
    worker.interrupt();
    status = 0;
  }

  public final void run()
  {
    // A successful POST raises progress by 8: one here, one after open, three in post and three in
    // readResponse.
    progress += 1;
    if (mode == 0)
    {
      Connection connection = open(url);

      if ((connection != null) && ((connection instanceof HttpConnection)))
      {
        payload = readResponse((HttpConnection)connection);
      }
    } else if (mode == 1)
    {
      Connection connection = open(url);

      progress += 1;

      if ((connection != null) && ((connection instanceof HttpConnection)))
      {
        byte[] response;
        // A null result only follows setError, so payload keeps the error message.
        if ((response = post((HttpConnection)connection)) != null)
          payload = response;
      }
    }
    // Status becomes 2 only if it is still 1, so an error (3) or a cancel (0) during the request
    // stands.
    if ((status != 1) || (status == 3)) {
      return;
    }
    status = 2;
  }

  private Connection open(String address)
  {
    try
    {
      // Mode 3 is Connector.READ_WRITE, and true requests timeout exceptions.
      return Connector.open(address, 3, true);
    }
    catch (Exception e)
    {
      setError(0, e.getMessage());
    }
    return null;
  }

  private byte[] readResponse(HttpConnection connection)
  {
    byte[] data = null;
    try
    {
      int responseCode = connection.getResponseCode();

      progress += 1;

      // Any code other than 200 is reported as error type 1, and no body is read.
      if (responseCode != 200)
      {
        setError(1, 
          new StringBuffer().append("HTTP error code: ").append(responseCode).toString());

        return null;
      }

      InputStream input = ((InputConnection)connection).openInputStream();

      progress += 1;

      int length;
      // With a known length, the body is read into an exactly sized array until it is full or the
      // stream ends.
      if ((length = (int)((ContentConnection)connection).getLength()) > 0)
      {
        int offset = 0;
        data = new byte[length];
        for (int read = 0; (offset != length) && (read != -1); 
          read = input.read(data, offset, length - offset), offset += read) {}
      }
      else
      {
        // length unknown: read until end of stream
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int next;
        while ((next = input.read()) != -1)
          buffer.write(next);

        data = buffer.toByteArray();
      }

      progress += 1;
    }
    catch (IOException e)
    {
      setError(2, e.getMessage());
    }

    return data;
  }

  private byte[] post(HttpConnection connection)
  {
    try
    {
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", 
        "application/octet-stream");
      connection.setRequestProperty("Connection", "close");
      // payload must be non-null here, since its length sets Content-Length.
      connection.setRequestProperty("Content-Length", 
        Integer.toString(payload.length));

      connection.setRequestProperty("User-Agent", "");
      OutputStream output = ((OutputConnection)connection).openOutputStream();

      progress += 1;
      output.write(payload);

      progress += 1;
      output.flush();

      progress += 1;

      // The response is read from the same connection after the body is flushed.
      return readResponse(connection);
    }
    catch (IOException e)
    {
      setError(3, e.getMessage());
    }

    return null;
  }

  /**
   * Error types: 0 is an open failure, 1 a bad HTTP code, 2 a read failure, 3 a post failure. Each
   * overwrites payload with the message bytes.
   */
  private static void setError(int errorType, String detail)
  {
    status = 3;

    // "OK" remains only for a type outside 0 to 3.
    String message = "OK";

    switch (errorType)
    {
    case 0:
      message = 
        new StringBuffer().append("Can not open ").append(url).append(" ! \n").append(detail).toString();

      break;
    case 1:
      message = detail;
      break;
    case 2:
      message = detail;
      break;
    case 3:
      message = 
        new StringBuffer().append("Post fail ").append(url).append(" ! |").append(detail).toString();

    }

    payload = message.getBytes();
  }
}
