package com.gartetro.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gartetro.iab.internal.GartetroCMPInternal;
import com.gartetro.iab.internal.storage.InternalCMPStorage;
import com.gartetro.iab.internal.ui.ConsentActivity;

/**
 * Entry point of the consent popup: holds the configuration given at start and opens the consent
 * page when a consent is missing or when the user asks for the preferences.
 */
public class GartetroCMP {

    private static final String TAG = "GartetroIAB";

    private static Context appContext;
    private static GartetroCMPConfig config;

    private GartetroCMP() {}

    public static void initialize(Context context, GartetroCMPConfig cmpConfig) {
        appContext = context.getApplicationContext();
        config = cmpConfig;
        GartetroCMPInternal.initialize(appContext);
    }

    public static boolean isInitialized() {
        return config != null;
    }

    public static GartetroCMPConfig getConfig() {
        return config;
    }

    /**
     * True once the consent page has sent an answer that was stored.
     */
    public static boolean isConsentGiven() {
        return isInitialized() && new InternalCMPStorage(appContext).getConsentTimestamp() > 0;
    }

    /**
     * True when a stored consent was given before the date after which the configuration
     * (key "invalidateConsentBefore") wants it asked again.
     */
    public static boolean shouldGetConsentForInvalidateConsentBefore() {
        if (!isInitialized()) {
            return false;
        }
        long timestamp = new InternalCMPStorage(appContext).getConsentTimestamp();
        return timestamp > 0 && timestamp < GartetroCMPInternal.getInvalidateConsentBefore(config);
    }

    /**
     * Opens the consent notice unless GDPR is off or a valid consent is stored. May be called
     * from any thread: it only starts the activity.
     */
    public static void askConsent(Context context) {
        if (!isInitialized()) {
            Log.w(TAG, "askConsent: not initialized");
            return;
        }
        if (!config.isGdprEnabled()) {
            return;
        }
        if (isConsentGiven() && !shouldGetConsentForInvalidateConsentBefore()) {
            Log.d(TAG, "askConsent: consent already given");
            return;
        }
        startConsent(context, ConsentActivity.ACTION_NOTICE);
    }

    /**
     * Opens the consent page on the preferences, with the stored consent.
     */
    public static void openPreferences(Context context) {
        if (!isInitialized()) {
            Log.w(TAG, "openPreferences: not initialized");
            return;
        }
        startConsent(context, ConsentActivity.ACTION_PREFERENCES);
    }

    private static void startConsent(Context context, String action) {
        Intent intent = new Intent(context, ConsentActivity.class);
        intent.putExtra(ConsentActivity.EXTRA_ACTION, action);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
