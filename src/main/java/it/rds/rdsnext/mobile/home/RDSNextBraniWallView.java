/*
 * Shows an "Ultimi brani" title above a list of recently played tracks. initView runs the
 * superclass setup first, then inflates the layout and binds the title and the list.
 * updateBraniTrasmessi creates the adapter lazily on the first call and reuses it afterwards,
 * passing the inherited singleAudioListener each time. refresh runs the superclass refresh and
 * then asks the adapter to redraw once it exists.
 */
package it.rds.rdsnext.mobile.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import com.solterix.rds.library.model.PlaylistDTO;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.ui.RDSNextWallView;
import it.rds.rdsnext.mobile.post.RDSNextBraniTrasmessiAdapter;

public class RDSNextBraniWallView extends RDSNextWallView {
    private ListView braniWallListView;
    private PlaylistDTO currentBraniTrasmessiList;
    private RDSNextBraniTrasmessiAdapter braniAdapter;

    private TextView wallTitleTextView;

    public RDSNextBraniWallView(Context context) {
        super(context);
    }

    public RDSNextBraniWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RDSNextBraniWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        // The superclass setup runs before this layout is added to the view.
        super.initView(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.braniwall_view, this, true);

        if (wallTitleTextView == null) {
            wallTitleTextView = (TextView) findViewById(R.id.wallTitleTextView);
        }
        wallTitleTextView.setText("Ultimi brani");
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14.0f, wallTitleTextView);

        if (braniWallListView == null) {
            braniWallListView = (ListView) findViewById(R.id.braniWallListView);
        }
    }

    /**
     * A null PlaylistDTO is not skipped: it reaches the adapter as a null list. The first call
     * builds the adapter and attaches it to the ListView. Later calls only replace its data and
     * listener, so a changed singleAudioListener takes effect on the next update.
     */
    public void updateBraniTrasmessi(PlaylistDTO braniTrasmessi) {
        this.currentBraniTrasmessiList = braniTrasmessi;

        if (braniAdapter == null) {
            braniAdapter = new RDSNextBraniTrasmessiAdapter(
                    this.getContext(),
                    (currentBraniTrasmessiList != null) ? currentBraniTrasmessiList.getList() : null,
                    singleAudioListener);
            braniWallListView.setAdapter(braniAdapter);
        } else {
            // No notifyDataSetChanged call here; refresh calls it once the adapter exists.
            braniAdapter.updateDataset((currentBraniTrasmessiList != null) ? currentBraniTrasmessiList.getList() : null);
            braniAdapter.setListener(singleAudioListener);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Before the first updateBraniTrasmessi there is no adapter, so refresh runs only the
        // superclass part.
        if(braniAdapter!=null){
            braniAdapter.notifyDataSetChanged();
        }
    }
}
