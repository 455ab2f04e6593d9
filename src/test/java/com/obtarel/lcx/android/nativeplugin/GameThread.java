package com.obtarel.lcx.android.nativeplugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Plays the game's thread: the game calls LCXSDK from its own thread, which blocks on a latch
 * while the Android main thread (here the test thread, idling the main looper) runs the provider
 * callbacks.
 */
public final class GameThread {

    private static final long TIME_LIMIT_MS = TimeUnit.SECONDS.toMillis(30);

    private GameThread() {
    }

    public static String call(Callable<String> call) throws Exception {
        FutureTask<String> task = new FutureTask<>(call);
        Thread thread = new Thread(task, "game");
        thread.setDaemon(true);
        thread.start();
        long deadline = System.currentTimeMillis() + TIME_LIMIT_MS;
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) {
                thread.interrupt();
                throw new AssertionError("the game's call did not return in time");
            }
            Thread.sleep(2);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return task.get();
    }
}
