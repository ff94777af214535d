package com.solterix.rds.library.radio.firebase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Base token service. RDSFirebaseMessagingService starts it (action ACTION_TOKEN, extra
 * EXTRA_TOKEN) when Firebase hands in a new push token; the token goes to the hook registerToken.
 */
public class RDSFirebaseInstanceIdService extends Service {

    // [ Log ] .........................................................
    protected static final String TAG = "RDSFirebaseIdService";

    // [ Intent ] .........................................................
    public static final String ACTION_TOKEN = "com.google.firebase.INSTANCE_ID_EVENT";
    public static final String EXTRA_TOKEN = "token";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String token = intent != null ? intent.getStringExtra(EXTRA_TOKEN) : null;
        if (token != null) {
            registerToken(token);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // [ Token ] .........................................................
    protected void registerToken(String token) {
        Log.d(TAG, "registerToken " + token);
    }
}
