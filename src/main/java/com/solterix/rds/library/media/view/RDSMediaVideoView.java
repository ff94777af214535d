/*
 * Plays one stream at a time: loadVideo and loadAudio both go through load, which releases any
 * earlier player before building, preparing and starting a new ExoPlayer. One shared
 * playerListener turns ExoPlayer state changes and errors into calls on videoViewListener, and
 * hides the loader image once playback is ready. The time observer is a self-reposting task on a
 * main-looper handler, gated by a flag. Attaching to the window restarts it from that flag, and
 * detaching cancels it.
 */
package com.solterix.rds.library.media.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Plays a video (or audio-only) stream with ExoPlayer in a PlayerView found among this view's
 * children, and reports to its listener: buffering, start, end, errors, pause, resume and, with
 * the time observer on, the position each second.
 */
public class RDSMediaVideoView extends RelativeLayout {

    private static final String TAG = "RDSMediaVideoView";

    /**
     * Set only by loadVideo and kept after destroyVideo, which just detaches the player from it.
     */
    protected PlayerView simpleExoPlayerView;
    protected ExoPlayer player;
    protected boolean videoFullSize;
    protected RDSMediaVideoViewListener videoViewListener;

    /**
     * Bound to the main looper, so the time observer runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View loaderImageView;
    /**
     * Changed only by pauseVideo, resumeVideo and destroyVideo, so a pause made any other way does
     * not set it.
     */
    private boolean paused;
    /**
     * Kept while detached so that onAttachedToWindow can restart the observer.
     */
    private boolean timeObserverEnabled;

    public RDSMediaVideoView(Context context) {
        super(context);
    }

    public RDSMediaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RDSMediaVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoViewListener(RDSMediaVideoViewListener videoViewListener) {
        this.videoViewListener = videoViewListener;
    }

    /**
     * Plays the url in the child PlayerView with the given id; the image with the loader id (-1
     * for none) shows until playback starts.
     */
    public void loadVideo(Context ctx, String url, int playerViewResId, int loaderImageResId) {
        simpleExoPlayerView = findViewById(playerViewResId);
        // findViewById gives null for an id that is not among this view's descendants, so a wrong
        // id also means no loader.
        loaderImageView = loaderImageResId != -1 ? findViewById(loaderImageResId) : null;
        if (loaderImageView != null) {
            loaderImageView.setVisibility(View.VISIBLE);
        }
        // The new player must exist before setPlayer below; attaching first would hand the view a
        // released player.
        load(ctx, url);
        if (simpleExoPlayerView != null) {
            simpleExoPlayerView.setUseController(false);
            simpleExoPlayerView.setPlayer(player);
        }
    }

    /**
     * Plays the url without a picture.
     */
    public void loadAudio(Context ctx, String url) {
        loaderImageView = null;
        load(ctx, url);
    }

    private void load(Context ctx, String url) {
        Log.d(TAG, "load " + url);
        // Releases the previous player and resets paused, so callbacks from an old stream cannot
        // reach the listener.
        destroyVideo();
        player = new ExoPlayer.Builder(ctx).build();
        // The same listener instance for every player lets destroyVideo remove it with
        // removeListener.
        player.addListener(playerListener);
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.play();
    }

    /**
     * True from loading until the end, an error, a pause or destroyVideo.
     */
    public boolean isPlaying() {
        // getPlayWhenReady stays true while buffering, so a buffering stream counts as playing.
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlaybackState() != Player.STATE_ENDED;
    }

    public boolean isPaused() {
        return player != null && paused;
    }

    public void pauseVideo() {
        if (player != null) {
            player.pause();
            paused = true;
            if (videoViewListener != null) {
                videoViewListener.onVMPaused();
            }
        }
    }

    public void resumeVideo() {
        if (player != null) {
            player.play();
            paused = false;
            if (videoViewListener != null) {
                videoViewListener.onVMResumed();
            }
        }
    }

    public void destroyVideo() {
        if (player != null) {
            // Removed before release, so nothing the released player reports reaches
            // videoViewListener.
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
        if (simpleExoPlayerView != null) {
            simpleExoPlayerView.setPlayer(null);
        }
        paused = false;
    }

    /**
     * Seeks to a percentage (0-100) of the duration; nothing while the duration is unknown.
     */
    public void seekToPosition(int percent) {
        if (player != null && player.getDuration() != C.TIME_UNSET) {
            long duration = player.getDuration();
            // Example: duration 200000 ms and 50 percent seek to 100000 ms; 150 percent gives
            // 300000, which is capped at 200000.
            player.seekTo(Math.min(duration, duration * percent / 100));
        }
    }

    /**
     * On: the listener hears the position and duration, in seconds, each second while the
     * duration is known.
     */
    public void enableTimeObserver(boolean enable) {
        timeObserverEnabled = enable;
        // Clearing first keeps a single pending tick, however often this is called.
        handler.removeCallbacks(timeObserver);
        if (enable) {
            handler.postDelayed(timeObserver, 1000);
        }
    }

    private final Runnable timeObserver = new Runnable() {
        @Override
        public void run() {
            // Ends the chain of reposts once the observer has been turned off.
            if (!timeObserverEnabled) {
                return;
            }
            if (player != null && player.getDuration() != C.TIME_UNSET && videoViewListener != null) {
                // Integer division truncates, so 1999 ms is reported as 1 second.
                videoViewListener.onVMPlaybackPositionWithCurrent(player.getCurrentPosition() / 1000, player.getDuration() / 1000);
            }
            // Reposts even while the duration is unknown, so reports begin as soon as it is known.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the ticks but keeps the flag for a later reattach.
        handler.removeCallbacks(timeObserver);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With the flag off this only clears callbacks; with it on, ticking resumes after one
        // second.
        enableTimeObserver(timeObserverEnabled);
    }

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Hidden even when no listener is set; only a non-null loaderImageView is touched.
            if (playbackState == Player.STATE_READY && loaderImageView != null) {
                loaderImageView.setVisibility(View.GONE);
            }
            if (videoViewListener == null) {
                return;
            }
            if (playbackState == Player.STATE_BUFFERING) {
                videoViewListener.onVMStreamDidStartBuffering();
            } else if (playbackState == Player.STATE_READY) {
                // Sent on every move to READY, so also after each rebuffer, not only at first
                // start.
                videoViewListener.onVMStreamDidFinishBuffering();
            } else if (playbackState == Player.STATE_ENDED) {
                videoViewListener.onVMStreamDidFinishPlaying();
            }
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            Log.e(TAG, "player error " + error.getErrorCodeName());
            if (videoViewListener != null) {
                // Passes the integer error code of the PlaybackException.
                videoViewListener.onVMStreamError(error.errorCode);
            }
        }
    };

    public interface RDSMediaVideoViewListener {

        void onVMStreamDidStartBuffering();

        /**
         * Playback has started (again).
         */
        void onVMStreamDidFinishBuffering();

        void onVMStreamDidFinishPlaying();

        void onVMStreamError(int errorCode);

        void onVMTap(float x, float y, boolean doubleTap);

        void onVMPaused();

        void onVMResumed();

        /**
         * Position and duration in seconds.
         */
        void onVMPlaybackPositionWithCurrent(long current, long duration);
    }
}
