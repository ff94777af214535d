/*
 * Stand-in for the Facebook SDK's app events logger (com.facebook:facebook-core). The real SDK
 * does not start without a Facebook app id (an account), so this one keeps each logged event in
 * memory, in `sent`, and sends nothing.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class AppEventsLogger {

    /** Every logged event, as "NAME {key=value, ...}" with the keys sorted. */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        TreeMap<String, Object> values = new TreeMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                values.put(key, parameters.get(key));
            }
        }
        sent.add(eventName + " " + values);
    }
}
