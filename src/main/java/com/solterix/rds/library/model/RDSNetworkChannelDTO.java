package com.solterix.rds.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * A sister channel of the network. appID is the Android package name of its app.
 */
public class RDSNetworkChannelDTO {

    @SerializedName(value = "appID", alternate = {"AppID", "appId"})
    private String appID;
    private String currentUrl;
    private String nome;
    private String streamUrl;

    public String getAppID() {
        return appID;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public String getNome() {
        return nome;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
}
