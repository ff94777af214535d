/*
 * Keeps one shared instance holding the Application and passes consent calls straight to the
 * Gartetro consent library. getInstance creates the instance on its first call, and later calls
 * return it and ignore their argument. destroy() clears both the Application and the shared
 * reference, so the next getInstance builds a new instance around whatever Application is passed
 * then.
 */
package com.solterix.rds.library.radio.manager;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.gartetro.iab.GartetroCMP;
import com.gartetro.iab.GartetroCMPConfig;

import java.util.Map;

/**
 * Lazily created shared instance that holds the Application and wraps the Gartetro consent calls.
 */
public class RDSTrackerManager {

    // [ Log ] .........................................................
    protected static final String TAG = "DCRTrackerManager";

    // [ Tracker Manager ] ................................................
    private static RDSTrackerManager _instance;

    // [ Application ] .................................................
    protected Application application;

    // [ Constructor ] ..................................................
    protected RDSTrackerManager(Application application) {
        this.application = application;
    }

    // [ Initialize ] ........................................................
    public static RDSTrackerManager getInstance(Application application) {
        // The application argument takes effect only when no instance exists, that is on the first
        // call or the first call after destroy().
        if (_instance == null) _instance = new RDSTrackerManager(application);
        return _instance;
    }

    // [ Destroy ] ...........................................................
    public void destroy() {
        Log.d(TAG, "destroyTracker");
        this.application = null;
        // Callers still holding this object keep a reference whose application is now null.
        _instance = null;
    }

    // [ Initialize Tracker ] ...............................................
    public void initTracker() {
        Log.d(TAG, "initTracker");
    }

    // [ Initialize Gartetro ] ...............................................
    public void initGartetro(Context context, String siteId, String cookiePolicyId, boolean gdprEnabled,  boolean googleAds, int jsonResource) {
        // jsonResource is an Android resource id passed to the Gartetro config builder.
        GartetroCMP.initialize(
                context,
                GartetroCMPConfig.builder()
                        .gdprEnabled(gdprEnabled)
                        .siteId(siteId)
                        .cookiePolicyId(cookiePolicyId)
                        .googleAds(googleAds)
                        .jsonResource(jsonResource)
                        .build()
        );
    }

    // [ Test Gartetro ] ..........................................................
    public void testGartetro() {
        // Both values are read from the library's static state and logged only; nothing is stored
        // here.
        Log.d(TAG, "Gartetro: isInitialized=" + GartetroCMP.isInitialized());
        Log.d(TAG, "Gartetro: isConsentGiven=" + GartetroCMP.isConsentGiven());
    }

    // [ Ask Gartetro Consent ] ..........................................................
    public void askGartetroConsent(Context ctx) {
        // Each call starts a new background thread, so the consent request does not block the
        // caller; the Context is captured and used on that thread.
        new Thread(() -> {
            GartetroCMP.askConsent(ctx);
        }).start();
    }

    // [ Open Gartetro Preferences ] ..........................................................
    public void openGartetroPreferences(Context ctx) {
        // Runs on the caller's thread, unlike askGartetroConsent.
        GartetroCMP.openPreferences(ctx);
    }

    // [ Track Event ] ......................................................
    public void trackEvent(String event, Map<String, String> params) {

    }

    // [ Track Play Time ] ......................................................
    public void trackPlayTime(int playTime) {

    }

    // [ Track Page ] ......................................................
    public void trackPage(String pageName) {

    }

}
