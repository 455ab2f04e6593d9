/*
 * Covers push notifications and the activity lifecycle: the device token in WW and CN, and what
 * the Firebase messaging service and a tapped notification send to the game. It also covers the
 * Firebase app and default channel made at application start, and how activity events and
 * permission results reach the saved store's plugin. Plugin state is read through TestGame.field
 * from static fields, LCXSDK's result and BillingManager's billingClient. Messages sent to the
 * game are read through TestGame.messagesTo.
 */
package com.obtarel.lcx.android.nativeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.obtarel.lcx.android.nativeplugin.core.LCXSDK;
import com.obtarel.lcx.android.nativeplugin.core.UnityActivity;
import com.obtarel.lcx.android.nativeplugin.core.model.Result;
import com.obtarel.lcx.android.nativeplugin.google.BillingManager;
import com.obtarel.lcx.android.nativeplugin.google.Notification;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushAndLifecycleTest {

    @Test
    public void wwDeviceTokenIsFirebaseToken() throws Exception {
        final Activity activity = TestGame.start().get();
        TestGame.init(activity);

        // In WW the answer is Firebase's own instance-id token, unchanged.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                TestGame.value(() -> LCXSDK.getNotificationDeviceToken(activity)));
    }

    @Test
    public void wwDeviceTokenWithoutFirebaseAppIsAnError() throws Exception {
        final Activity activity = TestGame.start().get();
        TestGame.init(activity);
        // With the default FirebaseApp deleted, no Firebase token can be had.
        FirebaseApp.getInstance().delete();

        JSONObject token = TestGame.call(() -> LCXSDK.getNotificationDeviceToken(activity));

        // The answer has a null value next to its error code.
        assertTrue(token.isNull("value"));
        assertEquals("GOOGLE_GET_NOTIFICATION_DEVICE_TOKEN_ERROR", token.getString("errorCode"));
    }

    @Test
    public void cnDeviceTokenComesFromCNPlugin() throws Exception {
        final Activity activity = TestGame.start().get();
        TestGame.init(activity);
        TestGame.switchToCN(activity);

        // In CN the token comes from the CN plugin, recognisable by its cn-push- prefix.
        assertTrue(TestGame.value(() -> LCXSDK.getNotificationDeviceToken(activity)).startsWith("cn-push-"));
    }

    @Test
    public void messagingServiceSendsMessageBodyAndNewToken() throws Exception {
        // The service is built directly, with no activity and no init.
        Notification service = Robolectric.buildService(Notification.class).create().get();

        // A message's body goes to the game wrapped in JSON under value.
        service.onMessageReceived(new RemoteMessage("You have a gift"));
        service.onNewToken("new-token");

        List<String> messages = TestGame.messagesTo("OnReceiveMessage");
        assertEquals(1, messages.size());
        assertEquals("You have a gift", new JSONObject(messages.get(0)).getString("value"));
        // A new token goes out as the bare token string, with no JSON around it.
        assertEquals(List.of("new-token"), TestGame.messagesTo("OnTokenUpdate"));
    }

    @Test
    public void tappedNotificationSendsItsDataWithoutMessagingKeys() throws Exception {
        ActivityController<UnityActivity> controller = TestGame.start();
        final Activity activity = controller.get();
        TestGame.init(activity);
        TestGame.call(() -> LCXSDK.saveSignInSessionToken(activity, "session", "user-1", "GOOGLE"));

        // The google.*, from and collapse_key extras are messaging metadata, and reward is the
        // game's own data.
        Intent tapped = new Intent(activity, UnityActivity.class)
                .putExtra("google.message_id", "0:123")
                .putExtra("google.sent_time", 1700000000000L)
                .putExtra("from", "1234567890")
                .putExtra("collapse_key", "com.example.game")
                .putExtra("reward", "gem");
        // newIntent delivers the tapped notification to the running activity.
        controller.newIntent(tapped);

        List<String> messages = TestGame.messagesTo("OnReceiveMessage");
        assertEquals(1, messages.size());
        JSONObject data = new JSONObject(new JSONObject(messages.get(0)).getString("value"));
        // Only the game's own extra is left in the JSON sent under value.
        assertEquals("{\"reward\":\"gem\"}", data.toString());
    }

    @Test
    public void applicationInitialisesFirebaseAndDefaultChannel() {
        // No activity is started and init is not called, yet FirebaseApp already carries this
        // application id from application start.
        assertEquals("1:111111111111:android:1111111111111111",
                FirebaseApp.getInstance().getOptions().getApplicationId());

        // The default channel notification_channel_id exists, with default importance.
        NotificationChannel channel = RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class).getNotificationChannel("notification_channel_id");
        assertEquals("notification_channel", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
    }

    /** The activity's events reach the saved store's NativePluginBaseActivityImpl. */
    @Test
    public void activityEventsAreForwardedToSavedStore() throws Exception {
        ActivityController<UnityActivity> controller = TestGame.start();
        final Activity activity = controller.get();
        TestGame.init(activity);
        // Saving a GOOGLE session makes Google the saved store that the activity's events are
        // forwarded to.
        TestGame.call(() -> LCXSDK.saveSignInSessionToken(activity, "session", "user-1", "GOOGLE"));
        // Listing products connects the billing client, so its readiness can be watched through
        // the lifecycle.
        TestGame.call(() -> LCXSDK.getProductList(activity, "gem_100", "False"));
        assertTrue(billingClient().isReady());

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A change to landscape goes through the activity first.
        controller.configurationChange(landscape);
        // Pausing, stopping and restarting keep the billing connection; only destroy ends it.
        controller.pause().stop().restart().start().resume();
        assertTrue(billingClient().isReady());

        // A result that is not Google sign-in's reaches the plugin, which reports a sign-in error.
        Intent request = new Intent("com.example.PICK");
        // Request code 7 with RESULT_CANCELED does not come from Google sign-in.
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        // get(null) reads LCXSDK's static result, where the plugin left a sign-in error.
        assertEquals("GOOGLE_SIGN_IN_ERROR", ((Result) TestGame.field(LCXSDK.class, "result").get(null)).getErrorCode());

        controller.pause().stop().destroy();
        // Destroying the activity disconnects billing.
        assertFalse(billingClient().isReady());
    }

    @Test
    public void configurationAndPermissionCallsAnswerNullOrPluginError() throws Exception {
        final Activity activity = TestGame.start().get();
        TestGame.init(activity);
        final Configuration config = activity.getResources().getConfiguration();
        final String[] permissions = {"android.permission.READ_PHONE_STATE"};
        // 0 is PackageManager.PERMISSION_GRANTED.
        final int[] grants = {0};

        TestGame.call(() -> LCXSDK.saveSignInSessionToken(activity, "session", "user-1", "GOOGLE"));
        // With Google as the saved store, both calls answer null.
        assertNull(TestGame.call(() -> LCXSDK.onConfigurationChanged(activity, config)));
        assertNull(TestGame.call(() -> LCXSDK.onRequestPermissionsResult(activity, 5, permissions, grants)));

        // Saving APPLE as the store makes both calls answer CORE_STORE_PLUGIN_ERROR instead.
        TestGame.call(() -> LCXSDK.saveSignInSessionToken(activity, "session", "user-1", "APPLE"));
        assertEquals("CORE_STORE_PLUGIN_ERROR",
                TestGame.call(() -> LCXSDK.onConfigurationChanged(activity, config)).getString("errorCode"));
        assertEquals("CORE_STORE_PLUGIN_ERROR",
                TestGame.call(() -> LCXSDK.onRequestPermissionsResult(activity, 5, permissions, grants)).getString("errorCode"));
    }

    private static BillingClient billingClient() throws Exception {
        // get(null) works because billingClient is a static field of BillingManager.
        return (BillingClient) TestGame.field(BillingManager.class, "billingClient").get(null);
    }
}
