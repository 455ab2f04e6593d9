package com.obtarel.lcx.android.nativeplugin;

import android.app.Activity;

import com.android.billingclient.api.StandInPlayStore;
import com.obtarel.lcx.android.nativeplugin.cn.CNWrapperProvider;
import com.obtarel.lcx.android.nativeplugin.core.LCXSDK;
import com.obtarel.lcx.android.nativeplugin.core.UnityActivity;
import com.obtarel.lcx.android.nativeplugin.core.utility.EventCache;
import com.obtarel.lcx.android.nativeplugin.core.utility.KeyStoreManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AndroidKeyStoreProvider;

/**
 * The host side shared by the tests: a device with its AndroidKeyStore, an empty store console,
 * the game's activity, and calls made from the game's thread.
 */
public final class TestGame {

    private TestGame() {
    }

    /** A fresh device and game: LCXSDK's static state from an earlier test is cleared. */
    public static ActivityController<UnityActivity> start() throws Exception {
        AndroidKeyStoreProvider.install();
        StandInPlayStore.reset();
        CNWrapperProvider.reset();
        for (String name : new String[] {"capabilities", "advertisingId", "result", "mResult"}) {
            clear(LCXSDK.class, name);
        }
        // Singletons bound to the previous test's application.
        clear(KeyStoreManager.class, "keyStoreManager");
        clear(EventCache.class, "databaseHelper");
        return Robolectric.buildActivity(UnityActivity.class).setup();
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs a game call on the game's thread and parses its Result JSON. */
    public static JSONObject call(Callable<String> call) throws Exception {
        String json = GameThread.call(call);
        return json == null ? null : new JSONObject(json);
    }

    /** getCapabilitiesJson then init, as the game starts. */
    public static JSONObject init(final Activity activity) throws Exception {
        call(() -> LCXSDK.getCapabilitiesJson(activity));
        return call(() -> LCXSDK.init(activity, "false", "1.0.0"));
    }

    /** Switches the capabilities to the China region, as the game does with updateCapabilities. */
    public static void switchToCN(final Activity activity) throws Exception {
        call(() -> LCXSDK.updateCapabilities(activity,
                "{\"PublishRegion\":\"CN\",\"LCXServerDomain\":\"localhost\",\"LogLevel\":0}"));
    }

    /** The messages sent to the game through UnityPlayer.UnitySendMessage for one method. */
    public static List<String> messagesTo(String method) {
        List<String> messages = new ArrayList<>();
        String prefix = "LCXNativePlugin." + method + ": ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }
}
