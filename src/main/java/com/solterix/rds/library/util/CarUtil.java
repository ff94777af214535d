/*
 * True only when the UI mode service exists and reports the car mode type; a missing service
 * counts as not in car mode.
 */
package com.solterix.rds.library.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Car mode detection.
 */
public class CarUtil {

    public static boolean isCarUiMode(Context ctx) {
        UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }
}
