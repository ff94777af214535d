/*
 * Shows one feed tile: an image that shows a remote cover or a drawable placeholder, and that
 * reports taps to a listener. initView inflates feeditem_view into this view and wires the click
 * handler. update picks the image source and records the item and position. A tap then passes
 * those recorded values to the listener. Before the first update, a tap reports a null item and
 * position 0.
 */
package it.rds.rdsnext.mobile.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.solterix.rds.library.model.PlaylistItemDTO;
import com.solterix.rds.library.model.SingleAudioDTO;
import com.solterix.rds.library.util.MemoryCache;
import com.solterix.rds.library.view.SolterixImageView;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.RDSNextApplication;

public class RDSNextFeedItemView extends RelativeLayout {

    private SolterixImageView feedItemImageView;
    private SingleAudioDTO currentSingleAudio;
    private int currentPosition;
    private RDSNextFeedItemListener listener;

    public RDSNextFeedItemView(Context context) {
        super(context);
        initView(context);
    }

    public RDSNextFeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RDSNextFeedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor calls this. Passing attachToRoot true puts the layout's children directly
     * into this RelativeLayout, so the returned view is this view itself.
     */
    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.feeditem_view, this,
                true);

        feedItemImageView = (SolterixImageView)view.findViewById(R.id.feedItemImageView);
        feedItemImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at tap time, not when the handler is created. After a
                // recycled view is rebound, a tap therefore reports the latest item and position.
                // With no listener set, taps are ignored.
                if (listener != null) listener.onFeedItemTap(currentSingleAudio, currentPosition);
            }
        });
    }

    public void update(SingleAudioDTO singleAudioDTO, int pos){

        // Only PlaylistItemDTO carries a cover. For null or other types the placeholder shows.
        if (null!=singleAudioDTO && singleAudioDTO instanceof PlaylistItemDTO) {

            // A PlaylistItemDTO whose medium cover is null also falls through to the placeholder
            // inside setCoverImage.
            setCoverImage(((PlaylistItemDTO)singleAudioDTO).getCover_medium());
        } else {
            setCoverImage(null);
        }

        // These are stored even for a null item, so a later tap passes null to the listener.
        currentSingleAudio = singleAudioDTO;
        currentPosition = pos;
    }

    private void setCoverImage(String strUri) {

        // Both branches use the application-wide cache that RDSNextApplication returns, so tiles
        // share loaded bitmaps.
        MemoryCache memoryCache = RDSNextApplication.getMemoryCache();
        if (null!=strUri)
            feedItemImageView.loadBitmap(strUri, SolterixImageView.ResType.REMOTE_FILE, memoryCache, null, 0, false, false);
        else
            feedItemImageView.loadBitmap("img_tappo1", SolterixImageView.ResType.DRAWABLE, memoryCache, null, 0, false, false);
    }

    public void setListener(RDSNextFeedItemListener itemListener) {

        this.listener = itemListener;
    }

    public interface RDSNextFeedItemListener {

        void onFeedItemTap(SingleAudioDTO singleAudioDTO, int position);
    }
}
