/*
 * A ChoiceDialog subclass whose reset and key handling defer to the superclass; showResult builds
 * a congratulation message only for a non-zero item id.
 */
package unnamed;

public class LotteryPanel extends ChoiceDialog {

   public void reset() {
      super.reset();
      "Lottery".getBytes();
   }

   public void showResult(int itemId, int quantity) {
      if(itemId != 0) {
         String message = "Congratulations!|You got ITEM [" + itemId + "] x " + quantity + "!";
      }
   }

   public void handleKey(int gameAction, int keyCode) {
      super.handleKey(gameAction, keyCode);
   }
}
