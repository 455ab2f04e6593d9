/*
 * Firebase messaging service that forwards incoming notification bodies and refreshed tokens over
 * the plugin's message channel. It also fetches the current instance ID token on request for a
 * push provider callback.
 */
package com.obtarel.lcx.android.nativeplugin.google;

import android.support.annotation.NonNull;

import com.obtarel.lcx.android.nativeplugin.core.MessageManager;
import com.obtarel.lcx.android.nativeplugin.core.error.ErrorType;
import com.obtarel.lcx.android.nativeplugin.core.model.Result;
import com.obtarel.lcx.android.nativeplugin.google.error.ErrorCode;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class Notification extends FirebaseMessagingService {

    /**
     * A failed task is reported as an error, while a successful task with a null result triggers
     * no callback at all.
     */
    public void getDeviceToken(final com.obtarel.lcx.android.nativeplugin.core.PushProvider.PushProviderCallback callback) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    callback.onGetNotificationDeviceToken(null, "getDeviceToken failed",
                            ErrorType.SYSTEM_ERROR.name(), ErrorCode.GOOGLE_GET_NOTIFICATION_DEVICE_TOKEN_ERROR.name());
                    return;
                }

                // Get new Instance ID token
                if (task.getResult() != null) {
                    String token = task.getResult().getToken();
                    callback.onGetNotificationDeviceToken(token, null, null, null);
                }
            }
        });
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // Messages without a notification part, such as data-only messages, are forwarded with a
        // null body.
        String body = message.getNotification() != null ? message.getNotification().getBody() : null;
        MessageManager.sendMessage("OnReceiveMessage", new Result(body, null, null, null).toJsonString());
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Unlike received messages, the token is sent raw instead of wrapped in a Result JSON.
        MessageManager.sendMessage("OnTokenUpdate", token);
    }
}
