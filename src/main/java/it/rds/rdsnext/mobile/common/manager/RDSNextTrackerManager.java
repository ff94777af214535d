/*
 * Sends app analytics from one process-wide tracker to the base library tracker and to Firebase,
 * Webtrekk, Adjust and Facebook. getInstance creates the single instance, and initTracker must run
 * before tracking so the SDK handles exist. After that, trackPage and trackEvent pass each call to
 * the base class first and then to each service's private helper. Most helpers wrap their SDK call
 * in a try block and log failures, so one service failing does not stop the others. Adjust also
 * gets activity resume and pause events through the lifecycle callbacks this class registers on
 * the application.
 */
package it.rds.rdsnext.mobile.common.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.solterix.rds.library.radio.manager.RDSTrackerManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import webtrekk.android.sdk.Logger;
import webtrekk.android.sdk.Webtrekk;
import webtrekk.android.sdk.WebtrekkConfiguration;

public class RDSNextTrackerManager extends RDSTrackerManager implements Application.ActivityLifecycleCallbacks{

    /**
     * Single shared instance, created lazily by getInstance and never reset in this class.
     */
    private static RDSNextTrackerManager _instance;
    private static final String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";

    private AppEventsLogger mFacebookEventsLogger;
    private FirebaseAnalytics mFirebaseAnalytics;

    private RDSNextTrackerManager(Application application) {
        super(application);
    }

    /**
     * The application argument is used only on the first call; later calls return the existing
     * instance whatever they pass.
     */
    public static RDSNextTrackerManager getInstance(Application application) {
        if(_instance == null) {
            _instance = new RDSNextTrackerManager(application);
        }
        return _instance;
    }

    /**
     * Returns null until getInstance has run once.
     */
    public static RDSNextTrackerManager getCurrentInstance() {
        return _instance;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Ends the app's tracking for the rest of the process: a screen closing must not call it.
        this.mFirebaseAnalytics = null;
    }

    @Override
    public void initTracker() {
        // Each service must be set up before any tracking call reaches it; the Firebase and
        // Facebook handles stay null until this runs, and helpers that use them then just log the
        // error.
        super.initTracker();
        initFirebase();
        initWebtrekk();
        initAdjust();
        initFacebook();
    }

    @Override
    public void trackPage(String pageId) {
        // Pages go to the base tracker, Webtrekk and Facebook, but not to Firebase.
        super.trackPage(pageId);
        webTrekkPageTrack(pageId);
        trackFacebookPage(pageId);
    }

    @Override
    public void trackEvent(String event, Map<String, String> extraData) {
        // Events go to Firebase and Facebook as generic events; Webtrekk receives them only when
        // they are play or stop media events.
        super.trackEvent(event, extraData);
        sendFirebaseEvent(event,extraData);
        sendFacebookEvent(event,extraData);
        webTrekkMediaTrack(event,extraData);
    }

    public void setDeviceToken(String deviceToken) {
        // The token is handed to Adjust as its push token.
        setAdjustDeviceToken(deviceToken);
    }

    //region FIREBASE
    private void initFirebase(){
        try {
            this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
            // Every Firebase user is tagged as a mobile Android device.
            this.mFirebaseAnalytics.setUserProperty("device_class", "mobile");
            this.mFirebaseAnalytics.setUserProperty("device_os", "Android");
            // Collection is switched off here, so Firebase keeps its handle but sends nothing
            // unless collection is enabled again.
            this.mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }catch(Exception e) {
            Log.w("DCRTrackerManager", "initFirebase error "+e.getMessage());
        }
    }

    private void sendFirebaseEvent(String event, Map<String, String> extraData) {
        // Null events are dropped before any Firebase work.
        if(event == null) return;
        try {
            // Missing keys fall back to empty strings; a key that is present with a null value
            // passes null through.
            String itemName = "";
            if (extraData != null && extraData.containsKey("itemName")) {
                itemName = extraData.get("itemName");
            }
            String itemType = "";
            if (extraData != null && extraData.containsKey("itemType")) {
                itemType = extraData.get("itemType");
            }

            // Each event becomes a select_content event with the event name as item_id; for
            // example, event share with itemName Song and no itemType sends item_id share,
            // item_name Song and an empty content_type.
            Bundle bundle = new Bundle();
            bundle.putString("item_id", event);
            bundle.putString("item_name", itemName);
            bundle.putString("content_type", itemType);
            mFirebaseAnalytics.logEvent("select_content", bundle);
        }catch(Exception e) {
            Log.w("DCRTrackerManager", "sendFirebaseEvent "+e.getMessage());
        }
    }
    //endregion

    //region FACEBOOK
    private void initFacebook(){
        // This call has no try block, unlike the others, so an exception here propagates out of
        // initTracker.
        mFacebookEventsLogger = AppEventsLogger.newLogger(application);
    }

    private void trackFacebookPage(String page) {
        if(page == null) return;
        try {
            Bundle params = new Bundle();
            // Pages are logged as a PAGE event, reusing the itemName and itemType keys with the
            // type fixed to page.
            params.putString("itemName", page);
            params.putString("itemType", "page");
            mFacebookEventsLogger.logEvent("PAGE",params);
        }catch(Exception e) {
            Log.w("DCRTrackerManager", "trackFacebookPage "+e.getMessage());
        }
    }

    private void sendFacebookEvent(String event, Map<String, String> extraData) {
        if(event == null) return;
        try {
            String itemName = "";
            if (extraData != null && extraData.containsKey("itemName")) {
                itemName = extraData.get("itemName");
            }
            String itemType = "";
            if (extraData != null && extraData.containsKey("itemType")) {
                itemType = extraData.get("itemType");
            }

            // The event name itself becomes the Facebook event name, with the same empty-string
            // fallbacks as the Firebase path.
            Bundle params = new Bundle();
            params.putString("itemName", itemName);
            params.putString("itemType", itemType);
            mFacebookEventsLogger.logEvent(event,params);
        }catch(Exception e) {
            Log.w("DCRTrackerManager", "sendFacebookEvent "+e.getMessage());
        }
    }
    //endregion

    //region ADJUST

    private void initAdjust() {
        try {
            // Adjust reports in the production environment with the constant app token.
            AdjustConfig config = new AdjustConfig(application, ADJUST_APP_TOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION);
            Adjust.onCreate(config);
            // Registration follows Adjust.onCreate, so if creation throws, the resume and pause
            // callbacks below are never wired.
            application.registerActivityLifecycleCallbacks(this);
        }catch(Exception e) {
        }
    }

    private void setAdjustDeviceToken(String token){
        Adjust.setPushToken(token, application);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every activity resume in the app is forwarded to Adjust, paired with onActivityPaused.
        Adjust.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Adjust.onPause();
    }

    /**
     * The remaining lifecycle callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
    //endregion

    //region Webtrekk
    private void initWebtrekk() {
        try {
            List<String> trackIds = new ArrayList<>();
            trackIds.add("YOUR_WEBTREKK_TRACK_ID");
            String trackDomain = "https://analytics.example";
            // Automatic activity and fragment tracking is off, so Webtrekk only sees the explicit
            // page and media calls below; requests are batched and sent on a 15-minute interval.
            WebtrekkConfiguration config = new WebtrekkConfiguration.Builder(
                    trackIds,
                    trackDomain)
                    .setLogLevel(Logger.Level.BASIC)
                    .setRequestsInterval(TimeUnit.MINUTES, 15)
                    .disableAutoTracking()
                    .disableFragmentsAutoTracking()
                    .disableActivityAutoTracking()
                    .setBatchSupport(true)
                    .build();
            Webtrekk.getInstance().init(application, config);
        }catch(Exception e) {
            Log.e("DCRTrackerManager", "error in initWebtrekk "+e.getMessage());
        }
    }

    private void webTrekkPageTrack(String page) {
        // The page name is sent both as the page and as its pageName parameter.
        if(page == null) return;
        try {
            Webtrekk trekk = Webtrekk.getInstance();
            if(trekk != null) {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("pageName", page);
                trekk.trackPage(application,page, paramsMap);
            }else{
                Log.w("DCRTrackerManager", "warning in webTrekkPageTrack no instance");
            }
        }catch(Exception e) {
            Log.e("DCRTrackerManager", "error in webTrekkPageTrack "+e.getMessage());
        }
    }

    private void webTrekkMediaTrack(String event, Map<String, String> extraData) {
        try {
            // Only play and stop, in any letter case, produce a media event; other events leave
            // without sending.
            if (event != null && (event.equalsIgnoreCase("play") || event.equalsIgnoreCase("stop"))) {
                // mediaType defaults to live when it is absent.
                String mediaType = "live";
                if (extraData != null && extraData.containsKey("mediaType")) {
                    mediaType = extraData.get("mediaType");
                }

                String title = "";
                if (extraData != null && extraData.containsKey("title")) {
                    title = extraData.get("title");
                }

                String subTitle = "";
                if (extraData != null && extraData.containsKey("subtitle")) {
                    subTitle = extraData.get("subtitle");
                }
                String pageName ="";
                if (extraData != null && extraData.containsKey("pageName")) {
                    pageName = extraData.get("pageName");
                }

                // Example: PLAY with title Song, subtitle Artist and no mediaType gives app -
                // rdsnext - live - Song - Artist; a null value in the map becomes the text null
                // here.
                String name = "app - rdsnext - "+mediaType+" - "+title+" - "+subTitle;

                Map<String, String> data = new HashMap<>();

                // The action is stored in lower case whatever case the event arrived in.
                if (event.equalsIgnoreCase("play")) {
                    data.put("action", "play");
                } else if (event.equalsIgnoreCase("stop")) {
                    data.put("action", "stop");
                }

                // The same composed name serves as both media id and id, so two tracks with equal
                // title and subtitle share an id.
                data.put("mediaId", name);
                data.put("id", name);

                data.put("mg1", title + " - " + subTitle);
                data.put("mg2", "app");

                data.put("ck10", title);
                data.put("ck11", subTitle);

                Webtrekk.getInstance().trackCustomEvent("MEDIA_EVENT_RDSNEXT", data);
            }
        }catch(Exception e) {
            Log.e("DCRTrackerManager", "error in webTrekkMediaTrack "+e.getMessage());
        }
    }
    //endregion
}
