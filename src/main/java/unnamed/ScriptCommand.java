package unnamed;

public final class ScriptCommand implements StringListener {
    
    public final void onResult(int command, String[] params) {
        switch (command) {
        case 0:
            String[] p = params;
            ScriptCommand c = this;
            int result = ActionStore.toInt(p[0]);
            String message;
            if (result == 0) {
                message = p[1];
                StubScreen dialog = new StubScreen(c, message.getBytes());
                message.getBytes();
                Sequencer.show(dialog);
            }
            break;
        default:
            break;
        }
    }
}
