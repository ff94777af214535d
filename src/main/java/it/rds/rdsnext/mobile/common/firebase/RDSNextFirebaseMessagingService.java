/*
 * Turns each incoming push message into one local broadcast with action "notificationInApp" and a
 * "message" extra. The parent class runs first; this class then builds the text from the message's
 * data and notification parts.
 */
package it.rds.rdsnext.mobile.common.firebase;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solterix.rds.library.radio.firebase.RDSFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

public class RDSNextFirebaseMessagingService extends RDSFirebaseMessagingService {

    @Override
    protected void processMessageReceived(RemoteMessage remoteMessage) {
        // A null message still goes to the parent, but no broadcast is sent.
        super.processMessageReceived(remoteMessage);
        if (remoteMessage != null) {
            processNotification(remoteMessage.getData(), remoteMessage.getNotification());
        }
    }

    private void processNotification(Map<String, String> data, RemoteMessage.Notification notification) {
        try {
            Intent intent = new Intent("notificationInApp");

            // Stays empty, yet is still broadcast, when data is null or empty or the message has
            // no notification part.
            String message = "";
            if (data != null && !data.isEmpty() && notification != null) {
                Set<String> keySet = data.keySet();
                String[] keyArray = new String[keySet.size()];
                keyArray = keySet.toArray(keyArray);
                if (keyArray != null && keyArray.length > 0) {
                    // A "message" data value is only a fallback. A non-empty title or body below
                    // replaces it.
                    if (data != null && data.get("message") != null) {
                        message = data.get("message");
                    }
                    // Title and body are joined with a newline, e.g. "News" and "Live now" give
                    // "News\nLive now". A title alone gives just the title, and a body alone gives
                    // just the body.
                    if (notification.getTitle() != null && notification.getTitle().length() > 0) {
                        message = notification.getTitle();
                        if (notification.getBody() != null && notification.getBody().length() > 0) {
                            message += ("\n" + notification.getBody());
                        }
                    } else if (notification.getBody() != null && notification.getBody().length() > 0) {
                        message = notification.getBody();
                    }
                }
            }
            intent.putExtra("message", message);
            // Local broadcast only reaches receivers registered inside this app's process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        } catch (Exception ex) {
            Log.e("RDSFirebaseMessService", "processNotification");
            ex.printStackTrace();
        }
    }
}
