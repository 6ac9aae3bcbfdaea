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
      byte[] bs = super.outBytes.toByteArray();
      ActionStore.closeOutput();
      return bs;
   }
   
   final boolean deserialize(byte[] input) {
      boolean success = true;
      super.setInput(input);
      DataInputStream dataInputStream = openInput();
      try {
         byte[] bs = new byte[super.readLength(dataInputStream)];
         int length = dataInputStream.read(bs);
         if (length == -1) {
            length = bs.length;
         }
         this.text = new String(bs, 0, length);
         readTrailer(dataInputStream);
      } catch (IOException ex) {
         success = false;
      }
      super.closeInput();
      return success;
   }
}
