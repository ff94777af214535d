/*
 * Connects a MediaBrowserCompat to RDSNextMediaService as a car would, and walks the root, the
 * on-air tab and the podcast tab with the programmes that RDSNextDataManager loaded from an
 * ApiServer on a free port. Before each test the singletons of RDSNextMediaBrowser and
 * RDSNextDataManager are nulled. load subscribes to a parent id, runs the main looper and returns
 * what the subscription delivered. The test also looks items up by spoken title through
 * RDSNextMediaBrowser.getItemByTitle.
 */
package it.rds.rdsnext.mobile.common.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;

import androidx.annotation.NonNull;

import com.solterix.rds.library.media.browser.RDSMediaBrowserItemDTO;
import com.solterix.rds.library.media.browser.RDSMediaBrowserPlayableItemDTO;
import com.solterix.rds.library.model.RDSConduzioneDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.RDSNextApplication;
import it.rds.rdsnext.mobile.common.manager.RDSNextDataManager;
import stubs.server.ApiServer;

/**
 * The Android Auto tree: a media browser connected to the media service, as a car connects, over
 * the programmes and podcasts the data manager got from the stand-in server; and voice search.
 */
@RunWith(RobolectricTestRunner.class)
public class RDSNextMediaBrowserTest {

    private RDSNextApplication app;
    private ApiServer server;
    private ServiceController<RDSNextMediaService> service;
    private MediaBrowserCompat mediaBrowser;
    /**
     * Children by parent id, filled by the subscription callbacks in load.
     */
    private final Map<String, List<MediaBrowserCompat.MediaItem>> children = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Nulls every field whose type is the class itself, which finds the singleton fields
        // without naming them.
        for (Class<?> singleton : new Class<?>[]{RDSNextMediaBrowser.class, RDSNextDataManager.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        app = (RDSNextApplication) RuntimeEnvironment.getApplication();
        server = ApiServer.start(0);
        // Set after the data manager singleton is cleared and before the test builds a new one.
        System.setProperty("rds.api.host", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
        }
        if (service != null) {
            service.destroy();
        }
        ApiServer.stop();
        System.clearProperty("rds.api.host");
    }

    @Test
    public void carBrowsesOnAirAndPodcastsAndSearchesByVoice() throws Exception {
        RDSNextDataManager dataManager = RDSNextDataManager.getInstance(app);
        dataManager.getProgrammi();
        // Polls up to 100 rounds of 50 ms looper time plus 50 ms of real sleep, until every
        // programme has its podcast list. It does not fail on its own; the assertions below do.
        for (int i = 0; i < 100 && !podcastsLoaded(dataManager.getLastProgrammi()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }

        service = Robolectric.buildService(RDSNextMediaService.class).create();
        ComponentName component = new ComponentName(app, RDSNextMediaService.class);
        // Robolectric has no bound service, so the binder that the service returns for the media
        // browse action is registered for its component, and MediaBrowserCompat's bindService
        // receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                service.get().onBind(new Intent("android.media.browse.MediaBrowserService")));
        mediaBrowser = new MediaBrowserCompat(app, component, new MediaBrowserCompat.ConnectionCallback(), null);
        mediaBrowser.connect();
        // Running the looper completes the connection; until then getRoot is not available.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("RDSNEXTROOT", mediaBrowser.getRoot());

        List<MediaBrowserCompat.MediaItem> tabs = load("RDSNEXTROOT");
        assertEquals(2, tabs.size());
        assertEquals("onair_tab", tabs.get(0).getMediaId());
        assertTrue(tabs.get(0).isBrowsable());
        assertEquals("podcast_tab", tabs.get(1).getMediaId());

        List<MediaBrowserCompat.MediaItem> onAir = load("onair_tab");
        assertEquals(1, onAir.size());
        assertTrue(onAir.get(0).isPlayable());
        assertEquals(app.getString(R.string.mediasession_title), onAir.get(0).getDescription().getTitle().toString());

        List<MediaBrowserCompat.MediaItem> programmes = load("podcast_tab");
        RDSConduzioneDTO first = dataManager.getLastProgrammi().get(0);
        // The podcast tab has one item per loaded programme, with ids made of a prefix and the
        // programme id.
        assertEquals(dataManager.getLastProgrammi().size(), programmes.size());
        assertEquals("conduzione_item_" + first.getConduzioneId(), programmes.get(0).getMediaId());
        List<MediaBrowserCompat.MediaItem> podcasts = load(programmes.get(0).getMediaId());
        assertEquals(first.getPodcasts().size(), podcasts.size());
        assertTrue(podcasts.get(0).isPlayable());
        assertEquals(first.getConduzioneProg(), podcasts.get(0).getDescription().getSubtitle().toString());

        RDSNextMediaBrowser browser = RDSNextMediaBrowser.getInstance(app);
        // a podcast is found by its title, whatever the case
        String podcastTitle = podcasts.get(0).getDescription().getTitle().toString();
        // The lookup ignores case, so the upper-cased title finds the same item.
        RDSMediaBrowserItemDTO found = browser.getItemByTitle(podcastTitle.toUpperCase());
        assertEquals(podcasts.get(0).getMediaId(), found.getItemId());
        // The test expects content type 3 for a podcast item and 2 for the live item.
        assertEquals(3, ((RDSMediaBrowserPlayableItemDTO) found).getContentType());
        assertTrue(((RDSMediaBrowserPlayableItemDTO) found).getItemUrl().startsWith(server.getBaseUrl() + "/stream/podcast/"));
        // asking for the radio itself plays the live stream
        RDSMediaBrowserPlayableItemDTO live = (RDSMediaBrowserPlayableItemDTO) browser.getItemByTitle("Metti la diretta");
        assertEquals("onair_item", live.getItemId());
        assertEquals(2, live.getContentType());
    }

    /**
     * False for a null or empty list, and false as soon as any programme still has no podcast
     * list.
     */
    private static boolean podcastsLoaded(List<RDSConduzioneDTO> programmes) {
        if (programmes == null || programmes.isEmpty()) {
            return false;
        }
        for (RDSConduzioneDTO programme : programmes) {
            if (programme.getPodcasts() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null if the subscription has not delivered by the time the looper is idle.
     */
    private List<MediaBrowserCompat.MediaItem> load(String parentId) {
        mediaBrowser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(@NonNull String parent, @NonNull List<MediaBrowserCompat.MediaItem> items) {
                children.put(parent, items);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return children.get(parentId);
    }
}
