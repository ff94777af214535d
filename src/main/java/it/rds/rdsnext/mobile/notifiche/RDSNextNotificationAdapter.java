/*
 * Feeds a ListView with notification rows, wrapping each RDSNextNotificationItemView in an
 * inflated container so rows can be recycled. Every row gets the same listener, so delete taps all
 * reach the object that built the adapter, and updateDataset swaps the backing list and triggers a
 * redraw.
 */
package it.rds.rdsnext.mobile.notifiche;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.solterix.rds.library.model.NotificationDTO;

import it.rds.rdsnext.mobile.R;

import java.util.List;

public class RDSNextNotificationAdapter extends BaseAdapter {

    private List<NotificationDTO> items;
    private final Context mContext;
    private RDSNextNotificationItemView.RDSNextNotificationItemListener listener;

    public RDSNextNotificationAdapter(Context context, List<NotificationDTO> items, RDSNextNotificationItemView.RDSNextNotificationItemListener listener) {
        this.mContext = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        if(items != null) return items.size();
        else return 0;
    }

    @Override
    public Object getItem(int position) {
        if(items != null && items.get(position) != null) return items.get(position);
        else return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when an earlier row is removed, which is why
        // hasStableIds returns false.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RDSNextNotificationItemView itemView;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View container = inflater.inflate(R.layout.empty_layout_container, null);
            itemView= new RDSNextNotificationItemView(mContext);
            // Tag 100 marks the item view inside its container, and the recycled branch below
            // finds it by the same tag, so the two values must stay equal.
            itemView.setTag(Integer.valueOf(100));
            ((RelativeLayout)container).addView(itemView);
            convertView = container;
        } else {
            itemView = (RDSNextNotificationItemView) convertView.findViewWithTag(Integer.valueOf(100));
        }
        if(itemView != null){
            if(items != null) {
                NotificationDTO item = items.get(position);
                itemView.updateUI(item);
                // The listener is set again on every bind along with the new item, so a recycled
                // row's delete button reports the notification it currently shows.
                itemView.setListener(listener);
            }
        }
        return convertView;
    }

    public void updateDataset(List<NotificationDTO> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public boolean hasStableIds(){
        return false;
    }
}
