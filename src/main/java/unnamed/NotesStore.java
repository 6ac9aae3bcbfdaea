/*
 * A record store named TELT_NOTES. serialize writes only a header and an empty action section.
 * deserialize reads a block whose size comes from the header as the note text, then the stored
 * actions.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NotesStore extends ActionStore {
   private String text;
   
   public NotesStore() {
      super.setActionListener(new CommandHandler());
   }
   
   public final String getStoreName() {
      return "TELT_NOTES";
   }
   
   final byte[] serialize() {
      DataOutputStream dataOutputStream = openOutput();
      try {
         super.writeHeader(dataOutputStream, 4, 0);
         super.writeEmpty(dataOutputStream, null, null);
      } catch (IOException ex) {
      }
      byte[] data = super.outBytes.toByteArray();
      ActionStore.closeOutput();
      return data;
   }
   
   final boolean deserialize(byte[] input) {
      boolean success = true;
      super.setInput(input);
      DataInputStream dataInputStream = openInput();
      try {
         // The value returned by readHeader is used as the byte length of the text.
         byte[] bytes = new byte[super.readHeader(dataInputStream)];
         int length = dataInputStream.read(bytes);
         // read returns -1 at end of stream; the full buffer length is then used for the text.
         if (length == -1) {
            length = bytes.length;
         }
         this.text = new String(bytes, 0, length);
         readActions(dataInputStream);
      } catch (IOException ex) {
         // Any IOException makes the load report failure, but the input is still closed below.
         success = false;
      }
      super.closeInput();
      return success;
   }
}
