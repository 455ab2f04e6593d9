package com.obtarel.lcx.android.nativeplugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the game's thread: the game calls LCXSDK from its own thread, which blocks on a latch
 * while the Android main thread (here the test thread, idling the main looper) runs the provider
 * callbacks.
 */
public final class GameThread {

    private static final long TIME_LIMIT_NS = TimeUnit.SECONDS.toNanos(30);

    private static final List<Thread> STARTED = new CopyOnWriteArrayList<>();

    private GameThread() {
    }

    /** Starts a game call on a daemon "game" thread, recorded for {@link #stopAll}. */
    public static FutureTask<String> start(Callable<String> call) {
        FutureTask<String> task = new FutureTask<>(call);
        Thread thread = new Thread(task, "game");
        thread.setDaemon(true);
        STARTED.add(thread);
        thread.start();
        return task;
    }

    /** Ends the calls an earlier test left waiting (latch.await returns on interrupt), freeing LCXSDK's lock. */
    static void stopAll() throws InterruptedException {
        for (Thread thread : STARTED) {
            thread.interrupt();
        }
        for (Thread thread : STARTED) {
            thread.join(TimeUnit.SECONDS.toMillis(5));
        }
        STARTED.clear();
    }

    /** Waits, without running the main looper, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition, String what) throws InterruptedException {
        long deadline = System.nanoTime() + TIME_LIMIT_NS;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() - deadline > 0) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(2);
        }
    }

    /** Waits until every call started is waiting (on its latch or on LCXSDK's lock) or done. */
    public static void waitUntilParked() throws InterruptedException {
        waitUntil(() -> STARTED.stream().allMatch(thread -> thread.getState() == Thread.State.WAITING
                || thread.getState() == Thread.State.BLOCKED || thread.getState() == Thread.State.TERMINATED),
                "the game's calls to wait");
    }

    /** Idles the main looper until the condition holds. */
    public static void idleUntil(BooleanSupplier condition, String what) throws InterruptedException {
        waitUntil(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idle();
            return false;
        }, what);
    }

    /** Idles the main looper until the call returns, and answers its result. */
    public static String await(FutureTask<String> task) throws Exception {
        idleUntil(task::isDone, "the game's call to return");
        shadowOf(Looper.getMainLooper()).idle();
        return task.get();
    }

    public static String call(Callable<String> call) throws Exception {
        return await(start(call));
    }
}
