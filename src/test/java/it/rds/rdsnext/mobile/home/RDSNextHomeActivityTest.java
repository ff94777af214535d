/*
 * Robolectric tests of the launcher screen against the local ApiServer, with the server's clock
 * fixed in each test so that the programme, songs and stream mode it serves are known. The setup
 * resets the app and the radio manager singleton before every test, and the teardown puts the
 * server's clock back, because both are static and would leak into the next test. Each test opens
 * Home through an ActivityController and polls with AppHost.runUntil until the views fed by the
 * network settle. It reads the screen through the shown and text helpers and, where needed, asks
 * the server directly for songs, covers or likes.
 */
package it.rds.rdsnext.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solterix.rds.library.media.service.RDSMediaService;
import com.solterix.rds.library.model.MessageDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.rds.rdsnext.mobile.AppHost;
import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.Screens;
import it.rds.rdsnext.mobile.common.ui.RDSNextPageInfoBoxView;
import it.rds.rdsnext.mobile.common.manager.RDSNextDataManager;
import it.rds.rdsnext.mobile.common.manager.RDSNextRadioManager;
import it.rds.rdsnext.mobile.profile.RDSNextLoginActivity;
import stubs.server.ApiServer;

/**
 * Home, the launcher, against the stand-in server: what is on air and the last songs, play/pause,
 * the message wall, and the login prompt. On a phone-sized screen, where the info panel shows its
 * wall under the cover.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RDSNextHomeActivityTest {

    /**
     * Kept so that tests can drive Home's lifecycle further, through a visit to another screen or
     * a destroy before the app is started anew.
     */
    private ActivityController<RDSNextHomeActivity> controller;
    private RDSNextHomeActivity home;

    @Before
    public void startServer() throws Exception {
        Screens.freshApp();
        // The radio manager outlives Robolectric's application too: an earlier test's one goes.
        Field radio = RDSNextRadioManager.class.getDeclaredField("_appInstance");
        radio.setAccessible(true);
        // Only a manager made by an earlier test is destroyed and cleared, so the next access
        // creates one bound to this test's application.
        if (radio.get(null) != null) {
            ((RDSNextRadioManager) radio.get(null)).destroy();
            radio.set(null, null);
        }
        AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer();
        // The server's clock is static, so without this reset a fixed clock from one test would
        // carry into later tests that never set one.
        ApiServer.setClock(Clock.systemDefaultZone());
    }

    /** Opens Home with the stand-in's clock at that hour of a Monday. */
    private void openHomeAt(int hour, int minute) {
        openHomeAt(LocalDateTime.of(2024, 1, 1, hour, minute));
    }

    /**
     * The clock is fixed before setup, so the first requests Home makes while it is created and
     * resumed already see the chosen time.
     */
    private void openHomeAt(LocalDateTime time) {
        setClock(time);
        controller = Robolectric.buildActivity(RDSNextHomeActivity.class).setup();
        home = controller.get();
    }

    private static void setClock(LocalDateTime time) {
        ZoneId zone = ZoneId.systemDefault();
        // A fixed clock never advances, so the server's answers change only when a test sets a new
        // time.
        ApiServer.setClock(Clock.fixed(time.atZone(zone).toInstant(), zone));
    }

    /** The song on air at time and the next, with their start times, as the stand-in serves them. */
    private static JsonArray songsAt(LocalDateTime time) throws Exception {
        // Leaves the server's clock at this time until a later openHomeAt or setClock replaces it;
        // the tests read index 0 as the song on air and index 1 as the next.
        setClock(time);
        // The request carries no auth token; the rds.api.host system property holds the server's
        // base address.
        return JsonParser.parseString(AppHost.get(System.getProperty("rds.api.host") + ApiServer.PREFIX + "/playlist/current", null))
                .getAsJsonObject().getAsJsonArray("list");
    }

    private static LocalDateTime start(JsonArray songs, int index) {
        // The server's datetime has a space between date and time, and swapping it for T gives the
        // ISO form that LocalDateTime.parse accepts.
        return LocalDateTime.parse(songs.get(index).getAsJsonObject().get("datetime").getAsString().replace(' ', 'T'));
    }

    private static int centre(Bitmap bitmap) {
        // Comparing one centre pixel tells two images apart as long as their centres differ, and
        // it needs really decoded pixels.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private boolean shown(int id) {
        View view = home.findViewById(id);
        // isShown is true only if the view and every ancestor are visible and the view is
        // attached, so a view inside a hidden panel counts as not shown.
        return view != null && view.isShown();
    }

    @Test
    public void showsBarsOnAirProgrammeAndLastSongs() throws Exception {
        // At 10:02 the programme slot that starts at 10:00 has just begun.
        openHomeAt(10, 2);
        assertTrue(shown(R.id.logoImageView) && shown(R.id.profileImageView) && shown(R.id.notifButton));
        assertTrue(shown(R.id.homeButton) && shown(R.id.palinsestoButton) && shown(R.id.postButton)
                && shown(R.id.notificheButton) && shown(R.id.playpauseButton));
        // The Home tab is the selected one on launch.
        assertTrue(home.findViewById(R.id.homeButton).isSelected());

        // The wall fills only after the server answers, so the test polls until the list is shown
        // with at least one row.
        assertTrue("last songs", AppHost.runUntil(() -> shown(R.id.braniWallListView)
                && ((ListView) home.findViewById(R.id.braniWallListView)).getChildCount() > 0, Screens.TIMEOUT));
        assertEquals("Ultimi brani", text(R.id.wallTitleTextView));
        View firstRow = ((ListView) home.findViewById(R.id.braniWallListView)).getChildAt(0);
        assertTrue(((TextView) firstRow.findViewById(R.id.itemTitleTextView)).getText().length() > 0);
        // Each row's time must be two digits, a colon and two digits.
        assertTrue(((TextView) firstRow.findViewById(R.id.branoTimeTextView)).getText().toString().matches("\\d\\d:\\d\\d"));

        // In the slot's first minutes the host talks: the box shows the programme on air.
        assertTrue("programme", AppHost.runUntil(() -> shown(R.id.pageInfoTimeTextView), Screens.TIMEOUT));
        assertEquals("Next Morning", text(R.id.pageInfoTitleTextView));
        assertEquals("Sara Conti", text(R.id.pageInfoSubtitleTextView));
        assertEquals("Dalle 10:00 alle 13:00", text(R.id.pageInfoTimeTextView));
        assertTrue(shown(R.id.mediaReactionButton));
        // While the programme shows, the line naming the next song stays hidden.
        assertFalse(shown(R.id.nextInfoContentTextView));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, for the next song's cover
    public void showsTheSongOnAirThenTheNextWithThePanelButtons() throws Exception {
        // in the studio video slot, a minute into a song, then shortly before the next
        JsonArray songs = songsAt(LocalDateTime.of(2024, 1, 1, 21, 0));
        // Opening a minute after the first listed song starts puts Home in the middle of that
        // song.
        openHomeAt(start(songs, 0).plusMinutes(1));
        JsonObject song = songs.get(0).getAsJsonObject();
        // Polls for both the right title and visibility, since the box can show other content
        // first.
        assertTrue("song on air", AppHost.runUntil(() -> song.get("title").getAsString().equals(text(R.id.pageInfoTitleTextView))
                && shown(R.id.pageInfoTitleTextView), Screens.TIMEOUT));
        assertEquals(song.get("artist").getAsString(), text(R.id.pageInfoSubtitleTextView));
        assertFalse(shown(R.id.nextInfoContentTextView));

        // Moves the fixed clock to 15 seconds before the next song without reopening Home, so Home
        // must notice the change through its own refresh.
        setClock(start(songs, 1).minusSeconds(15));
        assertTrue("next", AppHost.runUntil(() -> shown(R.id.nextInfoContentTextView), Screens.TIMEOUT));
        assertEquals("NEXT", text(R.id.nextInfoSloganTextView));
        assertTrue(text(R.id.nextInfoContentTextView).endsWith(songs.get(1).getAsJsonObject().get("title").getAsString()));
        // the next song's own cover, from the stand-in, not the placeholder
        String nextId = songs.get(1).getAsJsonObject().get("objId").getAsString();
        int coverColour;
        // Downloads the cover Home should load, from the server's media path built from the next
        // song's objId, to learn its centre colour.
        try (InputStream in = new URL(System.getProperty("rds.api.host") + "/media/img/brano-" + nextId + ".png").openStream()) {
            coverColour = centre(BitmapFactory.decodeStream(in));
        }
        ImageView cover = home.findViewById(R.id.nextInfoCoverImageView);
        // Passes only once the image view holds a bitmap whose centre matches the downloaded
        // cover.
        assertTrue("next cover", AppHost.runUntil(() -> cover.getDrawable() instanceof BitmapDrawable
                && centre(((BitmapDrawable) cover.getDrawable()).getBitmap()) == coverColour, Screens.TIMEOUT));
        assertTrue(shown(R.id.dietroLeQuinteButton));
        // a tap on the box opens the panel; its toggle asks for the message input, which needs a login
        ((RDSNextPageInfoBoxView) home.findViewById(R.id.pageInfoBox)).onSingleTap(0, 0);
        // onSingleTap is called directly, so the box's tap handling runs without touch events; the
        // panel's toggle appears once the panel is open.
        assertTrue("toggle", AppHost.runUntil(() -> shown(R.id.pageInfoToggleImageButton), Screens.TIMEOUT));
        assertTrue(shown(R.id.nextInfoContentTextView));
        // No user is logged in here, so the toggle raises the login alert; clickForAlert returns
        // the alert's text for comparison.
        assertEquals(home.getString(R.string.login_check_alert), Screens.clickForAlert(home.findViewById(R.id.pageInfoToggleImageButton)));
    }

    @Test
    public void lastSongsFollowTheRadioAfterAVisitToLogin() throws Exception {
        openHomeAt(10, 30);
        ListView wall = home.findViewById(R.id.braniWallListView);
        assertTrue("last songs", AppHost.runUntil(() -> wall.getChildCount() > 0, Screens.TIMEOUT));
        // The first row's title now, compared later to show that the list refreshed.
        String before = firstSong(wall);

        // Android starts the next screen, then stops the one left; back, the other way round.
        ActivityController<RDSNextLoginActivity> login = Robolectric.buildActivity(RDSNextLoginActivity.class).setup();
        // Home pauses and stops only after login has been set up, and on the way back login pauses
        // before Home restarts and stops after Home has resumed.
        controller.pause().stop();
        login.pause();
        controller.restart().start().resume();
        login.stop().destroy();

        // A quarter of an hour later the server lists newer songs.
        setClock(LocalDateTime.of(2024, 1, 1, 10, 45));
        // Advances the main looper's virtual time by 31 seconds, so delayed tasks that Home posted
        // run now instead of after a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue("newer songs", AppHost.runUntil(() -> !before.equals(firstSong(wall)), Screens.TIMEOUT));
    }

    @Test
    public void aLikeMadeBeforeShowsOnTheWallAfterLoggingInAgain() throws Exception {
        // logged in before Home opens: no likes fetched at login can drop the like made below
        Screens.registerAndLogIn(RDSNextDataManager.getInstance(RuntimeEnvironment.getApplication()), "brunob", "bruno@example.org");
        openHomeAt(10, 30);
        ListView wall = home.findViewById(R.id.braniWallListView);
        assertTrue("last songs", AppHost.runUntil(() -> wall.getChildCount() > 0, Screens.TIMEOUT));
        // Likes the first song on the wall.
        wall.getChildAt(0).findViewById(R.id.itemLikeButton).performClick();
        // the likes go to the server in a batch every 10 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Polls this user's likes on the server until an entry with an objId appears.
        assertTrue("sent", AppHost.runUntil(() -> likesOnServer().contains("\"objId\""), Screens.TIMEOUT));
        home.getDataManager().logout();
        // Gives the logout 500 ms to finish before Home is destroyed.
        AppHost.run(500);

        // The app starts anew: it knows the like only from the server.
        controller.pause().stop().destroy();
        // Clears the app's state, so the new Home has no local record of the like.
        Screens.freshApp();
        openHomeAt(10, 30);
        ListView newWall = home.findViewById(R.id.braniWallListView);
        assertTrue("last songs", AppHost.runUntil(() -> newWall.getChildCount() > 0, Screens.TIMEOUT));
        // Logged out, the like button of the same first song starts unselected.
        assertFalse(newWall.getChildAt(0).findViewById(R.id.itemLikeButton).isSelected());
        // After login the test waits until the first row's like button turns selected, which can
        // come only from the server's record.
        home.getDataManager().loginWithUsername("bruno@example.org", "segreta");
        assertTrue("liked again", AppHost.runUntil(() -> newWall.getChildAt(0).findViewById(R.id.itemLikeButton).isSelected(), Screens.TIMEOUT));
    }

    /** The logged user's likes as the stand-in holds them. */
    private String likesOnServer() {
        RDSNextDataManager dataManager = home.getDataManager();
        try {
            // GET /likes/<user id>, sent with the user's auth token.
            return AppHost.get(System.getProperty("rds.api.host") + ApiServer.PREFIX + "/likes/" + dataManager.getCurrentUserId(),
                    dataManager.getCurrentUser().getRds_auth_token());
        } catch (IOException e) {
            // An I/O error yields an empty string, which makes the caller's contains check false
            // and keeps it polling.
            return "";
        }
    }

    private static String firstSong(ListView wall) {
        // Reads the first row's title, so the wall must already have at least one child.
        return ((TextView) wall.getChildAt(0).findViewById(R.id.itemTitleTextView)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void playPauseTogglesServiceAndMenuIcon() throws Exception {
        openHomeAt(10, 30);
        ImageButton playPause = home.findViewById(R.id.playpauseButton);
        // Home starts the stream by itself; the state is read from the radio manager.
        assertTrue("autoplay", AppHost.runUntil(() -> state() == RDSMediaService.MusicPlayerState.PLAY, Screens.TIMEOUT));
        // The shadow records which drawable resource built the icon: pausa while playing, play
        // while stopped.
        assertEquals(R.drawable.pausa, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        playPause.performClick();
        assertTrue("stopped", AppHost.runUntil(() -> state() == RDSMediaService.MusicPlayerState.STOP, Screens.TIMEOUT));
        assertEquals(R.drawable.play, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        playPause.performClick();
        assertTrue("playing again", AppHost.runUntil(() -> state() == RDSMediaService.MusicPlayerState.PLAY, Screens.TIMEOUT));
        assertEquals(R.drawable.pausa, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    private RDSMediaService.MusicPlayerState state() {
        return home.getRadioManager().getMediaPlayerState();
    }

    @Test
    public void typedMessageIsSentToTheWallAndLiked() throws Exception {
        // From 20:00 the studio video is on air: the stream says so and Home shows the message
        // button and the wall.
        openHomeAt(21, 0);
        // Logs in after Home has opened, so the message button then acts for a logged-in user.
        Screens.registerAndLogIn(home.getDataManager(), "annan", "anna@example.org");

        // In video mode Home shows the message button and a message wall holding at least one
        // message.
        assertTrue("video mode", AppHost.runUntil(() -> shown(R.id.mediaMessageButton) && shown(R.id.messageWallListView)
                && ((ListView) home.findViewById(R.id.messageWallListView)).getCount() > 0, Screens.TIMEOUT));
        ListView wall = home.findViewById(R.id.messageWallListView);
        // The count before sending, used to check that exactly one message is added once the
        // server answers.
        int before = wall.getCount();

        home.findViewById(R.id.mediaMessageButton).performClick();
        EditText input = home.findViewById(R.id.messageInputEditText);
        Button send = home.findViewById(R.id.messageInputSendButton);
        // "ci" keeps the send button disabled and "Ciao studio!" enables it, so the text length
        // gates sending.
        input.setText("ci");
        assertFalse(send.isEnabled());
        input.setText("Ciao studio!");
        assertTrue(send.isEnabled());
        send.performClick();

        // Sending closes the input and puts the message at the top of the wall at once, before any
        // answer from the server.
        assertFalse(shown(R.id.messageInputEditText));
        assertEquals("Ciao studio!", ((MessageDTO) wall.getAdapter().getItem(0)).getMessage());
        // The count must end at before + 1 with a top item from annan that carries a msg_id, so
        // the server's copy takes the place of the local one instead of adding a second row.
        assertTrue("delivered and read back", AppHost.runUntil(() -> wall.getCount() == before + 1
                && "annan".equals(((MessageDTO) wall.getAdapter().getItem(0)).getNickname())
                && ((MessageDTO) wall.getAdapter().getItem(0)).getMsg_id() != null, Screens.TIMEOUT));

        // Lets the list redraw its rows before the like is clicked, and again before the button is
        // read.
        AppHost.run(200);
        wall.getChildAt(0).findViewById(R.id.messageLikeButton).performClick();
        AppHost.run(200);
        assertTrue(wall.getChildAt(0).findViewById(R.id.messageLikeButton).isSelected());
    }

    @Test
    public void aWallRowReusedForAPlainMessageForgetsTheEarlierLink() {
        // Collects every link the adapter reports.
        List<String> links = new ArrayList<>();
        // The first message has a URL in its text and the second has none; the like callback does
        // nothing.
        RDSNextMessageWallAdapter adapter = new RDSNextMessageWallAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                new Gson().fromJson("{\"servizio\": \"RDSNEXT\", \"message\": \"Vota su https://radio.example/voto\"}", MessageDTO.class),
                new Gson().fromJson("{\"nickname\": \"ada\", \"message\": \"Ciao studio!\"}", MessageDTO.class)),
                new RDSNextMessageItemView.RDSNextMessageItemListener() {
                    @Override
                    public void onRDSNextMessageItemLike(MessageDTO message) {
                    }

                    @Override
                    public void onRDSNextMessageItemLink(String link) {
                        links.add(link);
                    }
                });
        // One row view is bound to message 0 and clicked, then passed back as convertView for
        // message 1 and clicked again; exactly one link may result, so the rebound row must drop
        // the first message's link.
        View row = adapter.getView(0, null, null);
        ((ViewGroup) row).getChildAt(0).performClick();
        ((ViewGroup) adapter.getView(1, row, null)).getChildAt(0).performClick();
        assertEquals(Arrays.asList("https://radio.example/voto"), links);
    }

    @Test
    public void likeWhileLoggedOutOpensLoginPrompt() throws Exception {
        openHomeAt(10, 30);
        // Logged out, the like button raises the login alert, and OK on it should start the login
        // screen.
        assertEquals(home.getString(R.string.login_check_alert), Screens.clickForAlert(home.findViewById(R.id.mediaLikeButton)));
        Screens.okButton().performClick();
        AppHost.run(200);

        List<String> started = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so the loop lists every activity
        // started so far, in order, and the list doubles as the failure message.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(RDSNextLoginActivity.class.getName()));
    }
}
