/*
 * Stand-in for the Adjust SDK's configuration (com.adjust.sdk:adjust-android, v4 API). The real
 * SDK needs an Adjust account's app token and its servers; see Adjust.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }
}
