/*
 * Exercises the on-demand programme list, a programme's podcasts, the podcast player, the
 * full-screen video and the played-songs list under Robolectric, against a server AppHost starts
 * once for the class. That server also serves the podcast audio. The server's clock is fixed for
 * the whole class, so its played-songs answer is the same for the screen and for the test's own
 * request in playedTitles. Tests move through the app as a user would: a tap records an Intent,
 * and the test builds the next activity from it. Expected texts come from the server's JSON data
 * or its HTTP API, and AppHost.runUntil polls until views loaded in the background match.
 */
package it.rds.rdsnext.mobile.post;

import static it.rds.rdsnext.mobile.Screens.TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solterix.rds.library.media.view.RDSMediaVideoView;
import com.solterix.rds.library.model.RDSConduzioneDTO;
import com.solterix.rds.library.model.SingleAudioDTO;
import com.solterix.rds.library.util.DateUtil;

import it.rds.rdsnext.mobile.AppHost;
import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.Screens;
import it.rds.rdsnext.mobile.common.manager.RDSNextLikesManager;
import it.rds.rdsnext.mobile.common.ui.RDSNextFullScreenVideoActivity;
import it.rds.rdsnext.mobile.common.ui.RDSNextPodcastActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ApiServer;
import stubs.server.StreamServer;

/**
 * The programmes, a programme's podcasts, a podcast played and the played songs against the
 * running stand-in server, which also serves the podcasts' audio.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class RDSNextPostScreensTest {

    /**
     * Kept so that playedTitles can build the playlist URL from the server's base URL.
     */
    private static ApiServer server;
    private static JsonObject data;

    @BeforeClass
    public static void startServer() throws Exception {
        // the played songs stay those of one moment
        ApiServer.setClock(Clock.fixed(Instant.now(), ZoneId.systemDefault()));
        // The server starts after the clock has been fixed, so its answers already use that
        // moment.
        server = AppHost.startServer();
        data = server.getData();
    }

    @AfterClass
    public static void stopServer() {
        AppHost.stopServer();
        // Puts the system clock back so that later test classes see real time.
        ApiServer.setClock(Clock.systemDefaultZone());
    }

    @Before
    public void freshApp() throws Exception {
        Screens.freshApp();
    }

    @Test
    public void theProgrammesListComesFromTheServer() throws Exception {
        List<String> expected = new ArrayList<>();
        for (JsonElement programme : data.getAsJsonArray("programmi")) {
            // Only programmes with at least one podcast are expected on the list, in data order.
            if (programme.getAsJsonObject().getAsJsonArray("podcast").size() > 0) {
                expected.add(programme.getAsJsonObject().get("conduzioneProg").getAsString());
            }
        }
        RDSNextOnDemandActivity onDemand = Robolectric.buildActivity(RDSNextOnDemandActivity.class).setup().get();
        ListView list = onDemand.findViewById(R.id.programmiListView);

        // runUntil returns whether the condition came true within TIMEOUT, so assertTrue fails on
        // a timeout. Once loaded, the progress bar must be gone.
        assertTrue(AppHost.runUntil(() -> rowTexts(list, R.id.itemTitleTextView).equals(expected), TIMEOUT));
        assertEquals(View.GONE, onDemand.findViewById(R.id.mainProgressBar).getVisibility());
    }

    @Test
    public void aProgrammeShowsItsPodcastsAndOpensOneAsAudio() throws Exception {
        // Needs the first programme to have at least two podcasts, because the test taps row 1.
        JsonObject programme = data.getAsJsonArray("programmi").get(0).getAsJsonObject();
        RDSNextProgramPodcastActivity podcasts = openProgramme(programme.get("conduzioneProg").getAsString());
        ListView list = podcasts.findViewById(R.id.podcastTableView);

        assertEquals(programme.get("conduzioneProg").getAsString(), text(podcasts, R.id.programTitleTextView));
        List<String> expected = new ArrayList<>();
        for (JsonElement podcast : programme.getAsJsonArray("podcast")) {
            expected.add(podcast.getAsJsonObject().get("palinsestoData").getAsString());
        }
        assertTrue(AppHost.runUntil(() -> rowTexts(list, R.id.podcastTitleTextView).equals(expected), TIMEOUT));

        // getBooleanExtra defaults to true here, so a missing "videoSelected" extra fails just as
        // a wrong value does.
        podcasts.findViewById(R.id.programAudioPodcastButton).performClick();
        ((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
        Intent intent = shadowOf(podcasts).getNextStartedActivity();
        assertEquals(RDSNextPodcastActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse("the audio choice goes along", intent.getBooleanExtra("videoSelected", true));
        RDSNextPodcastActivity player = Robolectric.buildActivity(RDSNextPodcastActivity.class, intent).setup().get();
        // The player must show the title of the tapped podcast, the second in data order.
        assertEquals(expected.get(1), text(player, R.id.podcastTextView));
    }

    @Test
    public void aPodcastPlaysPausesAndSkipsForward() throws Exception {
        RDSNextPodcastActivity player = openPodcast(true);
        ImageButton playPause = player.findViewById(R.id.playpauseButton);
        SeekBar seekBar = player.findViewById(R.id.positionSeekBar);

        playPause.performClick();
        // The position starts at "00:00", so a change proves playback. The total is the served
        // podcast length as formatted by DateUtil.secondsToString, and the icon must turn to
        // pause.
        assertTrue("the position moves", AppHost.runUntil(() -> !"00:00".equals(text(player, R.id.positionCurrentTextView)), TIMEOUT));
        assertEquals(DateUtil.secondsToString(StreamServer.PODCAST_SECONDS), text(player, R.id.positionTotalTextView));
        assertEquals(R.drawable.pausa_pag_interna, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        playPause.performClick();
        assertEquals(R.drawable.play_pagina_interna, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        // While paused, the position read between two 1.5-second waits must not change.
        AppHost.run(1500);
        String paused = text(player, R.id.positionCurrentTextView);
        AppHost.run(1500);
        assertEquals("paused, the position stays", paused, text(player, R.id.positionCurrentTextView));

        playPause.performClick();
        assertEquals(R.drawable.pausa_pag_interna, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        int before = seekBar.getProgress();
        // Both conditions are polled together: the seek bar must gain at least 10 progress units
        // and the position must reach 60 seconds or more.
        player.findViewById(R.id.forwardButton).performClick();
        assertTrue("forward skips 10% of the podcast", AppHost.runUntil(() -> seekBar.getProgress() >= before + 10
                && seconds(text(player, R.id.positionCurrentTextView)) >= 60, TIMEOUT));
    }

    @Test
    public void aPodcastIsLikedBeforeTheUsersLikesHaveLoaded() throws Exception {
        RDSNextPodcastActivity player = openPodcast(true);
        // The tap follows the login at once, without waiting for the user's likes to load, and the
        // button must still show as selected straight away.
        Screens.registerAndLogIn(player.getDataManager(), "lidiab", "lidia@example.org");
        View like = player.findViewById(R.id.podcastLikeButton);

        like.performClick();
        assertTrue(like.isSelected());
    }

    @Test
    public void aRowReusedForAMissingProgrammeOpensNothing() {
        // The adapter is built directly, with a real programme at position 0 and null at position
        // 1.
        JsonObject programme = data.getAsJsonArray("programmi").get(0).getAsJsonObject();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<RDSConduzioneDTO> taps = new ArrayList<>();
        RDSNextProgrammiAdapter programmes = new RDSNextProgrammiAdapter(activity,
                Arrays.asList(new Gson().fromJson(programme, RDSConduzioneDTO.class), null), new RDSNextProgramItemView.RDSNextProgramItemListener() {
            @Override
            public void onRDSNextProgramItem(RDSConduzioneDTO program) {
                taps.add(program);
            }

            @Override
            public void onRDSNextProgramLike(RDSConduzioneDTO program) {
            }
        });
        ListView parent = new ListView(activity);
        // Position 1 reuses the view made for position 0, so the row still shows the first
        // programme, yet tapping it must reach no listener.
        View row = programmes.getView(1, programmes.getView(0, null, parent), parent);
        ((ViewGroup) row).getChildAt(0).performClick();
        assertEquals(0, taps.size());
    }

    @Test
    public void thePlayedSongsAreListedAndOneIsLiked() throws Exception {
        RDSNextPostActivity post = Robolectric.buildActivity(RDSNextPostActivity.class).setup().get();
        ListView list = post.findViewById(R.id.braniListView);
        // The titles are fetched after rows appear. Only the shown rows are compared, so more
        // shown rows than played songs would make subList throw.
        assertTrue(AppHost.runUntil(() -> list.getChildCount() > 0, TIMEOUT));
        List<String> played = playedTitles();
        List<String> shown = rowTexts(list, R.id.itemTitleTextView);
        assertEquals(played.subList(0, shown.size()), shown);

        Screens.registerAndLogIn(post.getDataManager(), "paolon", "paolo@example.org");
        View row = list.getChildAt(0);
        row.findViewById(R.id.itemLikeButton).performClick();
        AppHost.run(200);
        // The row is read from the list again after the tap rather than kept from before it. The
        // likes manager must also record the song's id.
        assertTrue(list.getChildAt(0).findViewById(R.id.itemLikeButton).isSelected());
        String songId = ((SingleAudioDTO) list.getAdapter().getItem(0)).getObjId();
        assertTrue(RDSNextLikesManager.getCurrentInstance().isSongLiked(songId));

        list.getChildAt(0).findViewById(R.id.itemLikeButton).performClick();
        AppHost.run(200);
        assertFalse("a second tap takes the like back", list.getChildAt(0).findViewById(R.id.itemLikeButton).isSelected());
    }

    @Test
    public void theFullScreenVideoHidesItsControlsAndATapBringsThemBack() throws Exception {
        RDSNextPodcastActivity player = openPodcast(false);
        player.findViewById(R.id.fullScreenButton).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(RDSNextFullScreenVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so the test can drive the activity's lifecycle later.
        ActivityController<RDSNextFullScreenVideoActivity> screen = Robolectric.buildActivity(RDSNextFullScreenVideoActivity.class, intent).setup();
        RDSNextFullScreenVideoActivity fullScreen = screen.get();
        View controls = fullScreen.findViewById(R.id.videoControllerView);
        assertEquals(View.VISIBLE, controls.getVisibility());

        // The controls start visible and hide once the video plays; a position above zero confirms
        // that playback moved.
        assertTrue("the controls go once playing", AppHost.runUntil(() -> controls.getVisibility() == View.GONE, TIMEOUT));
        assertTrue(seconds(((TextView) fullScreen.findViewById(R.id.positionCurrentTextView)).getText().toString()) > 0);
        View video = fullScreen.findViewById(R.id.mediaVideoView);
        // The touch goes through the decor view, so it follows the same dispatch path as a real
        // tap instead of calling the view's listener directly.
        tap(fullScreen, video);
        // An alpha of 1 requires any fade-in to have finished.
        assertTrue("a tap on the video brings them back", AppHost.runUntil(() -> controls.getVisibility() == View.VISIBLE && controls.getAlpha() == 1f, TIMEOUT));

        // Going through pause, stop, restart and resume mimics leaving the screen and coming back,
        // after which the video must play again.
        screen.pause().stop();
        screen.restart().resume();
        assertTrue("back on screen, the video plays again", AppHost.runUntil(((RDSMediaVideoView) video)::isPlaying, TIMEOUT));

        fullScreen.findViewById(R.id.toggleFullScreenButton).performClick();
        assertTrue(fullScreen.isFinishing());
    }

    // region Through the screens

    private RDSNextProgramPodcastActivity openProgramme(String name) throws Exception {
        RDSNextOnDemandActivity onDemand = Robolectric.buildActivity(RDSNextOnDemandActivity.class).setup().get();
        ListView list = onDemand.findViewById(R.id.programmiListView);
        // indexOf over the visible rows gives the same index as getChildAt, because both read the
        // children in the same order.
        assertTrue(AppHost.runUntil(() -> rowTexts(list, R.id.itemTitleTextView).contains(name), TIMEOUT));
        ((ViewGroup) list.getChildAt(rowTexts(list, R.id.itemTitleTextView).indexOf(name))).getChildAt(0).performClick();
        Intent intent = shadowOf(onDemand).getNextStartedActivity();
        assertEquals(RDSNextProgramPodcastActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RDSNextProgramPodcastActivity.class, intent).setup().get();
    }

    /** The first podcast of the first programme, as audio or video. */
    private RDSNextPodcastActivity openPodcast(boolean audio) throws Exception {
        RDSNextProgramPodcastActivity podcasts = openProgramme(data.getAsJsonArray("programmi").get(0).getAsJsonObject().get("conduzioneProg").getAsString());
        ListView list = podcasts.findViewById(R.id.podcastTableView);
        assertTrue(AppHost.runUntil(() -> list.getChildCount() > 0, TIMEOUT));
        podcasts.findViewById(audio ? R.id.programAudioPodcastButton : R.id.programVideoPodcastButton).performClick();
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        // Passes on the intent from the tap directly; it is the one started by the row chosen with
        // the audio or video button.
        return Robolectric.buildActivity(RDSNextPodcastActivity.class, shadowOf(podcasts).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads only children that are laid out, so rows scrolled out of view are left out.
     */
    private static List<String> rowTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger down and up on the middle of view, through the window as the screen gets it. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's position in the window plus half its size gives its centre: a view at (0,
        // 200) that is 360 wide and 200 high is tapped at (180, 300). The up event comes 50 ms
        // after the down.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Folds each part into a base-60 sum: "01:30" gives 90 and "1:02:03" gives 3723. A non-numeric
     * part throws NumberFormatException.
     */
    private static int seconds(String time) {
        String[] parts = time.split(":");
        int seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Integer.parseInt(part);
        }
        return seconds;
    }

    // endregion

    private static List<String> playedTitles() throws Exception {
        // Queries the server's played endpoint directly and takes "title" from each entry of
        // "list". Thanks to the fixed clock, this matches what the screen received.
        List<String> titles = new ArrayList<>();
        for (JsonElement song : JsonParser.parseString(AppHost.get(server.getBaseUrl() + ApiServer.PREFIX + "/playlist/played", null))
                .getAsJsonObject().getAsJsonArray("list")) {
            titles.add(song.getAsJsonObject().get("title").getAsString());
        }
        return titles;
    }
}
