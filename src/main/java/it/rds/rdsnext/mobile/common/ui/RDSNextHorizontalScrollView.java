/*
 * A HorizontalScrollView that detects quick taps and reports them to a listener, with the current
 * scroll offset and the touch x, while keeping normal scrolling. onInterceptTouchEvent records the
 * time of each down event and compares it with the following up event against a 200 ms limit.
 */
package it.rds.rdsnext.mobile.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

public class RDSNextHorizontalScrollView extends HorizontalScrollView {

    private long startClickTime;
    private RDSNextHorizontalScrollViewListener listener;

    public RDSNextHorizontalScrollView(Context context) {
        super(context);
        this.init();
    }

    public RDSNextHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public RDSNextHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    private void init() {

        getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
            }
        });
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        // The superclass decision is computed first and returned unchanged, so tap detection never
        // changes whether scrolling takes over the gesture.
        boolean result = super.onInterceptTouchEvent(ev);

        if (action == MotionEvent.ACTION_DOWN) {
            this.startClickTime = System.currentTimeMillis();
        }
        else if (action == MotionEvent.ACTION_UP) {
            // a quick down/up sequence counts as a tap
            if ((System.currentTimeMillis() - this.startClickTime) < 200) {
                // Example: a down at 1000 ms and an up at 1150 ms is a tap (150 < 200), while an
                // up at 1200 ms is not. The touch x is relative to this view; the listener adds
                // getScrollX to get the content offset.
                if (listener != null)
                    listener.onRDSNextItemTap(this.getScrollX(), (int)ev.getX());
            }
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return super.onTouchEvent(ev);
    }

    public void setListener(RDSNextHorizontalScrollViewListener listener) {
        this.listener = listener;
    }

    public interface RDSNextHorizontalScrollViewListener {
        public void onRDSNextItemTap(int scrollX, int touchX);
    }
}
