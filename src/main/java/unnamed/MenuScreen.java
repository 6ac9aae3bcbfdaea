/*
 * Keeps the saved item containers as static state: loadSave reads the stored bytes into saveSlots,
 * creating a default record when none exists, and update serialises them back. run loads the
 * save before entering the game loop, so saveSlots exists before any screen uses it. prepare
 * stamps the current slot and the global clocks with one timestamp. resetSave clears game state
 * and drops saveSlots.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import rpg.Audio;
import rpg.Dice;
import rpg.Storage;

/** Menu panel that loads and writes the saved item containers. */
public abstract class MenuScreen extends ItemGridPanel implements Runnable {
   /**
    * The gold kept in the stash; read from, and written as, the first int of the save record.
    */
   protected static int stashGold = 0;
   protected boolean autoSaveEnabled = true;
   public static String statusText = null;
   protected static boolean loading = false;

   protected static CardSource[] saveSlots = null;
   protected static byte[] saveBuffer = null;
   protected static byte[] loadBuffer = null;

   public MenuScreen(Window parent, byte kind) {
      super(parent, kind);
   }

   public MenuScreen(Window parent, byte kind, byte layout, byte style) {
      super(parent, kind, layout, style);
   }

   protected final void prepare() {
      long now;
      // The same instant goes to the slot's timestamp and to both the last-save and last-play
      // times, so they agree before updateClock runs.
      CardRegistry.timestamps[CardRegistry.selectedSlot] = (now = System.currentTimeMillis());
      CardRegistry.lastSaveTime = now;
      CardRegistry.lastPlayTime = now;
      CardRegistry.updateClock();
   }

   protected void drawBackground(ScreenGraphics g) {
   }

   // On screens lower than 240 the panel moves up to leave room for the soft keys, as in
   // LotteryScreenBase.
   protected final void initLayout() {
      this.y = rpg.IntroScreen.screenHeight < 240 ? (rpg.IntroScreen.screenHeight - rpg.Layout.PANEL_HEIGHT) - 33 >> 1 : this.y;
      this.y = this.y < 0 ? 0 : this.y;
   }

   // The column of tabs left of the item grid (which starts at x+40); the selected tab is dark
   // red, with a bright edge while the tab itself is being chosen. drawLabel writes each caption.
   protected final void drawTabs(ScreenGraphics g, byte selected, boolean choosing, int tabs, boolean showingBags) {
      for(byte i = 0; i < tabs; ++i) {
         int top = this.y + 17 + i * 20;
         Window.drawBevel(g, this.x + 2, top, 36, 16, i == selected ? 0x660000 : 0x362e23, i == selected && choosing ? 0xff0000 : 0x6b3b00);
         this.drawLabel(g, i, this.x + 4, top + 1, showingBags);
      }
   }

   protected void drawLabel(ScreenGraphics g, byte index, int x, int y, boolean showingBags) {
   }

   protected final void handleResponse(byte[] buffer, boolean accepted, boolean secondary) {
      if(accepted) {
         this.detach();
         this.child = new Form(this, Audio.menuData.getEntry(4));
      }

   }

   public final void sendRequest() {
      // The built packet is passed as already accepted, so this always detaches and opens the
      // form.
      this.handleResponse(PacketWriter.buildPacket((byte)30, null), true, false);
   }

   public final void run() {
      loadSave();
      rpg.Engine.runLoop();
   }

   // Layout: int stash gold, byte total capacity, byte item count, then length-prefixed items.
   public static void loadSave() {
      byte[] content;
      if((content = Storage.load()) == null) {
         // With no stored record, a default one with no gold, capacity 84 and no items is
         // written and then parsed like any other.
         content = new byte[6];
         stashGold = 0;
         Dice.writeInt(0, content, 0);
         content[4] = 84;
         content[5] = 0;
         Storage.store(content);
      }

      int offset = 0;
      stashGold = Dice.readInt(content, 0);
      offset += 4;
      ++offset;
      byte capacity;
      byte slotCount;
      // Capacity is split into containers of up to 28; for example, 84 gives 83/28+1 = 3
      // containers of 28 each, and 30 gives containers of 28 and 2.
      if((slotCount = (byte)(((capacity = content[4]) - 1) / 28 + 1)) <= 0) {
         slotCount = 1;
      }

      saveSlots = new CardSource[slotCount];
      int remaining = capacity;
      int slot = 0;

      while(remaining > 0) {
         int size = Math.min(28, remaining);
         remaining -= size;
         saveSlots[slot++] = new CardSource((byte)size);
      }

      ++offset;
      byte itemCount = content[5];
      int target = 0;

      for(int n = 0; n < itemCount; ++n) {
         byte length;
         // Each item is a length byte followed by that many bytes. The offset moves past them even
         // when deserialize returns null, so later items stay aligned.
         byte[] data = new byte[length = content[offset++]];
         System.arraycopy(content, offset, data, 0, length);
         offset += length;
         Item item;
         if((item = Item.deserialize(data)) != null) {
            saveSlots[target].add(item, item.count);
            // Items fill one container until it is full, then go into the next.
            if(saveSlots[target].size() >= saveSlots[target].capacity) {
               ++target;
            }
         }
      }

   }

   protected static void update() {
      try {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(stream);
         dos.writeInt(stashGold);
         // The capacity byte is always 84, and the count byte is the sum of the three containers'
         // sizes, so loadSave rebuilds the same layout.
         dos.writeByte(84);
         int total = 0;

         int slot;
         for(slot = 0; slot < 3; ++slot) {
            total += saveSlots[slot].size();
         }

         dos.writeByte(total);

         for(slot = 0; slot < 3; ++slot) {
            int size = saveSlots[slot].size();

            byte[] data;
            for(int n = 0; n < size; ++n) {
               Item item;
               if((item = saveSlots[slot].itemAt(n)) != null) {
                  data = Item.serialize(item);
                  dos.writeByte(data.length);
                  dos.write(data);
               }
            }
         }

         Storage.store(stream.toByteArray());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static final void resetSave() {
      if(PacketWriter.isSupported()) {
         PacketWriter.setEnabled(false);
      }

      CardRegistry.resetState();
      // saveSlots stays null until loadSave runs again.
      saveSlots = null;
      Sound.stopAll();
   }
}
