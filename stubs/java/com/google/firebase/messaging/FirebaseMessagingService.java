package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's service (not served by any registry). There is no FCM
 * connection; an intent started on the service is handed to the callbacks as FCM would:
 * action "com.google.firebase.MESSAGING_EVENT" with extra "message_type" (none = a message,
 * "deleted_messages", "send_event", "send_error"), and action
 * "com.google.firebase.messaging.NEW_TOKEN" with extra "token".
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                onNewToken(extras.getString("token"));
            } else if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
                String type = extras.getString("message_type");
                String messageId = extras.getString("google.message_id");
                if ("deleted_messages".equals(type)) {
                    onDeletedMessages();
                } else if ("send_event".equals(type)) {
                    onMessageSent(messageId);
                } else if ("send_error".equals(type)) {
                    onSendError(messageId, new Exception(extras.getString("error")));
                } else {
                    onMessageReceived(new RemoteMessage(extras));
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onNewToken(String token) {
    }
}
