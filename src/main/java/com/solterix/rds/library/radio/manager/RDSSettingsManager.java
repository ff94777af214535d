package com.solterix.rds.library.radio.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in a private SharedPreferences file whose name the subclass gives.
 */
public class RDSSettingsManager {

    protected SharedPreferences sharedPreferences;

    protected RDSSettingsManager(Context context, String settingsFileName) {
        this.sharedPreferences = context.getSharedPreferences(settingsFileName, Context.MODE_PRIVATE);
    }
}
