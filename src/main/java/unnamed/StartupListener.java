/*
 * When result code 1 arrives and Registry.recordFor(1) is non-null, clears all logged events.
 */
package unnamed;

public final class StartupListener implements StringListener {

    public final void onResult(int resultCode, String[] data) {
        Logger logger;
        if (resultCode == 1 && (logger = (Logger) Registry.recordFor(1)) != null) {
            Logger.clearEvents();
        }
    }

}
