/*
 * Supplies rows for a ListView from a list of SingleAudioDTO items, each drawn by an
 * RDSNextBranoItemView wrapped in an inflated container. getView reuses a recycled container,
 * finds the inner row by tag 100, then binds the item and the shared listener to it. updateDataset
 * swaps the whole list and refreshes the ListView, while setListener only reaches rows bound
 * afterwards.
 */
package it.rds.rdsnext.mobile.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.solterix.rds.library.model.SingleAudioDTO;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.ui.SingleAudioListener;

import java.util.List;

public class RDSNextBraniTrasmessiAdapter extends BaseAdapter {

    /* ------------------------------------------
     * Internal variable
     * ------------------------------------------*/
    private final Context mContext;
    /**
     * May be null; every accessor treats a null list as empty, so getCount returns 0.
     */
    private List<? extends SingleAudioDTO> items;
    private SingleAudioListener listener;
    /* ------------------------------------------
     * Constructor
     * ------------------------------------------*/
    public RDSNextBraniTrasmessiAdapter(Context mContext, List<? extends SingleAudioDTO> items, SingleAudioListener listener) {
        this.mContext = mContext;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return (this.items != null)? this.items.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null both when the list is null and when the slot holds null; a position out of
        // range is not checked and throws as List.get does.
        return ((items != null)&&(items.get(position) != null))?this.items.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so row 3 reports id 3 whatever item sits there.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate the container and put the item view inside it, found again later by its tag
        RDSNextBranoItemView view = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.empty_layout_container, null);
            view = new RDSNextBranoItemView(mContext);
            // Tag 100 is the key the else branch uses to find this inner view again when Android
            // hands back a recycled container.
            view.setTag(100);
            ((RelativeLayout) convertView).addView(view);
        } else {
            // Returns null if the recycled view has no child tagged 100, and then the row is
            // returned unbound.
            view = (RDSNextBranoItemView) convertView.findViewWithTag(100);
        }

        if ( (view != null)&&(this.items != null) ) {
            // A null item still reaches updateItem, which hides the row's content instead of
            // filling it.
            view.updateItem(this.items.get(position));
            view.setListener(listener);
        }
        return convertView;
    }

    public void updateDataset(List<? extends SingleAudioDTO> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only stored; rows already on screen keep their old listener until getView binds them again.
     */
    public void setListener(SingleAudioListener listener) {
        this.listener = listener;
    }
}
