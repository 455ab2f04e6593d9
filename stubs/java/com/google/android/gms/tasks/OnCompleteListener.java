// Stand-in for com.google.android.gms.tasks.OnCompleteListener (Google Play services Tasks API).
package com.google.android.gms.tasks;

/**
 * Called on the main thread once a {@link Task} completes, whether it succeeded or failed.
 */
public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
