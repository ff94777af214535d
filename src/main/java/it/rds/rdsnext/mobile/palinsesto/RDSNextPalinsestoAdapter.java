package it.rds.rdsnext.mobile.palinsesto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.solterix.rds.library.model.PalinsestoDTO;

import it.rds.rdsnext.mobile.R;

import java.util.List;

/**
 * Each row is an empty_layout_container RelativeLayout wrapping one RDSNextPalinsestoItemView.
 * When a row is recycled, the item view is found again by tag 100.
 */
public class RDSNextPalinsestoAdapter extends BaseAdapter {

    // Layout Inflater Content Context
    private final Context mContext;

    // Listener dell' Activity passato alle celle
    private RDSNextPalinsestoItemView.RDSNextPalinsestoItemListener listener;

    // Dataset
    private List<PalinsestoDTO> items;

    // Costruttore
    public RDSNextPalinsestoAdapter(Context ctx, List<PalinsestoDTO> list,
                                    RDSNextPalinsestoItemView.RDSNextPalinsestoItemListener lis) {
        this.mContext = ctx;
        items = list;
        listener = lis;
    }

    // Numero di elementi nel dataset
    @Override
    public int getCount() {
        if(items != null)
            return items.size();
        else
            return 0;
    }

    // Lettura Item for Index
    @Override
    public Object getItem(int position) {
        if (items == null || items.get(position)==null)
            return null;

        return items.get(position);
    }

    // Id del dataset
    @Override
    public long getItemId(int position) {
        // Ids are simply the row positions.
        return position;
    }

    // Indica che gli id sono stabili
    @Override
    public boolean hasStableIds() {
        return true;
    }

    // Get del riferimento giusto al'interno del dataset
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Gestisce la view da recycle, se c'è
        RDSNextPalinsestoItemView itemView;
        View rowView;
        if(convertView != null) {
            rowView = convertView;
            // Tag 100 must match the tag set when the row is created. If it is not found, itemView
            // is null and the row keeps its old content.
            itemView = (RDSNextPalinsestoItemView)convertView.findViewWithTag(100);
        } else {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View voidView = vi.inflate(R.layout.empty_layout_container, null);
            itemView = new RDSNextPalinsestoItemView(mContext);
            itemView.setTag(100);
            ((RelativeLayout) voidView).addView(itemView);
            rowView = voidView;
        }

        if(itemView != null && items != null)
        {
            // Aggiorno l' item cella
            itemView.updateUI(items.get(position));
            // The listener is set on every bind, on recycled rows and new rows alike.
            itemView.setListener(listener);

        }
        return rowView;
    }

    // Funzione di update del dataset
    public void updateDataset(List<PalinsestoDTO> palinsesto) {
        // Only the list reference is replaced and no copy is made, so the caller's list is shown
        // as it is.
        items = palinsesto;
        notifyDataSetChanged();
    }

}
