/*
 * Turns an announcement JSON string from the caller into an AnnouncementDialog on the activity's
 * UI thread and reports the outcome through a callback. The single shared instance keeps the last
 * dialog it showed so that onConfigurationChanged can resize it. When the announcement can be
 * skipped, only the positive listener is set, and it reports "OK". Otherwise only the negative
 * listener is set, and it reports "OK" and then exits the app.
 */
package com.obtarel.lcx.android.nativeplugin.core.announcement;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.obtarel.lcx.android.nativeplugin.core.error.ErrorCode;
import com.obtarel.lcx.android.nativeplugin.core.error.ErrorType;
import com.obtarel.lcx.android.nativeplugin.core.model.Announcement;
import com.obtarel.lcx.android.nativeplugin.core.utility.Util;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class AnnouncementProvider {
    /**
     * Holds the last dialog shown. It is null until the first showDialog call and is replaced by
     * each later one.
     */
    private AnnouncementDialog announcementDialog;

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static AnnouncementProvider announcementProvider =new AnnouncementProvider();
    private  AnnouncementProvider(){}

    public static AnnouncementProvider getInstance(){
        return announcementProvider;
    }

    /**
     * On success, result is "OK" and the other three arguments are null. On failure, result is
     * null and the call carries a message plus the error type and code names.
     */
    public interface AnnouncementProviderCallback {
        /**
         * @param errorTypeName {@link ErrorType#name()}
         * @param errorCodeName {@link ErrorCode#name()}
         */
        void onCheckAnnouncement(String result, String errorMessage,String errorTypeName,String errorCodeName);
    }

    /**
     * Runs on the UI thread. Empty, null or unreadable JSON reports CORE_LOAD_JSON_ERROR through the
     * callback and shows nothing.
     */
    public  void showAnnouncement(final Activity activity, final  String announcementJson, final AnnouncementProviderCallback callback){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Announcement announcement = null;
                // The callback is called unconditionally on the failure path, so it must not be
                // null.
                if (!TextUtils.isEmpty(announcementJson)){
                    try {
                        announcement = new Gson().fromJson(announcementJson,Announcement.class);
                    } catch (JsonParseException e) {
                        // unreadable JSON is answered below as empty JSON is
                    }
                }
                if (announcement != null){
                    showDialog(activity,announcement,callback);
                }else {
                    callback.onCheckAnnouncement(null, "announcementJsonString is null",ErrorType.SYSTEM_ERROR.name(),ErrorCode.CORE_LOAD_JSON_ERROR.name());
                }
            }
        });

    }

    private void showDialog(final Activity activity, final Announcement announcement,final AnnouncementProviderCallback callback){
        DialogInterface.OnClickListener positiveClickListener = null;
        DialogInterface.OnClickListener negativeClickListener = null;

        // The announcement's canSkip flag decides which single listener is set; the other one
        // stays null.
        if (announcement.isCanSkip()){
            positiveClickListener=new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCheckAnnouncement("OK",null,null,null);
                }
            };
        }else {
            negativeClickListener= new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCheckAnnouncement("OK", null, null,null);
                    //exit App
                    Util.exitApp(activity);
                }
            };
        }

        // Title and content are null when the nested announcement JSON is missing or cannot be
        // parsed, and the text views then show empty text.
        announcementDialog = new AnnouncementDialog(activity,
                announcement.getAnnouncementTitle(),
                announcement.getAnnouncementContent(),
                positiveClickListener,
                negativeClickListener);
        announcementDialog.show();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Does nothing before the first dialog exists. After a dismissal, the old dialog is still
        // the one that gets resized.
        if (announcementDialog != null) {
            announcementDialog.onConfigurationChanged(newConfig);
        }
    }
}
