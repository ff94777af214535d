package com.solterix.rds.library.radio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solterix.rds.library.model.NotificationDTO;

/**
 * In-app banner for a push message. It slides in at the top of its parent, shows the message,
 * reports a tap to its listener and, when auto close is set, closes itself after the given
 * seconds. Subclasses inflate the content in initView and set its sizes and views.
 */
public class RDSNotificationView extends RelativeLayout {

    public interface RDSNotificationListener {
        void onNotificationItem(NotificationDTO item, int action);
        void onNotificationClose();
    }

    /** The action reported for a tap on the banner, the only one it has. */
    private static final int ACTION_OPEN = 0;
    private static final long ANIMATION_DURATION = 300;

    protected int notificationMarginTop;
    protected int notificationHeight;
    protected ImageView senderImageView;
    protected TextView messageTextView;

    private RDSNotificationListener listener;
    private NotificationDTO currentItem;
    private boolean autoClose;
    private int autoCloseSeconds;

    private final Runnable autoCloseRunnable = new Runnable() {
        @Override
        public void run() {
            close(true);
        }
    };

    public RDSNotificationView(Context context) {
        super(context);
        initView(context);
    }

    public RDSNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RDSNotificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    protected void initView(Context context) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNotificationItem(currentItem, ACTION_OPEN);
                }
            }
        });
    }

    public void setListener(RDSNotificationListener listener) {
        this.listener = listener;
    }

    public void setAutoClose(boolean autoClose, int seconds) {
        this.autoClose = autoClose;
        this.autoCloseSeconds = seconds;
    }

    /**
     * Shows the item's message in a banner notificationHeight tall, notificationMarginTop below
     * the top of the parent and above its other children. Showing again while open replaces the
     * message and restarts the auto close time.
     */
    public void show(boolean animated, NotificationDTO item) {
        currentItem = item;
        if (messageTextView != null) {
            messageTextView.setText(item != null ? item.getMessaggio() : null);
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        MarginLayoutParams margins = params instanceof MarginLayoutParams ? (MarginLayoutParams) params
                : new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, notificationHeight);
        margins.width = ViewGroup.LayoutParams.MATCH_PARENT;
        margins.height = notificationHeight;
        margins.topMargin = notificationMarginTop;
        setLayoutParams(margins);
        bringToFront();

        removeCallbacks(autoCloseRunnable);
        animate().cancel();
        setVisibility(VISIBLE);
        if (animated) {
            setTranslationY(-(notificationMarginTop + notificationHeight));
            animate().translationY(0).setDuration(ANIMATION_DURATION);
        } else {
            setTranslationY(0);
        }

        if (autoClose) {
            postDelayed(autoCloseRunnable, autoCloseSeconds * 1000L);
        }
    }

    /**
     * Hides the banner, sliding it up when animated, then tells the listener.
     */
    public void close(boolean animated) {
        removeCallbacks(autoCloseRunnable);
        animate().cancel();
        if (animated) {
            animate().translationY(-(notificationMarginTop + notificationHeight)).setDuration(ANIMATION_DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            onClosed();
                        }
                    });
        } else {
            onClosed();
        }
    }

    private void onClosed() {
        setVisibility(GONE);
        if (listener != null) {
            listener.onNotificationClose();
        }
    }
}
