package com.obtarel.lcx.android.nativeplugin;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StandInPlayStore;
import com.obtarel.lcx.android.nativeplugin.cn.CNWrapperProvider;
import com.obtarel.lcx.android.nativeplugin.core.LCXSDK;
import com.obtarel.lcx.android.nativeplugin.core.UnityActivity;
import com.obtarel.lcx.android.nativeplugin.core.announcement.AnnouncementProvider;
import com.obtarel.lcx.android.nativeplugin.core.update.AppUpdateProvider;
import com.obtarel.lcx.android.nativeplugin.core.utility.EventCache;
import com.obtarel.lcx.android.nativeplugin.core.utility.KeyStoreManager;
import com.obtarel.lcx.android.nativeplugin.google.BillingManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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

    /** A fresh device and game: the static state an earlier test left (in any class) is cleared. */
    public static ActivityController<UnityActivity> start() throws Exception {
        GameThread.stopAll();
        AndroidKeyStoreProvider.install();
        StandInPlayStore.reset();
        CNWrapperProvider.reset();
        // Field names are looked up by string, so renaming one of these in LCXSDK makes every test
        // fail here with NoSuchFieldException.
        for (String name : new String[] {"capabilities", "advertisingId", "result", "govResult"}) {
            field(LCXSDK.class, name).set(null, null);
        }
        // Ended before it is dropped, so a startConnection still queued on the main looper reports
        // SERVICE_DISCONNECTED instead of marking this client ready.
        BillingClient billingClient = (BillingClient) field(BillingManager.class, "billingClient").get(null);
        if (billingClient != null) {
            billingClient.endConnection();
            field(BillingManager.class, "billingClient").set(null, null);
        }
        // Singletons bound to the previous test's application, and its dialogs.
        field(KeyStoreManager.class, "keyStoreManager").set(null, null);
        field(EventCache.class, "databaseHelper").set(null, null);
        // These two are instance fields of singletons, so they are cleared on getInstance() rather
        // than with a null target.
        field(AnnouncementProvider.class, "announcementDialog").set(AnnouncementProvider.getInstance(), null);
        field(AppUpdateProvider.class, "lcxUpdater").set(AppUpdateProvider.getInstance(), null);
        // setup() takes the new activity through create, start and resume.
        return Robolectric.buildActivity(UnityActivity.class).setup();
    }

    /** A private field of the plugin, made accessible. */
    public static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs a game call on the game's thread and parses its Result JSON. */
    public static JSONObject call(Callable<String> call) throws Exception {
        String json = GameThread.call(call);
        return json == null ? null : new JSONObject(json);
    }

    /** The value of a game call that must not fail. */
    public static String value(Callable<String> call) throws Exception {
        JSONObject result = call(call);
        // A call that gave null JSON stops here with a NullPointerException, not an assertion
        // message.
        assertFalse(result.toString(), result.has("errorCode"));
        return result.getString("value");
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

    /** A view of the latest dialog. */
    public static <T extends View> T view(int id) {
        // With no dialog shown, getLatestDialog() is null and this throws; the cast to T is
        // unchecked, so a wrong view type fails in the caller.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    public static String text(int id) {
        return TestGame.<TextView>view(id).getText().toString();
    }

    /** The messages sent to the game through UnityPlayer.UnitySendMessage for one method. */
    public static List<String> messagesTo(String method) {
        List<String> messages = new ArrayList<>();
        // For method M, the log line "LCXNativePlugin.M: abc" gives "abc"; lines for other methods
        // or objects are skipped.
        String prefix = "LCXNativePlugin." + method + ": ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }
}
