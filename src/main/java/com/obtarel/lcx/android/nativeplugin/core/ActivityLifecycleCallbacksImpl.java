package com.obtarel.lcx.android.nativeplugin.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by LCXSDK.init for the game's activity. Forwards that activity's created, started,
 * resumed, paused, stopped and destroyed events to the saved store's NativePluginBaseActivityImpl;
 * events of any other activity (such as a store's own sign-in or purchase screen) are ignored.
 */
public class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {

    /**
     * Set while a screen of the plugin or the store (sign-in, purchase) is shown over the game's
     * activity; cleared when the game's activity resumes.
     */
    private static volatile boolean isLibActivityAppeared = false;

    /**
     * The one activity whose events are forwarded. The check below compares by reference, so a
     * recreated game activity is a different object and its events are dropped.
     */
    private final Activity activity;

    /**
     * @param activity the game's activity; only its events are forwarded
     */
    public ActivityLifecycleCallbacksImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only onActivityResumed of the game's activity sets the flag back to false. The field is
     * volatile, so a write from any thread is seen by the UI thread.
     */
    public static void setIsLibActivityAppeared(boolean isLibActivityAppeared) {
        ActivityLifecycleCallbacksImpl.isLibActivityAppeared = isLibActivityAppeared;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // This callback is app-wide and sees every activity in the process. Only the game's own
        // instance passes this reference check.
        if (activity != this.activity) {
            return;
        }
        invoke("onCreate",
                new Class[] {Activity.class, Bundle.class},
                new Object[] {activity, savedInstanceState});
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity != this.activity) {
            return;
        }
        invoke("onStart", new Class[] {Activity.class}, new Object[] {activity});
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity != this.activity) {
            return;
        }
        // The game's activity is in front again, so no plugin screen covers it any more.
        isLibActivityAppeared = false;
        invoke("onResume", new Class[] {Activity.class}, new Object[] {activity});
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity != this.activity) {
            return;
        }
        invoke("onPause", new Class[] {Activity.class}, new Object[] {activity});
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity != this.activity) {
            return;
        }
        invoke("onStop", new Class[] {Activity.class}, new Object[] {activity});
    }

    /**
     * Saved state is never forwarded, so the store plugin gets no save-instance-state event.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity != this.activity) {
            return;
        }
        invoke("onDestroy", new Class[] {Activity.class}, new Object[] {activity});
    }

    /**
     * Forwards as UnityActivity does: to the saved store's plugin, failures only logged.
     */
    private void invoke(String methodName, Class<?>[] param, Object[] paramValue) {
        UnityActivity.onActivityLifeCycleInvoke(activity, methodName, param, paramValue);
    }
}
