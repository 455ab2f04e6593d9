// Stand-in for com.google.android.gms.tasks.Task (Google Play services Tasks API), which cannot be
// had here. Only the members the plugin calls.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The outcome of an asynchronous call. A task handed out by the stand-ins is already complete: it
 * holds either its result or the exception it failed with. Completion listeners run on the main
 * thread, as the real ones do.
 */
public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * @throws IllegalStateException wrapping the failure when the task failed
     */
    public TResult getResult() {
        if (exception != null) {
            // Play services throws RuntimeExecutionException for a failed task; this stub throws
            // IllegalStateException.
            throw new IllegalStateException("Task failed", exception);
        }
        return result;
    }

    /**
     * Throws the failure itself when it is of the given type, else behaves as {@link #getResult()}.
     */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }

    /**
     * Posts the listener to the main thread.
     */
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /**
     * Same as {@link #addOnCompleteListener(OnCompleteListener)}; the activity is not tracked.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }
}
