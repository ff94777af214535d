/*
 * Exercises live radio through RDSNextRadioManager and an RDSNextMediaService built by
 * Robolectric. Robolectric only records startService intents, so waitFor repeatedly drains them
 * into the service with startCommand, then advances the main looper by the real time that has
 * passed, until a condition holds. The service's reports reach the application as ACTION_MAIN
 * broadcasts carrying message and data extras, and mainMessages reads them back. Each test fixes
 * the server's clock to a video or an audio-only schedule slot. The manager singleton is nulled
 * before each test and destroyed after it, together with the service.
 */
package it.rds.rdsnext.mobile.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solterix.rds.library.media.player.RDSJSI3MetadataDTO;
import com.solterix.rds.library.media.player.RDSRadioMetadata;
import com.solterix.rds.library.media.service.RDSMediaService.MusicPlayerState;
import com.solterix.rds.library.media.util.RDSMediaUtil;
import com.solterix.rds.library.model.MusicLogDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import it.rds.rdsnext.mobile.AppHost;
import it.rds.rdsnext.mobile.RDSNextApplication;
import it.rds.rdsnext.mobile.common.RDSNextBootUpReceiver;
import it.rds.rdsnext.mobile.common.media.RDSNextMediaService;
import stubs.server.ApiServer;

/**
 * Live radio through RDSNextRadioManager: the intents it records are handed to the media service
 * that Robolectric builds, which plays the stand-in server's stream.
 */
@RunWith(RobolectricTestRunner.class)
public class RDSNextRadioManagerTest {

    // a Monday evening, in the schedule's video slot, and a Monday morning, in an audio-only one
    private static final LocalDateTime VIDEO_TIME = LocalDateTime.of(2024, 1, 1, 21, 0);
    /**
     * The default clock, set in setUp before the server starts, so most tests run outside the
     * video slot.
     */
    private static final LocalDateTime AUDIO_TIME = LocalDateTime.of(2024, 1, 1, 9, 0);

    private RDSNextApplication app;
    private ApiServer server;
    private ServiceController<RDSNextMediaService> service;
    /**
     * Grows by one for each delivered intent, so that every startCommand gets its own start id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // Nulling the singleton makes app.getRadioManager build a new manager for this test.
        singleton().set(null, null);
        app = (RDSNextApplication) RuntimeEnvironment.getApplication();
        ApiServer.setClock(clockAt(AUDIO_TIME));
        server = ApiServer.start(0);
    }

    @After
    public void tearDown() throws Exception {
        // the manager outlives the test's application: it must not hear the next test's service
        RDSNextRadioManager radio = (RDSNextRadioManager) singleton().get(null);
        // The manager is destroyed before the service, so that it stops listening before the next
        // test builds a new service.
        if (radio != null) {
            radio.destroy();
        }
        if (service != null) {
            service.destroy();
        }
        ApiServer.stop();
        ApiServer.setClock(Clock.systemDefaultZone());
    }

    @Test
    public void playThenStopReachesTheApplication() throws Exception {
        RDSNextRadioManager radio = app.getRadioManager();
        service = Robolectric.buildService(RDSNextMediaService.class).create();

        // playStream returns true when it accepts the URL; the state changes only once waitFor
        // delivers the recorded intents.
        assertTrue(radio.playStream(server.getBaseUrl() + "/stream/audio"));
        waitFor(() -> radio.getMediaPlayerState() == MusicPlayerState.PLAY);
        // By the time the player reaches PLAY, the service has posted a foreground notification.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // the answer to the manager's first question, then the playback
        assertEquals(Arrays.asList(MusicPlayerState.STOP, MusicPlayerState.BUFFERING, MusicPlayerState.PLAY),
                mainMessages("onRDSMediaPlayerServiceStateChanged"));

        // Only the final state is checked after stopping, because earlier broadcasts remain in the
        // recorded list.
        radio.stopStream();
        waitFor(() -> radio.getMediaPlayerState() == MusicPlayerState.STOP);
        List<Serializable> states = mainMessages("onRDSMediaPlayerServiceStateChanged");
        assertEquals(MusicPlayerState.STOP, states.get(states.size() - 1));
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void stopWhilePausedStopsAndReleasesTheWakeLock() throws Exception {
        RDSNextRadioManager radio = playThenPause();
        // The wake lock is checked before any intent is delivered, so it is released inside the
        // stopStream call itself.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        radio.stopStream();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        waitFor(() -> radio.getMediaPlayerState() == MusicPlayerState.STOP);
    }

    @Test
    public void toggleStopsAPauseResumedFromTheNotification() throws Exception {
        RDSNextRadioManager radio = playThenPause();
        // the notification's Play button
        shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        waitFor(() -> radio.getMediaPlayerState() == MusicPlayerState.PLAY);

        // From a PLAY that was resumed through the notification, toggling goes to STOP rather than
        // back to PAUSED.
        radio.togglePlayPauseStream();
        waitFor(() -> radio.getMediaPlayerState() == MusicPlayerState.STOP);
    }

    @Test
    public void streamMetadataGivesTheSongAndSwitchesVideo() throws Exception {
        ApiServer.setClock(clockAt(VIDEO_TIME));
        RDSNextRadioManager radio = app.getRadioManager();
        service = Robolectric.buildService(RDSNextMediaService.class).create();
        radio.playStream(server.getBaseUrl() + "/stream/audio");
        // The evening clock makes the application switch to video and send the mute action to the
        // service; both must have happened.
        waitFor(() -> app.isVideoOn() && sentToService("action_mute"));

        List<Serializable> received = mainMessages("onRDSMediaPlayerServiceMetadata");
        // The last metadata broadcast is parsed as JSI3 and turned into a MusicLogDTO, whose title
        // and id must match the server's current music log. The id is matched as an unquoted JSON
        // number.
        RDSRadioMetadata metadata = (RDSRadioMetadata) received.get(received.size() - 1);
        RDSJSI3MetadataDTO jsi3 = RDSMediaUtil.getJSI3Metadata(metadata);
        assertEquals("song", jsi3.getMetadataType());
        MusicLogDTO song = RDSMediaUtil.getMusicLogFromJSI3Metadata(jsi3);
        String current = AppHost.get(server.getBaseUrl() + ApiServer.PREFIX + "/musiclog/current", null);
        assertTrue(current, current.contains("\"music_log_title\":\"" + song.getMusic_log_title() + "\""));
        assertTrue(current.contains("\"music_log_idmusicdb\":" + song.getMusic_log_idmusicdb()));
        // The first VideoOn broadcast reports true and the second, after the clock moves back,
        // reports false.
        assertEquals(true, mainMessages("onRDSMediaPlayerServiceVideoOn").get(0));

        // Moving the server's clock back to the morning slot is enough: the looper keeps running
        // during waitFor until video goes off and the unmute action is sent.
        ApiServer.setClock(clockAt(AUDIO_TIME));
        waitFor(() -> !app.isVideoOn() && sentToService("action_unmute"));
        assertEquals(false, mainMessages("onRDSMediaPlayerServiceVideoOn").get(1));
    }

    @Test
    public void unreachableStreamReportsAnErrorAndStops() throws Exception {
        int port;
        // Binding to port 0 reserves a free port, and closing the socket leaves nothing listening
        // on it, so the stream connection fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        RDSNextRadioManager radio = app.getRadioManager();
        service = Robolectric.buildService(RDSNextMediaService.class).create();
        radio.playStream("http://127.0.0.1:" + port + "/stream/audio");
        waitFor(() -> !mainMessages("onRDSMediaPlayerServiceError").isEmpty());
        waitFor(() -> radio.getMediaPlayerState() == MusicPlayerState.STOP);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void bootReceiverCreatesTheManagerWhichAsksTheService() throws Exception {
        final List<Serializable> states = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast carries the player state in its playbackState extra.
                states.add(intent.getSerializableExtra("playbackState"));
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(RDSNextMediaService.BROADCAST_INTENT));

        // The boot receiver does not play; it only starts the service asking for the player state,
        // which the next lines check.
        new RDSNextBootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(RDSNextMediaService.class.getName(), started.getComponent().getClassName());
        assertEquals("action_playerstate", started.getAction());

        service = Robolectric.buildService(RDSNextMediaService.class).create();
        // Start id 1 here, since waitFor is never called in this test and startId is not used.
        service.withIntent(started).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one state broadcast, STOP, because nothing is playing.
        assertEquals(1, states.size());
        assertEquals(MusicPlayerState.STOP, states.get(0));
        // started as a foreground service, it went foreground, then left it with nothing to play
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    /**
     * Plays, waits for PLAY, pauses and waits for PAUSED; the caller continues from a paused
     * player whose service is still built.
     */
    private RDSNextRadioManager playThenPause() throws Exception {
        RDSNextRadioManager radio = app.getRadioManager();
        service = Robolectric.buildService(RDSNextMediaService.class).create();
        radio.playStream(server.getBaseUrl() + "/stream/audio");
        waitFor(() -> radio.getMediaPlayerState() == MusicPlayerState.PLAY);
        radio.pauseStream();
        waitFor(() -> radio.getMediaPlayerState() == MusicPlayerState.PAUSED);
        return radio;
    }

    private static Field singleton() throws Exception {
        Field instance = RDSNextRadioManager.class.getDeclaredField("_appInstance");
        instance.setAccessible(true);
        return instance;
    }

    /**
     * The same system zone is used for the conversion and for the clock, so local time read
     * through the clock is the time given here.
     */
    private static Clock clockAt(LocalDateTime time) {
        return Clock.fixed(time.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
    }

    /**
     * Hands the recorded intents to the service and lets the main looper's time pass as fast as
     * the real time in which the stream comes, until the condition holds.
     */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 600 rounds of at least 50 ms each, about half a minute. The condition is checked
        // before any delivery, so one that already holds returns without touching the service.
        long last = System.currentTimeMillis();
        for (int i = 0; i < 600; i++) {
            if (condition.call()) {
                return;
            }
            deliverIntents();
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            // Advancing by the measured real time keeps the looper's timers in step with stream
            // data that arrives on other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        throw new AssertionError("timed out");
    }

    /**
     * Every intent handed to the service, in order; sentToService searches it.
     */
    private final List<Intent> delivered = new ArrayList<>();

    private void deliverIntents() {
        Intent intent;
        // Each call removes the next recorded start, so intents for other components are drained
        // and dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(RDSNextMediaService.class.getName())) {
                delivered.add(intent);
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    private boolean sentToService(String action) {
        for (Intent intent : delivered) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The data of the application's ACTION_MAIN broadcasts with this message, in order.
     */
    private List<Serializable> mainMessages(String message) {
        List<Serializable> data = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // The broadcast list keeps everything since the application started, so callers pick
            // the last entry or a fixed position.
            if (Intent.ACTION_MAIN.equals(intent.getAction()) && message.equals(intent.getStringExtra("message"))) {
                data.add(intent.getSerializableExtra("data"));
            }
        }
        return data;
    }
}
