// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging). Only the
// members the plugin calls, plus a constructor to make one.
package com.google.firebase.messaging;

/**
 * A received push message.
 */
public class RemoteMessage {

    private final Notification notification;

    /**
     * @param notificationBody the notification's body; null makes a data-only message, whose
     *                         {@link #getNotification()} is null
     */
    public RemoteMessage(String notificationBody) {
        this.notification = notificationBody != null ? new Notification(notificationBody) : null;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
