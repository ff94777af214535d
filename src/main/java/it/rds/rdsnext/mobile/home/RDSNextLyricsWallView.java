/*
 * Shows a title and a body text, filled by update with whatever strings the caller passes.
 * initView inflates the layout, binds both text views and styles them bold at 13 and regular at
 * 12. update skips any view that is not bound, so a call before initView has run changes nothing.
 */
package it.rds.rdsnext.mobile.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.ui.RDSNextWallView;

public class RDSNextLyricsWallView extends RDSNextWallView {
    private TextView pageInfoContentTitleTextView;
    private TextView pageInfoContentBodyTextView;

    public RDSNextLyricsWallView(Context context) {
        super(context);
    }

    public RDSNextLyricsWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RDSNextLyricsWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This does not call super.initView. If it runs more than once, the layout is inflated again,
     * but the null checks keep the first views that were found.
     */
    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lyricswall_view, this, true);

        if (pageInfoContentTitleTextView == null) {
            pageInfoContentTitleTextView = (TextView) findViewById(R.id.pageInfoContentTitleTextView);
        }
        if (pageInfoContentBodyTextView == null) {
            pageInfoContentBodyTextView = (TextView) findViewById(R.id.pageInfoContentBodyTextView);
        }
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13.0f, pageInfoContentTitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 12.0f, pageInfoContentBodyTextView);
    }

    /**
     * Null or empty strings go straight to setText; neither view is ever hidden.
     */
    public void update(String title, String body) {
        if (pageInfoContentTitleTextView != null)
            pageInfoContentTitleTextView.setText(title);
        if (pageInfoContentBodyTextView != null)
            pageInfoContentBodyTextView.setText(body);
    }
}
