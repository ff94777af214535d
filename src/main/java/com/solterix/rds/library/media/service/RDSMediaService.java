/*
 * Runs playback as a started foreground service. Each intent command, media session request or
 * browser request ends in play, stop or a direct player call. The player listener then feeds
 * ExoPlayer's state into updateState, which reduces it to the four-value MusicPlayerState. That
 * single state drives the rest: updateState broadcasts each change, refreshes the session and
 * notification, sets or drops foreground status, and starts or cancels the one-second ticker.
 * playerItem and the title texts outlive a stop, so the session can replay the last item and the
 * notification keeps its texts. init must run before the channel and session are built, which is
 * why onCreate calls it first.
 */
package com.solterix.rds.library.media.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.MediaBrowserServiceCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.solterix.rds.library.media.browser.RDSMediaBrowser;
import com.solterix.rds.library.media.browser.RDSMediaBrowserItemDTO;
import com.solterix.rds.library.media.browser.RDSMediaBrowserPlayableItemDTO;
import com.solterix.rds.library.media.player.RDSMediaPlayerItemDTO;
import com.solterix.rds.library.media.player.RDSRadioMetadata;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Foreground playback service. It takes the commands RDSMediaPlayerManager sends as intents
 * (action_play, action_stop, ...), plays with ExoPlayer, shows a media notification, and answers
 * with local broadcasts on broadcastIntentId (extra "message" naming the event, plus
 * "playerItem"). It is also the media browser service of the tree from getMediaBrowser().
 * A subclass sets its ids and classes in init().
 */
public class RDSMediaService extends MediaBrowserServiceCompat {

    private static final String TAG = "RDSMediaService";
    /**
     * Content type of a live stream. play falls back to it when action_play carries no
     * contentType, and for such an item pausing and the notification button stop instead of
     * pausing.
     */
    public static final int CONTENT_TYPE_LIVE = 2;

    /**
     * Reduced view of the player: STOP when no player exists or ExoPlayer is idle or ended;
     * otherwise derived in updateState from buffering or ready together with playWhenReady.
     */
    public enum MusicPlayerState {
        STOP,
        PLAY,
        BUFFERING,
        PAUSED
    }

    /**
     * Set by init and possibly overridden by a subclass; all of them must be ready before onCreate
     * builds the notification channel and the media session.
     */
    protected Context context;
    protected int mediaImageResId;
    protected String broadcastIntentId;
    protected String mediaRootId;
    protected Class<?> homeClass;
    protected String notificationChannelId;
    protected int foregroundServiceId;
    protected String mediaSessionTag;
    protected Class<?> serviceClass;

    /**
     * Posts the ticker on the main looper, the thread on which the service callbacks and the
     * player listener also run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaSessionCompat mediaSession;
    private ExoPlayer player;
    /**
     * Starts as STOP, so the first real state from the player counts as a change and is broadcast.
     */
    private MusicPlayerState state = MusicPlayerState.STOP;
    /**
     * The last item given to play. It is kept after stop, so onPlay can restart it, and every
     * broadcast carries it.
     */
    private RDSMediaPlayerItemDTO playerItem;
    private String titleText;
    private String subtitleText;
    /**
     * Decoded from the defResId extra of each action_play; it is null when that extra is absent,
     * and the same bitmap serves as notification icon and session album art.
     */
    private Bitmap largeIcon;
    /**
     * Activity opened by the notification and the session: homeClass by default, replaced by a
     * Class sent as activityClassName.
     */
    private Class<?> activityClass;
    /**
     * Seconds counted by the ticker while playing. Only play resets it, so pauses do not restart
     * the count.
     */
    private int playSeconds;
    /**
     * Last ICY text broadcast; play resets it so the first block of a new stream is always sent.
     */
    private String lastMetadata;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first because the channel id, session tag and icon used below all come from it.
        init();
        // Notification channels exist only from Android O; on earlier versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(notificationChannelId,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
        }
        // Until an action_play names a caller, tapping the notification opens homeClass.
        activityClass = homeClass;
        mediaSession = new MediaSessionCompat(this, mediaSessionTag);
        mediaSession.setCallback(sessionCallback);
        setSessionToken(mediaSession.getSessionToken());
        // Publishes a STOPPED playback state at once, so controllers that connect before any play
        // find a valid session.
        updateSession();
    }

    /**
     * Sets the defaults; a subclass overrides them after calling this.
     */
    protected void init() {
        context = getApplicationContext();
        mediaImageResId = getApplicationInfo().icon;
        // The broadcast action defaults to the concrete class name, so receivers must listen for
        // the subclass's name unless init overrides it.
        broadcastIntentId = getClass().getName();
        mediaRootId = "root";
        notificationChannelId = "media";
        // The same id is used for startForeground and notify, so every update replaces the one
        // notification.
        foregroundServiceId = 1;
        mediaSessionTag = getClass().getSimpleName();
        serviceClass = getClass();
    }

    /**
     * The tree shown to media browsers; none by default.
     */
    protected RDSMediaBrowser getMediaBrowser() {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService for every command, so every start must go
        // foreground, even one that leaves nothing playing.
        startForeground(foregroundServiceId, buildNotification());
        // A null intent yields no action; after going foreground it falls through to
        // updateForeground, which drops foreground again while stopped.
        String action = intent != null ? intent.getAction() : null;
        Log.d(TAG, "onStartCommand " + action);
        if ("action_play".equals(action)) {
            // Texts change only when titleText is present, so a play without it keeps the previous
            // texts.
            if (intent.hasExtra("titleText")) {
                titleText = intent.getStringExtra("titleText");
                subtitleText = intent.getStringExtra("subtitleText");
            }
            int defResId = intent.getIntExtra("defResId", 0);
            // A defResId of 0 means no artwork; any previous largeIcon is discarded either way.
            largeIcon = defResId != 0 ? BitmapFactory.decodeResource(getResources(), defResId) : null;
            Serializable caller = intent.getSerializableExtra("activityClassName");
            // Any extra that is not a Class falls back to homeClass.
            activityClass = caller instanceof Class ? (Class<?>) caller : homeClass;
            // A missing url reaches play as null and ends in STOP; a missing contentType means
            // live.
            play(intent.getStringExtra("url"), intent.getIntExtra("contentType", CONTENT_TYPE_LIVE), intent.getStringExtra("streamId"));
        } else if ("action_stop".equals(action)) {
            stop();
        } else if ("action_pause".equals(action)) {
            if (player != null) {
                player.pause();
            }
        } else if ("action_resume".equals(action)) {
            if (player != null) {
                player.play();
            }
        } else if ("action_mute".equals(action)) {
            if (player != null) {
                // Muting only changes the volume; the state and its broadcasts stay as they are.
                player.setVolume(0f);
            }
        } else if ("action_unmute".equals(action)) {
            if (player != null) {
                player.setVolume(1f);
            }
        } else if ("action_seek_to_position".equals(action)) {
            // Seeking needs a known duration, so it does nothing without one. For example,
            // percPosition 25 on a 240000 ms podcast seeks to 240000 × 25 / 100 = 60000 ms.
            if (player != null && player.getDuration() != C.TIME_UNSET) {
                player.seekTo((long) (player.getDuration() * intent.getFloatExtra("percPosition", 0f) / 100f));
            }
        } else if ("action_update".equals(action)) {
            // Unlike action_play, this sets both texts unconditionally, so a missing extra clears
            // that text.
            titleText = intent.getStringExtra("titleText");
            subtitleText = intent.getStringExtra("subtitleText");
            updateSession();
        } else if ("action_playerstate".equals(action)) {
            // Replies with the current state even when it has not changed.
            sendMessage("/rds_mediasrv_statechanged_event", "playbackState", state);
        }
        // Every command ends here, so one that leaves the service stopped removes the foreground
        // notification it had to post at the start.
        updateForeground();
        // If the process is killed, the service is not recreated until a new command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Releasing first lets updateState see no player and announce STOP before the destroy
        // event goes out.
        releasePlayer();
        updateState();
        sendMessage("/rds_mediasrv_destroy_event", null, null);
        // The session is released last, after updateState has used it.
        mediaSession.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root id, which onLoadChildren matches to list the top level.
        return new BrowserRoot(mediaRootId, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        RDSMediaBrowser browser = getMediaBrowser();
        if (browser == null) {
            // Without a tree every node is empty, which media browsers show as an empty list.
            result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
            return;
        }
        if (parentId.equals(mediaRootId)) {
            // the service knows no user and no proxy: it asks for the tree as it stands
            browser.updateData(0, true);
            result.sendResult(browser.getMediaItems(null));
        } else {
            // Other nodes are looked up in the map filled by addItem; an unknown id gives an empty
            // list.
            result.sendResult(browser.getMediaItems(parentId));
        }
    }

    private void play(String url, int contentType, String streamId) {
        // Any previous player is released first, so at most one player exists and only its events
        // reach the listener.
        releasePlayer();
        if (url == null || url.length() == 0) {
            Log.w(TAG, "play without url");
            // No url leaves no player, so the state becomes STOP and is announced if it changed.
            updateState();
            return;
        }
        playerItem = new RDSMediaPlayerItemDTO(url, contentType, streamId);
        // The play counter and the metadata memory start fresh for each item.
        playSeconds = 0;
        lastMetadata = null;
        player = new ExoPlayer.Builder(this).build();
        // Passing true lets ExoPlayer manage audio focus for this player.
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(), true);
        // Pauses when audio output becomes noisy, such as when headphones are unplugged.
        player.setHandleAudioBecomingNoisy(true);
        player.addListener(playerListener);
        player.setMediaItem(MediaItem.fromUri(url));
        // playing before preparing, so that the first state the listener hears is BUFFERING
        player.play();
        player.prepare();
        // The session is activated before updateState, which deactivates it again only on STOP.
        mediaSession.setActive(true);
        updateState();
    }

    private void playItem(RDSMediaBrowserItemDTO item) {
        // Folders and a null from a failed lookup are ignored, so a search with no match plays
        // nothing.
        if (item instanceof RDSMediaBrowserPlayableItemDTO) {
            RDSMediaBrowserPlayableItemDTO playable = (RDSMediaBrowserPlayableItemDTO) item;
            titleText = item.getTitle();
            subtitleText = item.getSubtitle();
            // The browser item's id becomes the streamId carried in every broadcast.
            play(playable.getItemUrl(), playable.getContentType(), item.getItemId());
            // Runs again after play so the new texts reach the session even when the state did not
            // change.
            updateSession();
            // started as well as bound, so that playback outlives the browser's connection
            ContextCompat.startForegroundService(this, new Intent(this, serviceClass));
        }
    }

    /**
     * Keeps playerItem and the texts, so a later session play can restart the same item.
     */
    private void stop() {
        releasePlayer();
        updateState();
    }

    private void releasePlayer() {
        if (player != null) {
            // The listener is removed first, so no further events from the released player reach
            // this service.
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
    }

    /**
     * Derives the state from the player and announces a change.
     */
    private void updateState() {
        // For example, buffering while set to play gives BUFFERING, but buffering after a pause
        // request gives PAUSED; idle and ended stay STOP.
        MusicPlayerState newState = MusicPlayerState.STOP;
        if (player != null) {
            int playbackState = player.getPlaybackState();
            if (playbackState == Player.STATE_BUFFERING) {
                newState = player.getPlayWhenReady() ? MusicPlayerState.BUFFERING : MusicPlayerState.PAUSED;
            } else if (playbackState == Player.STATE_READY) {
                newState = player.getPlayWhenReady() ? MusicPlayerState.PLAY : MusicPlayerState.PAUSED;
            }
        }
        // Repeated events with the same outcome are dropped, so receivers get one broadcast per
        // real change.
        if (newState == state) {
            return;
        }
        Log.d(TAG, "state " + newState);
        state = newState;
        if (state == MusicPlayerState.STOP) {
            mediaSession.setActive(false);
        }
        // The ticker is cancelled on every change and re-posted only for PLAY, so at most one is
        // pending and each resume restarts its one-second wait.
        handler.removeCallbacks(ticker);
        if (state == MusicPlayerState.PLAY) {
            handler.postDelayed(ticker, 1000);
        }
        sendMessage("/rds_mediasrv_statechanged_event", "playbackState", state);
        // Session first, then foreground: on STOP updateSession skips the notification, and
        // updateForeground then removes it.
        updateSession();
        updateForeground();
    }

    /**
     * Each second of play: the position of a podcast, and every minute the seconds played.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // A run left over after a stop or pause ends the chain without rescheduling.
            if (player == null || state != MusicPlayerState.PLAY) {
                return;
            }
            playSeconds++;
            // With one tick per playing second, this fires at 60, 120, 180 and so on, each time
            // with the running total.
            if (playSeconds % 60 == 0) {
                sendMessage("/rds_mediasrv_playtime_event", "seconds", playSeconds);
            }
            // Only items with a known duration report positions; for example, 90500 ms of 300000
            // ms gives current 90.5 and total 300.0.
            if (player.getDuration() != C.TIME_UNSET) {
                Intent intent = newMessage("/rds_mediasrv_audiopositionchanged_event");
                intent.putExtra("current", player.getCurrentPosition() / 1000f);
                intent.putExtra("total", player.getDuration() / 1000f);
                LocalBroadcastManager.getInstance(RDSMediaService.this).sendBroadcast(intent);
            }
            // Reschedules itself; updateState removes it on any state change.
            handler.postDelayed(this, 1000);
        }
    };

    private Intent newMessage(String message) {
        // Every broadcast uses broadcastIntentId as its action and names its event in message.
        // playerItem is attached once anything has been played, even after stop.
        Intent intent = new Intent(broadcastIntentId);
        intent.putExtra("message", message);
        if (playerItem != null) {
            intent.putExtra("playerItem", playerItem);
        }
        return intent;
    }

    private void sendMessage(String message, String key, Serializable value) {
        Intent intent = newMessage(message);
        // A null key sends the bare event, as the destroy event does.
        if (key != null) {
            intent.putExtra(key, value);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            updateState();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            updateState();
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            Log.e(TAG, "player error " + error.getErrorCodeName() + " " + error.getMessage());
            // Reports the ExoPlayer error code, then stops, which releases the player and
            // announces STOP.
            sendMessage("/rds_mediasrv_error_event", "eventType", error.errorCode);
            stop();
        }

        @Override
        public void onMetadata(@NonNull Metadata metadata) {
            for (int i = 0; i < metadata.length(); i++) {
                Metadata.Entry entry = metadata.get(i);
                // streams may repeat their metadata; only a change is news
                if (entry instanceof IcyInfo) {
                    // rawMetadata holds the stream's bytes; they are read as UTF-8 and compared as
                    // text with the last block.
                    String text = new String(((IcyInfo) entry).rawMetadata, StandardCharsets.UTF_8);
                    if (!text.equals(lastMetadata)) {
                        lastMetadata = text;
                        sendMessage("/rds_mediasrv_metadata_event", "metadata", new RDSRadioMetadata(text));
                    }
                }
            }
        }
    };

    private String getTitleText() {
        RDSMediaBrowser browser = getMediaBrowser();
        // A text set by a command wins; only when it is null does the browser supply one, and
        // without a browser the result stays null.
        return titleText != null || browser == null ? titleText : browser.getCurrentTitle();
    }

    private String getSubtitleText() {
        RDSMediaBrowser browser = getMediaBrowser();
        return subtitleText != null || browser == null ? subtitleText : browser.getCurrentSubtitle();
    }

    private void updateSession() {
        int sessionState = PlaybackStateCompat.STATE_STOPPED;
        if (state == MusicPlayerState.PLAY) {
            sessionState = PlaybackStateCompat.STATE_PLAYING;
        } else if (state == MusicPlayerState.BUFFERING) {
            sessionState = PlaybackStateCompat.STATE_BUFFERING;
        } else if (state == MusicPlayerState.PAUSED) {
            sessionState = PlaybackStateCompat.STATE_PAUSED;
        }
        // Position in milliseconds, or unknown when no player exists.
        long position = player != null ? player.getCurrentPosition() : PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        // The advertised actions match the session callbacks below, and the playback speed is
        // always reported as 1.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                        | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH)
                .setState(sessionState, position, 1f)
                .build());
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, getTitleText())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getSubtitleText())
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, largeIcon)
                .build());
        PendingIntent contentIntent = getContentIntent();
        // When no activity class is known, the session keeps whatever activity it had.
        if (contentIntent != null) {
            mediaSession.setSessionActivity(contentIntent);
        }
        // While stopped the notification is not reposted, so updateForeground can take it down.
        if (state != MusicPlayerState.STOP) {
            NotificationManagerCompat.from(this).notify(foregroundServiceId, buildNotification());
        }
    }

    /**
     * Foreground with its notification while something plays or is paused; neither when stopped.
     */
    private void updateForeground() {
        if (state == MusicPlayerState.STOP) {
            // STOP_FOREGROUND_REMOVE removes the notification together with the foreground status.
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        } else {
            startForeground(foregroundServiceId, buildNotification());
        }
    }

    private PendingIntent getContentIntent() {
        if (activityClass == null) {
            return null;
        }
        Intent intent = new Intent(this, activityClass);
        // Brings an existing instance of the activity to the front instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, updated to the latest
        // activity class.
        return PendingIntent.getActivity(this, 0, intent, immutable(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private static int immutable(int flags) {
        // FLAG_IMMUTABLE exists only from API 23, so older versions get the flags unchanged.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    private android.app.Notification buildNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannelId)
                .setSmallIcon(mediaImageResId)
                .setContentTitle(getTitleText())
                .setContentText(getSubtitleText())
                .setLargeIcon(largeIcon)
                .setContentIntent(getContentIntent())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setShowWhen(false);
        if (state != MusicPlayerState.STOP) {
            // paused items resume; anything playing stops (a live stream) or pauses (a podcast)
            boolean resume = state == MusicPlayerState.PAUSED;
            // With no playerItem the item counts as not live, so the button pauses.
            boolean live = playerItem != null && playerItem.getContentType() == CONTENT_TYPE_LIVE;
            String action = resume ? "action_resume" : (live ? "action_stop" : "action_pause");
            Intent intent = new Intent(this, serviceClass).setAction(action);
            // FLAG_UPDATE_CURRENT swaps in the latest action each time the notification is built.
            PendingIntent pendingIntent = PendingIntent.getService(this, 1, intent, immutable(PendingIntent.FLAG_UPDATE_CURRENT));
            // The label reads Stop for both the stop action and the pause action.
            builder.addAction(resume ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause, resume ? "Play" : "Stop", pendingIntent);
            // Index 0 in the compact view is the single action added above.
            builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSession.getSessionToken())
                    .setShowActionsInCompactView(0));
        }
        return builder.build();
    }

    private final MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            // Three fallbacks: resume an existing player, restart the last item after a stop, or,
            // with nothing played yet, play the first playable item of the tree. When the tree has
            // not been built, that lookup returns null and nothing plays.
            if (player != null) {
                player.play();
            } else if (playerItem != null) {
                play(playerItem.getUrl(), playerItem.getContentType(), playerItem.getStreamId());
            } else if (getMediaBrowser() != null) {
                playItem(getMediaBrowser().getItemByTitle(""));
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            if (getMediaBrowser() != null) {
                playItem(getMediaBrowser().getItemById(mediaId));
            }
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            if (getMediaBrowser() != null) {
                // A null query is treated as empty, which picks the first playable item.
                playItem(getMediaBrowser().getItemByTitle(query != null ? query : ""));
            }
        }

        @Override
        public void onPause() {
            // a live stream cannot wait, so it stops
            if (playerItem != null && playerItem.getContentType() == CONTENT_TYPE_LIVE) {
                stop();
            } else if (player != null) {
                // A podcast pauses and keeps its player, so onPlay resumes at the same position.
                player.pause();
            }
        }

        @Override
        public void onStop() {
            stop();
        }
    };
}
