/*
 * Handles string results: for command 0 whose first parameter parses to 0, it queues a dialog
 * showing the second parameter; every other case does nothing.
 */
package unnamed;

public final class ScriptCommand implements StringListener {
    
    public final void onResult(int command, String[] params) {
        switch (command) {
        case 0:
            int result = ActionStore.toInt(params[0]);
            String message;
            if (result == 0) {
                message = params[1];
                // String.getBytes uses the platform's default charset.
                StubScreen dialog = new StubScreen(this, message.getBytes());
                Sequencer.enqueue(dialog);
            }
            break;
        default:
            break;
        }
    }
}
