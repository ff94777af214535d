package com.gartetro.iab.internal;

import android.content.Context;
import android.util.Log;

import com.gartetro.iab.GartetroCMPConfig;
import com.gartetro.iab.internal.utils.AssetReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the app's JSON configuration of the consent page (the config's jsonResource). Besides
 * what the page takes, it may hold "customStyle" (CSS injected in the page) and
 * "invalidateConsentBefore" (yyyy-MM-dd, UTC: consents given before it are asked again).
 */
public class GartetroCMPInternal {

    private static final String CUSTOM_STYLE = "customStyle";
    private static final String INVALIDATE_CONSENT_BEFORE = "invalidateConsentBefore";

    private static Context appContext;

    private GartetroCMPInternal() {}

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The CSS to inject in the page, or null when the configuration has none.
     */
    public static String getCustomStyle(GartetroCMPConfig config) {
        String style = readConfig(config).optString(CUSTOM_STYLE, "");
        return style.isEmpty() ? null : style;
    }

    /**
     * The configuration as a JSON object literal, "{}" when there is none.
     */
    public static String getJsonConfig(GartetroCMPConfig config) {
        return readConfig(config).toString();
    }

    /**
     * Milliseconds of the invalidation date, 0 when none is configured.
     */
    public static long getInvalidateConsentBefore(GartetroCMPConfig config) {
        String date = readConfig(config).optString(INVALIDATE_CONSENT_BEFORE, "");
        if (date.isEmpty()) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            Log.e("GartetroIAB", "Bad " + INVALIDATE_CONSENT_BEFORE + ": " + date);
            return 0;
        }
    }

    private static JSONObject readConfig(GartetroCMPConfig config) {
        if (appContext == null || config == null || config.getJsonResource() == 0) {
            return new JSONObject();
        }
        String json = new AssetReader(appContext).loadRawResource(config.getJsonResource());
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.e("GartetroIAB", "Bad JSON configuration", e);
            return new JSONObject();
        }
    }
}
