package com.gartetro.iab;

/**
 * Settings of the consent popup. The app sets the five builder values; the others keep the
 * defaults below.
 */
public class GartetroCMPConfig {

    private static final String DEFAULT_PROXY_URL = "https://cs.gartetro.com/mobile/proxy.html";
    private static final String DEFAULT_CS_VERSION = "1";

    private boolean gdprEnabled;
    private String siteId;
    private String cookiePolicyId;
    private boolean googleAds;
    private int jsonResource;

    private GartetroCMPConfig() {}

    public static Builder builder() {
        return new Builder();
    }

    public boolean isGdprEnabled() {
        return gdprEnabled;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getCookiePolicyId() {
        return cookiePolicyId;
    }

    public boolean isGoogleAdsEnabled() {
        return googleAds;
    }

    /**
     * Raw resource holding the JSON configuration of the consent page, 0 when none.
     */
    public int getJsonResource() {
        return jsonResource;
    }

    public String getProxyUrl() {
        return DEFAULT_PROXY_URL;
    }

    public String getCsVersion() {
        return DEFAULT_CS_VERSION;
    }

    /**
     * No remote style sheet: the page keeps its own styles.
     */
    public String getCssUrl() {
        return null;
    }

    public boolean getApplyStyles() {
        return true;
    }

    public boolean getAcceptIfDismissed() {
        return false;
    }

    public boolean getPreventDismissWhenLoaded() {
        return false;
    }

    public static class Builder {

        private final GartetroCMPConfig config = new GartetroCMPConfig();

        private Builder() {}

        public Builder gdprEnabled(boolean gdprEnabled) {
            config.gdprEnabled = gdprEnabled;
            return this;
        }

        public Builder siteId(String siteId) {
            config.siteId = siteId;
            return this;
        }

        public Builder cookiePolicyId(String cookiePolicyId) {
            config.cookiePolicyId = cookiePolicyId;
            return this;
        }

        public Builder googleAds(boolean googleAds) {
            config.googleAds = googleAds;
            return this;
        }

        public Builder jsonResource(int jsonResource) {
            config.jsonResource = jsonResource;
            return this;
        }

        public GartetroCMPConfig build() {
            return config;
        }
    }
}
