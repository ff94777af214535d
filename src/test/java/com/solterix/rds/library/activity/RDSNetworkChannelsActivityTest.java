/*
 * Exercises RDSNetworkChannelsActivity against the local API server that AppHost starts, with the
 * server clock fixed so its song answers can be repeated. The screen is read back as the ordered
 * texts of its visible views, and rows and play buttons are found by a channel's name. The
 * expected songs and stream URLs come from the server itself, fetched with Gson. Answers arrive
 * from network threads onto the main looper, so every check on loaded content goes through
 * waitFor, and playback is checked through the service intents the screen starts.
 */
package com.solterix.rds.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solterix.rds.library.R;
import com.solterix.rds.library.api.RDSApiTest;
import com.solterix.rds.library.api.response.RDSApiNetworkChannelCurrentResponse;
import com.solterix.rds.library.api.response.RDSApiNetworkChannelsResponse;
import com.solterix.rds.library.model.MusicLogDTO;
import com.solterix.rds.library.model.RDSNetworkChannelDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import it.rds.rdsnext.mobile.AppHost;
import stubs.server.ApiServer;

/**
 * The library's network channels screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RDSNetworkChannelsActivityTest {

    /**
     * App ids of the three channels the server lists, in the order the screen shows them.
     */
    private static final String DANCE = "it.radio.example.next.dance";
    private static final String ITALIA = "it.radio.example.next.italia";
    private static final String CHILL = "it.radio.example.next.chill";
    /**
     * The screen receives this class name as an extra, and nextService checks every started
     * service intent against it.
     */
    private static final String MEDIA_SERVICE = "com.solterix.rds.library.media.service.RDSMediaService";

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The clock is fixed before the server starts, so the songs the screen shows match the
        // ones this test asks for separately.
        ApiServer.setClock(Clock.fixed(Instant.parse("2024-05-06T10:00:00Z"), ZoneId.systemDefault()));
        server = AppHost.startServer();
        // Sets up the API client for the server before the screen makes any requests; the returned
        // client is not needed here.
        RDSApiTest.api();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        // Restores the real clock so that later tests don't inherit the fixed one.
        ApiServer.setClock(Clock.systemDefaultZone());
    }

    private ActivityController<RDSNetworkChannelsActivity> open(String sourceId) {
        Intent intent = new Intent(app, RDSNetworkChannelsActivity.class);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("streamWasPlaying", false);
        intent.putExtra("mediaServiceClassName", MEDIA_SERVICE);
        // setup runs create, start and resume, which begins loading the channel list.
        return Robolectric.buildActivity(RDSNetworkChannelsActivity.class, intent).setup();
    }

    /** Idles the main looper, so answers posted from the network threads arrive, until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A ten-second limit; the 10 ms sleep gives the network threads time between idles.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The texts the screen shows, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view is skipped together with its whole subtree, so text hidden anywhere up the
        // tree is left out.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                // Walks depth-first with children in index order, which gives the order the list
                // assertions compare.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    private static View channelsView(RDSNetworkChannelsActivity activity) {
        return activity.findViewById(R.id.channelsView);
    }

    /** The row of the channel named name: its name's line holds the play/pause button. */
    private static ViewGroup nameLine(RDSNetworkChannelsActivity activity, String name) {
        ArrayList<View> views = new ArrayList<>();
        channelsView(activity).findViewsWithText(views, name, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view that shows the name and relies on its parent holding both the name
        // and, at index 1, the play button.
        return (ViewGroup) views.get(0).getParent();
    }

    private static void tapRow(RDSNetworkChannelsActivity activity, String name) {
        ((View) nameLine(activity, name).getParent()).performClick();
    }

    private static ImageButton playButton(RDSNetworkChannelsActivity activity, String name) {
        return (ImageButton) nameLine(activity, name).getChildAt(1);
    }

    private <T> T get(String path, Class<T> type) throws Exception {
        // Queries the server directly, bypassing the screen, so the expectations come from the
        // same data it serves.
        return new Gson().fromJson(AppHost.get(server.getBaseUrl() + ApiServer.PREFIX + path, null), type);
    }

    /** The channel's previous, current and next song, as the server tells them. */
    private List<String> songs(String channelId) throws Exception {
        RDSApiNetworkChannelCurrentResponse current = get("/network/current/" + channelId, RDSApiNetworkChannelCurrentResponse.class);
        List<String> songs = new ArrayList<>();
        for (MusicLogDTO song : new MusicLogDTO[]{current.getPreviousSong(), current.getCurrentSong(), current.getNextSong()}) {
            // Formatted as artist - title, the same text the screen must show for a song.
            songs.add(song.getMusic_log_artist() + " - " + song.getMusic_log_title());
        }
        return songs;
    }

    /** The channel's stream, as the server lists it. */
    private String streamUrl(String channelId) throws Exception {
        for (RDSNetworkChannelDTO channel : get("/network/channels", RDSApiNetworkChannelsResponse.class).getItems()) {
            if (channel.getAppID().equals(channelId)) {
                return channel.getStreamUrl();
            }
        }
        // A channel missing from the list fails the test and reports its id.
        throw new AssertionError(channelId);
    }

    private Intent nextService() {
        // Each call consumes one started service intent, so the calls must follow the service
        // starts one for one.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MEDIA_SERVICE, intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void listsTheChannelsAndShowsTheSelectedChannelsSongs() throws Exception {
        final RDSNetworkChannelsActivity activity = open(ITALIA).get();
        final List<String> italia = songs(ITALIA);
        // Waits until the selected channel's three songs appear; the list places them right after
        // that channel's name.
        waitFor(() -> texts(channelsView(activity)).containsAll(italia));
        assertEquals(Arrays.asList("Next Dance", "Next Italia", italia.get(0), italia.get(1), italia.get(2), "Next Chill"), texts(channelsView(activity)));

        tapRow(activity, "Next Chill");
        final List<String> chill = songs(CHILL);
        waitFor(() -> texts(channelsView(activity)).containsAll(chill));
        // Selecting Next Chill moves the songs under it, and the Italia row keeps only its name.
        assertEquals(Arrays.asList("Next Dance", "Next Italia", "Next Chill", chill.get(0), chill.get(1), chill.get(2)), texts(channelsView(activity)));
    }

    @Test
    public void onlyOneChannelPlaysAndSelectingSwitchesTheStream() throws Exception {
        final RDSNetworkChannelsActivity activity = open(DANCE).get();
        // Six texts means three channel names plus the selected channel's three songs, the sign
        // that loading finished.
        waitFor(() -> texts(channelsView(activity)).size() == 6);

        playButton(activity, "Next Dance").performClick();
        Intent play = nextService();
        assertEquals("action_play", play.getAction());
        assertEquals(streamUrl(DANCE), play.getStringExtra("url"));
        // The play intent carries the channel's stream URL and a contentType extra of 2.
        assertEquals(2, play.getIntExtra("contentType", 0));

        // Another channel takes over; the first one is shown stopped and plays again on its tap.
        playButton(activity, "Next Chill").performClick();
        assertEquals(streamUrl(CHILL), nextService().getStringExtra("url"));
        // Drawables are compared by the resource they were created from.
        assertEquals(android.R.drawable.ic_media_play, shadowOf(playButton(activity, "Next Dance").getDrawable()).getCreatedFromResId());
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(playButton(activity, "Next Chill").getDrawable()).getCreatedFromResId());
        // The stopped channel starts again when its own button is tapped.
        playButton(activity, "Next Dance").performClick();
        assertEquals("action_play", nextService().getAction());

        // Selecting a channel while one plays switches the stream to it.
        tapRow(activity, "Next Italia");
        Intent switched = nextService();
        assertEquals("action_play", switched.getAction());
        assertEquals(streamUrl(ITALIA), switched.getStringExtra("url"));

        playButton(activity, "Next Italia").performClick();
        // Tapping the playing channel's button stops it.
        assertEquals("action_stop", nextService().getAction());
    }

    @Test
    public void aFailedLoadIsAskedForAgainOnTheNextStart() throws Exception {
        // Stops the server before the screen opens, so the first load fails.
        ApiServer.stop();
        ActivityController<RDSNetworkChannelsActivity> controller = open(DANCE);
        final RDSNetworkChannelsActivity activity = controller.get();
        // There is no condition to wait on, so a fixed pause lets the failing request end before
        // idling.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(channelsView(activity)).isEmpty());

        server = AppHost.startServer();
        // A full stop and restart cycle; the list can only appear afterwards if coming back to the
        // foreground retries the failed load.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> texts(channelsView(activity)).contains("Next Chill"));
    }
}
