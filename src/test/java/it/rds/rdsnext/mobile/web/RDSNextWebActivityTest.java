/*
 * Checks that the settings screen's music test button and the home screen's contest button each
 * start RDSNextWebActivity, and what URL that activity loads into its WebView. The intent each
 * button starts is passed to Robolectric.buildActivity, so the web screen is built from exactly
 * that intent.
 */
package it.rds.rdsnext.mobile.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import it.rds.rdsnext.mobile.AppHost;
import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.Screens;
import it.rds.rdsnext.mobile.home.RDSNextHomeActivity;
import it.rds.rdsnext.mobile.notifiche.RDSNextNotificheActivity;

/**
 * The in-app web page opened from the settings' music test and from the contest button.
 */
@RunWith(RobolectricTestRunner.class)
public class RDSNextWebActivityTest {

    /**
     * Unlike the account tests, a new server is started for each test and stopped after it.
     */
    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer();
    }

    @Test
    public void theMusicTestOpensItsPageInTheWebScreen() {
        RDSNextNotificheActivity settings = Robolectric.buildActivity(RDSNextNotificheActivity.class).setup().get();
        settings.findViewById(R.id.musictestSubmit).performClick();

        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(RDSNextWebActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent, so the web screen gets exactly the extras the settings
        // button put in it.
        RDSNextWebActivity web = Robolectric.buildActivity(RDSNextWebActivity.class, started).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals("http://musictest.example/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theContestOpensItsPageForTheLoggedUser() throws Exception {
        RDSNextHomeActivity home = Robolectric.buildActivity(RDSNextHomeActivity.class).setup().get();
        // The nickname matters: ApiServer.contestPage greets the user by nickname, or by e-mail
        // when there is none.
        Screens.registerAndLogIn(home.getDataManager(), "carlab", "carla@example.org");
        View contest = home.findViewById(R.id.contestButton);
        assertTrue("contest shown", AppHost.runUntil(contest::isShown, Screens.TIMEOUT));

        contest.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        RDSNextWebActivity web = Robolectric.buildActivity(RDSNextWebActivity.class, started).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // what the web view would show
        String page = AppHost.get(url, null);
        assertTrue(page, page.contains("Partecipa, carlab!"));
    }
}
