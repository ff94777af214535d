/*
 * Robolectric tests of the notification preferences screen, the notification history screen and
 * the push banner, against one local ApiServer shared by the class, with the app reset before each
 * test. Each test changes settings through a screen or the messaging service, then checks the
 * result both on screen and on the server. sentSettings reads the server's private per-device map
 * by reflection, and unread asks the server over HTTP. AppHost.runUntil waits out the requests the
 * app sends in the background.
 */
package it.rds.rdsnext.mobile.notifiche;

import static it.rds.rdsnext.mobile.Screens.TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.rds.rdsnext.mobile.AppHost;
import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.Screens;
import it.rds.rdsnext.mobile.common.firebase.RDSNextFirebaseMessagingService;
import it.rds.rdsnext.mobile.common.manager.RDSNextDataManager;
import it.rds.rdsnext.mobile.common.manager.RDSNextSettingsManager;
import it.rds.rdsnext.mobile.common.ui.RDSNextNotificationView;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;

/**
 * The settings screen's notification preferences with the push token, the notification history
 * and the in-app banner, against the running stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class RDSNextNotificheScreensTest {

    /**
     * Started once for the whole class; the fields are static because JUnit's class-level hooks
     * are static.
     */
    private static ApiServer server;
    /**
     * The server's fixture data, from which the history test builds the rows it expects.
     */
    private static JsonObject data;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.startServer();
        data = server.getData();
    }

    @AfterClass
    public static void stopServer() {
        AppHost.stopServer();
    }

    @Before
    public void freshApp() throws Exception {
        // Runs before every test, so the settings, login and device token of one test do not reach
        // the next.
        Screens.freshApp();
    }

    @Test
    public void theTimeRangesAreSavedInHalfHourStepsAndSentWhenLeaving() throws Exception {
        RDSNextDataManager dataManager = RDSNextDataManager.getInstance(RuntimeEnvironment.getApplication());
        // The server stores preferences under the device token, so a known token lets sentRanges
        // find them.
        dataManager.setDeviceToken("token-fasce");
        RDSNextSettingsManager settings = dataManager.getSettings();
        // "7.30" uses a dot instead of a colon.
        settings.setFascia2StartNotificationSetting("7.30");
        settings.setFascia2EndNotificationSetting("20:15");

        ActivityController<RDSNextNotificheActivity> first = Robolectric.buildActivity(RDSNextNotificheActivity.class).setup();
        RDSNextNotificheActivity screen = first.get();
        // Fascia 1 shows its defaults, and fascia 2 shows the stored strings unchanged, the
        // malformed one included.
        assertEquals(Arrays.asList("08:00", "19:00", "7.30", "20:15"), labels(screen));
        // The expected thumbs fit a 0 to 100 scale over the 1440 minutes of a day: 08:00 is 480
        // minutes, 33.3, shown as 33, and 19:00 is 1140 minutes, 79.2, shown as 79.
        assertEquals("a malformed time puts the thumb at 0, 20:15 at 84", Arrays.asList(33, 79, 0, 84), thumbs(screen));

        RangeSeekBar<Integer> fascia1 = screen.findViewById(R.id.settingsNotificheFascia1SeekBar);
        // 10 is 144 minutes, which the half-hour step turns into 02:30; 100 is the end of the day,
        // stored as 23:59.
        fascia1.setSelectedMinValue(10);
        fascia1.setSelectedMaxValue(100);
        // Stopping the screen sends the ranges: fascia 2's maximum of 84, 1209.6 minutes, becomes
        // 20:00, and its thumb at 0 becomes 00:00.
        first.pause().stop();

        List<String> sent = Arrays.asList("02:30", "23:59", "00:00", "20:00");
        // Polls the server until it holds exactly these four values for the token; sentRanges
        // stays null until any settings arrive.
        assertTrue("sent when leaving", AppHost.runUntil(() -> sent.equals(sentRanges("token-fasce")), TIMEOUT));
        assertEquals(sent, Arrays.asList(settings.getFascia1StartNotificationSetting(), settings.getFascia1EndNotificationSetting(),
                settings.getFascia2StartNotificationSetting(), settings.getFascia2EndNotificationSetting()));

        ActivityController<RDSNextNotificheActivity> second = Robolectric.buildActivity(RDSNextNotificheActivity.class).setup();
        RDSNextNotificheActivity again = second.get();
        assertEquals(sent, labels(again));
        // Reopened, 02:30 is 150 minutes, 10.4, so 10; 23:59 is 1439 minutes, 99.9, so 99; and
        // 20:00 is 1200 minutes, 83.3, so 83.
        assertEquals("the positions are truncated: 23:59 is at 99, 20:00 at 83", Arrays.asList(10, 99, 0, 83), thumbs(again));
        second.pause().stop();
        // Closing the screen again leaves the stored end at 23:59, although its thumb now sits at
        // 99.
        assertEquals("the day still ends at 23:59", "23:59", settings.getFascia1EndNotificationSetting());
    }

    @Test
    public void aNewPushTokenGoesWithTheNotificationPreferences() throws Exception {
        // The messaging service is created and handed a new push token as the platform would do
        // it; drainServices lets any service work it started finish.
        Robolectric.buildService(RDSNextFirebaseMessagingService.class).create().get().onNewToken("token-nuovo");
        AppHost.drainServices();

        RDSNextNotificheActivity screen = Robolectric.buildActivity(RDSNextNotificheActivity.class).setup().get();
        // The preferences screen reads the new token from the data manager.
        assertEquals("token-nuovo", screen.getDataManager().getDeviceToken());
        // The toggle turns radio notifications off, and the preferences then reach the server
        // under the new token.
        screen.findViewById(R.id.settingsNotificheTB).performClick();
        assertTrue("the radio notifications off, for this device", AppHost.runUntil(() -> {
            JsonObject stored = sentSettings("token-nuovo");
            return stored != null && !stored.get("radio_notification").getAsBoolean();
        }, TIMEOUT));
        // Game notifications are expected off as well in what the server stored.
        assertEquals(false, sentSettings("token-nuovo").get("game_notification").getAsBoolean());
    }

    @Test
    public void theHistoryIsListedOneIsDeletedAndAllAreRead() throws Exception {
        RDSNextDataManager dataManager = RDSNextDataManager.getInstance(RuntimeEnvironment.getApplication());
        // The history belongs to a user, so a logged-in user with an auth token is needed.
        Screens.registerAndLogIn(dataManager, "sarab", "storia@example.org");
        List<String> expected = new ArrayList<>();
        // Each expected row is the fixture's message, a space and its time with surrounding spaces
        // trimmed, the same form that rows() builds from the list.
        for (JsonElement notification : data.getAsJsonArray("notifiche")) {
            JsonObject item = notification.getAsJsonObject();
            expected.add(item.get("messaggio").getAsString() + " " + item.get("orario").getAsString().trim());
        }

        RDSNextNotifHistoryActivity history = Robolectric.buildActivity(RDSNextNotifHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.historyListView);
        View readAll = history.findViewById(R.id.readHistoryButton);
        // Waits until the list shows exactly the fixture's notifications in order and the read-all
        // button is visible.
        assertTrue(AppHost.runUntil(() -> rows(list).equals(expected) && readAll.getVisibility() == View.VISIBLE, TIMEOUT));

        // Deleting the first row must leave the others in their order.
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        assertTrue("the first is gone", AppHost.runUntil(() -> rows(list).equals(expected.subList(1, expected.size())), TIMEOUT));

        readAll.performClick();
        // The button hides at once on click, before the server answers.
        assertEquals(View.INVISIBLE, readAll.getVisibility());
        String token = dataManager.getCurrentUser().getRds_auth_token();
        // Polls the server's unread count with the user's auth token until it reaches zero.
        assertTrue("none left to read", AppHost.runUntil(() -> unread(token) == 0, TIMEOUT));
    }

    @Test
    public void aPushMessageBecomesTheBannerWhoseTapOpensTheHistory() throws Exception {
        Screens.registerAndLogIn(RDSNextDataManager.getInstance(RuntimeEnvironment.getApplication()), "sarab", "banner@example.org");
        RDSNextNotificheActivity screen = Robolectric.buildActivity(RDSNextNotificheActivity.class).setup().get();
        // The service is created directly and its callback is called the way the platform calls it
        // when a message arrives.
        RDSNextFirebaseMessagingService push = Robolectric.buildService(RDSNextFirebaseMessagingService.class).create().get();

        // A message with no notification part shows no banner on the open preferences screen.
        push.onMessageReceived(message("Dal server", null, null));
        AppHost.run(200);
        assertNull("data alone shows no banner", banner(screen));

        push.onMessageReceived(message("Dal server", "Stasera", "Dj set alle 21"));
        AppHost.run(200);
        // Title and body are joined by a newline; with only a body the body shows alone, and with
        // an empty title and body the data message shows.
        assertEquals("Stasera\nDj set alle 21", bannerText(screen));
        push.onMessageReceived(message("Dal server", null, "Solo il testo"));
        AppHost.run(200);
        assertEquals("Solo il testo", bannerText(screen));
        push.onMessageReceived(message("Dal server", "", ""));
        AppHost.run(200);
        assertEquals("Dal server", bannerText(screen));

        // Tapping the banner closes it and starts the history screen.
        banner(screen).performClick();
        assertNull("the banner closes", banner(screen));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RDSNextNotifHistoryActivity.class.getName(), next.getComponent().getClassName());
    }

    // region Through the screens

    private static List<String> labels(Activity screen) {
        List<String> labels = new ArrayList<>();
        // The order is fascia 1 start and end, then fascia 2 start and end, the same order that
        // sentRanges uses.
        for (int id : new int[]{R.id.settingsNotificheFascia1StartValueTextView, R.id.settingsNotificheFascia1EndValueTextView,
                R.id.settingsNotificheFascia2StartValueTextView, R.id.settingsNotificheFascia2EndValueTextView}) {
            labels.add(((TextView) screen.findViewById(id)).getText().toString());
        }
        return labels;
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> thumbs(Activity screen) {
        List<Integer> thumbs = new ArrayList<>();
        // Two bars, each giving its minimum and then its maximum, in the same order as labels.
        for (int id : new int[]{R.id.settingsNotificheFascia1SeekBar, R.id.settingsNotificheFascia2SeekBar}) {
            RangeSeekBar<Integer> bar = screen.findViewById(id);
            thumbs.add(bar.getSelectedMinValue());
            thumbs.add(bar.getSelectedMaxValue());
        }
        return thumbs;
    }

    /** Each history row as "<message> <time>". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Only rows that are laid out are read, so the screen must be tall enough for every
        // notification, which is why the class asks for a screen 1280 dp high.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.messageTextView)).getText() + " " + ((TextView) row.findViewById(R.id.timeTextView)).getText());
        }
        return rows;
    }

    private static RDSNextNotificationView banner(Activity screen) {
        ViewGroup page = screen.findViewById(R.id.pageContainerView);
        // Returns the first visible banner among the page container's direct children, or null if
        // none shows.
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof RDSNextNotificationView && page.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (RDSNextNotificationView) page.getChildAt(i);
            }
        }
        return null;
    }

    private static String bannerText(Activity screen) {
        RDSNextNotificationView banner = banner(screen);
        // Fails here with a clear message when no banner shows.
        assertNotNull("a banner shows", banner);
        return ((TextView) banner.findViewById(R.id.messageTextView)).getText().toString();
    }

    /** A push message as the platform hands it in: data "message", and a notification if title or body is given. */
    private static RemoteMessage message(String dataMessage, String title, String body) {
        Bundle bundle = new Bundle();
        // The sender topic, with the data "message" key holding dataMessage.
        bundle.putString("from", "/topics/rdsnext");
        bundle.putString("message", dataMessage);
        // With both title and body null the message carries data only; otherwise the gcm.n keys
        // make it carry a notification with that title and body.
        if (title != null || body != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
        }
        return new RemoteMessage(bundle);
    }

    // endregion

    // region The server's side

    /** The fasce that the server keeps for the device, in the screen's order. */
    private static List<String> sentRanges(String deviceToken) {
        // Null means the server has nothing for this token yet, which keeps runUntil polling.
        JsonObject stored = sentSettings(deviceToken);
        if (stored == null) {
            return null;
        }
        List<String> ranges = new ArrayList<>();
        // The server's field names, in the screen's order of fascia 1 start and end, then fascia 2
        // start and end.
        for (String name : new String[]{"fascia1_da", "fascia1_a", "fascia2_da", "fascia2_a"}) {
            ranges.add(stored.get(name).getAsString());
        }
        return ranges;
    }

    /** The notification preferences that the server keeps for the device (it has no route that reads them back). */
    @SuppressWarnings("unchecked")
    private static JsonObject sentSettings(String deviceToken) {
        try {
            // Reads the server's private deviceSettings map by reflection; if the field cannot be
            // read, the test fails with an AssertionError.
            Field field = ApiServer.class.getDeclaredField("deviceSettings");
            field.setAccessible(true);
            Map<String, JsonObject> settings = (Map<String, JsonObject>) field.get(server);
            return settings.get(deviceToken);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int unread(String authToken) {
        try {
            // GET /notifications/status with the user's auth token, reading the notificheToRead
            // count; an I/O failure fails the test.
            return JsonParser.parseString(AppHost.get(server.getBaseUrl() + ApiServer.PREFIX + "/notifications/status", authToken))
                    .getAsJsonObject().get("notificheToRead").getAsInt();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    // endregion
}
