/*
 * At process start, initializes Firebase when a BuildConfig class provides a non-empty
 * Base64-encoded JSON config, read by reflection. On Android 8.0 and later it then creates a
 * notification channel with the fixed id "notification_channel_id", whose name and importance come
 * from an asset file.
 */
package com.obtarel.lcx.android.nativeplugin.google;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.util.Base64;

import com.obtarel.lcx.android.nativeplugin.core.utility.JsonUtility;
import com.obtarel.lcx.android.nativeplugin.google.model.LCXNotificationChannel;
import com.obtarel.lcx.android.nativeplugin.google.model.NotificationConfig;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Field;

public class CustomApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        try {
            String config = null;
            // The app's own BuildConfig is used when the app has one; else the Unity player
            // BuildConfig is used.
            Class<?> cls;
            try {
                // Class.forName needs a fully qualified name, so the manifest package name is
                // prefixed. If the fallback class is also absent, that failure is caught below.
                cls = Class.forName(getPackageName() + ".BuildConfig");
            } catch (ClassNotFoundException e) {
                cls = Class.forName("com.unity3d.player.BuildConfig");
            }
            // The field is static, hence get(null). A missing or inaccessible field ends only the
            // Firebase step, which is logged and skipped while channel setup still runs.
            final Field configField = cls.getField("NOTIFICATION_CONFIG");
            config = new String(Base64.decode((String)configField.get(null), Base64.DEFAULT));
            // An empty decoded config leaves Firebase uninitialized.
            if (!config.isEmpty()) {
                Gson gson = new Gson();
                NotificationConfig notificationConfig = gson.fromJson(config, NotificationConfig.class);

                // Only the application ID and API key from the config are passed to Firebase.
                FirebaseApp.initializeApp(
                        getApplicationContext(),
                        new FirebaseOptions.Builder()
                                .setApplicationId(notificationConfig.getApplicationId())
                                .setApiKey(notificationConfig.getApiKey())
                                .build()
                );
            }

        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String settingJson = null;
            try {
                // A missing or unreadable asset is ignored, which leaves settingJson null when it
                // reaches fromJsonString.
                settingJson = JsonUtility.loadJsonFromAsset(getApplicationContext(), "android_notification_settings.json");
            } catch (IOException e) {}

            LCXNotificationChannel notificationChannel = LCXNotificationChannel.fromJsonString(settingJson);
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            String channelName = null;
            // A null or empty name falls back to "notification_channel".
            if (notificationChannel.getChannelName() != null &&  !notificationChannel.getChannelName().isEmpty()){
                channelName = notificationChannel.getChannelName();
            } else {
                channelName = "notification_channel";
            }

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Only levels 1 to 4 are used directly as the importance; e.g. 0 or 5 leave
            // IMPORTANCE_DEFAULT.
            if (notificationChannel.getNotificationLevel() >= 1 && notificationChannel.getNotificationLevel() <= 4){
                importance = notificationChannel.getNotificationLevel();
            }

            NotificationChannel channel = new NotificationChannel("notification_channel_id", channelName, importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
