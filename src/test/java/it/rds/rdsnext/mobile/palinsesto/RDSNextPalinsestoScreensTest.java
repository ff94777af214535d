/*
 * Drives the schedule screen and the host page under Robolectric against a server that AppHost
 * starts once for the whole class, and derives every expected text from the JSON data that server
 * returns. Each test first calls Screens.freshApp and then builds an activity. Because lists fill
 * in only after the server answers, each test polls with AppHost.runUntil until the views match
 * before it asserts. The data helpers rebuild rows, hosts and podcasts from the "palinsesto",
 * "programmi" and "conduttori" arrays, joined by their id fields through byId. The screen helpers
 * read the same texts back from the rows that are laid out.
 */
package it.rds.rdsnext.mobile.palinsesto;

import static it.rds.rdsnext.mobile.Screens.TIMEOUT;
import static it.rds.rdsnext.mobile.Screens.clickForAlert;
import static it.rds.rdsnext.mobile.Screens.okButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solterix.rds.library.model.RDSConduttoreDTO;

import it.rds.rdsnext.mobile.AppHost;
import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.Screens;
import it.rds.rdsnext.mobile.conduttore.RDSNextConduttoreActivity;
import it.rds.rdsnext.mobile.conduttore.RDSNextConduttoreBioWallView;
import it.rds.rdsnext.mobile.profile.RDSNextLoginActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule and the host page against the running stand-in server; what they should show is
 * read from the server's data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class RDSNextPalinsestoScreensTest {

    /** The programme whose first host the host page tests open, on day 1. */
    private static final String PROGRAMME = "Next Morning";

    private static JsonObject data;

    @BeforeClass
    public static void startServer() throws Exception {
        data = AppHost.startServer().getData();
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after the last test of the class, pairing the single startServer call.
        AppHost.stopServer();
    }

    @Before
    public void freshApp() throws Exception {
        Screens.freshApp();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics, for the rows' height
    public void theScheduleShowsTheChosenDaysProgrammes() throws Exception {
        RDSNextPalinsestoActivity palinsesto = Robolectric.buildActivity(RDSNextPalinsestoActivity.class).setup().get();
        ListView list = palinsesto.findViewById(R.id.palinsestoListView);

        // The runUntil result is ignored here: if the timeout passes without a match, the
        // assertEquals that follows fails and shows the actual rows.
        AppHost.runUntil(() -> rows(list).equals(expectedRows(1)), TIMEOUT);
        assertEquals(expectedRows(1), rows(list));
        // A row whose texts sit beside the picture stays under two picture heights; with a
        // 64-pixel picture, for example, each row must be under 128 pixels high, and the time text
        // must have been laid out with a width.
        int picture = palinsesto.getResources().getDimensionPixelSize(R.dimen.row_image_size);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertTrue("the texts show beside the pictures, one row of them high",
                    row.findViewById(R.id.palinsestoTimeTextView).getWidth() > 0 && row.getHeight() < 2 * picture);
        }

        // Tapping another day reloads the list, so the test polls again for day 5's rows and then
        // checks that only the tapped day button is selected.
        palinsesto.findViewById(R.id.day5Button).performClick();
        AppHost.runUntil(() -> rows(list).equals(expectedRows(5)), TIMEOUT);
        assertEquals(expectedRows(5), rows(list));
        assertTrue(palinsesto.findViewById(R.id.day5Button).isSelected());
        assertFalse(palinsesto.findViewById(R.id.day1Button).isSelected());
    }

    @Test
    public void aHostPictureOpensTheHostPageWithTheirPodcasts() throws Exception {
        // The expected host is the first id in PROGRAMME's "conduttori" array, the same host whose
        // picture openHostPage taps as child 0.
        JsonObject host = firstHostOf(PROGRAMME);
        RDSNextConduttoreActivity page = openHostPage();

        // The page title must equal the host's name field exactly as it is read from the data.
        assertEquals(host.get("nomeComepleto").getAsString(), ((TextView) page.findViewById(R.id.pageInfoTitleTextView)).getText().toString());
        ListView podcasts = page.findViewById(R.id.podcastWallListView);
        AppHost.runUntil(() -> podcasts.getAdapter().getCount() > 0, TIMEOUT);
        List<String> shown = new ArrayList<>();
        // The rows are built through the adapter's getView with no view to reuse, not read from
        // the ListView's children, so podcasts below the visible area are checked too.
        Adapter adapter = podcasts.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(((TextView) adapter.getView(i, null, podcasts).findViewById(R.id.podcastTitleTextView)).getText().toString());
        }
        // Order counts: podcastsOf walks the programmes in data order, and the page must list the
        // podcasts in that same order.
        assertEquals(podcastsOf(host.get("conduttoreId").getAsInt()), shown);
    }

    @Test
    public void theBioOpensAndCloses() throws Exception {
        JsonObject host = firstHostOf(PROGRAMME);
        RDSNextConduttoreActivity page = openHostPage();

        page.findViewById(R.id.mediaBioButton).performClick();
        // The pause lets the switch to the bio finish before its views are looked up.
        AppHost.run(500);
        View body = page.findViewById(R.id.bioWallContentBodyTextView);
        assertNotNull("the bio shows", body);
        assertEquals(host.get("bio").getAsString(), ((TextView) body).getText().toString());
        // The bio wall is the first child of the info wall, and it must hold exactly one child, so
        // inflating the bio layout twice fails here.
        RDSNextConduttoreBioWallView bio = (RDSNextConduttoreBioWallView) ((ViewGroup) page.findViewById(R.id.pageInfoWallView)).getChildAt(0);
        assertEquals("one copy of the bio layout, the one filled in", 1, bio.getChildCount());
        // The shown handle is the data's "instagram" value with "@" in front: for "foo" the text
        // must be "@foo", and the opened link must end in "/foo".
        String instagram = host.get("instagram").getAsString();
        assertEquals("@" + instagram, ((TextView) page.findViewById(R.id.bioWallFollowInstagramTextView)).getText().toString());

        page.findViewById(R.id.bioWallFollowInfoView).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertNotNull("the host's Instagram opens", opened);
        assertTrue(opened.getDataString(), opened.getDataString().endsWith("/" + instagram));
        // a host with no handle has no link
        bio.update(new Gson().fromJson("{\"conduttoreId\": 9, \"bio\": \"Ospite.\"}", RDSConduttoreDTO.class));
        assertEquals(View.GONE, page.findViewById(R.id.bioWallFollowInfoView).getVisibility());

        // While the bio is open the toggle must be visible; tapping it swaps the bio out, so the
        // bio body disappears and the podcast list is back.
        View toggle = page.findViewById(R.id.pageInfoToggleImageButton);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.performClick();
        AppHost.run(500);
        assertNull("the bio closes", page.findViewById(R.id.bioWallContentBodyTextView));
        assertNotNull("back to the podcasts", page.findViewById(R.id.podcastWallListView));
    }

    @Test
    public void aLikeWhileLoggedOutAsksForLogin() throws Exception {
        RDSNextConduttoreActivity page = openHostPage();
        View like = page.findViewById(R.id.mediaLikeButton);

        // The result of clickForAlert is compared with the login_check_alert string, and the like
        // must stay unselected because no one is logged in.
        assertEquals(page.getString(R.string.login_check_alert), clickForAlert(like));
        assertFalse(like.isSelected());
        okButton().performClick();
        // The test waits for the page to finish before it reads the intent that tapping OK
        // started.
        AppHost.runUntil(page::isFinishing, TIMEOUT);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull("OK opens the login", next);
        assertEquals(RDSNextLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    // region Through the screens

    /** Opens the schedule of day 1 and taps the first host picture on PROGRAMME's row. */
    private RDSNextConduttoreActivity openHostPage() throws Exception {
        // Depends on PROGRAMME having a slot on day 1, which is the day the schedule opens on. If
        // the row never appears, row returns null and the next line throws.
        RDSNextPalinsestoActivity palinsesto = Robolectric.buildActivity(RDSNextPalinsestoActivity.class).setup().get();
        ListView list = palinsesto.findViewById(R.id.palinsestoListView);
        AppHost.runUntil(() -> row(list, PROGRAMME) != null, TIMEOUT);
        ViewGroup pictures = row(list, PROGRAMME).findViewById(R.id.palinsestoConduttoriBox);
        pictures.getChildAt(0).findViewById(R.id.palinsestoConduttoreImageView).performClick();

        // The schedule finishes itself as it opens the host page. Robolectric does not start the
        // next activity on its own, so the page is built from the captured intent.
        assertTrue("the schedule makes way for the host page", palinsesto.isFinishing());
        Intent intent = shadowOf(palinsesto).getNextStartedActivity();
        assertEquals(RDSNextConduttoreActivity.class.getName(), intent.getComponent().getClassName());
        RDSNextConduttoreActivity page = Robolectric.buildActivity(RDSNextConduttoreActivity.class, intent).setup().get();
        // Gives the page's first loads time to go out before the tests look at it.
        AppHost.run(200);
        return page;
    }

    /** Each row on screen as "Dalle <start> alle <end> <programme>". */
    private static List<String> rows(ListView list) {
        // Joins the time text and the programme text with one space, in the same form expectedRows
        // produces. Only children that are laid out are read, which is why the tall screen in
        // @Config matters.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.palinsestoTimeTextView)).getText() + " "
                    + ((TextView) row.findViewById(R.id.palinsestoSubtitleTextView)).getText());
        }
        return rows;
    }

    /**
     * Returns the first laid-out row whose subtitle equals the name, or null while none is shown;
     * the polling in openHostPage waits on that null.
     */
    private static View row(ListView list, String programme) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.palinsestoSubtitleTextView)).getText().toString().equals(programme)) {
                return row;
            }
        }
        return null;
    }

    // endregion

    // region The data file

    private static List<String> expectedRows(int day) {
        // A slot is added once for each matching entry in its "giorni" array, so a slot that lists
        // the same day twice is added twice.
        List<JsonObject> slots = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("palinsesto")) {
            JsonObject slot = element.getAsJsonObject();
            for (JsonElement giorno : slot.getAsJsonArray("giorni")) {
                if (giorno.getAsInt() == day) {
                    slots.add(slot);
                }
            }
        }
        // Start times compare as strings, which gives the right order only while they share one
        // zero-padded format: "06:00" sorts before "10:00", but "6:00" would sort after it.
        slots.sort((a, b) -> a.get("oraInizio").getAsString().compareTo(b.get("oraInizio").getAsString()));
        List<String> rows = new ArrayList<>();
        for (JsonObject slot : slots) {
            // byId throws when the slot's conduzioneId has no programme, so a dangling id fails
            // the test instead of yielding a shorter list.
            JsonObject programme = byId("programmi", "conduzioneId", slot.get("conduzioneId").getAsInt());
            rows.add("Dalle " + slot.get("oraInizio").getAsString() + " alle " + slot.get("oraFine").getAsString()
                    + " " + programme.get("conduzioneProg").getAsString());
        }
        return rows;
    }

    /**
     * Matches the exact name. When no programme matches it throws IllegalArgumentException naming
     * the programme, and an empty "conduttori" array makes get(0) throw.
     */
    private static JsonObject firstHostOf(String programmeName) {
        for (JsonElement element : data.getAsJsonArray("programmi")) {
            JsonObject programme = element.getAsJsonObject();
            if (programme.get("conduzioneProg").getAsString().equals(programmeName)) {
                return byId("conduttori", "conduttoreId", programme.getAsJsonArray("conduttori").get(0).getAsInt());
            }
        }
        throw new IllegalArgumentException(programmeName);
    }

    /** The podcasts of every programme the host leads, as the podcast rows name them. */
    private static List<String> podcastsOf(int hostId) {
        // Uses "palinsestoData" as the podcast title. A programme that lists the host twice adds
        // its podcasts twice.
        List<String> podcasts = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("programmi")) {
            JsonObject programme = element.getAsJsonObject();
            for (JsonElement id : programme.getAsJsonArray("conduttori")) {
                if (id.getAsInt() == hostId) {
                    for (JsonElement podcast : programme.getAsJsonArray("podcast")) {
                        podcasts.add(podcast.getAsJsonObject().get("palinsestoData").getAsString());
                    }
                }
            }
        }
        return podcasts;
    }

    /**
     * Linear search that returns the first match: byId("conduttori", "conduttoreId", 3) returns
     * the first host whose id is 3, and a missing id throws with the list name and the id.
     */
    private static JsonObject byId(String list, String idName, int id) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(idName).getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException(list + " " + id);
    }

    // endregion
}
