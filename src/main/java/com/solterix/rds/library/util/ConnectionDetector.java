/*
 * Reports whether the active network is connected. A missing connectivity service and the case of
 * no active network both give false instead of an error.
 */
package com.solterix.rds.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check (needs the ACCESS_NETWORK_STATE permission).
 */
public class ConnectionDetector {

    public static boolean isConnectingToInternet(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
