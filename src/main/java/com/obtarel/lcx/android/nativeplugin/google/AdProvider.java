/*
 * Fetches the device's advertising ID on a background thread and passes it to the caller's
 * callback. Any failure produces a null ID rather than an error.
 */
package com.obtarel.lcx.android.nativeplugin.google;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdProvider {
    public static void getAdvertisingId(final Activity activity,
                                        final com.obtarel.lcx.android.nativeplugin.core.AdProvider.AdProviderCallback callback) {
        AsyncTask<Void, Void, String> task =
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {

                        try {
                            // The lookup blocks, so it runs in doInBackground instead of on the
                            // calling thread.
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                            return adInfo.getId();
                        } catch (Exception e) {
                            // Every exception becomes a null result, so the callback cannot tell a
                            // failure from an absent ID.
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(String advertisingId) {
                        callback.onGetAdvertisingId(advertisingId);
                    }
                };
        task.execute();
    }
}
