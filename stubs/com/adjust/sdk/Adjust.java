/*
 * Stand-in for the Adjust attribution SDK (com.adjust.sdk:adjust-android, v4 API). The real SDK
 * does not start without an Adjust account's app token and reports to Adjust's servers, so this
 * one keeps each call in memory, in `sent`, and sends nothing.
 */
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {

    /** Every call: "start TOKEN ENVIRONMENT", "pushToken TOKEN", "resume", "pause". */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        sent.add("start " + config.appToken + " " + config.environment);
    }

    public static void setPushToken(String token, Context context) {
        sent.add("pushToken " + token);
    }

    public static void onResume() {
        sent.add("resume");
    }

    public static void onPause() {
        sent.add("pause");
    }
}
