package com.zenlevik.voiceboardremote;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.Supplier;

/** Runs the main looper until a condition holds, for work that other threads hand back to it. */
public final class Await {

    public static <T> T until(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        T result;
        while ((result = value.get()) == null || Boolean.FALSE.equals(result)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result;
    }
}
