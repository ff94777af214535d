/*
 * Stand-in for the Webtrekk (Mapp Intelligence) Android SDK v5 tracker. The SDK is not served by
 * Maven Central and reports to Webtrekk's servers, so this one keeps each tracked page and event
 * in memory, in `sent`, and sends nothing.
 */
package webtrekk.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Webtrekk {

    private static final Webtrekk instance = new Webtrekk();

    /** Every call: "page NAME {params}" and "event NAME {params}", with the keys sorted. */
    public final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    public WebtrekkConfiguration configuration;

    private Webtrekk() {
    }

    public static Webtrekk getInstance() {
        return instance;
    }

    public void init(Context context, WebtrekkConfiguration configuration) {
        this.configuration = configuration;
    }

    public void trackPage(Context context, String pageName, Map<String, String> trackingParams) {
        sent.add("page " + pageName + " " + new TreeMap<>(trackingParams));
    }

    public void trackCustomEvent(String eventName, Map<String, String> trackingParams) {
        sent.add("event " + eventName + " " + new TreeMap<>(trackingParams));
    }
}
