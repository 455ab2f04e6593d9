package com.obtarel.lcx.android.nativeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

        JSONObject capabilities = TestGame.call(() -> LCXSDK.getCapabilitiesJson(activity));
        assertEquals("WW", new JSONObject(capabilities.getString("value")).getString("PublishRegion"));

        JSONObject init = TestGame.call(() -> LCXSDK.init(activity, "true", "1.0.0"));
        assertNull(init.optString("errorCode", null));
        JSONObject deviceInfo = new JSONObject(init.getString("value"));
        assertEquals(activity.getPackageName(), deviceInfo.getString("packageName"));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), deviceInfo.getString("advertisingId"));
        assertEquals("GOOGLE", deviceInfo.getString("paymentStoreType"));
    }
}
