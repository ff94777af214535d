/*
 * Wraps RDSApi: most public methods start one request and usually turn its three outcomes,
 * success, failure and unauthorized, into one listener call, with null, false or 0 standing for
 * failure. Several requests first check a switch in RDSApiConfig; a disabled feature either
 * returns silently or posts a null reply through the main-thread handler. The session lives in
 * three places, currentUser, the RDSApi token and the kept preference, which startSession and
 * clearSession change together. The on-air and message pollers are self-reposting Runnables on
 * that handler, removed by their stop calls.
 */
package com.solterix.rds.library.radio.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.solterix.rds.library.api.RDSApi;
import com.solterix.rds.library.api.RDSApiConfig;
import com.solterix.rds.library.api.callback.RDSApiBaseCallback;
import com.solterix.rds.library.api.callback.RDSApiCallback;
import com.solterix.rds.library.api.response.ConfigurationResponse;
import com.solterix.rds.library.api.response.DedicaHistoryResponse;
import com.solterix.rds.library.api.response.NotifHistoryResponse;
import com.solterix.rds.library.api.response.NotificationStatusResponse;
import com.solterix.rds.library.api.response.RDSApiNetworkChannelCurrentResponse;
import com.solterix.rds.library.api.response.RDSApiNetworkChannelsResponse;
import com.solterix.rds.library.api.response.RDSApiPalinsestoResponse;
import com.solterix.rds.library.api.response.RDSApiResponse;
import com.solterix.rds.library.api.response.RDSApiTipologiaScherziResponse;
import com.solterix.rds.library.model.AlarmDTO;
import com.solterix.rds.library.model.DedicaDTO;
import com.solterix.rds.library.model.FavouriteDTO;
import com.solterix.rds.library.model.MessageDTO;
import com.solterix.rds.library.model.MusicLogDTO;
import com.solterix.rds.library.model.NotificationDTO;
import com.solterix.rds.library.model.PalinsestoDTO;
import com.solterix.rds.library.model.PlaylistDTO;
import com.solterix.rds.library.model.PodcastCategoryDTO;
import com.solterix.rds.library.model.PodcastItemDTO;
import com.solterix.rds.library.model.RDSMeteoDTO;
import com.solterix.rds.library.model.RDSSitePalinsestoSubtemplatesDTO;
import com.solterix.rds.library.model.RDSSongLogDTO;
import com.solterix.rds.library.model.RDSTimeMachineEventDTO;
import com.solterix.rds.library.model.RDSUserDTO;
import com.solterix.rds.library.util.GsonUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Session and data of the app: the logged user (whose token is kept in the settings so that
 * autoLogin resumes the session), the device's push token, the periodic polling of what is on air
 * and of the message wall. Every request goes through RDSApi and every result reaches the single
 * listener on the main thread.
 */
public class RDSDataManager {

    private static final String TAG = "RDSDataManager";

    /**
     * Keys in the settings' SharedPreferences: the auth token is written by startSession and
     * removed by clearSession; the push token changes only through setDeviceToken.
     */
    private static final String SETTINGS_AUTH_TOKEN = "rdsAuthToken";
    private static final String SETTINGS_DEVICE_TOKEN = "rdsDeviceToken";

    /* Time in milliseconds between two polls of the on-air programme and song. */
    private static final int METADATA_INTERVAL = 30000;
    /* Time in milliseconds between two polls of the message wall. */
    private static final int MESSAGES_INTERVAL = 30000;

    protected Context ctx;
    /**
     * One listener at a time; every callback reads this field when the answer arrives and skips
     * the call when it is null, so results that land while no listener is set are dropped.
     */
    protected RDSDataManagerInterface listener;
    /**
     * Non-null exactly while a session is active: set by startSession, replaced by a successful
     * updateUser reread, and cleared by clearSession.
     */
    protected RDSUserDTO currentUser;

    /**
     * Built on first use by getApi; the code in this class goes through getApi, never through this
     * field.
     */
    private RDSApi api;
    /**
     * The last song reported to the listener, kept to tell a new song from the same one polled
     * again.
     */
    private MusicLogDTO currentMusicLog;
    /**
     * Bound to the main looper, so both pollers and the immediate null replies run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null while the metadata poller is scheduled; startMetadataUpdateThread creates it, and
     * the stop that brings metadataStarts to zero clears it.
     */
    private Runnable metadataRunnable;
    /** Screens that asked for the polling and haven't stopped it yet. */
    private int metadataStarts;
    /**
     * Non-null while the wall poller is scheduled; unlike metadata polling there is no count, so
     * one disable stops it.
     */
    private Runnable messagesRunnable;

    /**
     * Only subclasses can build one; the context is stored, and no request or preference access
     * happens here.
     */
    protected RDSDataManager(Context context) {
        this.ctx = context;
    }

    /**
     * Replaces any earlier listener; a request still in flight reports to whichever listener is
     * set when its answer arrives.
     */
    public void setListener(RDSDataManagerInterface listener) {
        this.listener = listener;
    }

    /**
     * The app's subclass gives its configuration.
     */
    public RDSApiConfig getApiConfig() {
        // A new default configuration on every call; getApi uses it once, while the feature
        // switches below call it again at each check.
        return new RDSApiConfig();
    }

    /**
     * The app's subclass gives its settings, where the session and the push token are kept.
     */
    protected RDSSettingsManager getSettingsManager() {
        // A subclass has to return a settings manager here: getPreferences reads its
        // sharedPreferences, and autoLogin, the device token and every session change go through
        // it.
        return null;
    }

    /**
     * The app's subclass gives the audio stream address.
     */
    public String getStreamUrl() {
        return null;
    }

    /**
     * Hook for the app's subclass, called with each configuration downloaded by updateStreamUrl.
     */
    protected void parseConfiguration(ConfigurationResponse response) {
    }

    public RDSApi getApi() {
        // The configuration and the user's token reach the API only when it is first built;
        // afterwards startSession, clearSession and autoLogin set the token directly.
        if (api == null) {
            api = RDSApi.getInstance(getApiConfig());
            api.setAuthToken(currentUser != null ? currentUser.getRds_auth_token() : null);
        }
        return api;
    }

    // region Session

    public boolean userIsLogged() {
        // Based only on the user object, not on a kept token, so it stays false while autoLogin is
        // waiting for the server.
        return currentUser != null;
    }

    public RDSUserDTO getCurrentUser() {
        return currentUser;
    }

    public int getCurrentUserId() {
        // 0 when nobody is logged.
        return currentUser != null ? currentUser.getRds_user_id() : 0;
    }

    public String getDeviceToken() {
        // null until setDeviceToken has stored a value.
        return getPreferences().getString(SETTINGS_DEVICE_TOKEN, null);
    }

    public void setDeviceToken(String token) {
        // commit writes to disk before returning, on the calling thread, unlike apply.
        getPreferences().edit().putString(SETTINGS_DEVICE_TOKEN, token).commit();
    }

    /**
     * Resumes the session kept from an earlier login. Nothing happens when a user is logged or no
     * session is kept; a session the server refuses is forgotten.
     */
    public void autoLogin() {
        final String token = getPreferences().getString(SETTINGS_AUTH_TOKEN, null);
        // Both early exits are silent: the listener gets no onDMLoginExecuted call.
        if (currentUser != null || token == null) {
            return;
        }
        // The kept token goes to the API before the user request is made.
        getApi().setAuthToken(token);
        getApi().callGetUser(new RDSApiBaseCallback<RDSUserDTO>() {
            @Override
            public void onSuccess(RDSUserDTO user) {
                // startSession stores the same token again and reports success.
                startSession(user, token);
            }

            @Override
            public void onFailure(String errorMessage) {
                // A plain failure only drops the token from the API; it stays in the preferences,
                // so a later autoLogin tries it again.
                getApi().setAuthToken(null);
                if (listener != null) listener.onDMLoginExecuted(false, errorMessage);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                clearSession();
                if (listener != null) listener.onDMLoginExecuted(false, errorMessage);
            }
        });
    }

    public void loginWithUsername(String email, String password) {
        // No check for an existing session: a successful login replaces currentUser and the kept
        // token.
        getApi().callPostLogin(email, password, new RDSApiBaseCallback<RDSUserDTO>() {
            @Override
            public void onSuccess(RDSUserDTO user) {
                // The token comes from the returned user; a null user or token makes startSession
                // report failure.
                startSession(user, user != null ? user.getRds_auth_token() : null);
            }

            @Override
            public void onFailure(String errorMessage) {
                if (listener != null) listener.onDMLoginExecuted(false, errorMessage);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                // Unlike autoLogin, a refusal here leaves any kept session untouched.
                if (listener != null) listener.onDMLoginExecuted(false, errorMessage);
            }
        });
    }

    /**
     * Facebook sign-in is not available in this build: nobody is signed in, and the listener is
     * told so.
     */
    public void loginWithFacebookFromActivity(Activity activity, CallbackManager callbackManager) {
        // Posted instead of called directly, so the listener hears after this method returns and
        // on the main thread, as it would with a real answer.
        handler.post(() -> {
            if (listener != null) listener.onDMLoginExecuted(false, null);
        });
    }

    private void startSession(RDSUserDTO user, String token) {
        // A missing user or token reports failure without touching the current state, so an
        // earlier session stays as it was.
        if (user == null || token == null) {
            if (listener != null) listener.onDMLoginExecuted(false, null);
            return;
        }
        // State is written before the listener is called, so inside onDMLoginExecuted(true, ...)
        // userIsLogged and getCurrentUser already reflect the new user.
        currentUser = user;
        getApi().setAuthToken(token);
        getPreferences().edit().putString(SETTINGS_AUTH_TOKEN, token).commit();
        if (listener != null) listener.onDMLoginExecuted(true, null);
    }

    /**
     * Resets the user, the API token and the kept token together; it does not tell the listener.
     */
    private void clearSession() {
        currentUser = null;
        getApi().setAuthToken(null);
        getPreferences().edit().remove(SETTINGS_AUTH_TOKEN).commit();
    }

    /**
     * extra is not sent; terms are the four consents in the order of the form.
     */
    public void register(String nome, String cognome, String email, String password, String telefono, String citta,
                         Date dataNascita, String nickname, Object extra, List<Boolean> terms) {
        // The shared profile fields go in first, then the two that only registration sends.
        Map<String, Object> user = userFields(nome, cognome, telefono, dataNascita, citta, nickname, terms);
        user.put("rds_user_data_email", email);
        user.put("password", password);
        getApi().callPostRegister(user, new RDSApiCallback() {
            @Override
            public void onSuccess(RDSApiResponse response) {
                boolean success = response != null && response.getStatus() >= 0;
                // Reads as (success || response == null) ? null : message: a status of -1 with a
                // message gives (false, that message), a null response gives (false, null), and
                // any status of 0 or more gives (true, null).
                if (listener != null) listener.onDMRegisterExecuted(success, success || response == null ? null : response.getMessage());
            }

            @Override
            public void onFailure(String errorMessage) {
                if (listener != null) listener.onDMRegisterExecuted(false, errorMessage);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                if (listener != null) listener.onDMRegisterExecuted(false, errorMessage);
            }
        });
    }

    /**
     * The listener gets the text to show the user, the server's or the failure's.
     */
    public void sendPasswordRecover(String email) {
        getApi().callPostPasswordRecover(email, new RDSApiCallback() {
            @Override
            public void onSuccess(RDSApiResponse response) {
                if (listener != null) listener.onDMPasswordRecover(response != null ? response.getMessage() : null);
            }

            @Override
            public void onFailure(String errorMessage) {
                if (listener != null) listener.onDMPasswordRecover(errorMessage);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                if (listener != null) listener.onDMPasswordRecover(errorMessage);
            }
        });
    }

    /**
     * After a successful update the user is read again, so getCurrentUser shows the new data when
     * the listener is called. A failure reports null.
     */
    public void updateUser(String nome, String cognome, String telefono, Date dataNascita, String citta, String sesso,
                           String nickname, List<Boolean> terms) {
        Map<String, Object> user = userFields(nome, cognome, telefono, dataNascita, citta, nickname, terms);
        // The gender field is only sent on update; register does not send it.
        user.put("rds_user_data_sesso", sesso);
        getApi().callPostUpdateUser(user, new RDSApiCallback() {
            @Override
            public void onSuccess(final RDSApiResponse response) {
                // The listener gets the update's own response whatever the reread does; a failed
                // reread only leaves the old user in place.
                getApi().callGetUser(new RDSApiBaseCallback<RDSUserDTO>() {
                    @Override
                    public void onSuccess(RDSUserDTO user) {
                        // The user is replaced only if a session is still active, so a logout that
                        // happened while the request was out is not undone.
                        if (user != null && currentUser != null) {
                            currentUser = user;
                        }
                        if (listener != null) listener.onDMUpdateUser(response);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        if (listener != null) listener.onDMUpdateUser(response);
                    }

                    @Override
                    public void onUnauthorized(String errorMessage) {
                        if (listener != null) listener.onDMUpdateUser(response);
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                // A failed update skips the reread and reports null.
                if (listener != null) listener.onDMUpdateUser(null);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                if (listener != null) listener.onDMUpdateUser(null);
            }
        });
    }

    private Map<String, Object> userFields(String nome, String cognome, String telefono, Date dataNascita, String citta,
                                           String nickname, List<Boolean> terms) {
        Map<String, Object> user = new HashMap<>();
        user.put("rds_user_data_nome", nome);
        user.put("rds_user_data_cognome", cognome);
        user.put("rds_user_data_tel", telefono);
        // A fresh formatter each time, with Locale.US so the digits stay ASCII whatever the device
        // locale: 5 March 1990 becomes "1990-03-05". A null date is sent as null.
        user.put("rds_user_data_date_birth", dataNascita != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dataNascita) : null);
        user.put("rds_user_data_town", citta);
        user.put("rds_user_data_nickname", nickname);
        user.put("terms", terms);
        return user;
    }

    /**
     * Uploads the JPEG at filePath as the user's picture; the answer carries its url, a failure
     * reports null.
     */
    public void uploadProfilePicture(String filePath) {
        // filePath must not be null, since the File constructor throws on null.
        getApi().callPostProfilePicture(new File(filePath), new RDSApiCallback() {
            @Override
            public void onSuccess(RDSApiResponse response) {
                if (listener != null) listener.onDMUploadProfilePicture(response);
            }

            @Override
            public void onFailure(String errorMessage) {
                if (listener != null) listener.onDMUploadProfilePicture(null);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                if (listener != null) listener.onDMUploadProfilePicture(null);
            }
        });
    }

    /**
     * The session ends here whatever the server answers; the listener hears when it has.
     */
    public void logout() {
        getApi().callPostLogout(new RDSApiCallback() {
            @Override
            public void onSuccess(RDSApiResponse response) {
                if (listener != null) listener.onDMLogoutExecuted();
            }

            @Override
            public void onFailure(String errorMessage) {
                if (listener != null) listener.onDMLogoutExecuted();
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                if (listener != null) listener.onDMLogoutExecuted();
            }
        });
        // Runs as soon as the request is started, not in its callbacks, so the session is gone at
        // once and stays gone even if the server call fails.
        clearSession();
    }

    /**
     * Deletes the account; once deleted the session ends too. A failure reports null.
     */
    public void cancelUser() {
        getApi().callPostDeleteUser(new RDSApiCallback() {
            @Override
            public void onSuccess(RDSApiResponse response) {
                // Only a status of 0 or more ends the session; a negative status or a failure
                // keeps the user logged.
                if (response != null && response.getStatus() >= 0) {
                    clearSession();
                }
                if (listener != null) listener.onDMCancelUser(response);
            }

            @Override
            public void onFailure(String errorMessage) {
                if (listener != null) listener.onDMCancelUser(null);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                if (listener != null) listener.onDMCancelUser(null);
            }
        });
    }

    // endregion

    // region Configuration and on-air data

    /**
     * Downloads the configuration and hands it to parseConfiguration.
     */
    public void updateStreamUrl() {
        // With configuration disabled, nothing is requested and onDMConfigurationParsed is not
        // called.
        if (!getApiConfig().isConfigEnabled()) {
            return;
        }
        getApi().callGetConfiguration(new RDSApiBaseCallback<ConfigurationResponse>() {
            @Override
            public void onSuccess(ConfigurationResponse response) {
                // The subclass hook runs first, so the listener sees whatever parseConfiguration
                // changed.
                parseConfiguration(response);
                if (listener != null) listener.onDMConfigurationParsed();
            }

            @Override
            public void onFailure(String errorMessage) {
                // Failures are only logged; the listener hears nothing.
                Log.w(TAG, "configuration: " + errorMessage);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                Log.w(TAG, "configuration: " + errorMessage);
            }
        });
    }

    /**
     * Polls the on-air programme and song now and then every METADATA_INTERVAL, until each start
     * has had its stop; a second call while polling only counts.
     */
    public void startMetadataUpdateThread() {
        // Counted even when polling is already running: with two starts, the first stop leaves the
        // count at 1 and polling goes on; the second brings it to 0 and ends it.
        metadataStarts++;
        if (metadataRunnable == null) {
            metadataRunnable = new Runnable() {
                @Override
                public void run() {
                    updateMetadata();
                    // The next run is queued as soon as updateMetadata returns, not when its
                    // requests answer, so the rhythm does not wait on the server.
                    handler.postDelayed(this, METADATA_INTERVAL);
                }
            };
            // post rather than postDelayed, so the first poll happens on the next turn of the main
            // loop instead of after METADATA_INTERVAL.
            handler.post(metadataRunnable);
        }
    }

    public void stopMetadataUpdateThread() {
        // Clamped at zero so a surplus stop does not leave a negative count that would throw off
        // the next start and stop pair.
        metadataStarts = Math.max(0, metadataStarts - 1);
        if (metadataStarts == 0 && metadataRunnable != null) {
            // Drops the pending run; clearing the field lets the next start build a new poller.
            handler.removeCallbacks(metadataRunnable);
            metadataRunnable = null;
        }
    }

    /**
     * The programme is reported at each poll, the song when it changes; a new song also refreshes
     * the played songs.
     */
    private void updateMetadata() {
        // The on-air request depends on its switch; the song request below is made at every poll.
        if (getApiConfig().isOnairEnabled()) {
            getApi().callGetOnair(new RDSApiBaseCallback<PalinsestoDTO>() {
                @Override
                public void onSuccess(PalinsestoDTO response) {
                    if (listener != null) listener.onDMOnair(response);
                }

                @Override
                public void onFailure(String errorMessage) {
                }

                @Override
                public void onUnauthorized(String errorMessage) {
                }
            });
        }
        getApi().callGetCurrentMusicLog(new RDSApiBaseCallback<MusicLogDTO>() {
            @Override
            public void onSuccess(MusicLogDTO response) {
                // A null answer is ignored; the first answer always counts because nothing is kept
                // yet, and after that only a different music_log_idmusicdb counts as a new song.
                if (response != null && (currentMusicLog == null
                        || currentMusicLog.getMusic_log_idmusicdb() != response.getMusic_log_idmusicdb())) {
                    currentMusicLog = response;
                    if (listener != null) listener.onDMMusicLogData(response);
                    if (getApiConfig().isBraniTrasmessiEnabled()) {
                        // Asks for the first page with no time bounds; its answer reaches
                        // onDMBraniTrasmessi exactly like an explicit call, so the listener cannot
                        // tell them apart.
                        updateBraniTrasmessi(null, null, 0);
                    }
                }
            }

            // Polling failures are silent; the next poll simply tries again.
            @Override
            public void onFailure(String errorMessage) {
            }

            @Override
            public void onUnauthorized(String errorMessage) {
            }
        });
    }

    /**
     * The last song on air, null before the first poll answers.
     */
    public MusicLogDTO getCurrentMusicLog() {
        return currentMusicLog;
    }

    /**
     * The current playlist; when the playlist is disabled in the configuration the listener gets
     * null.
     */
    public void updateCurrentPlayList() {
        if (!getApiConfig().isPlaylistEnabled()) {
            // The null reply is posted rather than sent at once, so the listener is called after
            // this method returns, on the main thread.
            handler.post(() -> {
                if (listener != null) listener.onDMCurrentPlaylist(null);
            });
            return;
        }
        getApi().callGetCurrentPlaylist(new RDSApiBaseCallback<PlaylistDTO>() {
            @Override
            public void onSuccess(PlaylistDTO response) {
                if (listener != null) listener.onDMCurrentPlaylist(response);
            }

            @Override
            public void onFailure(String errorMessage) {
                if (listener != null) listener.onDMCurrentPlaylist(null);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                if (listener != null) listener.onDMCurrentPlaylist(null);
            }
        });
    }

    /**
     * Songs already played, newest first, page by page; from and to (may be null) bound their
     * airing time. The listener gets the list and its size, or null and 0.
     */
    public void updateBraniTrasmessi(Date from, Date to, int page) {
        if (!getApiConfig().isBraniTrasmessiEnabled()) {
            handler.post(() -> {
                if (listener != null) listener.onDMBraniTrasmessi(null, 0);
            });
            return;
        }
        // from and to go to the API as given, null included.
        getApi().callGetPlayedSongs(from, to, page, new RDSApiBaseCallback<PlaylistDTO>() {
            @Override
            public void onSuccess(PlaylistDTO response) {
                // The count is the list size, e.g. 20 songs give 20; a null response or list gives
                // 0.
                int count = response != null && response.getList() != null ? response.getList().size() : 0;
                if (listener != null) listener.onDMBraniTrasmessi(response, count);
            }

            @Override
            public void onFailure(String errorMessage) {
                if (listener != null) listener.onDMBraniTrasmessi(null, 0);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                if (listener != null) listener.onDMBraniTrasmessi(null, 0);
            }
        });
    }

    /**
     * The schedule of a day, 1 = Monday ... 7 = Sunday; null when it cannot be had.
     */
    public void updatePalinsestoWithDay(int day) {
        // day is passed to the API unchecked.
        if (!getApiConfig().isPalinsestoEnabled()) {
            handler.post(() -> {
                // The cast picks the List overload: onDMPalinsesto also takes an
                // RDSApiPalinsestoResponse, and a bare null would match both.
                if (listener != null) listener.onDMPalinsesto((List<PalinsestoDTO>) null);
            });
            return;
        }
        getApi().callGetPalinsesto(day, new RDSApiBaseCallback<List<PalinsestoDTO>>() {
            @Override
            public void onSuccess(List<PalinsestoDTO> response) {
                if (listener != null) listener.onDMPalinsesto(response);
            }

            @Override
            public void onFailure(String errorMessage) {
                if (listener != null) listener.onDMPalinsesto((List<PalinsestoDTO>) null);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                if (listener != null) listener.onDMPalinsesto((List<PalinsestoDTO>) null);
            }
        });
    }

    // endregion

    // region Message wall

    /**
     * Polls the message wall every MESSAGES_INTERVAL while enabled.
     */
    public void enableCheckMessages(boolean enable) {
        // Enabling again while running does nothing. The first read comes only after one
        // MESSAGES_INTERVAL, unlike metadata polling, which starts at once.
        if (enable && messagesRunnable == null) {
            messagesRunnable = new Runnable() {
                @Override
                public void run() {
                    updateMessages();
                    handler.postDelayed(this, MESSAGES_INTERVAL);
                }
            };
            handler.postDelayed(messagesRunnable, MESSAGES_INTERVAL);
        } else if (!enable && messagesRunnable != null) {
            // A single disable stops polling however many times it was enabled.
            handler.removeCallbacks(messagesRunnable);
            messagesRunnable = null;
        }
    }

    /**
     * The wall, newest first; a failure reports nothing.
     */
    public void updateMessages() {
        // When the wall is disabled the listener is not called at all, unlike the playlist, which
        // reports null.
        if (!getApiConfig().isMessagesEnabled()) {
            return;
        }
        // The wall address comes from the configuration, read again at each call.
        getApi().callGetMessages(getApiConfig().getApiGetMessagesUrl(), new RDSApiBaseCallback<List<MessageDTO>>() {
            @Override
            public void onSuccess(List<MessageDTO> response) {
                // A null answer is dropped too.
                if (response != null && listener != null) listener.onDMMessages(response);
            }

            @Override
            public void onFailure(String errorMessage) {
            }

            @Override
            public void onUnauthorized(String errorMessage) {
            }
        });
    }

    /**
     * Sends a message from the logged user and returns it at once, to be shown before the wall is
     * read again; the listener hears whether it was delivered.
     */
    public MessageDTO sendMessage(String text, String senderName, String senderAvatar) {
        // The request is not awaited: the result below is built locally while this request is
        // still out.
        getApi().callPostMessage(getApiConfig().getApiSendMessageUrl(), text, senderName, senderAvatar, new RDSApiBaseCallback<MessageDTO>() {
            @Override
            public void onSuccess(MessageDTO response) {
                if (listener != null) listener.onDMMessageWasDelivered(true);
            }

            @Override
            public void onFailure(String errorMessage) {
                if (listener != null) listener.onDMMessageWasDelivered(false);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                if (listener != null) listener.onDMMessageWasDelivered(false);
            }
        });
        // The local copy is made by turning these three keys into JSON and reading it back as
        // MessageDTO, so only the fields that match these JSON names get a value.
        Map<String, Object> message = new HashMap<>();
        message.put("message", text);
        message.put("nickname", senderName);
        message.put("avatar", senderAvatar);
        return GsonUtil.fromJson(GsonUtil.ToJson(message), MessageDTO.class);
    }

    // endregion

    // region Notifications

    /**
     * How many notifications the logged user has not read; null when nobody is logged.
     */
    public void updateNotifStatus() {
        getApi().callGetNotificationStatus(new RDSApiBaseCallback<NotificationStatusResponse>() {
            @Override
            public void onSuccess(NotificationStatusResponse response) {
                if (listener != null) listener.onDMNotificationStatus(response);
            }

            @Override
            public void onFailure(String errorMessage) {
                if (listener != null) listener.onDMNotificationStatus(null);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                if (listener != null) listener.onDMNotificationStatus(null);
            }
        });
    }

    public void getNotifHistory() {
        getApi().callGetNotifHistory(new RDSApiBaseCallback<NotifHistoryResponse>() {
            @Override
            public void onSuccess(NotifHistoryResponse response) {
                if (listener != null) listener.onDMNotifHistory(response);
            }

            @Override
            public void onFailure(String errorMessage) {
                if (listener != null) listener.onDMNotifHistory(null);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                if (listener != null) listener.onDMNotifHistory(null);
            }
        });
    }

    /**
     * Deletes one notification from the history, or all of it when all is true.
     */
    public void deleteNotifFromHistory(NotificationDTO item, boolean all) {
        getApi().callPostDeleteNotification(item, all, new RDSApiCallback() {
            @Override
            public void onSuccess(RDSApiResponse response) {
                // Deleted means a response with status 0 or more; a null response counts as not
                // deleted.
                if (listener != null) listener.onDMNotifHistoryDeleted(response != null && response.getStatus() >= 0);
            }

            @Override
            public void onFailure(String errorMessage) {
                if (listener != null) listener.onDMNotifHistoryDeleted(false);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                if (listener != null) listener.onDMNotifHistoryDeleted(false);
            }
        });
    }

    /**
     * Marks every notification read; nothing is reported.
     */
    public void readNotifHistory() {
        // A successful answer needs no action; failures are only logged.
        getApi().callPostReadNotifications(new RDSApiCallback() {
            @Override
            public void onSuccess(RDSApiResponse response) {
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.w(TAG, "read notifications: " + errorMessage);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                Log.w(TAG, "read notifications: " + errorMessage);
            }
        });
    }

    // endregion

    private SharedPreferences getPreferences() {
        // Reads the settings manager's sharedPreferences field directly each time.
        return getSettingsManager().sharedPreferences;
    }

    /**
     * Results of the data manager's requests, delivered on the main thread.
     */
    public interface RDSDataManagerInterface {
        /**
         * message is null on success and on the failures that startSession and
         * loginWithFacebookFromActivity report.
         */
        void onDMLoginExecuted(boolean logged, String message);

        void onDMLogoutExecuted();

        void onDMError(int actionFrom, String message);

        /**
         * updateCurrentPlayList passes null both when the playlist is disabled and when the
         * request fails.
         */
        void onDMCurrentPlaylist(PlaylistDTO playlist);

        void onDMStreamUrlChanged(String streamUrl);

        void onDMMeteo(List<RDSMeteoDTO> meteoList);

        /**
         * uploadProfilePicture passes null when the upload failed or was refused.
         */
        void onDMUploadProfilePicture(RDSApiResponse response);

        void onDMMusicLogData(MusicLogDTO musicLogData);

        void onDMFavourites(HashMap<String, FavouriteDTO> favourites);

        /**
         * updateMessages calls this only with a non-null list.
         */
        void onDMMessages(List<MessageDTO> messages);

        /**
         * sendMessage passes true on a successful answer and false otherwise.
         */
        void onDMMessageWasDelivered(boolean delivered);

        void onDMUpdateUser(RDSApiResponse response);

        void onDMCheCanzoneEra(List<RDSSongLogDTO> checCanzoneEra);

        void onDMCancelUser(RDSApiResponse response);

        /**
         * updateBraniTrasmessi passes the list size, or 0 with a null playlist.
         */
        void onDMBraniTrasmessi(PlaylistDTO playlist, int trackCount);

        void onDMMLAddedToFavourites(boolean success);

        void onDMMLRemovedToFavourites(boolean success);

        void onDMPoi(List<RDSTimeMachineEventDTO> poiList);

        void onDMRegisterExecuted(boolean success, String message);

        void onDMAudioSent(boolean success, String audioUrl);

        void onDMDedicaSent(String message);

        void onDMDedicaReceived(DedicaDTO dedica);

        void onDMPasswordRecover(String message);

        void onDMPalinsesto(List<PalinsestoDTO> palinsestoList);

        void onDMPalinsestoSettimanale(RDSSitePalinsestoSubtemplatesDTO palinsestoSettimanale);

        void onDMPostFormData(RDSApiResponse response, String from);

        void onDMDownloadedFile(boolean result, File file);

        void onDMShowProgressBar(boolean show);

        /**
         * updateStreamUrl calls this right after parseConfiguration.
         */
        void onDMConfigurationParsed();

        void onDMDedicaHistory(DedicaHistoryResponse response);

        void onDMDedicaHistoryDeleted(boolean deleted);

        void onDMAlarmsChanged(List<AlarmDTO> alarms);

        void onDMSearchSong(List<MusicLogDTO> musicLogDTOS, String query);

        void onDMSearchPodcast(List<PodcastItemDTO> podcastItemDTOS, String query);

        void onDMIlmegliodirdsListItems(List<PodcastCategoryDTO> podcastCategoryDTOS);

        void onDMIlpeggiodirdsListItems(List<PodcastCategoryDTO> podcastCategoryDTOS);

        void onDMTuttiPazziListItems(List<PodcastCategoryDTO> podcastCategoryDTOS);

        void onDMPodcastListItems(List<PodcastCategoryDTO> podcastCategoryDTOS);

        void onDMPodcastByCategory(PodcastCategoryDTO podcastCategoryDTO, List<PodcastItemDTO> podcastItemDTOList);

        void onDMSongCoverImage(String s);

        void onDMNetworkChannels(RDSApiNetworkChannelsResponse response);

        void onDMNetworkChannelCurrent(RDSApiNetworkChannelCurrentResponse response, String channelName);

        void onDMNotifHistory(NotifHistoryResponse response);

        void onDMNotifHistoryDeleted(boolean deleted);

        void onDMOnair(PalinsestoDTO programma);

        /**
         * Overload of the List-based onDMPalinsesto; updatePalinsestoWithDay calls only the List
         * one.
         */
        void onDMPalinsesto(RDSApiPalinsestoResponse response);

        void onDMTipologieScherzi(RDSApiTipologiaScherziResponse response);

        /**
         * updateNotifStatus passes null on failure or refusal.
         */
        void onDMNotificationStatus(NotificationStatusResponse response);
    }
}
