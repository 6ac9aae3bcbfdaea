/*
 * Times an SMS purchase: startTime is set when the SMS is sent, and elapsed holds how long the
 * last one took, in milliseconds.
 */
package unnamed;

public final class Clock {
    public static long startTime = 0L;
    public static int elapsed = 0;

    private Clock() {
    }

    public static void start() {
        startTime = System.currentTimeMillis();
    }
}
