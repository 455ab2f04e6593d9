/*
 * Follows the game's startup order: it loads capabilities, then calls init, and checks that the
 * device info returned reflects the default capabilities.
 */
package com.obtarel.lcx.android.nativeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.obtarel.lcx.android.nativeplugin.core.LCXSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void capabilitiesThenInitGivesDeviceInfoWithAdvertisingId() throws Exception {
        final Activity activity = TestGame.start().get();

        // The default capabilities carry publish region WW.
        JSONObject capabilities = new JSONObject(TestGame.value(() -> LCXSDK.getCapabilitiesJson(activity)));
        assertEquals("WW", capabilities.getString("PublishRegion"));

        JSONObject deviceInfo = new JSONObject(TestGame.value(() -> LCXSDK.init(activity, "true", "1.0.0")));
        assertEquals(activity.getPackageName(), deviceInfo.getString("packageName"));
        // The advertising id in the device info must equal the one AdvertisingIdClient reports for
        // this activity.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), deviceInfo.getString("advertisingId"));
        assertEquals("GOOGLE", deviceInfo.getString("paymentStoreType"));
        assertEquals("FCM", deviceInfo.getString("pushProviderType"));
        // No affCode outside the CN region; CN init does include one, as StartupJobsTest shows.
        assertFalse(deviceInfo.has("affCode"));
    }
}
