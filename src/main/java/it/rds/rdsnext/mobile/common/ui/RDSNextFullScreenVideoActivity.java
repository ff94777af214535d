/*
 * Plays one video full screen with a fading controller for play/pause, step back, step forward,
 * close and a seek bar. onCreate sets the layout, hides the status bar and sets firstStart.
 * onStart looks up views, wires listeners, reads videoUrl and progress from the intent and, on a
 * first start, sizes the player and loads the video. Player callbacks update the icon, seek bar
 * and time labels. The first end of buffering seeks to the saved progress and schedules the
 * controller to hide. onStop releases the player and writes the seek bar value back into the
 * intent, so the next onStart reloads and restores it.
 */
package it.rds.rdsnext.mobile.common.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solterix.rds.library.media.view.RDSMediaVideoView;
import com.solterix.rds.library.util.DateUtil;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextMediaVideoView;
import it.rds.rdsnext.mobile.common.RDSNextUtil;

public class RDSNextFullScreenVideoActivity extends AppCompatActivity
        implements RDSMediaVideoView.RDSMediaVideoViewListener {

    private final String TAG = "RDSNextFullScreen";
    private RDSNextMediaVideoView mediaVideoView;
    private String videoUrl;
    /**
     * Seek bar value to restore, taken from the intent extra of the same name. onStop keeps that
     * extra up to date.
     */
    private int progress;
    /**
     * Set to true by onCreate and by every onStop, and cleared by the first end of buffering.
     * While true, onStart loads the video, and the buffering callback seeks to progress and waits
     * 5 seconds before hiding the controller.
     */
    private boolean firstStart;

    private ImageButton playpauseButton;
    private ImageButton reviewButton;
    private ImageButton forwardButton;
    private ImageButton toggleFullScreenButton;
    private SeekBar positionSeekBar;
    private TextView positionCurrentTextView;
    private TextView positionTotalTextView;
    private RelativeLayout videoControllerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreenvideo);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        firstStart = true;
    }

    @Override
    protected void onStart() {

        super.onStart();

        // onStart runs again after every stop while the fields keep their values, so each view is
        // looked up only when its field is still null.
        if (null==mediaVideoView)
            mediaVideoView = findViewById(R.id.mediaVideoView);

        if (null==positionCurrentTextView)
            positionCurrentTextView = findViewById(R.id.positionCurrentTextView);

        if (null==positionTotalTextView)
            positionTotalTextView = findViewById(R.id.positionTotalTextView);

        if (null==positionSeekBar)
            positionSeekBar = findViewById(R.id.positionSeekBar);

        if (null==playpauseButton)
            playpauseButton = findViewById(R.id.playpauseButton);

        if (null==reviewButton)
            reviewButton = findViewById(R.id.reviewButton);

        if (null==forwardButton)
            forwardButton = findViewById(R.id.forwardButton);

        if (null==toggleFullScreenButton)
            toggleFullScreenButton = findViewById(R.id.toggleFullScreenButton);

        if (null==videoControllerView)
            videoControllerView = findViewById(R.id.videoControllerView);

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 10.0f, positionCurrentTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 10.0f, positionTotalTextView);

        playpauseButton.setOnClickListener(playpauseButtonListener);
        reviewButton.setOnClickListener(reviewButtonListener);
        forwardButton.setOnClickListener(forwardButtonListener);
        toggleFullScreenButton.setOnClickListener(toggleFullScreenButtonListener);
        positionSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        // Every start resets the bar and labels. "1:00:00" stays as the total until the first
        // position callback replaces it.
        positionSeekBar.setProgress(0);
        positionCurrentTextView.setText("00:00");
        positionTotalTextView.setText("1:00:00");

        // getSerializableExtra serves only as a presence test here. If the extra is missing, the
        // field keeps its previous value, which is null on the first start.
        if (null!=getIntent().getSerializableExtra("videoUrl"))
            videoUrl = getIntent().getStringExtra("videoUrl");

        if (null!=getIntent().getSerializableExtra("progress"))
            progress = getIntent().getIntExtra("progress", 0);

        // The controller starts fully shown. The buffering callback later hides it.
        if (firstStart) {
            videoControllerView.setAlpha(1.0f);
            videoControllerView.setVisibility(View.VISIBLE);

            // Display size in pixels. Only the width is used to size the player.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            initVideoView(size.x, size.y);
        }
    }

    protected void initVideoView(int width, int height) {

        // 16:9 video height for the given width
        int h = (int)(0.5625f*width);

        if (null==mediaVideoView)
            mediaVideoView = findViewById(R.id.mediaVideoView);

        // For a 1080-pixel-wide display, h = (int)(0.5625 × 1080) = 607. The height argument does
        // not affect the size.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mediaVideoView.getLayoutParams();
        lp.width = width;
        lp.height = h;
        mediaVideoView.setLayoutParams(lp);

        mediaVideoView.layoutVideoSize(width, h, width, h);

        mediaVideoView.setVisibility(View.INVISIBLE);
        mediaVideoView.enableTimeObserver(true);
        // The listener is attached before loadVideo, so callbacks raised while the video loads
        // reach this activity.
        mediaVideoView.setVideoViewListener(this);
        mediaVideoView.setVisibility(View.VISIBLE);
        mediaVideoView.setOnClickListener(tapVideoContainerListener);
        mediaVideoView.loadVideo(this,
                videoUrl,
                R.id.player_view, -1);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (null!=mediaVideoView)
            mediaVideoView.destroyVideo();
    }

    @Override
    protected void onStop() {

        super.onStop();
        // The player is released whenever the activity stops, and the next start loads it again at
        // the position reached. onDestroy calls destroyVideo again.
        if (null!=mediaVideoView)
            mediaVideoView.destroyVideo();
        // positionSeekBar is set by then, since onStart always runs first. Storing the bar value
        // in this activity's own intent lets the next onStart read it back as progress.
        getIntent().putExtra("progress", positionSeekBar.getProgress());
        firstStart = true;
    }

    private void showVideoController () {

        // Fades in from fully transparent over 400 ms. The end listener pins the final alpha and
        // visibility.
        videoControllerView.setAlpha(0.0f);
        videoControllerView.setVisibility(View.VISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(videoControllerView, "alpha", 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400L);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                videoControllerView.setAlpha(1.0f);
                videoControllerView.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.playTogether(animator);
        animatorSet.start();
    }

    private void hideVideoController() {

        Log.d(TAG, "hideVideoController");

        // Fades out over 400 ms and sets GONE only when the fade ends. A tap during the fade still
        // sees VISIBLE, so it starts another hide instead of a show.
        ObjectAnimator animator = ObjectAnimator.ofFloat(videoControllerView, "alpha", 0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400L);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                videoControllerView.setAlpha(0.0f);
                videoControllerView.setVisibility(View.GONE);
            }
        });
        animatorSet.playTogether(animator);
        animatorSet.start();
    }

    @Override
    public void onVMStreamDidStartBuffering() {
        Log.d(TAG," onVMStreamDidStartBuffering");
    }

    @Override
    public void onVMStreamDidFinishBuffering() {
        Log.d(TAG," onVMStreamDidFinishBuffering");

        if (null!=playpauseButton)
            playpauseButton.setImageResource(R.drawable.pausa_pag_interna);

        // The first end of buffering after a start restores the saved position when it is above 0
        // and hides the controller after 5000 ms. Any later end of buffering hides it after 2000
        // ms.
        if (firstStart) {
            firstStart = false;

            if (progress>0) {
                mediaVideoView.seekToPosition(progress);
            }

            // new Handler() binds to the calling thread's Looper, so this callback has to arrive
            // on a thread that has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideVideoController();
                }
            }, 5000);
        }
        else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideVideoController();
                }
            }, 2000);
        }
    }

    @Override
    public void onVMStreamDidFinishPlaying() {
        Log.d(TAG," onVMStreamDidFinishPlaying");

        if (null!=playpauseButton)
            playpauseButton.setImageResource(R.drawable.play_pagina_interna);

        // Returns the bar and labels to the same values onStart shows.
        positionSeekBar.setProgress(0);
        positionCurrentTextView.setText("00:00");
        positionTotalTextView.setText("1:00:00");
    }

    @Override
    public void onVMStreamError(int errCode) {
        Log.d(TAG," onVMStreamDidStartBuffering");
    }

    @Override
    public void onVMTap(float x, float y, boolean isControllerVisible) {
        Log.d(TAG,"onVMTap");
    }

    @Override
    public void onVMPaused() {

        if (null!=playpauseButton) {
            playpauseButton.setImageResource(R.drawable.play_pagina_interna);
        }
    }

    @Override
    public void onVMResumed() {

        if (null!=playpauseButton) {
            playpauseButton.setImageResource(R.drawable.pausa_pag_interna);
        }
    }

    @Override
    public void onVMPlaybackPositionWithCurrent(long current, long duration) {

        // The bar holds current/duration × 100. For example, current 30 and duration 120 give 25.
        // A duration of 0 with a current of 0 gives NaN, which casts to 0. SeekBar clamps any
        // value above its maximum.
        if (null!=positionSeekBar)
            positionSeekBar.setProgress((int)((double)current/(double)duration*100.0));

        if (null!=positionCurrentTextView)
            positionCurrentTextView.setText(DateUtil.secondsToString((int)current));

        if (null!=positionTotalTextView)
            positionTotalTextView.setText(DateUtil.secondsToString((int)duration));
    }

    private View.OnClickListener playpauseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (null!= mediaVideoView){
                // Paused shows the play icon and resumes. Playing pauses. Neither playing nor
                // paused, for example after the video ended, reloads the video from videoUrl.
                if (!mediaVideoView.isPlaying()) {
                    if (!mediaVideoView.isPaused()) {
                        mediaVideoView.setVideoViewListener(RDSNextFullScreenVideoActivity.this);
                        mediaVideoView.loadVideo(RDSNextFullScreenVideoActivity.this,
                                videoUrl,
                                R.id.player_view, -1);
                    } else {
                        mediaVideoView.resumeVideo();
                    }
                }
                else {
                    mediaVideoView.pauseVideo();
                }
            }
        }
    };

    private View.OnClickListener reviewButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (null!= mediaVideoView){
                if (mediaVideoView.isPlaying()) {
                    // Only acts while playing. The target is the seek bar value minus 10, floored
                    // at 0, so a bar value of 5 becomes 0.
                    int seconds = positionSeekBar.getProgress()-10;

                    if (seconds<0)
                        seconds = 0;

                    mediaVideoView.seekToPosition(seconds);
                }
            }
        }
    };

    private View.OnClickListener forwardButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (null!= mediaVideoView){
                if (mediaVideoView.isPlaying()) {
                    // No upper bound is applied here, so a bar value of 95 sends 105 to
                    // seekToPosition.
                    int seconds = positionSeekBar.getProgress()+10;

                    mediaVideoView.seekToPosition(seconds);
                }
            }
        }
    };

    private View.OnClickListener toggleFullScreenButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (null!= mediaVideoView){
                // Pausing before finish() leaves the release to onStop and onDestroy.
                mediaVideoView.pauseVideo();
            }

            finish();
        }
    };

    private View.OnClickListener tapVideoContainerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // GONE is set only when a hide animation ends, so this test reads as "fully hidden".
            if (videoControllerView.getVisibility()==View.GONE) {
                showVideoController();
            }
            else {
                hideVideoController();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Dragging does nothing until release. The only seek happens in onStopTrackingTouch.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Seeks only while playing, so a drag made while paused or stopped moves just the bar.
            // The bar value is passed to seekToPosition unchanged.
            if (null!= mediaVideoView){
                if (mediaVideoView.isPlaying()) {
                    int progress = seekBar.getProgress();
                    mediaVideoView.seekToPosition(progress);
                }
            }
        }
    };
}
