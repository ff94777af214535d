package com.solterix.rds.library.radio.firebase;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Base push service. Firebase hands each message to onMessageReceived, which passes it to the hook
 * processMessageReceived. A new token goes on to the app's token service (the one declared for
 * RDSFirebaseInstanceIdService.ACTION_TOKEN), whose hook registerToken gets it.
 */
public class RDSFirebaseMessagingService extends FirebaseMessagingService {

    // [ Log ] .........................................................
    protected static final String TAG = "RDSFirebaseMessService";

    // [ Message ] .........................................................
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        processMessageReceived(remoteMessage);
    }

    protected void processMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "processMessageReceived from " + (remoteMessage != null ? remoteMessage.getFrom() : null));
    }

    // [ Token ] .........................................................
    @Override
    public void onNewToken(String token) {
        Intent intent = new Intent(RDSFirebaseInstanceIdService.ACTION_TOKEN);
        intent.setPackage(getPackageName());
        intent.putExtra(RDSFirebaseInstanceIdService.EXTRA_TOKEN, token);
        try {
            startService(intent);
        } catch (Exception e) {
            // Android refuses to start a service from the background; the token is then lost.
            Log.w(TAG, "onNewToken " + e.getMessage());
        }
    }
}
