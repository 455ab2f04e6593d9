/*
 * Relays lifecycle events of the Unity player activity to the NativePluginBaseActivityImpl class
 * of the active store plugin, resolved by reflection. Each override calls super first and then
 * passes the event name, its parameter types and its values, with the activity itself always
 * first. The store type is read in decrypted form from KeyStoreManager under LCXSDK.STORE_TYPE_KEY
 * on every event.
 */
package com.obtarel.lcx.android.nativeplugin.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.obtarel.lcx.android.nativeplugin.core.announcement.AnnouncementProvider;
import com.obtarel.lcx.android.nativeplugin.core.update.AppUpdateProvider;
import com.obtarel.lcx.android.nativeplugin.core.utility.KeyStoreManager;
import com.obtarel.lcx.android.nativeplugin.core.utility.LCXLog;
import com.obtarel.lcx.android.nativeplugin.core.utility.StoreType;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;

public class UnityActivity extends UnityPlayerActivity {

    @Override
    protected void onRestart() {
        super.onRestart();
        onActivityLifeCycleInvoke(this, "onRestart",
                new Class[] {Activity.class},
                new Object[] {this});
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onActivityLifeCycleInvoke(this, "onNewIntent",
                new Class[] {Activity.class, Intent.class},
                new Object[] {this, intent});
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LCXLog.d("UnityActivity", "onConfigurationChanged: ");
        // Configuration changes also go to the announcement and app-update singletons before they
        // reach the store plugin.
        AnnouncementProvider.getInstance().onConfigurationChanged(newConfig);
        AppUpdateProvider.getInstance().onConfigurationChanged(newConfig);
        onActivityLifeCycleInvoke(this, "onConfigurationChanged",
                new Class[] {Activity.class, Configuration.class},
                new Object[] {this, newConfig});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LCXLog.d("onActivityResult", "onConfigurationChanged: ");
        // The int codes are boxed in the value array but declared as int.class, so the plugin's
        // method must take primitive ints.
        onActivityLifeCycleInvoke(this, "onActivityResult",
                new Class[] {Activity.class, int.class, int.class, Intent.class},
                new Object[] {this, requestCode, resultCode, data});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        onActivityLifeCycleInvoke(this, "onRequestPermissionsResult",
                new Class[] {Activity.class, int.class, String[].class, int[].class},
                new Object[] {this, requestCode, permissions, grantResults});
    }

    /**
     * param and paramValue must line up one to one with the plugin method's declared parameters,
     * or the lookup or the invoke fails and the event is dropped.
     */
    static void onActivityLifeCycleInvoke(Context context, String methodName, Class<?>[] param, Object[] paramValue) {
        try {
            byte[] storeTypeBytes = KeyStoreManager.getInstance(context).decrypt(LCXSDK.STORE_TYPE_KEY);
            // Null means no store type has been stored; in that case the CN implementation is used
            // by default in the else branch.
            if (storeTypeBytes != null) {
                String storeType = new String(storeTypeBytes);
                // An empty stored value or one that maps to NONE skips forwarding entirely.
                if (!storeType.isEmpty() && StoreType.getStoreType(storeType) != StoreType.NONE) {
                    Class<?> cls = Class.forName(StoreType.getStoreType(storeType).getPackageName() + ".NativePluginBaseActivityImpl");
                    Method method = cls.getMethod(methodName, param);
                    // A new plugin instance is created for each event, so this class carries no
                    // state from one event to the next.
                    method.invoke(cls.newInstance(), paramValue);
                }
            } else {
                Class<?> cls = Class.forName(StoreType.CN.getPackageName() + ".NativePluginBaseActivityImpl");
                Method method = cls.getMethod(methodName, param);
                method.invoke(cls.newInstance(), paramValue);
            }
        } catch (Exception e) {
            // Every failure, including an absent plugin class, is printed and swallowed so that
            // the lifecycle callback still returns normally.
            e.printStackTrace();
        }
    }
}
