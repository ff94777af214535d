/*
 * Checks that opening the home screen and tapping play reach the tracking libraries: the
 * AppEventsLogger, Webtrekk and Adjust classes in use here keep a sent list that is read directly.
 * FirebaseAnalytics.logEvent is replaced by a shadow that records each event as one line. A server
 * is started through AppHost before each test and stopped after it.
 */
package it.rds.rdsnext.mobile.common.manager;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import it.rds.rdsnext.mobile.AppHost;
import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.home.RDSNextHomeActivity;
import it.rds.rdsnext.mobile.palinsesto.RDSNextPalinsestoActivity;
import webtrekk.android.sdk.Webtrekk;

/**
 * The trackers, read from the Facebook, Webtrekk and Adjust stand-ins; Firebase Analytics is
 * the real SDK, whose logEvent a shadow records (the app turns the SDK's collection off).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RDSNextTrackerManagerTest.ShadowFirebaseAnalytics.class)
public class RDSNextTrackerManagerTest {

    /**
     * Robolectric routes FirebaseAnalytics.logEvent to this method. logged is static and shared
     * between tests, so the second test clears it before it looks.
     */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        static final List<String> logged = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Stored as the event name, item_id, item_name and content_type separated by spaces; a
            // missing key appears as null.
            logged.add(name + " " + params.getString("item_id") + " " + params.getString("item_name") + " "
                    + params.getString("content_type"));
        }
    }

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer();
    }

    @Test
    public void startingTheAppAndPlayingReachesEveryTracker() {
        // setup runs the activity through create, start and resume, which sends the Home page
        // events checked below.
        RDSNextHomeActivity home = Robolectric.buildActivity(RDSNextHomeActivity.class).setup().get();
        // The player has not reported yet (the host has not started the service), so the tap plays.
        home.findViewById(R.id.playpauseButton).performClick();

        assertTrue(AppEventsLogger.sent.toString(), AppEventsLogger.sent.contains("PAGE {itemName=Home, itemType=page}"));
        assertTrue(Webtrekk.getInstance().sent.toString(), Webtrekk.getInstance().sent.contains("page Home {pageName=Home}"));

        assertTrue(AppEventsLogger.sent.toString(), AppEventsLogger.sent.contains("PLAY {itemName=onair, itemType=live}"));
        assertTrue(ShadowFirebaseAnalytics.logged.toString(), ShadowFirebaseAnalytics.logged.contains("select_content PLAY onair live"));
        // The empty fields between separators are part of the expected text and must match
        // exactly.
        String media = "app - rdsnext - live -  - ";
        assertTrue(Webtrekk.getInstance().sent.toString(), Webtrekk.getInstance().sent.contains(
                "event MEDIA_EVENT_RDSNEXT {action=play, ck10=, ck11=, id=" + media + ", mediaId=" + media + ", mg1= - , mg2=app}"));

        assertTrue(Adjust.sent.toString(), Adjust.sent.contains("start YOUR_ADJUST_APP_TOKEN production"));
        assertTrue(Adjust.sent.toString(), Adjust.sent.contains("resume"));
    }

    @Test
    public void aScreenClosingLeavesTheTrackingOn() {
        // Another screen runs through to destroy first; clearing logged afterwards means that only
        // events recorded after the screen closed are counted, and the home tap must still log
        // one.
        Robolectric.buildActivity(RDSNextPalinsestoActivity.class).setup().pause().stop().destroy();
        ShadowFirebaseAnalytics.logged.clear();
        RDSNextHomeActivity home = Robolectric.buildActivity(RDSNextHomeActivity.class).setup().get();
        home.findViewById(R.id.playpauseButton).performClick();

        assertTrue(ShadowFirebaseAnalytics.logged.toString(), ShadowFirebaseAnalytics.logged.contains("select_content PLAY onair live"));
    }
}
