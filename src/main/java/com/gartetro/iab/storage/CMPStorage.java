/*
 * Base for reading stored consent from the app's default SharedPreferences. Subclasses supply the
 * consent string, version and the purposes and vendors strings; this class adds the Google ads
 * flag, the consent timestamp, per-id consent lookups and clearing of its own two keys.
 */
package com.gartetro.iab.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class CMPStorage {

    protected static final String CONSENT_TIMESTAMP = "GartetroCMP_Consent_Timestamp";

    protected static final String GOOGLE_ADS_PERSONALIZED = "GartetroCMP_GoogleADsPersonalized";

    protected Context context;

    /**
     * Keeps the application context, so storage does not hold on to a shorter-lived context.
     */
    public CMPStorage(Context context){
        this.context = context.getApplicationContext();
    }

    protected SharedPreferences getPreferences(){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }


    public abstract String getConsentString();

    public boolean isGooglePersonalized(){
        return getPreferences().getBoolean(GOOGLE_ADS_PERSONALIZED, false);
    }

    /**
     * 0 when no timestamp has been stored.
     */
    public long getConsentTimestamp(){
        return getPreferences().getLong(CONSENT_TIMESTAMP, 0);
    }

    public abstract int getVersion();

    public abstract String getPurposesString();

    public abstract String getVendorsString();

    /**
     * Ids are 1-based positions in the string: with "101", id 3 reads charAt(2) and returns true,
     * and id 4 fails the length test and returns false.
     */
    public boolean isPurposeConsentGivenForPurposeId(int purposeId) {
        String purposesString = getPurposesString();
        return purposesString.length() >= purposeId && purposesString.charAt(purposeId - 1) == '1';
    }

    public boolean isVendorConsentGivenForVendorId(int vendorId){
        String vendorsString = getVendorsString();
        return vendorsString.length() >= vendorId && vendorsString.charAt(vendorId - 1) == '1';
    }

    /**
     * Removes only the two keys defined here; apply writes asynchronously.
     */
    public void clear(){
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.remove(GOOGLE_ADS_PERSONALIZED);
        edit.remove(CONSENT_TIMESTAMP);
        edit.apply();
    }


}
