/*
 * Customizes the library's notification banner by sizing it, inflating notification_layout into
 * it, and filling the inherited sender image and message view fields. Once initView has run, the
 * base class works with these views and with auto close enabled. The banner's margin and height
 * follow the user's font scale.
 */
package it.rds.rdsnext.mobile.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solterix.rds.library.radio.view.RDSNotificationView;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;

/**
 * The type RDS notification view.
 */
public class RDSNextNotificationView extends RDSNotificationView {

    /**
     * Given in sp and converted to pixels with scaledDensity in initView, so the banner grows with
     * the system font size.
     */
    static final float NOTIFICATION_HEIGHT_SP = 90;
    static final float NOTIFICATION_MARGINTOP_SP = 20;

    /**
     * Instantiates a new RDS notification view.
     *
     * @param context the context
     */
    public RDSNextNotificationView(Context context) {
        super(context);
    }

    public RDSNextNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RDSNextNotificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context) {
        // The base setup runs first, so the sizes and view references assigned below are the ones
        // left in place.
        super.initView(context);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Example: with scaledDensity 2.0 the margin is 40 px and the height 180 px. With 2.625
        // the cast truncates 52.5 and 236.25 to 52 and 236.
        notificationMarginTop = (int)(NOTIFICATION_MARGINTOP_SP * metrics.scaledDensity);
        notificationHeight = (int)(NOTIFICATION_HEIGHT_SP * metrics.scaledDensity);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.notification_layout, this, true);
        senderImageView = (ImageView) rootView.findViewById(R.id.senderImageView);
        messageTextView = (TextView) rootView.findViewById(R.id.messageTextView);

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR,false, 13, messageTextView);

        // Turns on auto close with the value 5; the base class decides how that value is used.
        setAutoClose(true, 5);
    }
}
