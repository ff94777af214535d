/*
 * Builds the URL that loads the consent page from the passed config and storage, the device
 * language, a fixed sdk tag and the proxy URL of the global configuration. The public method
 * decides whether stored consent and the action are sent, and the private one assembles the query
 * string in a fixed parameter order.
 */
package com.gartetro.iab.internal.data;

import com.gartetro.iab.GartetroCMP;
import com.gartetro.iab.GartetroCMPConfig;
import com.gartetro.iab.storage.CMPStorage;

import java.net.URLEncoder;
import java.util.Locale;

public class ConsentUrlBuilder {
    /**
     * action must not be null. With action "notice" both values are emptied, giving
     * "&consent=&action="; any other action, such as "x", sends the stored consent string and
     * "action=x".
     */
    public String buildUrl(GartetroCMPConfig conf, CMPStorage storage, String action) {
        String lang = Locale.getDefault().getLanguage();
        String consent;

        // The notice is loaded without consent and action
        if (!action.equals("notice")) {
            consent = storage.getConsentString();
        } else {
            consent = "";
            action = "";
        }
        return buildUrl(
                lang,
                conf.getSiteId(),
                conf.getCookiePolicyId(),
                conf.isGoogleAdsEnabled(),
                storage.isGooglePersonalized(),
                conf.getCssUrl(),
                conf.getApplyStyles(),
                "android-2.6.1",
                conf.getCsVersion(),
                consent,
                action);
    }


    /**
     * Null siteId, cookiePolicyId and cssUrl become empty values, and the two Google flags and
     * applyStyles print as true or false. Encoded values use form encoding, so a siteId of "a b"
     * becomes "a+b".
     */
    private String buildUrl(String lang, String siteId, String cookiePolicyId,
                            boolean googleAdsEnabled, boolean googleAdsPersonalized,
                            String cssUrl, boolean applyStyles, String version,
                            String csVersion,
                            String consent, String action){
        // The base URL comes from the global GartetroCMP config, not from conf. lang, v, sdk,
        // consent and action are appended as they are and must already be URL-safe. configTimeout
        // is fixed at 10000.
        return GartetroCMP.getConfig().getProxyUrl() +
                "?lang=" + (lang == null ? "" : lang) +
                "&v=" + csVersion +
                "&siteId=" + (siteId != null ? URLEncoder.encode(siteId) : "") +
                "&cookiePolicyId=" + (cookiePolicyId != null ? URLEncoder.encode(cookiePolicyId) : "") +
                "&googleAdsPreferenceManagement=" + (googleAdsEnabled) +
                "&googleAdsPersonalized=" + (googleAdsPersonalized) +
                "&cssUrl=" + (cssUrl != null ? URLEncoder.encode(cssUrl) : "") +
                "&applyStyles=" + applyStyles +
                "&configTimeout=" + 10000 +
                "&sdk=" + version+
                "&consent=" + (consent == null ? "" : consent)+
                "&action=" + (action == null ? "" : action);
    }
}
