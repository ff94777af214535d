/*
 * Hosts video in a scrollable container that can switch between its full width and the viewport
 * width. layoutVideoSize stores the video and viewport sizes and attaches a double-tap gesture
 * filter to the scroll content. changeVideoSize applies a size to both the scroll content and the
 * player view. Double taps call resizeVideo, which toggles the inherited videoFullSize flag.
 * Single taps are forwarded to the inherited videoViewListener.
 */
package it.rds.rdsnext.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.solterix.rds.library.media.view.RDSMediaVideoView;
import com.solterix.rds.library.util.GestureFilter;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import it.rds.rdsnext.mobile.R;

public class RDSNextMediaVideoView extends RDSMediaVideoView {

    protected int viewportWidth;
    protected int viewportHeight;
    protected int videoWidth;
    protected int videoHeight;
    protected GestureFilter videoGestureFilter;

    public RDSNextMediaVideoView(Context context) {
        super(context);
    }

    public RDSNextMediaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RDSNextMediaVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before centerVideo or resizeVideo, since both read the four sizes stored here.
     */
    public void layoutVideoSize(int videoWidth, int videoHeight, int viewportWidth, int viewportHeight) {
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        RelativeLayout scrollContent = findViewById(R.id.videoScrollViewContent);
        if (scrollContent != null) {
            // Each call builds a new filter and listener, replacing any earlier ones. The touch
            // listener returns true, so the scroll content consumes every touch and passes it to
            // the filter.
            videoGestureFilter = new GestureFilter(getContext(), videoGestureListener);
            videoGestureFilter.setFilterId("videoView");
            // Marks the initial state as full size, so the first double tap shrinks the width to
            // the viewport.
            videoFullSize = true;
            scrollContent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    videoGestureFilter.onTouchEvent(event);
                    return true;
                }
            });
        }
        changeVideoSize(videoWidth, videoHeight);
    }

    public void changeVideoSize(int vw, int vh) {
        try {
            RelativeLayout scrollContent = findViewById(R.id.videoScrollViewContent);
            if (scrollContent != null) {
                // The cast requires the scroll content's parent to be a FrameLayout. Any exception
                // here is caught below, which skips the player resize as well.
                FrameLayout.LayoutParams scrollLayoutParams = (FrameLayout.LayoutParams) scrollContent.getLayoutParams();
                scrollLayoutParams.width = vw;
                scrollLayoutParams.height = vh;
                scrollContent.setLayoutParams(scrollLayoutParams);
                scrollContent.invalidate();
            }
            if (simpleExoPlayerView != null) {
                RelativeLayout.LayoutParams exoLayoutParams = (RelativeLayout.LayoutParams) simpleExoPlayerView.getLayoutParams();
                exoLayoutParams.width = vw;
                exoLayoutParams.height = vh;
                simpleExoPlayerView.setLayoutParams(exoLayoutParams);
                // Fit mode and fit scaling keep the frame's aspect ratio inside whatever box was
                // just set.
                simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                if (player != null) {
                    player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                }
                simpleExoPlayerView.invalidate();
            }
        } catch (Exception e) {
            Log.e("RDSMediaVideoView", "changeVideoSize " + e.getMessage());
        }
    }

    /**
     * Scrolls so the middle of the video sits in the viewport. For example, a 1920 wide video in a
     * 1080 viewport scrolls to x = (1920 - 1080) / 2 = 420.
     */
    public void centerVideo() {
        HorizontalScrollView videoScrollView = findViewById(R.id.videoScrollView);
        if (videoScrollView != null) {
            videoScrollView.scrollTo((videoWidth - viewportWidth) / 2, 0);
        }
    }

    /**
     * Width toggles between viewportWidth and videoWidth, while height always stays videoHeight.
     * The flag is flipped only after the resize, so it describes the state just left.
     */
    public void resizeVideo() {
        if (videoFullSize) {
            changeVideoSize(viewportWidth, videoHeight);
        } else {
            changeVideoSize(videoWidth, videoHeight);
        }
        videoFullSize = !videoFullSize;
    }

    private GestureFilter.SimpleGestureListener videoGestureListener = new GestureFilter.SimpleGestureListener() {
        @Override
        public void onSwipe(int direction) {
        }

        @Override
        public void onDoubleTap() {
            Log.d("RDSMediaVideoView", "onDoubleTap");
            resizeVideo();
        }

        @Override
        public void onSingleTap(float x, float y) {
            Log.d("RDSMediaVideoView", "onSingleTap");
            // The boolean passed is always false on this path.
            if (videoViewListener != null) {
                videoViewListener.onVMTap(x, y, false);
            }
        }
    };
}
