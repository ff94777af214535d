package com.gartetro.iab.internal.storage;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.gartetro.iab.storage.CMPStorage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The consent answer of the page: its preferences JSON, the IAB consent string in it and the
 * purpose and vendor consents read from that string (TCF version 1 or 2), as "0"/"1" strings
 * where index id-1 tells the consent for id.
 */
public class InternalCMPStorage extends CMPStorage {

    private static final String TAG = "GartetroIAB";

    private static final String CONSENT_STRING = "GartetroCMP_ConsentString";
    private static final String VERSION = "GartetroCMP_Version";
    private static final String PURPOSES = "GartetroCMP_PurposeConsents";
    private static final String VENDORS = "GartetroCMP_VendorConsents";
    private static final String PREFERENCES = "GartetroCMP_Preferences";

    public InternalCMPStorage(Context context) {
        super(context);
    }

    @Override
    public String getConsentString() {
        return getPreferences().getString(CONSENT_STRING, "");
    }

    @Override
    public int getVersion() {
        return getPreferences().getInt(VERSION, 0);
    }

    @Override
    public String getPurposesString() {
        return getPreferences().getString(PURPOSES, "");
    }

    @Override
    public String getVendorsString() {
        return getPreferences().getString(VENDORS, "");
    }

    public String getPreferencesJson() {
        return getPreferences().getString(PREFERENCES, "{}");
    }

    /**
     * Stores the answer the page sent with "onPreferenceExpressed": base64 of its preferences
     * JSON, which holds "consentString" and "googleAdsPersonalized". Returns false, storing
     * nothing, when it cannot be read.
     */
    public boolean saveConsent(String encodedConsent) {
        JSONObject preferences;
        try {
            String json = new String(Base64.decode(encodedConsent, Base64.DEFAULT), StandardCharsets.UTF_8);
            preferences = new JSONObject(json);
        } catch (IllegalArgumentException | JSONException | NullPointerException e) {
            Log.e(TAG, "Unreadable consent: " + encodedConsent, e);
            return false;
        }
        String consentString = preferences.optString("consentString", "");
        String bits = toBits(consentString);
        int version = bits.length() >= 6 ? Integer.parseInt(bits.substring(0, 6), 2) : 0;
        String purposes = "";
        String vendors = "";
        if (version == 1 || version == 2) {
            try {
                purposes = bits.substring(version == 1 ? 132 : 152, version == 1 ? 156 : 176);
                vendors = readVendors(bits, version == 1 ? 156 : 213, version == 1);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "Truncated consent string: " + consentString);
            }
        }
        getPreferences().edit()
                .putString(PREFERENCES, preferences.toString())
                .putString(CONSENT_STRING, consentString)
                .putInt(VERSION, version)
                .putString(PURPOSES, purposes)
                .putString(VENDORS, vendors)
                .putBoolean(GOOGLE_ADS_PERSONALIZED, preferences.optBoolean("googleAdsPersonalized", false))
                .putLong(CONSENT_TIMESTAMP, System.currentTimeMillis())
                .apply();
        return true;
    }

    /**
     * The bits of the core segment of a web-safe base64 consent string, "" when it is not one.
     */
    private static String toBits(String consentString) {
        byte[] bytes;
        try {
            bytes = Base64.decode(consentString.split("\\.")[0], Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return "";
        }
        StringBuilder bits = new StringBuilder();
        for (byte b : bytes) {
            bits.append(String.format("%8s", Integer.toBinaryString(b & 0xff)).replace(' ', '0'));
        }
        return bits.toString();
    }

    /**
     * Vendor section from pos: max vendor id (16 bits), encoding (1 bit), then a bit field or a
     * list of ranges; version 1 ranges start with a default consent bit that the ranges invert.
     */
    private static String readVendors(String bits, int pos, boolean version1) {
        int maxVendorId = Integer.parseInt(bits.substring(pos, pos + 16), 2);
        pos += 16;
        boolean rangeEncoding = bits.charAt(pos++) == '1';
        if (!rangeEncoding) {
            return bits.substring(pos, pos + maxVendorId);
        }
        boolean defaultConsent = version1 && bits.charAt(pos++) == '1';
        char[] vendors = new char[maxVendorId];
        Arrays.fill(vendors, defaultConsent ? '1' : '0');
        int entries = Integer.parseInt(bits.substring(pos, pos + 12), 2);
        pos += 12;
        for (int i = 0; i < entries; i++) {
            boolean isRange = bits.charAt(pos++) == '1';
            int start = Integer.parseInt(bits.substring(pos, pos + 16), 2);
            pos += 16;
            int end = start;
            if (isRange) {
                end = Integer.parseInt(bits.substring(pos, pos + 16), 2);
                pos += 16;
            }
            for (int id = start; id <= end && id <= maxVendorId; id++) {
                if (id > 0) {
                    vendors[id - 1] = defaultConsent ? '0' : '1';
                }
            }
        }
        return new String(vendors);
    }
}
