package com.dallavan.host;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host helper (Robolectric): OkHttp answers on its own thread and Retrofit posts the answer to the main
 * looper; this idles the main looper until a condition holds or the timeout passes.
 */
public final class MainLooper {
    /** Generous, so that a loaded machine does not fail a wait that would be met. */
    public static final long TIMEOUT_MS = 30_000;

    private MainLooper() {
    }

    /** Idles the main looper until done holds; false when the timeout (ms) passed first. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets time pass on the main looper, 50 ms a round, until done holds (bound services, broadcasts and delayed draws
     * come in only as time passes); fails like await. */
    public static void settle(BooleanSupplier done) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /** Idles until done holds, failing with an AssertionError after TIMEOUT_MS. */
    public static void await(BooleanSupplier done) {
        if (!idleUntil(done, TIMEOUT_MS)) {
            throw new AssertionError("condition not reached within " + TIMEOUT_MS / 1000 + " s");
        }
    }
}
