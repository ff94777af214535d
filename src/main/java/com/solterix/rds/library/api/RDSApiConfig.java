/*
 * Carries the API client's settings as plain mutable fields, each with a setter and most with a
 * getter. Nothing here validates, copies or defaults a value. Strings start as null and flags as
 * false until their setter runs, and each setter stores exactly what it receives. A caller that
 * skips a setter therefore leaves every reader with null or false for that value.
 */
package com.solterix.rds.library.api;

/**
 * Settings of the API client: where the backend is, who is calling and which features the app
 * uses. The data manager fills it once and builds RDSApi from it. The podcast, tuttipazzi,
 * favourites and login flags, the page and the podcast URL are kept but not read by this library.
 */
public class RDSApiConfig {

    private String appName;
    private String appVersion;
    /**
     * basePath and basePathV2 are two separate roots held side by side. This class never joins
     * either one with apiVersion or picks between them by useV2, so any such choice is made by the
     * reader.
     */
    private String basePath;
    private String basePathV2;
    /**
     * apiVersion is held as text and returned exactly as it was set.
     */
    private String apiVersion;
    /**
     * useV2 is only a stored flag; setting it changes no other field.
     */
    private boolean useV2;
    /**
     * page has a setter but no getter, so once stored it cannot be read back through this class.
     */
    private String page;
    private String radio;
    /**
     * The message endpoints are stored as whole URLs of their own, not built from either base path
     * here.
     */
    private String apiGetMessagesUrl;
    private String apiSendMessageUrl;
    private String apiGetPodcastUrl;

    /**
     * Feature switches: each is false until its setter is called, so a feature never configured
     * reads as switched off through its is-getter.
     */
    private boolean playlistEnabled;
    private boolean palinsestoEnabled;
    private boolean podcastEnabled;
    private boolean tuttipazziEnabled;
    private boolean favouritesEnabled;
    private boolean messagesEnabled;
    private boolean configEnabled;
    private boolean loginEnabled;
    private boolean onairEnabled;
    private boolean braniTrasmessiEnabled;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getBasePathV2() {
        return basePathV2;
    }

    public void setBasePathV2(String basePathV2) {
        this.basePathV2 = basePathV2;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public boolean isUseV2() {
        return useV2;
    }

    public void setUseV2(boolean useV2) {
        this.useV2 = useV2;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getRadio() {
        return radio;
    }

    public void setRadio(String radio) {
        this.radio = radio;
    }

    public String getApiGetMessagesUrl() {
        return apiGetMessagesUrl;
    }

    public void setApiGetMessagesUrl(String apiGetMessagesUrl) {
        this.apiGetMessagesUrl = apiGetMessagesUrl;
    }

    public String getApiSendMessageUrl() {
        return apiSendMessageUrl;
    }

    public void setApiSendMessageUrl(String apiSendMessageUrl) {
        this.apiSendMessageUrl = apiSendMessageUrl;
    }

    public void setApiGetPodcastUrl(String apiGetPodcastUrl) {
        this.apiGetPodcastUrl = apiGetPodcastUrl;
    }

    public boolean isPlaylistEnabled() {
        return playlistEnabled;
    }

    public void setPlaylistEnabled(boolean playlistEnabled) {
        this.playlistEnabled = playlistEnabled;
    }

    public boolean isPalinsestoEnabled() {
        return palinsestoEnabled;
    }

    public void setPalinsestoEnabled(boolean palinsestoEnabled) {
        this.palinsestoEnabled = palinsestoEnabled;
    }

    public void setPodcastEnabled(boolean podcastEnabled) {
        this.podcastEnabled = podcastEnabled;
    }

    public void setTuttipazziEnabled(boolean tuttipazziEnabled) {
        this.tuttipazziEnabled = tuttipazziEnabled;
    }

    public void setFavouritesEnabled(boolean favouritesEnabled) {
        this.favouritesEnabled = favouritesEnabled;
    }

    public boolean isMessagesEnabled() {
        return messagesEnabled;
    }

    public void setMessagesEnabled(boolean messagesEnabled) {
        this.messagesEnabled = messagesEnabled;
    }

    public boolean isConfigEnabled() {
        return configEnabled;
    }

    public void setConfigEnabled(boolean configEnabled) {
        this.configEnabled = configEnabled;
    }

    public void setLoginEnabled(boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
    }

    public boolean isOnairEnabled() {
        return onairEnabled;
    }

    public void setOnairEnabled(boolean onairEnabled) {
        this.onairEnabled = onairEnabled;
    }

    public boolean isBraniTrasmessiEnabled() {
        return braniTrasmessiEnabled;
    }

    public void setBraniTrasmessiEnabled(boolean braniTrasmessiEnabled) {
        this.braniTrasmessiEnabled = braniTrasmessiEnabled;
    }
}
