package com.solterix.rds.library.radio;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.solterix.rds.library.radio.manager.RDSSettingsManager;
import com.solterix.rds.library.util.MemoryCache;

/**
 * Base of the app's Application: holds the image cache shared by the whole app.
 */
public class RDSApplication extends Application {

    private static MemoryCache memoryCache;

    public static synchronized MemoryCache getMemoryCache() {
        if (memoryCache == null) {
            memoryCache = new MemoryCache();
        }
        return memoryCache;
    }

    /**
     * The app's versionName, or "" when the package cannot be read.
     */
    public static String getAppVersion(Context ctx) {
        try {
            String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return version != null ? version : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The app's subclass returns its own settings; the base has none.
     */
    public RDSSettingsManager getSettings() {
        return null;
    }
}
