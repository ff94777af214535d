/*
 * Calls each group of RDSApi endpoints against a local server that AppHost starts once for the
 * class, and checks the parsed responses field by field. Every call reports through a Result
 * recorder whose await idles the main looper until one of the three callbacks fires; ok also
 * requires a success. The typed subclasses only bind Result to the callback interfaces that some
 * endpoints take. The clock and host are changed only inside try/finally and restored there. The
 * session test walks one account from registration through likes and notifications to logout, so
 * its calls depend on their order.
 */
package com.solterix.rds.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.solterix.rds.library.api.callback.RDSApiBaseCallback;
import com.solterix.rds.library.api.callback.RDSApiCallback;
import com.solterix.rds.library.api.callback.RDSApiContactsCallback;
import com.solterix.rds.library.api.callback.RDSApiLikesCallback;
import com.solterix.rds.library.api.callback.RDSApiNetworkChannelCurrentCallback;
import com.solterix.rds.library.api.callback.RDSApiNetworkChannelsCallback;
import com.solterix.rds.library.api.callback.RDSApiPodcastOnDemandCallback;
import com.solterix.rds.library.api.callback.RDSApiProgrammiCallback;
import com.solterix.rds.library.api.response.ConfigurationResponse;
import com.solterix.rds.library.api.response.NotifHistoryResponse;
import com.solterix.rds.library.api.response.NotificationStatusResponse;
import com.solterix.rds.library.api.response.RDSApiContactsResponse;
import com.solterix.rds.library.api.response.RDSApiLikesResponse;
import com.solterix.rds.library.api.response.RDSApiNetworkChannelCurrentResponse;
import com.solterix.rds.library.api.response.RDSApiNetworkChannelsResponse;
import com.solterix.rds.library.api.response.RDSApiPodcastOnDemandResponse;
import com.solterix.rds.library.api.response.RDSApiProgrammiResponse;
import com.solterix.rds.library.api.response.RDSApiResponse;
import com.solterix.rds.library.model.PalinsestoDTO;
import com.solterix.rds.library.model.PlaylistDTO;
import com.solterix.rds.library.model.RDSLikeDTO;
import com.solterix.rds.library.model.RDSLikeGroupDTO;
import com.solterix.rds.library.model.RDSUserDTO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import it.rds.rdsnext.mobile.AppHost;
import stubs.server.ApiServer;

/**
 * RDSApi against the running stand-in server, each answer parsed into the fields the screens read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RDSApiTest {

    /**
     * Shared by all tests in the class; its base URL shows up in the media and stream URLs of the
     * answers.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppHost.stopServer();
    }

    /** The client for the base paths that the stand-in answers, with no login. */
    public static RDSApi api() {
        RDSApiConfig config = new RDSApiConfig();
        config.setBasePath("https://api.radio.example");
        config.setBasePathV2("https://api.radio.example");
        config.setApiVersion("v1");
        config.setRadio("rdsnext");
        config.setUseV2(true);
        RDSApi api = RDSApi.getInstance(config);
        // Starts without a token, which the calls that need a login rely on in order to be
        // refused.
        api.setAuthToken(null);
        return api;
    }

    /** Records the answer of one call. */
    static class Result<T> implements RDSApiBaseCallback<T> {
        /**
         * Each callback sets its own field plus done; a second callback would add its field
         * without clearing the others.
         */
        T success;
        String failure;
        String unauthorized;
        boolean done;

        @Override
        public void onSuccess(T response) {
            success = response;
            done = true;
        }

        @Override
        public void onFailure(String errorMessage) {
            failure = errorMessage;
            done = true;
        }

        @Override
        public void onUnauthorized(String errorMessage) {
            unauthorized = errorMessage;
            done = true;
        }

        /** Waits for the answer, letting the main looper deliver it. */
        Result<T> await() throws InterruptedException {
            // A ten-second limit, and the loop ends as soon as any callback has run.
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            // Fails with no answer if nothing arrived in time, even in tests that expect a
            // failure.
            assertTrue("no answer", done);
            return this;
        }

        /**
         * For calls that must succeed: a failure or unauthorized answer fails the test.
         */
        T ok() throws InterruptedException {
            await();
            assertNull(failure);
            assertNull(unauthorized);
            assertNotNull(success);
            return success;
        }
    }

    /**
     * These subclasses only tie Result to each endpoint's callback type and add nothing else.
     */
    static class Plain extends Result<RDSApiResponse> implements RDSApiCallback {
    }

    static class Programmi extends Result<RDSApiProgrammiResponse> implements RDSApiProgrammiCallback {
    }

    static class Podcast extends Result<RDSApiPodcastOnDemandResponse> implements RDSApiPodcastOnDemandCallback {
    }

    static class Contacts extends Result<RDSApiContactsResponse> implements RDSApiContactsCallback {
    }

    static class Channels extends Result<RDSApiNetworkChannelsResponse> implements RDSApiNetworkChannelsCallback {
    }

    static class Current extends Result<RDSApiNetworkChannelCurrentResponse> implements RDSApiNetworkChannelCurrentCallback {
    }

    static class Likes extends Result<RDSApiLikesResponse> implements RDSApiLikesCallback {
    }

    @Test
    public void programmesPodcastsContactsAndChannels() throws Exception {
        RDSApi api = api();

        Programmi programmi = new Programmi();
        api.callGetProgrammi(null, programmi);
        RDSApiProgrammiResponse list = programmi.ok();
        assertEquals("Buongiorno Next", list.getData().get(0).getConduzioneProg());
        assertEquals("Giulia Ferri e Marco Valli", list.getData().get(0).getConduzioneConduttoriDescription());

        Podcast byProgramma = new Podcast();
        // Podcasts of the first listed programme, looked up by its id.
        api.callGetPodcastByProgramma(list.getData().get(0).getConduzioneId(), null, byProgramma);
        assertEquals(3, byProgramma.ok().getPodcast().size());
        assertEquals(list.getData().get(0).getConduzioneId(), byProgramma.success.getPodcast().get(0).getConduzioneId());
        // Audio URLs point at the running server's base URL, not at the configured host.
        assertEquals(server.getBaseUrl() + "/stream/podcast/101/audio", byProgramma.success.getPodcast().get(0).getAudioUrl());

        // Sara Conti hosts Next Morning and Weekend Next.
        Podcast byConduttore = new Podcast();
        api.callGetPodcastByConduttore(3, null, byConduttore);
        assertEquals(3, byConduttore.ok().getPodcast().size());

        Contacts contacts = new Contacts();
        api.callGetContacts(null, contacts);
        assertEquals("Telefono", contacts.ok().getData().get(0).getContattoText());

        Channels channels = new Channels();
        api.callGetNetworkChannels(null, channels);
        assertEquals(3, channels.ok().getItems().size());
        Current current = new Current();
        // The current-song request follows the URL that the channel list gives, not a path built
        // here.
        api.callGetNetworkChannelCurrent(channels.success.getItems().get(0).getCurrentUrl(), null, current);
        assertNotNull(current.ok().getCurrentSong().getMusic_log_title());
        assertNotNull(current.success.getNextSong());
    }

    @Test
    public void scheduleAndSongsFollowTheClock() throws Exception {
        // A Saturday at 14:00.
        java.time.Instant saturday = LocalDateTime.of(2024, 6, 15, 14, 0).atZone(ZoneId.systemDefault()).toInstant();
        // The fixed clock decides what is on air and which songs count as current or played.
        ApiServer.setClock(Clock.fixed(saturday, ZoneId.systemDefault()));
        try {
            RDSApi api = api();
            Result<PalinsestoDTO> onair = new Result<>();
            api.callGetOnair(onair);
            assertEquals("Next Pomeriggio", onair.ok().getConduzioneProg());
            assertEquals("Elena Russo", onair.success.getConduttori().get(0).getNomeComepleto());

            Result<List<PalinsestoDTO>> monday = new Result<>();
            api.callGetPalinsesto(1, monday);
            assertEquals(6, monday.ok().size());
            assertEquals("Buongiorno Next", monday.success.get(1).getConduzioneProg());
            assertEquals("06:00", monday.success.get(1).getOraInizio());

            // The song on air started before the clock and the next one starts after it; the last
            // one played came before.
            Result<PlaylistDTO> current = new Result<>();
            api.callGetCurrentPlaylist(current);
            Result<PlaylistDTO> played = new Result<>();
            api.callGetPlayedSongs(null, null, 0, played);
            long now = saturday.toEpochMilli();
            // The first current entry has already started and the second has not: the one on air
            // is at index 0, the next at 1.
            assertTrue(current.ok().getList().get(0).getDatetime().getTime() <= now);
            assertTrue(current.success.getList().get(1).getDatetime().getTime() > now);
            assertTrue(played.ok().getList().get(0).getDatetime().before(current.success.getList().get(0).getDatetime()));
            // Played songs come newest first, and all are older than the one on air.
            assertTrue(played.success.getList().get(1).getDatetime().before(played.success.getList().get(0).getDatetime()));
        } finally {
            // Restores the real clock even if an assertion fails.
            ApiServer.setClock(Clock.systemDefaultZone());
        }
    }

    @Test
    public void sessionLikesAndNotifications() throws Exception {
        RDSApi api = api();
        // The registration form keyed as the API expects; terms is a list of four flags in order.
        Map<String, Object> user = new HashMap<>();
        user.put("rds_user_data_email", "likes@radio.example");
        user.put("rds_user_data_nome", "Ada");
        user.put("password", "segreta");
        user.put("terms", Arrays.asList(true, true, false, false));
        Plain register = new Plain();
        api.callPostRegister(user, register);
        assertEquals(0, register.ok().getStatus());

        Result<RDSUserDTO> wrong = new Result<>();
        api.callPostLogin("likes@radio.example", "sbagliata", wrong);
        // A wrong password comes through onUnauthorized with the server's message, not through
        // onFailure.
        assertEquals("Email o password non corretti", wrong.await().unauthorized);

        Result<RDSUserDTO> login = new Result<>();
        api.callPostLogin("likes@radio.example", "segreta", login);
        RDSUserDTO logged = login.ok();
        assertEquals("Ada", logged.getRds_user_data_nome());
        assertEquals(1, logged.getProfile_privacy_2());

        // Without the token the user's likes are refused.
        Likes refused = new Likes();
        // No token is set yet, so reading likes is refused through onUnauthorized.
        api.callGetLikes(logged.getRds_user_id(), null, refused);
        assertNotNull(refused.await().unauthorized);

        // From here on, every call carries the login token.
        api.setAuthToken(logged.getRds_auth_token());
        RDSLikeGroupDTO group = new RDSLikeGroupDTO();
        group.setSongLikes(new ArrayList<>(Arrays.asList(new RDSLikeDTO("5001", 1), new RDSLikeDTO("5002", 1))));
        Plain sent = new Plain();
        api.callPostSendLikes(logged.getRds_user_id(), group, null, sent);
        sent.ok();
        // A value of -1 for 5002 withdraws that like, so only 5001 remains.
        group.setSongLikes(new ArrayList<>(Arrays.asList(new RDSLikeDTO("5002", -1))));
        Plain unliked = new Plain();
        api.callPostSendLikes(logged.getRds_user_id(), group, null, unliked);
        unliked.ok();
        Likes likes = new Likes();
        api.callGetLikes(logged.getRds_user_id(), null, likes);
        List<RDSLikeDTO> songs = likes.ok().getLikes().getSongLikes();
        assertEquals(1, songs.size());
        assertEquals("5001", songs.get(0).getObjId());

        Result<NotifHistoryResponse> history = new Result<>();
        api.callGetNotifHistory(history);
        assertEquals(3, history.ok().getReceived().size());
        Plain deleted = new Plain();
        // Deletes the middle one of the three notifications.
        api.callPostDeleteNotification(history.success.getReceived().get(1), false, deleted);
        deleted.ok();
        Plain read = new Plain();
        api.callPostReadNotifications(read);
        read.ok();
        Result<NotificationStatusResponse> status = new Result<>();
        api.callGetNotificationStatus(status);
        assertEquals(0, status.ok().getNotificheToRead());
        Result<NotifHistoryResponse> after = new Result<>();
        api.callGetNotifHistory(after);
        assertEquals(2, after.ok().getReceived().size());
        // The former third entry is now second, so only the deleted notification was removed and
        // the order was kept.
        assertEquals(history.success.getReceived().get(2).getMessaggio(), after.success.getReceived().get(1).getMessaggio());

        Plain logout = new Plain();
        // After logout the same client's next user request is unauthorized, so the old token no
        // longer works.
        api.callPostLogout(logout);
        logout.ok();
        Result<RDSUserDTO> me = new Result<>();
        api.callGetUser(me);
        assertNotNull(me.await().unauthorized);
    }

    @Test
    public void configurationAndServerDown() throws Exception {
        RDSApi api = api();
        Result<ConfigurationResponse> config = new Result<>();
        api.callGetConfiguration(config);
        // Configuration stream URLs also point at the running server.
        assertEquals(server.getBaseUrl() + "/stream/audio", config.ok().getStreamUrlAudio());
        assertTrue(config.success.getConcorso().isAttivo());

        // Points the client at a loopback port with no listener, so the call fails with a
        // connection error instead of a response.
        System.setProperty(RDSApi.HOST_PROPERTY, "http://127.0.0.1:1");
        try {
            Programmi programmi = new Programmi();
            api.callGetProgrammi(null, programmi);
            // A network error reaches onFailure.
            assertNotNull(programmi.await().failure);
        } finally {
            // Sets the host back to the server's URL rather than to its value before the test, so
            // later calls keep reaching the server.
            System.setProperty(RDSApi.HOST_PROPERTY, server.getBaseUrl());
        }
    }
}
