/*
 * Static network settings: store type ids, a null default tag, an upload endpoint and a timeout.
 */
package unnamed;

public final class NetConfig {

    public static final int[] storeTypes = {0, 1, 2};
    public static final String defaultTag = null;

    public static String telemetryUrl = "http://telemetry.example:8080/telemetry/mtxi.php";

    public static int timeoutMs = 15000;
}
