/*
 * Checks LCXSDK's startup calls: the order init depends on, the full and frequent device info,
 * routing to the CN plugin, notification state, store types and the client secret. Each test
 * starts its own fresh game with TestGame.start and brings it only as far as it needs.
 */
package com.obtarel.lcx.android.nativeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.obtarel.lcx.android.nativeplugin.core.LCXSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    @Test
    public void initRefusesWithoutCapabilitiesAndWithAnUndefinedRegion() throws Exception {
        final Activity activity = TestGame.start().get();

        // Before getCapabilitiesJson has run, init fails with a message naming the capabilities
        // file.
        JSONObject early = TestGame.call(() -> LCXSDK.init(activity, "false", "1.0.0"));
        assertEquals("CORE_UNDEFINED_ERROR", early.getString("errorCode"));
        assertEquals("init: lcx.json isn't loaded yet.", early.getString("errorMessage"));

        // Loading capabilities with region JP lets init get past the first check, but init then
        // rejects that region as a SYSTEM_ERROR.
        TestGame.call(() -> LCXSDK.updateCapabilities(activity, "{\"PublishRegion\":\"JP\"}"));
        JSONObject init = TestGame.call(() -> LCXSDK.init(activity, "false", "1.0.0"));
        assertEquals("CORE_UNDEFINED_PUBLISH_REGION_NAME_ERROR", init.getString("errorCode"));
        assertEquals("SYSTEM_ERROR", init.getString("errorType"));
    }

    @Test
    public void frequentlyDeviceInfoHoldsTheAdvertisingIdAndTimezoneOnly() throws Exception {
        final Activity activity = TestGame.start().get();
        // The init result's value is itself a JSON string of the device info, so its advertising
        // id is parsed out for comparison.
        String advertisingId = new JSONObject(TestGame.init(activity).getString("value")).getString("advertisingId");

        // The frequent info repeats the advertising id and the default time zone, but has none of
        // the full fields such as packageName.
        JSONObject frequent = new JSONObject(TestGame.value(() -> LCXSDK.getFrequentlyDeviceInfo(activity)));
        assertEquals(advertisingId, frequent.getString("advertisingId"));
        assertEquals(TimeZone.getDefault().getID(), frequent.getString("timezone"));
        assertFalse(frequent.has("packageName"));
    }

    @Test
    public void cnInitAndDeviceInfoComeFromTheCNPlugin() throws Exception {
        final Activity activity = TestGame.start().get();
        // Capabilities must be loaded before switchToCN replaces them through updateCapabilities.
        TestGame.call(() -> LCXSDK.getCapabilitiesJson(activity));
        TestGame.switchToCN(activity);

        JSONObject device = new JSONObject(TestGame.value(() -> LCXSDK.init(activity, "false", "1.0.0")));
        assertEquals("CN", device.getString("paymentStoreType"));
        assertEquals("FCM", device.getString("pushProviderType"));
        // affCode comes from the CN plugin and only appears on this route.
        assertEquals("CNAFF0001", device.getString("affCode"));
        // The CN plugin's own advertising id, not Google's.
        String cnAdvertisingId = activity.getSharedPreferences(
                "com.obtarel.lcx.android.nativeplugin.cn.AdProvider", Context.MODE_PRIVATE)
                .getString("advertising_id", null);
        assertEquals(cnAdvertisingId, device.getString("advertisingId"));
    }

    @Test
    public void notificationEnabledFollowsTheDeviceSetting() throws Exception {
        final Activity activity = TestGame.start().get();
        TestGame.init(activity);

        // Notifications start out enabled; turning them off in the shadow NotificationManager
        // changes the answer to NO.
        assertEquals("YES", TestGame.value(() -> LCXSDK.isNotificationEnabled(activity)));
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals("NO", TestGame.value(() -> LCXSDK.isNotificationEnabled(activity)));
    }

    @Test
    public void storeTypesAreThePluginsPresent() throws Exception {
        final Activity activity = TestGame.start().get();
        // Both store plugins are present, reported as a list string in the order GOOGLE, CN.
        assertEquals("[GOOGLE, CN]", TestGame.value(() -> LCXSDK.getStoreType(activity)));
    }

    @Test
    public void clientSecretIsTheSigningCertificateHashOutsideSandboxAndCN() throws Exception {
        final Activity activity = TestGame.start().get();
        // The app as installed: signed with one certificate.
        SigningInfo signingInfo = new SigningInfo();
        // Gives the SigningInfo exactly one signature, so the result depends only on those bytes.
        shadowOf(signingInfo).setSignatures(new Signature[] {new Signature(new byte[] {0x30, (byte) 0x82, 0x01, 0x0a})});
        // This is the package info the PackageManager hands out, so setting signingInfo on it
        // changes what the plugin reads.
        PackageInfo packageInfo = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        packageInfo.signingInfo = signingInfo;

        TestGame.init(activity);
        // After init with "false", the secret is a fixed 40-character hex string computed from the
        // one signature set above.
        assertEquals("d4db7dbf99b7c29eb54ccc515ec50661b209372c", TestGame.value(() -> LCXSDK.getClientSecret(activity)));

        // Running init again with "true" makes the secret empty.
        TestGame.call(() -> LCXSDK.init(activity, "true", "1.0.0"));
        assertEquals("", TestGame.value(() -> LCXSDK.getClientSecret(activity)));

        TestGame.switchToCN(activity);
        // Under CN capabilities the secret is empty as well.
        assertEquals("", TestGame.value(() -> LCXSDK.getClientSecret(activity)));
    }
}
