/*
 * Wraps a GestureDetector that calls back into this same object. The owner forwards its
 * MotionEvents through onTouchEvent, and the detector's fling, confirmed single tap and double tap
 * callbacks are mapped onto SimpleGestureListener. filterId only labels the swipe log line.
 */
package com.solterix.rds.library.util;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touch events fed to onTouchEvent into swipes, single taps and double taps. A single
 * tap is reported only once it cannot become a double tap.
 */
public class GestureFilter extends GestureDetector.SimpleOnGestureListener {

    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;

    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    public interface SimpleGestureListener {
        void onSwipe(int direction);
        void onDoubleTap();
        void onSingleTap(float x, float y);
    }

    private final GestureDetector detector;
    private final SimpleGestureListener listener;
    private String filterId;

    public GestureFilter(Context ctx, SimpleGestureListener listener) {
        this.listener = listener;
        this.detector = new GestureDetector(ctx, this);
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // This value is what onTouchEvent returns for the down event. A view that returns false
        // there gets no further events of that gesture, so no fling or tap would follow.
        return true;
    }

    /**
     * The longer axis of the movement decides the direction; moves under SWIPE_MIN_DISTANCE px or
     * slower than SWIPE_MIN_VELOCITY px/s are no swipe.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Either event may arrive null; in that case no swipe is reported.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        int direction;
        // Ties count as vertical. Example: dx = -180, dy = 40, velocityX = -900 gives SWIPE_LEFT,
        // while dx = -80 fails the 100 px minimum and is ignored.
        if (Math.abs(dy) >= Math.abs(dx)) {
            if (Math.abs(dy) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY) {
                return false;
            }
            // Screen y grows downward, so a negative dy means an upward swipe.
            direction = dy < 0 ? SWIPE_UP : SWIPE_DOWN;
        } else {
            if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY) {
                return false;
            }
            direction = dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT;
        }
        // filterId stays null until setFilterId is called, and the log then shows "null".
        Log.d("GestureFilter", filterId + " swipe " + direction);
        listener.onSwipe(direction);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Called only after the double-tap timeout passes with no second tap, so a double tap
        // never also yields a single tap.
        listener.onSingleTap(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        listener.onDoubleTap();
        return true;
    }
}
