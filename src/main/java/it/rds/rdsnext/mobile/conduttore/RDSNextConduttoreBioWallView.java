/*
 * Shows a presenter's biography and two follow rows, one for the presenter's Instagram handle and
 * one for a fixed account, and passes taps on those rows to a listener. initView inflates and
 * binds the views and attaches the click handlers. update fills the texts from an RDSConduttoreDTO
 * and decides whether the presenter's row is visible, and setListener chooses who receives the
 * taps. Both click handlers read currentConduttore and listener at tap time, so either can be set
 * or changed after construction without rebinding anything.
 */
package it.rds.rdsnext.mobile.conduttore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solterix.rds.library.model.RDSConduttoreDTO;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.ui.RDSNextWallView;

public class RDSNextConduttoreBioWallView extends RDSNextWallView {
    /**
     * Callbacks for the two follow rows: the first carries the presenter that was last shown, the
     * second carries no data.
     */
    public interface RDSNextConduttoreBioWallListener {
        void onRDSNextConduttoreBioInstagram(RDSConduttoreDTO conduttore);
        void onRDSNextInstagram();
    }

    /**
     * Holds the last value passed to update, possibly null; the presenter row's tap handler passes
     * it on unchanged.
     */
    private RDSConduttoreDTO currentConduttore;

    private TextView bioWallContentTitleTextView;
    private TextView bioWallContentBodyTextView;

    private RelativeLayout bioWallFollowBox;
    private TextView bioWallFollowTextView;
    private RelativeLayout bioWallFollowInfoView;
    private TextView bioWallFollowInstagramTextView;

    private RelativeLayout bioWallFollowNextInfoView;
    private TextView bioWallFollowNextInstagramTextView;

    private RDSNextConduttoreBioWallListener listener;

    /**
     * Sends whatever update last stored, so a tap before any update delivers null; with no
     * listener set the tap is dropped.
     */
    private View.OnClickListener bioWallFollowInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onRDSNextConduttoreBioInstagram(currentConduttore);
            }
        }
    };

    /**
     * Tapping the fixed-account row is dropped when no listener is set.
     */
    private View.OnClickListener bioWallFollowNextInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onRDSNextInstagram();
            }
        }
    };

    public RDSNextConduttoreBioWallView(Context context) {
        super(context);
        initView(context);
    }

    public RDSNextConduttoreBioWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RDSNextConduttoreBioWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The RDSNextWallView constructor runs this before the listener fields are set, so the
     * constructors here run it again: the layout is inflated and the fields bound only the first
     * time, and the second run attaches the listeners, so taps work before any update().
     */
    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The title view serves as the already-inflated flag: it is null only on the first run, so
        // the second run does not add the layout to this view a second time.
        if (bioWallContentTitleTextView == null) inflater.inflate(R.layout.conduttorebiowall_view, this, true);

        if (bioWallContentTitleTextView == null) {
            bioWallContentTitleTextView = (TextView) findViewById(R.id.bioWallContentTitleTextView);
        }
        if (bioWallContentBodyTextView == null) {
            bioWallContentBodyTextView = (TextView) findViewById(R.id.bioWallContentBodyTextView);
        }

        if (bioWallFollowBox == null) {
            bioWallFollowBox = (RelativeLayout) findViewById(R.id.bioWallFollowBox);
        }
        if (bioWallFollowTextView == null) {
            bioWallFollowTextView = (TextView) findViewById(R.id.bioWallFollowTextView);
        }
        if (bioWallFollowInfoView == null) {
            bioWallFollowInfoView = (RelativeLayout) findViewById(R.id.bioWallFollowInfoView);
        }
        if (bioWallFollowInstagramTextView == null) {
            bioWallFollowInstagramTextView = (TextView) findViewById(R.id.bioWallFollowInstagramTextView);
        }

        if (bioWallFollowNextInfoView == null) {
            bioWallFollowNextInfoView = (RelativeLayout) findViewById(R.id.bioWallFollowNextInfoView);
        }
        if (bioWallFollowNextInstagramTextView == null) {
            bioWallFollowNextInstagramTextView = (TextView) findViewById(R.id.bioWallFollowNextInstagramTextView);
        }

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13.0f, bioWallContentTitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 12.0f, bioWallContentBodyTextView);

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13.0f, bioWallFollowInstagramTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13.0f, bioWallFollowNextInstagramTextView);

        bioWallFollowInfoView.setOnClickListener(bioWallFollowInfoListener);
        bioWallFollowNextInfoView.setOnClickListener(bioWallFollowNextInfoListener);
    }

    public void update(RDSConduttoreDTO conduttore) {
        this.currentConduttore = conduttore;
        if (currentConduttore != null) {
            if (this.bioWallContentTitleTextView != null) {
                this.bioWallContentTitleTextView.setText("Biografia:");
            }
            if (this.bioWallContentBodyTextView != null) {
                this.bioWallContentBodyTextView.setText(conduttore.getBio());
            }

            // Both checks are needed: null would fail on length(), and an empty handle would show
            // a bare "@".
            if ((conduttore.getInstagram() != null) && (conduttore.getInstagram().length() > 0)) {
                bioWallFollowInstagramTextView.setText("@" + conduttore.getInstagram());
                bioWallFollowInfoView.setVisibility(View.VISIBLE);
            } else {
                bioWallFollowInfoView.setVisibility(View.GONE);
            }
            // Only the label is set here; the fixed row's visibility is never changed by update.
            bioWallFollowNextInstagramTextView.setText("rdsnext");
        } else {
            bioWallFollowInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * May be called at any time, including with null to stop passing taps on, because the handlers
     * read this field on each tap.
     */
    public void setListener(RDSNextConduttoreBioWallListener listener) {
        this.listener = listener;
    }
}
