package com.obtarel.lcx.android.nativeplugin;

import android.app.Activity;

import com.android.billingclient.api.StandInPlayStore;
import com.obtarel.lcx.android.nativeplugin.core.LCXSDK;
import com.obtarel.lcx.android.nativeplugin.core.UnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidKeyStoreProvider;

/**
 * The example: plays the game's part under Robolectric (the Android host here). Started with
 * {@code mvn -B test -Dtest=GameExample}; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        // The device has its AndroidKeyStore; the store console holds two products.
        AndroidKeyStoreProvider.install();
        StandInPlayStore.addProduct("gem.pack.small", "inapp", "Small gem pack", "100 gems",
                120_000_000L, "JPY", "¥120");
        StandInPlayStore.addProduct("gem.pack.large", "inapp", "Large gem pack", "1200 gems",
                1_200_000_000L, "JPY", "¥1,200");

        final Activity activity = Robolectric.buildActivity(UnityActivity.class).setup().get();

        // The game's own thread makes every call, as Unity does.
        GameThread.call(() -> {
            print("getCapabilitiesJson", LCXSDK.getCapabilitiesJson(activity));
            print("init", LCXSDK.init(activity, "true", "1.0.0"));
            print("getStoreType", LCXSDK.getStoreType(activity));
            print("getDeviceInfo", LCXSDK.getDeviceInfo(activity));
            print("getProductList", LCXSDK.getProductList(activity, "gem.pack.small,gem.pack.large", "False"));
            print("storeUserEvent", LCXSDK.storeUserEvent(activity,
                    "{\"requestId\":\"req-1\",\"eventCategory\":\"progress\",\"eventId\":\"stage_clear\","
                            + "\"payload\":\"{\\\"stage\\\":3}\",\"playerState\":\"level=12\"}"));
            print("getUserEvents", LCXSDK.getUserEvents(activity));
            return null;
        });
    }

    private static void print(String call, String json) {
        System.out.println(call + " -> " + json);
    }
}
