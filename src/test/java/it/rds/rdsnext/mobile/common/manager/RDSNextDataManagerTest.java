/*
 * Runs RDSNextDataManager the way the screens call it, against an ApiServer that is started once
 * for the class on a free port and named in the RDSApi host property. Before each test the
 * settings, likes and data manager singletons are nulled by reflection, so getInstance builds new
 * ones. The restart helper gives the data manager a proxy listener that records every callback as
 * its name followed by its arguments, and can hand each call on to a real delegate. Each test
 * triggers a manager call and then reads the callback with await, which runs the main looper until
 * that callback has arrived.
 */
package it.rds.rdsnext.mobile.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solterix.rds.library.api.RDSApi;
import com.solterix.rds.library.api.response.RDSApiLikesResponse;
import com.solterix.rds.library.api.response.RDSApiResponse;
import com.solterix.rds.library.model.MessageDTO;
import com.solterix.rds.library.model.MusicLogDTO;
import com.solterix.rds.library.model.PalinsestoDTO;
import com.solterix.rds.library.model.PlaylistDTO;
import com.solterix.rds.library.model.RDSLikeDTO;
import com.solterix.rds.library.radio.manager.RDSDataManager;

import it.rds.rdsnext.mobile.common.ui.RDSNextActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;

/**
 * RDSNextDataManager, as the screens use it, against the running stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RDSNextDataManagerTest {

    private static ApiServer server;

    /** Each listener call: its name, then its arguments. */
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * For each callback name, how many calls await has already returned; that count is the index
     * of the next call it waits for. After two awaits of onDMLoginExecuted it holds 2, so the next
     * await returns the third recorded call.
     */
    private final Map<String, Integer> seen = new HashMap<>();
    /**
     * The manager under test; restart replaces it within a test, while calls and seen keep
     * everything recorded before the restart.
     */
    private RDSNextDataManager dm;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and getBaseUrl reports the URL built on it,
        // which the tests compare against the stream URLs.
        server = ApiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
        // Cleared so that test classes running later in the same JVM do not inherit this server's
        // address.
        System.clearProperty(RDSApi.HOST_PROPERTY);
    }

    @Before
    public void setUp() throws Exception {
        // Set before each test, ahead of building the manager, so that the new manager is created
        // with this server's base URL in place.
        System.setProperty(RDSApi.HOST_PROPERTY, server.getBaseUrl());
        reset(RDSNextSettingsManager.class, "_instance");
        reset(RDSNextLikesManager.class, "_instance");
        dm = restart(null);
    }

    /**
     * Nulls a static field by reflection; setAccessible allows access to a private field, and
     * passing null as the target works only for static fields.
     */
    private static void reset(Class<?> singleton, String field) throws Exception {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * A new manager, as after a restart of the app, whose listener records each call and hands it
     * on to delegate (if any).
     */
    private RDSNextDataManager restart(Object delegate) throws Exception {
        // Only the data manager's singleton is dropped here; the settings and likes managers
        // survive, so whatever the previous manager stored is still there, as after a restart of
        // the app.
        reset(RDSNextDataManager.class, "_appDataManager");
        RDSNextDataManager manager = RDSNextDataManager.getInstance(RuntimeEnvironment.getApplication());
        // A single proxy implements both listener interfaces, so the same object can be registered
        // through both setters below and records every callback in one list.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RDSDataManager.RDSDataManagerInterface.class, RDSNextDataManager.RDSNextDataManagerListener.class},
                (proxy, method, args) -> {
                    // Object's own methods are answered here: equals and hashCode by identity and
                    // toString as a fixed word. They are neither recorded nor forwarded, so a
                    // manager that compares or prints its listener adds nothing to calls.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "listener";
                    }
                    // Slot 0 holds the method name and the arguments follow it; args is null for a
                    // method without parameters, which gives a one-slot array.
                    Object[] call = new Object[1 + (args != null ? args.length : 0)];
                    call[0] = method.getName();
                    if (args != null) System.arraycopy(args, 0, call, 1, args.length);
                    calls.add(call);
                    // With a delegate, the same arguments reach it by reflection and its return
                    // value is passed back to the manager; without one, every callback returns
                    // null.
                    return delegate != null ? method.invoke(delegate, args) : null;
                });
        manager.setListener((RDSDataManager.RDSDataManagerInterface) listener);
        manager.setNextDataManagerListener((RDSNextDataManager.RDSNextDataManagerListener) listener);
        return manager;
    }

    /**
     * Only the arguments are returned, with the name stripped off, in the order the callbacks were
     * recorded.
     */
    private List<Object[]> calls(String name) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) found.add(Arrays.copyOfRange(call, 1, call.length));
        }
        return found;
    }

    /** The arguments of the next call of name not yet awaited, letting the main looper run. */
    private Object[] await(String name) throws InterruptedException {
        // The loop runs for at most ten seconds of real time. Each round runs the main looper's
        // queued work, then sleeps briefly so that the network threads can post their results.
        int wanted = seen.containsKey(name) ? seen.get(name) : 0;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Object[]> found = calls(name);
            if (found.size() > wanted) {
                seen.put(name, wanted + 1);
                return found.get(wanted);
            }
            Thread.sleep(5);
        }
        // fail throws an AssertionError naming the missing callback, so the return after it is
        // never reached.
        fail("no " + name);
        return null;
    }

    /**
     * GregorianCalendar counts months from zero, so month 4 here is May. The login test reads the
     * birth date back with that month.
     */
    private void registerAndLogin(String email) throws InterruptedException {
        dm.register("Ada", "Lovelace", email, "segreta", "3330000000", "Roma",
                new GregorianCalendar(1990, 4, 4).getTime(), "ada", null, Arrays.asList(true, false, true, false));
        // For both register and login, the callback's first argument is the success flag.
        assertEquals(true, await("onDMRegisterExecuted")[0]);
        dm.loginWithUsername(email, "segreta");
        assertEquals(true, await("onDMLoginExecuted")[0]);
    }

    @Test
    public void configurationGoesIntoTheSettings() throws Exception {
        dm.updateStreamUrl();
        await("onDMConfigurationParsed");
        // The stream URL is built on the server's base URL, so it matches whichever port the
        // server received.
        assertEquals(server.getBaseUrl() + "/stream/audio", await("onDMStreamUrlChanged")[0]);
        assertEquals(server.getBaseUrl() + "/stream/audio", dm.getStreamUrl());
        assertEquals(server.getBaseUrl() + "/stream/video-low", dm.getStreamVideoUrl());
        assertEquals(true, await("onDMBackstage")[0]);
        assertTrue(dm.getConcorso().isAttivo());

        // The same configuration again changes nothing.
        dm.updateStreamUrl();
        await("onDMConfigurationParsed");
        assertEquals(1, calls("onDMStreamUrlChanged").size());
    }

    @Test
    public void registerLoginAutoLoginAndLogout() throws Exception {
        dm.register("Ada", "Lovelace", "ada@radio.example", "segreta", "3330000000", "Roma",
                new GregorianCalendar(1990, 4, 4).getTime(), "ada", null, Arrays.asList(true, false, true, false));
        assertEquals(true, await("onDMRegisterExecuted")[0]);

        // A wrong password must report false with the server's message as the second argument, and
        // must leave no user logged in.
        dm.loginWithUsername("ada@radio.example", "sbagliata");
        Object[] refused = await("onDMLoginExecuted");
        assertEquals(false, refused[0]);
        assertEquals("Email o password non corretti", refused[1]);
        assertFalse(dm.userIsLogged());

        dm.loginWithUsername("ada@radio.example", "segreta");
        assertEquals(true, await("onDMLoginExecuted")[0]);
        // The birth date comes back in year-month-day form, and the third consent flag of the
        // list, true, is stored as 1.
        assertEquals("1990-05-04", dm.getCurrentUser().getRds_user_data_date_birth());
        assertEquals(1, dm.getCurrentUser().getProfile_privacy_3());
        int userId = dm.getCurrentUserId();

        // The new manager starts logged out, but autoLogin still succeeds with the same user id
        // and nickname, because it reads what the surviving settings manager kept.
        dm = restart(null);
        assertFalse(dm.userIsLogged());
        dm.autoLogin();
        assertEquals(true, await("onDMLoginExecuted")[0]);
        assertEquals(userId, dm.getCurrentUserId());
        assertEquals("ada", dm.getCurrentUser().getRds_user_data_nickname());

        dm.logout();
        await("onDMLogoutExecuted");
        assertFalse(dm.userIsLogged());
        dm = restart(null);
        dm.autoLogin();
        shadowOf(Looper.getMainLooper()).idle();
        // Three logins in total: the refused one, the accepted one and the auto-login. The
        // auto-login after logout adds no callback and leaves the user logged out.
        assertEquals(3, calls("onDMLoginExecuted").size());
        assertFalse(dm.userIsLogged());
    }

    @Test
    public void likesBatchIsSentAndCleared() throws Exception {
        // The app's own activity is the listener, as on screen: it clears the batch once sent.
        dm = restart(new RDSNextActivity());
        registerAndLogin("likes@radio.example");
        // After login the activity loads the user's likes, which resets the batch.
        await("onDMLikesRefresh");
        RDSNextLikesManager likes = RDSNextLikesManager.getInstance(dm);

        likes.addSongLike("5003");
        likes.startLikeUpdater();
        // idleFor advances the looper's clock by ten seconds, which lets the updater's scheduled
        // send run. A status of 0 in the response counts as success here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, ((RDSApiResponse) await("onDMLikesUpdate")[0]).getStatus());

        // The next batch holds only what came after: a podcast like, and a message liked then
        // unliked, which sends the removal.
        likes.addPodcastLike("101");
        likes.addCommentoLike("m1");
        likes.removeMessageLike("m1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await("onDMLikesUpdate");
        likes.stopLikeUpdater();

        // What the server kept, read back as after the next login.
        dm.getUserLikes();
        // A song like counted once, one podcast like and no comment likes: the comment liked and
        // then unliked leaves nothing stored.
        RDSApiLikesResponse stored = (RDSApiLikesResponse) await("onDMLikesRefresh")[0];
        Map<String, Integer> counts = new HashMap<>();
        for (RDSLikeDTO like : stored.getLikes().getSongLikes()) {
            counts.put(like.getObjId(), like.getLikes());
        }
        assertEquals(Integer.valueOf(1), counts.get("5003"));
        assertEquals("101", stored.getLikes().getPodcastLikes().get(0).getObjId());
        assertEquals(0, stored.getLikes().getCommentoLikes().size());
    }

    @Test
    public void messageSentIsReadBack() throws Exception {
        registerAndLogin("messages@radio.example");

        // sendMessage returns the local copy at once, and the delivery result arrives later
        // through the listener.
        MessageDTO local = dm.sendMessage("Ciao studio!", "ada", "NOIMG");
        assertEquals("Ciao studio!", local.getMessage());
        assertEquals(true, await("onDMMessageWasDelivered")[0]);

        dm.updateMessages();
        @SuppressWarnings("unchecked")
        List<MessageDTO> wall = (List<MessageDTO>) await("onDMMessages")[0];
        // The message just sent is the first entry of the list that the server returns.
        assertEquals("Ciao studio!", wall.get(0).getMessage());
        assertEquals("ada", wall.get(0).getNickname());
        // The home screen puts its own message on top of the list it got.
        wall.add(0, local);
    }

    @Test
    public void onAirFollowsTheSchedule() throws Exception {
        // A Monday at 07:30.
        ApiServer.setClock(Clock.fixed(LocalDateTime.of(2024, 6, 17, 7, 30).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
        try {
            // Each await below tracks its own callback name, so the three callbacks may arrive in
            // any order.
            dm.startMetadataUpdateThread();
            PalinsestoDTO onair = (PalinsestoDTO) await("onDMOnair")[0];
            assertEquals("Buongiorno Next", onair.getConduzioneProg());
            assertEquals("Giulia Ferri e Marco Valli", onair.getConduttoriNomeCompleto());
            MusicLogDTO song = (MusicLogDTO) await("onDMMusicLogData")[0];
            // The manager keeps the very object it passed to the listener, not a copy.
            assertSame(song, dm.getCurrentMusicLog());
            PlaylistDTO played = (PlaylistDTO) await("onDMBraniTrasmessi")[0];
            assertFalse(played.getList().isEmpty());
            dm.stopMetadataUpdateThread();
        } finally {
            // Restored in finally, so a failed assertion cannot leave the fixed time in place for
            // the next tests.
            ApiServer.setClock(Clock.systemDefaultZone());
        }
    }
}
