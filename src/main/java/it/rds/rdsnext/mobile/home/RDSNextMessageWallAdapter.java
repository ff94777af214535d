/*
 * Feeds a list of MessageDTO to a ListView, with one RDSNextMessageItemView per row inside a
 * container inflated from a layout. Rows are reused through convertView, where the item view is
 * found again by its tag, and each bind calls updateUI and passes on the shared listener. A null
 * list counts as empty, and updateDataset swaps the list and asks the list view to redraw.
 */
package it.rds.rdsnext.mobile.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.solterix.rds.library.model.MessageDTO;

import it.rds.rdsnext.mobile.R;

import java.util.List;

public class RDSNextMessageWallAdapter extends BaseAdapter {
    private List<MessageDTO> items;
    private final Context mContext;
    private RDSNextMessageItemView.RDSNextMessageItemListener listener;

    public RDSNextMessageWallAdapter(Context context, List<MessageDTO> items, RDSNextMessageItemView.RDSNextMessageItemListener listener ) {
        this.mContext = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (this.items != null)
            return this.items.size();

        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply row positions.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a null entry. The position itself is not range-checked
        // here.
        if (this.items != null && this.items.get(position) != null) {
            return this.items.get(position);
        }

        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RDSNextMessageItemView liView;
        // the row is the container wrapping the item view
        View rowView;
        // New row: the container is inflated without a parent and gets a fresh item view tagged
        // 100, so the recycled branch can find that view again.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View container = inflater.inflate(R.layout.empty_layout_container, null);
            liView = new RDSNextMessageItemView(mContext);
            liView.setTag(100);
            ((RelativeLayout)container).addView(liView);
            rowView = container;
        }
        else {
            // Recycled row: the item view is looked up by the same tag, and a null result skips
            // binding below.
            liView = (RDSNextMessageItemView)convertView.findViewWithTag(100);
            rowView = convertView;
        }

        // Binding runs on every call, new or recycled, so a reused row always shows the message at
        // its current position.
        if (liView != null && this.items != null) {
            liView.updateUI(this.items.get(position));
            liView.setListener(this.listener);
        }

        return rowView;
    }

    public void updateDataset(List<MessageDTO> messages) {
        this.items = messages;
        this.notifyDataSetChanged();
    }

}
