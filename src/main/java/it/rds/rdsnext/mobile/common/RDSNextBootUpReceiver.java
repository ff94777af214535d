/*
 * Obtains the radio manager singleton whenever this receiver gets a broadcast, so the manager is
 * created without any screen opening first.
 */
package it.rds.rdsnext.mobile.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.rds.rdsnext.mobile.common.manager.RDSNextRadioManager;

public class RDSNextBootUpReceiver extends BroadcastReceiver {

    private static final String TAG = "RDSNextBootUpReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");

        RDSNextRadioManager.getInstance(context, null);
    }
}
