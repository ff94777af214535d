/*
 * Drives a separate playback service class through intents and tracks its state from local
 * broadcasts. Each command method builds an Intent for serviceClass with an action string and
 * extras, then hands it to startForegroundService. Playback state is never asked of the service
 * directly. currentMediaPlayerState is set to STOP in init and changes only when the message
 * receiver gets a state-changed broadcast on broadcastIntentId, and the commands check this cached
 * value before acting. Starting a stream takes a Wi-Fi lock and a partial wake lock, which
 * stopStream releases. destroy clears context and listener, after which requestPlayerState,
 * playStream and stopStream send nothing and only log.
 */
package com.solterix.rds.library.media.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solterix.rds.library.media.player.RDSMediaPlayerItemDTO;
import com.solterix.rds.library.media.player.RDSRadioMetadata;
import com.solterix.rds.library.media.service.RDSMediaService;
import com.solterix.rds.library.media.util.RDSMediaServiceUtil;

import java.util.Date;

public class RDSMediaPlayerManager {

    /**
     * Id given to streams started through playStream(String) and togglePlayPauseStream.
     * isMainStream compares the current id with it, ignoring case.
     */
    public static final String MAIN_STREAM_ID = "main_stream";
    private static final String TAG = "RDSMediaPlayerManager";
    private Context context;
    private BroadcastReceiver messageReceiver;
    private RDSMediaPlayerManagerListener listener;
    private String broadcastIntentId;
    /**
     * Last state carried by a state-changed broadcast, or STOP after init. The command gates read
     * this copy, so it can lag behind the service until the next broadcast arrives, and it is null
     * if a broadcast carried no playbackState extra.
     */
    private RDSMediaService.MusicPlayerState currentMediaPlayerState;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private String currentStreamingUrl;
    private String currentStreamId;
    /**
     * Set only by pauseStream. It is cleared by a new play, by a stop from a non-STOP state, and
     * by any broadcast state other than PAUSED. togglePlayPauseStream uses it to pick resume over
     * stop or play.
     */
    private boolean isPaused = false;
    /**
     * Target component of every command Intent. The constructor logs serviceClass.getName() before
     * storing anything, so a null class throws there.
     */
    private Class serviceClass;

    /**
     * Stores the arguments, then runs init, which registers the receiver and requests the state. A
     * listener passed here is therefore already in place when the first state broadcast is
     * handled.
     */
    protected RDSMediaPlayerManager(Context context, Class serviceClass, String broadcastIntentId, RDSMediaPlayerManagerListener listener) {
        Log.d(TAG, "create serviceClass=" + serviceClass.getName() + "    broadcastIntentId=" + broadcastIntentId);
        this.context = context;
        this.broadcastIntentId = broadcastIntentId;
        this.listener = listener;
        this.serviceClass = serviceClass;
        init();
    }

    /**
     * Replaces the target of receiver callbacks. Passing null silences them, because each dispatch
     * checks for null first.
     */
    public void setListener(RDSMediaPlayerManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Setup media player
     */
    protected void init() {
        Log.d(TAG, "init");
        // The receiver is registered before requestPlayerState, so a broadcast answering
        // action_playerstate finds a registered receiver.
        initMessageReceiver();
        isPaused = false;
        currentMediaPlayerState = RDSMediaService.MusicPlayerState.STOP;
        requestPlayerState();
    }

    public void checkStatus() {
        Log.d(TAG, "checkStatus ");
        // Re-registers a fresh receiver and asks for the state again. Unlike init, it leaves
        // isPaused and the cached state unchanged until a reply arrives.
        initMessageReceiver();
        requestPlayerState();
    }

    /**
     * Destroy media player
     */
    public void destroy() {
        Log.d(TAG, "destroy ");
        // stopStream runs while context is still set, so the stop intent can still be built and
        // sent. With context cleared first, it would only log a warning, although the locks would
        // still be released.
        stopStream();
        destroyMessageReceiver();
        listener = null;
        context = null;
    }

    /**
     * From API 26 (O) on, the platform's startForegroundService is used. Below it, plain
     * startService is used. The cause string is only logged.
     */
    private void startForegroundService(Intent intent, String cause) {
        Log.d(TAG, "startForegroundService " + cause);
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } else {
            Log.e(TAG, "context is null");
        }
    }

    private void setStreamUrl(String streamUrl) {
        this.currentStreamingUrl = streamUrl;
    }

    public String getCurrentStreamingUrl() {
        return currentStreamingUrl;
    }

    public String getCurrentStreamId() {
        return currentStreamId;
    }

    public boolean isMainStream() {
        // A null id, for example before any play, gives false.
        return currentStreamId != null && currentStreamId.equalsIgnoreCase(MAIN_STREAM_ID);
    }

    /**
     * Request player state
     */
    public void requestPlayerState() {
        if (context != null) {
            // The intent has no extras. Any answer comes back through the receiver, not as a
            // return value.
            Intent svcIntent = new Intent(context, serviceClass);
            svcIntent.setAction("action_playerstate");
            startForegroundService(svcIntent, "action_playerstate");
        } else {
            Log.e(TAG, "context is null");
        }
    }

    /**
     * Returns true as soon as the play intent is handed off, without waiting for playback to
     * begin. Returns false when context or serviceClass is null or when building or sending the
     * intent throws.
     */
    private boolean initStreaming(String streamUrl, int streamType, String streamId, Date seekToDate) {
        Log.d(TAG, "initStreaming");
        // A new play ends any pause recorded here, so a later toggle won't try to resume.
        isPaused = false;
        Log.d(TAG, "initStreaming STREAM URL " + streamUrl);
        if (context != null && serviceClass != null) {
            try {
                Intent svcIntent = new Intent(context, serviceClass);
                svcIntent.setAction("action_play");
                svcIntent.putExtra("url", streamUrl);
                svcIntent.putExtra("contentType", streamType);
                if (streamId != null) {
                    svcIntent.putExtra("streamId", streamId);
                }
                if (seekToDate != null) {
                    // Date is Serializable, so it is sent as a serializable extra.
                    svcIntent.putExtra("seekToDate", seekToDate);
                }
                if (context instanceof Activity) {
                    // pass the calling activity class to the service
                    svcIntent.putExtra("activityClassName", ((Activity) context).getClass());
                }
                // Any exception in this inner block is only logged. Playback still starts, and the
                // extras not yet put are simply left out.
                try {
                    svcIntent.putExtra("titleText", context.getString(RDSMediaServiceUtil.getStringResIdByName("mediasession_title", context)));
                    svcIntent.putExtra("subtitleText", context.getString(RDSMediaServiceUtil.getStringResIdByName("mediasession_sub_title", context)));
                    svcIntent.putExtra("defResId", RDSMediaServiceUtil.getDrawableResIdByName("img_notifica", context));
                } catch (Exception err) {
                    Log.w(TAG, "retrieving resources for notification " + err.getMessage());
                }
                // Locks are taken before the service is started. They are released by stopStream,
                // whatever the cached state.
                initWifiLock();
                initWakeLock();
                startForegroundService(svcIntent, "action_play");
                return true;
            } catch (Exception err) {
                Log.e(TAG, "initStreaming " + err.getMessage());
                err.printStackTrace();
            }
        } else {
            Log.e(TAG, "initStreaming context or serviceClass NULL");
        }
        return false;
    }

    /**
     * Play stream
     */
    public boolean playStream(String streamUrl) {
        // The URL is stored before the play attempt, so togglePlayPauseStream can replay it later.
        // It stays stored even when the attempt returns false.
        setStreamUrl(streamUrl);
        return playStream();
    }

    private boolean playStream() {
        // Replays the last URL as the main stream, a live one. When no URL was ever set, the
        // empty-URL check makes this return false.
        return playStream(currentStreamingUrl, RDSMediaService.CONTENT_TYPE_LIVE, MAIN_STREAM_ID);
    }

    /**
     * Play stream
     */
    public boolean playStream(final String streamUrl, final int streamType, final String streamId) {
        // Passes a null seek date, so no seekToDate extra is sent.
        return playStream(streamUrl, streamType, null, streamId);
    }

    public boolean playStream(final String streamUrl, final int streamType, final Date seekToDate, final String streamId) {
        Log.d(TAG, "playStream=" + streamUrl + " - streamId=" + streamId + " - seekToDate=" + (seekToDate != null ? seekToDate.toString() : "NO"));
        if (streamUrl != null && streamUrl.length() > 0) {
            // while playing, start only if no url is set or the url matches the current one
            RDSMediaService.MusicPlayerState playerState = getMediaPlayerState();
            boolean playStream = true;
            if (playerState == RDSMediaService.MusicPlayerState.PLAY || playerState == RDSMediaService.MusicPlayerState.BUFFERING) {
                playStream = (currentStreamingUrl != null ? currentStreamingUrl.equalsIgnoreCase(streamUrl) : true);
            }
            if (playStream) {
                // The id is stored before initStreaming runs, so it keeps the new value even if
                // starting then fails.
                currentStreamId = streamId;
                if (initStreaming(streamUrl, streamType, streamId, seekToDate)) {
                    return true;
                }
                Log.w(TAG, "playStream failed");
            }
        } else {
            Log.w(TAG, "playStream url is empty");
        }
        return false;
    }

    /**
     * Stop stream
     */
    public void stopStream() {
        Log.d(TAG, "stopStream");
        RDSMediaService.MusicPlayerState currState = getMediaPlayerState();
        // Any state but STOP triggers a stop, so buffering or paused playback stops as well. In
        // STOP (the service may have stopped on its own) only the locks are released.
        if (currState != RDSMediaService.MusicPlayerState.STOP) {
            if (context != null && serviceClass != null) {
                Intent svcIntent = new Intent(context, serviceClass);
                svcIntent.setAction("action_stop");
                // The stop intent is only sent. The cached state stays as it is until the service
                // broadcasts a new one.
                startForegroundService(svcIntent, "action_stop");
            } else {
                Log.w(TAG, "stopStream context or serviceClass null");
            }
            releaseWifiLock();
            releaseWakeLock();
            // isPaused is cleared only in this branch.
            isPaused = false;
        } else {
            Log.d(TAG, "stopStream already stopped");
            releaseWifiLock();
            releaseWakeLock();
        }
    }

    /**
     * Pause stream
     */
    public void pauseStream() {
        Log.d(TAG, "pauseStream");
        RDSMediaService.MusicPlayerState currState = getMediaPlayerState();
        // Acts only from PLAY, so a call while buffering is ignored. isPaused is set at once,
        // before the service confirms PAUSED. The receiver clears it again if a later broadcast
        // reports any other state.
        if (currState == RDSMediaService.MusicPlayerState.PLAY) {
            Intent svcIntent = new Intent(context, serviceClass);
            svcIntent.setAction("action_pause");
            startForegroundService(svcIntent, "action_pause");
            isPaused = true;
        } else {
            Log.d(TAG, "pauseStream not in play");
        }
    }

    /**
     * Resume stream
     */
    public void resumeStream() {
        Log.d(TAG, "resumeStream");
        RDSMediaService.MusicPlayerState currState = getMediaPlayerState();
        // The gate uses the cached PAUSED state. Right after pauseStream, while the cache still
        // says PLAY, this call does nothing even though isPaused is true.
        if (currState == RDSMediaService.MusicPlayerState.PAUSED) {
            Intent svcIntent = new Intent(context, serviceClass);
            svcIntent.setAction("action_resume");
            startForegroundService(svcIntent, "action_resume");
            isPaused = false;
        } else {
            Log.d(TAG, "resumeStream not in stop");
        }
    }

    /**
     * Mute stream
     */
    public void muteStream() {
        Log.d(TAG, "muteStream");
        RDSMediaService.MusicPlayerState currState = getMediaPlayerState();
        // Only sent from PLAY. Nothing here records a muted state, so mute and unmute can each be
        // sent any number of times.
        if (currState == RDSMediaService.MusicPlayerState.PLAY) {
            Intent svcIntent = new Intent(context, serviceClass);
            svcIntent.setAction("action_mute");
            startForegroundService(svcIntent, "action_mute");
        } else {
            Log.d(TAG, "muteStream not in play");
        }
    }

    /**
     * UnMute stream
     */
    public void unmuteStream() {
        Log.d(TAG, "unmuteStream");
        RDSMediaService.MusicPlayerState currState = getMediaPlayerState();
        // Same gate as muteStream. Unmute is sent whenever the cached state is PLAY, whether or
        // not a mute was sent before.
        if (currState == RDSMediaService.MusicPlayerState.PLAY) {
            Intent svcIntent = new Intent(context, serviceClass);
            svcIntent.setAction("action_unmute");
            startForegroundService(svcIntent, "action_unmute");
        } else {
            Log.d(TAG, "unmuteStream not in play");
        }
    }

    /**
     * Seek stream
     *
     * @param percPosition target position as a percentage
     */
    public void seekStream(float percPosition) {
        Log.d(TAG, "seekStream");
        RDSMediaService.MusicPlayerState currState = getMediaPlayerState();
        // percPosition is sent unchanged, with no range check or clamping here, and only while the
        // cached state is PLAY.
        if (currState == RDSMediaService.MusicPlayerState.PLAY) {
            Intent svcIntent = new Intent(context, serviceClass);
            svcIntent.setAction("action_seek_to_position");
            svcIntent.putExtra("percPosition", percPosition);
            startForegroundService(svcIntent, "action_seek_to_position");
        } else {
            Log.d(TAG, "seekStream not in play");
        }
    }

    /**
     * Stream toggle play pause
     */
    public void togglePlayPauseStream() {
        // isPaused is set by pauseStream and cleared once the service leaves PAUSED. While playing
        // or buffering the toggle stops rather than pauses, so after a stop it plays from the
        // stored URL again.
        if (isPaused) {
            resumeStream();
        } else {
            RDSMediaService.MusicPlayerState currState = getMediaPlayerState();
            if (currState == RDSMediaService.MusicPlayerState.PLAY || currState == RDSMediaService.MusicPlayerState.BUFFERING) {
                stopStream();
            } else {
                // Reached for any state other than PLAY or BUFFERING when isPaused is false. For
                // example, PAUSED entered from the service side sends a fresh action_play for the
                // stored URL rather than a resume.
                playStream();
            }
        }
    }

    /**
     * Returns the cached copy only. It never queries the service.
     */
    public RDSMediaService.MusicPlayerState getMediaPlayerState() {
        return currentMediaPlayerState;
    }

    /**
     * Update notification title
     */
    public void updateMediaStatus(String title, String subTitle) {
        Log.d(TAG, "updateMediaStatus ");
        // The intent is sent whatever the cached state is. Any exception while building or sending
        // it is only logged.
        try {
            Intent svcIntent = new Intent(context, serviceClass);
            svcIntent.setAction("action_update");
            svcIntent.putExtra("titleText", title);
            svcIntent.putExtra("subtitleText", subTitle);
            startForegroundService(svcIntent, "action_update");
        } catch (Exception err) {
            Log.e(TAG, "updateMediaStatus " + err.getMessage());
        }
    }

    public boolean isPlaying() {
        // Counts buffering as playing, the same pair that playStream and togglePlayPauseStream
        // treat as active. A null state gives false.
        return (currentMediaPlayerState == RDSMediaService.MusicPlayerState.PLAY || currentMediaPlayerState == RDSMediaService.MusicPlayerState.BUFFERING);
    }

    /**
     * Builds a new receiver without registering it, which initMessageReceiver does. It dispatches
     * on the "message" extra, compared ignoring case. It reads playerItem first for every message
     * and ignores unknown messages. Any exception is printed and swallowed.
     */
    private void createMessageReceiver() {
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    //get message
                    String message = intent.getStringExtra("message");
                    Log.d(TAG, "onReceive message: " + message);
                    if (message != null) {
                        RDSMediaPlayerItemDTO playerItem = null;
                        // When the extra is absent, playerItem stays null. When it holds another
                        // type, the cast throws, the catch keeps it null, and the callbacks then
                        // receive null.
                        try {
                            playerItem = (RDSMediaPlayerItemDTO) intent.getSerializableExtra("playerItem");
                        } catch (Exception err) {
                            Log.w(TAG, "onReceive error during get playerItem");
                        }
                        // process message
                        if (message.equalsIgnoreCase("/rds_mediasrv_statechanged_event")) {
                            // A value of another type throws on this cast before anything is
                            // stored. The outer catch then drops the whole message, leaving the
                            // cached state unchanged.
                            RDSMediaService.MusicPlayerState playbackState = (RDSMediaService.MusicPlayerState) intent.getSerializableExtra("playbackState");
                            Log.d(TAG, "onReceive playbackState: " + playbackState);
                            currentMediaPlayerState = playbackState;
                            // A resume or stop by the service itself ends a pause made here.
                            if (playbackState != RDSMediaService.MusicPlayerState.PAUSED) isPaused = false;
                            if (listener != null) {
                                listener.onRDSMediaPlayerManagerStateChanged(playbackState, playerItem);
                            }
                        } else if (message.equalsIgnoreCase("/rds_mediasrv_metadata_event")) {
                            RDSRadioMetadata metadata = (RDSRadioMetadata) intent.getSerializableExtra("metadata");
                            if (listener != null) {
                                listener.onRDSMediaPlayerManagerMetadata(metadata, playerItem);
                            }
                        } else if (message.equalsIgnoreCase("/rds_mediasrv_audiopositionchanged_event")) {
                            // Missing extras read as 0, so a listener can receive 0 of 0.
                            float currPosition = intent.getFloatExtra("current", 0f);
                            float totPosition = intent.getFloatExtra("total", 0f);
                            if (listener != null) {
                                listener.onRDSMediaPlayerManagerAudioPositionChanged(currPosition, totPosition, playerItem);
                            }
                        } else if (message.equalsIgnoreCase("/rds_mediasrv_error_event")) {
                            // The error code defaults to 0 when the extra is missing.
                            int error = intent.getIntExtra("eventType", 0);
                            if (listener != null) {
                                listener.onRDSMediaPlayerManagerError(error, playerItem);
                            }
                        } else if (message.equalsIgnoreCase("/rds_mediasrv_destroy_event")) {
                            // The cached state is not touched here. Only the state-changed message
                            // updates it.
                            if (listener != null) {
                                listener.onRDSMediaPlayerManagerDestroyed();
                            }
                        } else if (message.equalsIgnoreCase("/rds_mediasrv_playtime_event")) {
                            int seconds = intent.getIntExtra("seconds", 0);
                            if (listener != null) {
                                listener.onRDSMediaPlayerManagerPlayTimeNotification(seconds, playerItem);
                            }
                        }
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        };
    }

    protected void initMessageReceiver() {
        try {
            // Unregistering the earlier receiver first means repeated calls from init and
            // checkStatus never leave two receivers on the same filter. The filter matches intents
            // whose action equals broadcastIntentId.
            if (messageReceiver != null) {
                // already registered
                Log.d(TAG, "initMessageReceiver receiver already registered... unregistering... " + broadcastIntentId);
                LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
                messageReceiver = null;
            }
            Log.d(TAG, "initMessageReceiver registering... " + broadcastIntentId);
            createMessageReceiver();
            LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, new IntentFilter(broadcastIntentId));
        } catch (Exception err) {
            Log.e(TAG, "ERROR initMessageReceiver " + broadcastIntentId + " " + err.getMessage());
            // After a failure no receiver is kept, so no callbacks arrive until a later call
            // succeeds.
            messageReceiver = null;
        }
    }

    protected void destroyMessageReceiver() {
        Log.d(TAG, "destroyMessageReceiver " + broadcastIntentId);
        try {
            // Whether or not unregistering throws, the field ends up null.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
            messageReceiver = null;
        } catch (Exception err) {
            Log.e(TAG, "ERROR destroyMessageReceiver " + broadcastIntentId + " " + err.getMessage());
            messageReceiver = null;
        }
    }

    /**
     * Creates the partial wake lock once and reuses it. A held lock is released before acquire, so
     * repeated plays keep a single hold instead of stacking the default reference count. acquire
     * has no timeout, so the lock stays held until releaseWakeLock.
     */
    private void initWakeLock() {
        try {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rdsapp:rdsappwakelock");
                }
            }
            // wakeLock is still null here when the PowerManager lookup returned null. In that case
            // only a warning is logged and playback goes on without the lock.
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                    Log.d(TAG, "wakeLockUNLocked");
                }
                wakeLock.acquire();
                Log.d(TAG, "wakeLockLocked");
            } else {
                Log.w(TAG, "initWakeLock wakeLock is null");
            }
        } catch (Exception err) {
            Log.e(TAG, "initWakeLock ERROR " + err.getMessage());
        }
    }

    /**
     * Releases only a held lock, so calls while already stopped do nothing. Failures are logged at
     * debug level.
     */
    private void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                Log.d(TAG, "wakeLockUnLocked");
            }
        } catch (Exception err) {
            Log.d(TAG, "releaseWakeLock ERROR " + err.getMessage());
        }
    }

    /**
     * Follows the same create-once, release-then-acquire pattern with WIFI_MODE_FULL. A null
     * WifiManager throws inside the try, and the throw is logged, leaving no lock.
     */
    private void initWifiLock() {
        try {
            if (wifiLock == null) {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
            }
            if (wifiLock != null) {
                if (wifiLock.isHeld()) {
                    wifiLock.release();
                    Log.d(TAG, "wifiUnLocked");
                }
                wifiLock.acquire();
                Log.d(TAG, "wifiLocked");
            } else {
                Log.w(TAG, "initWifiLock wifiLock is null");
            }
        } catch (Exception err) {
            Log.e(TAG, "initWifiLock ERROR " + err.getMessage());
        }
    }

    /**
     * Releases only a held lock, so calling it repeatedly from stopStream has no effect.
     */
    private void releaseWifiLock() {
        try {
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
                Log.d(TAG, "wifiUnLocked");
            }
        } catch (Exception err) {
            Log.d(TAG, "releaseWifiLock ERROR " + err.getMessage());
        }
    }

    /**
     * Callbacks are made from the receiver's onReceive, which LocalBroadcastManager runs on the
     * main thread. Each recognised message triggers at most one callback. playerItem may be null
     * in every callback that takes it.
     */
    public interface RDSMediaPlayerManagerListener {

        /**
         * Player state changed
         *
         * @param playbackState mediaplayer state
         * @param playerItem    item is current player
         */
        void onRDSMediaPlayerManagerStateChanged(RDSMediaService.MusicPlayerState playbackState, RDSMediaPlayerItemDTO playerItem);

        /**
         * Error
         *
         * @param errorEventType event error type
         * @param playerItem     item is current player
         */
        void onRDSMediaPlayerManagerError(int errorEventType, RDSMediaPlayerItemDTO playerItem);

        /**
         * Player destroyed
         */
        void onRDSMediaPlayerManagerDestroyed();

        /**
         * Player Metadata
         * @param metadata
         * @param playerItem    item is current player
         */
        void onRDSMediaPlayerManagerMetadata(RDSRadioMetadata metadata, RDSMediaPlayerItemDTO playerItem);

        /**
         * Notifies played seconds
         *
         * @param seconds    collected seconds
         * @param playerItem item is current player
         */
        void onRDSMediaPlayerManagerPlayTimeNotification(int seconds, RDSMediaPlayerItemDTO playerItem);

        /**
         * Audio position changed
         * @param currPosition current position
         * @param totPosition total length
         * @param playerItem   item is current player
         */
        void onRDSMediaPlayerManagerAudioPositionChanged(float currPosition, float totPosition, RDSMediaPlayerItemDTO playerItem);
    }
}
