/*
 * A list row that inflates the podcast item layout into itself, sets the title font, and shows the
 * palinsesto data string of one podcast DTO as its title. Because the layout is inflated with
 * attachToRoot true, inflate returns this view itself, so the child lookups and the click listener
 * both apply to the row. updateItem sets the item that a tap later reports, and setListener sets
 * who receives it. A tap before any updateItem call reports null.
 */
package it.rds.rdsnext.mobile.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solterix.rds.library.model.RDSConduzionePodcastDTO;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;

public class RDSNextPodcastItemView extends RelativeLayout {

    private ImageView podcastStatusImageView;
    private TextView podcastTitleTextView;
    private RDSConduzionePodcastDTO currentItem;

    private RDSNextPodcastItemListener listener;

    /**
     * Shared tap handler for the whole row. With no listener set, taps are ignored. With a
     * listener, it receives whatever item was last stored, which may be null.
     */
    private View.OnClickListener rootListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onRDSNextPodcastItemTap(currentItem);
            }
        }
    };

    /**
     * Receivers should expect a null item for a row that was cleared or never filled.
     */
    public interface RDSNextPodcastItemListener {
        public void onRDSNextPodcastItemTap(RDSConduzionePodcastDTO item);
    }

    public RDSNextPodcastItemView(Context context) {
        super(context);
        initView(context);
    }

    public RDSNextPodcastItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RDSNextPodcastItemView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initView(context);
    }

    /**
     * Every constructor calls this. Each call inflates the layout again and adds another copy of
     * the children to the row.
     */
    public void initView(Context c)
    {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the returned view is this RelativeLayout and not the layout's
        // own root.
        View view = inflater.inflate(R.layout.podcastitem_view, this, true);

        podcastStatusImageView = (ImageView)view.findViewById(R.id.podcastStatusImageView);
        podcastTitleTextView = (TextView)view.findViewById(R.id.podcastTitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_LIGHT, false, 13.0F, podcastTitleTextView);

        view.setOnClickListener(rootListener);
    }

    public void updateItem(RDSConduzionePodcastDTO item) {
        // A null item clears the row, so a tap on it reports null.
        if (item != null) {
            currentItem = item;

            // The check skips the text update when the layout has no title view, so only
            // currentItem changes.
            if(podcastTitleTextView!=null)
                podcastTitleTextView.setText(item.getPalinsestoData());
        } else {
            currentItem = null;
            if(podcastTitleTextView!=null)
                podcastTitleTextView.setText("");
        }
    }

    public void setListener(RDSNextPodcastItemListener listener) {
        this.listener = listener;
    }
}
