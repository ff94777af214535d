/*
 * Supplies a list view with one RDSNextPodcastItemView per podcast, each wrapped in a container
 * inflated from empty_layout_container. getView builds the container and item view on first use
 * and, for recycled rows, finds the item view again through a fixed tag, then binds the podcast
 * and the shared item listener. updateDataset swaps the list and notifies the view; a null list
 * gives a count of 0.
 */
package it.rds.rdsnext.mobile.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.solterix.rds.library.model.RDSConduzionePodcastDTO;

import it.rds.rdsnext.mobile.R;

import java.util.List;

public class RDSNextPodcastItemAdapter extends BaseAdapter {


	private final Context mContext;
	private List<RDSConduzionePodcastDTO> items;
	private RDSNextPodcastItemView.RDSNextPodcastItemListener listener;



	public RDSNextPodcastItemAdapter(Context context,List<RDSConduzionePodcastDTO> items,RDSNextPodcastItemView.RDSNextPodcastItemListener listener) {
		this.mContext = context;
		this.items=items;
		this.listener=listener;
	}

	@Override
	public int getCount() {
		if(this.items!=null)
			return this.items.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or a null entry at that position.
		if(this.items!=null && items.get(position)!=null)
		{
			return items.get(position);
		}
		else
		{
			return null;
		}

	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, which hasStableIds reports as stable.
		return position;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	/**
	 * Set on every item view so a recycled container can find its item view again with
	 * findViewWithTag.
	 */
	private final Integer viewTag=100;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		RDSNextPodcastItemView itemView;
		View rowView;
		if (convertView == null) { 

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			View inflatedLayout= inflater.inflate(R.layout.empty_layout_container, null);

			itemView=new RDSNextPodcastItemView(mContext);
			itemView.setTag(viewTag);
			RelativeLayout rL=(RelativeLayout)inflatedLayout;
			rL.addView(itemView);
			rowView=inflatedLayout;
		}
		else {
			// the recycled row is the container holding the tagged item view
			itemView = (RDSNextPodcastItemView) convertView.findViewWithTag(viewTag);
			rowView=convertView;
		}
		// The item view is re-bound on every call, so a recycled row shows the podcast at the
		// current position.
		if(itemView!=null && this.items!=null)
		{
			itemView.updateItem(items.get(position));
			itemView.setListener(listener);

		}

		return rowView;
	}
	public void updateDataset(List<RDSConduzionePodcastDTO> data)
	{
		// The list is held by reference, not copied, before the view is notified.
		this.items=data;
		notifyDataSetChanged();
	}
	public void setListener(RDSNextPodcastItemView.RDSNextPodcastItemListener listener)
	{
		this.listener=listener;
	}


}
