/*
 * On result code 0 whose first value parses to 1, enqueues the screen held by record 4, or a new
 * ChoiceDialog when that is null.
 */
package unnamed;

public final class CommandHandler implements StringListener {
   public final void onResult(int code, String[] values) {
      if (code == 0) {
         if (ActionStore.toInt(values[0]) == 1) {
            ChoiceDialog dialog;
            if ((dialog = ((NotesStore)Registry.recordFor(4)).getScreen()) == null) {
               dialog = new ChoiceDialog();
            }

            Sequencer.enqueue(dialog);
         }
      }
   }
}
