/*
 * Shows a list of SingleAudioDTO items in a RecyclerView as feed tiles that all share one width,
 * height and tap listener. onCreateViewHolder inflates an empty container layout, and the holder
 * builds an RDSNextFeedItemView inside it, sizes it and attaches the listener. onBindViewHolder
 * passes the item at a position, together with that position, through the holder to the view. A
 * null list counts as empty. updateData only swaps the reference, so a new list appears once the
 * RecyclerView rebinds.
 */
package it.rds.rdsnext.mobile.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.solterix.rds.library.model.SingleAudioDTO;

import it.rds.rdsnext.mobile.R;

import java.util.List;

public class RDSNextFeedAdapter extends RecyclerView.Adapter<RDSNextFeedAdapter.FeedItemViewHolder> {

    /**
     * May be null or replaced at any time through updateData; getItemCount and onBindViewHolder
     * both check it before use.
     */
    private List<? extends SingleAudioDTO> data;
    private Context context;
    private int itemWidth;
    private int itemHeight;
    private RDSNextFeedItemView.RDSNextFeedItemListener itemListener;

    public class FeedItemViewHolder extends RecyclerView.ViewHolder {

        private RDSNextFeedItemView itemView;

        /**
         * The tile view is built with the adapter's context, not the inflated view's. The cast
         * means the root of empty_item_view must be a RelativeLayout.
         */
        public FeedItemViewHolder(View view, int width, int height, RDSNextFeedItemView.RDSNextFeedItemListener itemListener) {
            super(view);

            itemView = new RDSNextFeedItemView(context);
            itemView.setListener(itemListener);
            ((RelativeLayout)view).addView(itemView);
            // The cast works only after addView, because addView gives the child default layout
            // params of the parent's type. Reading the params before that call would return null.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)itemView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            itemView.setLayoutParams(lp);
        }

        public void update(SingleAudioDTO singleAudioDTO, int position){

            if (null!=itemView) {
                itemView.update(singleAudioDTO, position);
            }
        }
    }

    public RDSNextFeedAdapter(Context context,
                              List<? extends SingleAudioDTO> list,
                              int width,
                              int height,
                              RDSNextFeedItemView.RDSNextFeedItemListener itemListener) {

        this.context = context;
        data = list;
        this.itemWidth = width;
        this.itemHeight = height;
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {

        if (null != data)
            return data.size();
        else
            return 0;
    }

    @Override
    public FeedItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.empty_item_view, parent, false);

        return new FeedItemViewHolder(itemLayoutView, itemWidth, itemHeight, itemListener);
    }

    @Override
    public void onBindViewHolder(FeedItemViewHolder holder, int position) {

        // The bounds check skips binding when the list has shrunk since the count was last read,
        // for example after updateData with a shorter list.
        if (null!=data && position<data.size()) {
            holder.update(data.get(position), position);
        }
    }

    /**
     * Only the reference changes here. The RecyclerView keeps its old item count until it is
     * notified and rebinds.
     */
    public void updateData(List<? extends SingleAudioDTO> feedItemsDTO){

        data = feedItemsDTO;
    }
}
