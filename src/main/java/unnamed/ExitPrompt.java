package unnamed;

/**
 * Back while connecting: the connection is given up and the dialogs are dropped, so the player is
 * asked again whether to connect to the server (ConfirmDialog); No there goes on to the title.
 */
public final class ExitPrompt {
    private ExitPrompt() {
    }

    public static void show() {
        NetworkClient.cancel();
        Sequencer.clearAll();
    }
}
