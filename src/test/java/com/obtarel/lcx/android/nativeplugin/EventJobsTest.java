/*
 * Checks the local store behind LCXSDK's event calls. User events and SDK internal logs are saved,
 * listed and deleted by request id, each kind kept apart from the other. It also checks that a
 * plugin failure during purchase reaches the game as an OnSDKInternalLog message, and how the
 * regional calls answer in WW and after TestGame.switchToCN. Every call goes through TestGame on a
 * game thread. Listed records come back as JSON arrays whose objects are compared as strings with
 * what was stored.
 */
package com.obtarel.lcx.android.nativeplugin;

import static com.obtarel.lcx.android.nativeplugin.TestGame.value;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.obtarel.lcx.android.nativeplugin.core.LCXSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

    @Test
    public void userEventsAreCachedOldestFirstAndDeletedByRequestId() throws Exception {
        final Activity activity = TestGame.start().get();
        List<String> stored = new ArrayList<>();
        // Twelve events are stored, two more than one listing returns.
        for (int i = 0; i < 12; i++) {
            // A quote in each value: stored as given, not spliced into the SQL.
            final String event = new JSONObject().put("requestId", "it's-" + i).put("eventCategory", "progress")
                    .put("eventId", "stage_clear").put("payload", "{\"stage\":" + i + "}")
                    .put("playerState", "level='12'").toString();
            stored.add(event);
            assertEquals("OK", value(() -> LCXSDK.storeUserEvent(activity, event)));
        }
        final String log = "{\"requestId\":\"it's-3\",\"category\":\"purchase_error\",\"payload\":\"it's\"}";
        // Two SDK logs reuse the request ids of user events it's-3 and it's-1.
        TestGame.call(() -> LCXSDK.storeSDKInternalLog(activity, log));
        TestGame.call(() -> LCXSDK.storeSDKInternalLog(activity, log.replace("it's-3", "it's-1")));

        JSONArray events = userEvents(activity);
        // A listing holds ten events, oldest first: exactly the first ten stored, with each string
        // unchanged.
        assertEquals(10, events.length());
        assertEquals(stored.get(0), events.getJSONObject(0).toString());
        assertEquals(stored.get(9), events.getJSONObject(9).toString());

        // Deletion takes its ids from either a requestIds key or a list key.
        TestGame.call(() -> LCXSDK.deleteUserEvents(activity, "{\"requestIds\":[\"it's-0\",\"it's-3\"]}"));
        TestGame.call(() -> LCXSDK.deleteUserEvents(activity, "{\"list\":[\"it's-5\"]}"));
        // After 0, 3 and 5 are removed, nine events are left, which all fit in one listing of ten,
        // so 10 and 11 now appear.
        List<String> left = requestIds(userEvents(activity));
        assertEquals(Arrays.asList("it's-1", "it's-2", "it's-4", "it's-6", "it's-7", "it's-8", "it's-9",
                "it's-10", "it's-11"), left);
        // SDK logs are kept apart: the one with a deleted user event's request id is still there,
        // and deleting SDK logs leaves the user events alone.
        assertEquals(log, sdkLogs(activity).getJSONObject(0).toString());
        // Deleting log it's-1 leaves only log it's-3, which was stored first.
        TestGame.call(() -> LCXSDK.deleteSDKInternalLogs(activity, "{\"list\":[\"it's-1\"]}"));
        assertEquals(Arrays.asList("it's-3"), requestIds(sdkLogs(activity)));
        // Deleting a log leaves the user events unchanged.
        assertEquals(left, requestIds(userEvents(activity)));
    }

    @Test
    public void pluginPurchaseErrorReachesTheGameAsInternalLog() throws Exception {
        final Activity activity = TestGame.start().get();
        TestGame.init(activity);

        // productDetail must hold product JSON, and plain text makes the purchase fail with
        // GOOGLE_PURCHASE_ERROR.
        JSONObject purchase = TestGame.call(() -> LCXSDK.purchase(activity, "inapp",
                "{\"productId\":\"gem\",\"productDetail\":\"not a sku\"}", null));
        assertEquals("GOOGLE_PURCHASE_ERROR", purchase.getString("errorCode"));

        // The failure is also sent to the game once under OnSDKInternalLog. Its payload names the
        // call and the field that failed.
        List<String> messages = TestGame.messagesTo("OnSDKInternalLog");
        assertEquals(1, messages.size());
        JSONObject log = new JSONObject(messages.get(0));
        assertEquals("purchase_error", log.getString("category"));
        assertEquals("purchase#productJsonString#Error", log.getString("payload"));
    }

    @Test
    public void regionalCallsAnswerOkInWW() throws Exception {
        final Activity activity = TestGame.start().get();
        TestGame.init(activity);

        // In WW each regional call answers OK.
        assertEquals("OK", value(() -> LCXSDK.reportAdEvent(activity, "{\"eventId\":\"tutorial\",\"payload\":\"{}\"}")));
        assertEquals("OK", value(() -> LCXSDK.putInGameUserInfo(activity, "{\"level\":3}")));
        assertEquals("OK", value(() -> LCXSDK.governmentSignInNotify(activity, "t", "c", "app://cb")));
        assertEquals("OK", value(() -> LCXSDK.governmentPurchaseNotify(activity, "{}", "{}")));
        assertEquals("OK", value(() -> LCXSDK.governmentRefreshAccessToken(activity, "auth")));
    }

    @Test
    public void regionalCallsGoThroughTheCNPluginInCN() throws Exception {
        final Activity activity = TestGame.start().get();
        TestGame.init(activity);
        TestGame.switchToCN(activity);

        // In CN the answer carries the event back, with the payload still its own JSON string.
        JSONObject ad = new JSONObject(value(() -> LCXSDK.reportAdEvent(activity,
                "{\"eventId\":\"tutorial\",\"payload\":\"{\\\"step\\\":2}\"}")));
        assertEquals("tutorial", ad.getString("eventId"));
        assertEquals("{\"step\":2}", ad.getString("payload"));
        // The user info comes back exactly as given.
        assertEquals("{\"level\":3}", value(() -> LCXSDK.putInGameUserInfo(activity, "{\"level\":3}")));

        // The sign-in arguments come back under the keys token, code and redirectUri.
        assertEquals("{\"token\":\"t\",\"code\":\"c\",\"redirectUri\":\"app://cb\"}",
                value(() -> LCXSDK.governmentSignInNotify(activity, "t", "c", "app://cb")));
        // Headers and body come back as the strings given, not parsed.
        JSONObject purchase = new JSONObject(value(() -> LCXSDK.governmentPurchaseNotify(activity, "{\"h\":1}", "{\"b\":2}")));
        assertEquals("{\"h\":1}", purchase.getString("headers"));
        assertEquals("{\"b\":2}", purchase.getString("body"));
        assertEquals("{\"authCode\":\"auth\"}", value(() -> LCXSDK.governmentRefreshAccessToken(activity, "auth")));
    }

    private static JSONArray userEvents(Activity activity) throws Exception {
        // getUserEvents answers its records as a JSON array string.
        return new JSONArray(value(() -> LCXSDK.getUserEvents(activity)));
    }

    private static JSONArray sdkLogs(Activity activity) throws Exception {
        return new JSONArray(value(() -> LCXSDK.getSDKInternalLogs(activity)));
    }

    /**
     * Keeps the listing's order, so tests compare the sequence of request ids and not just the
     * set.
     */
    private static List<String> requestIds(JSONArray records) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            ids.add(records.getJSONObject(i).getString("requestId"));
        }
        return ids;
    }
}
