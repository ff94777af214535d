package it.rds.rdsnext.mobile.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.solterix.rds.library.api.RDSApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.notifiche.RDSNextNotificheActivity;
import stubs.server.ApiServer;

/**
 * The in-app web page opened from the settings' music test (J22).
 */
@RunWith(RobolectricTestRunner.class)
public class RDSNextWebActivityTest {

    @Before
    public void startServer() throws Exception {
        System.setProperty(RDSApi.HOST_PROPERTY, ApiServer.start(0).getBaseUrl());
    }

    @After
    public void stopServer() {
        ApiServer.stop();
        System.clearProperty(RDSApi.HOST_PROPERTY);
    }

    @Test
    public void theMusicTestOpensItsPageInTheWebScreen() {
        RDSNextNotificheActivity settings = Robolectric.buildActivity(RDSNextNotificheActivity.class).setup().get();
        settings.findViewById(R.id.musictestSubmit).performClick();

        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(RDSNextWebActivity.class.getName(), started.getComponent().getClassName());
        RDSNextWebActivity web = Robolectric.buildActivity(RDSNextWebActivity.class, started).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals("http://musictest.example/", shadowOf(webView).getLastLoadedUrl());
    }
}
