/*
 * Polls the condition for up to 20 seconds of wall time, each turn advancing the paused main
 * looper by 10 ms and sleeping 2 ms so other threads run; on timeout it throws AssertionError,
 * failing the test.
 */
package scot.gabber.android.gabber;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

// Runs the main looper while the libraries' own threads work, until the condition holds
final class Wait {
    static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }
}
