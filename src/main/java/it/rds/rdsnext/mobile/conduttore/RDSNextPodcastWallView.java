/*
 * Shows an "On Demand" title above a list of podcast items backed by a single
 * RDSNextPodcastItemAdapter. initView inflates the layout, styles the title and creates the
 * adapter with the current list, which is still null at construction, and with no item listener.
 * updateWithPodcasts later swaps in the real list and listener and asks the list to redraw.
 * refresh adds nothing beyond the superclass behaviour.
 */
package it.rds.rdsnext.mobile.conduttore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import com.solterix.rds.library.model.RDSConduzionePodcastDTO;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.ui.RDSNextPodcastItemAdapter;
import it.rds.rdsnext.mobile.common.ui.RDSNextPodcastItemView;
import it.rds.rdsnext.mobile.common.ui.RDSNextWallView;

import java.util.List;

public class RDSNextPodcastWallView extends RDSNextWallView {
    private ListView podcastWallListView;
    private RDSNextPodcastItemAdapter podcastAdapter;

    private TextView wallTitleTextView;

    private List<RDSConduzionePodcastDTO> currentPodcasts;

    public RDSNextPodcastWallView(Context context) {
        super(context);
    }

    public RDSNextPodcastWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RDSNextPodcastWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The RDSNextWallView constructors call this. updateWithPodcasts dereferences podcastAdapter,
     * so this must have run first.
     */
    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflate has no guard, unlike the view lookups below, so this relies on initView
        // running once per instance.
        inflater.inflate(R.layout.podcastwall_view, this, true);

        if (podcastWallListView == null) {
            podcastWallListView = (ListView) findViewById(R.id.podcastWallListView);
        }

        if (wallTitleTextView == null) {
            wallTitleTextView = (TextView) findViewById(R.id.wallTitleTextView);
        }
        wallTitleTextView.setText("On Demand");
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14.0f, wallTitleTextView);

        // The adapter is created once here and reused by every updateWithPodcasts call, which
        // replaces its list and listener instead of building a new adapter.
        podcastAdapter = new RDSNextPodcastItemAdapter(this.getContext(), currentPodcasts, null);
        podcastWallListView.setAdapter(podcastAdapter);
    }

    /**
     * Requires initView to have run, because podcastAdapter is dereferenced. The listener is
     * replaced before the dataset, and notifyDataSetChanged then makes the ListView rebuild its
     * rows from the new data.
     */
    public void updateWithPodcasts(List<RDSConduzionePodcastDTO> podcasts, RDSNextPodcastItemView.RDSNextPodcastItemListener listener) {
        this.currentPodcasts = podcasts;
        podcastAdapter.setListener(listener);
        podcastAdapter.updateDataset(this.currentPodcasts);
        podcastAdapter.notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        super.refresh();
    }
}
