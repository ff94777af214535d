/*
 * Shows a row of feed items inside a horizontal scroll view, plus a detail panel for the chosen
 * item. updateWithItems lays out one RDSNextFeedItemView per item at fixed offsets. The scroll
 * view reports quick taps through onRDSNextItemTap, which turns the tap position into an index,
 * fills the detail panel via updateItemInfo and scrolls the tapped item to the left edge. The
 * panel's like and play buttons forward the item last passed to updateItemInfo to the
 * SingleAudioListener. itemWidth and currentItems are set by updateWithItems and read by the tap
 * handler, so items must be loaded before taps can resolve to an item.
 */
package it.rds.rdsnext.mobile.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solterix.rds.library.model.PlaylistItemDTO;
import com.solterix.rds.library.model.SingleAudioDTO;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.manager.RDSNextLikesManager;

import java.util.List;

/**
 * Component for populating a list of RDSNextFeedItemView objects using an horizontal scroll
 * Tapping an item shows its info as the active one and scrolls the view to it
 */
public class RDSNextHorizontalFeedView extends RelativeLayout implements RDSNextHorizontalScrollView.RDSNextHorizontalScrollViewListener {

    private static final String TAG = "HorizFeedView";
    /**
     * Width in pixels of each item view, which is also the horizontal step between items; the tap
     * handler uses it to map a content offset to an index.
     */
    private int itemWidth;
    private List<? extends SingleAudioDTO> currentItems;
    /**
     * Item currently shown in the detail panel, or null when the panel is hidden; the like and
     * play buttons pass it to the listener.
     */
    private SingleAudioDTO currentSingleAudio;
    private RelativeLayout itemContainer;
    private ImageButton itemLikeButton;
    private TextView itemTitleTextView;
    private TextView itemSubtitleTextView;
    private ImageButton itemPlayButton;
    private RelativeLayout listItemsContainer;
    private RDSNextHorizontalScrollView listScrollView;

    private SingleAudioListener listener;

    public RDSNextHorizontalFeedView(Context context) {
        super(context);
        this.initView(context);
    }

    public RDSNextHorizontalFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public RDSNextHorizontalFeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    public void initView(Context context) {

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(infService);
        View rootView = inflater.inflate(R.layout.horizontalfeed_view, this, true);

        listScrollView = (RDSNextHorizontalScrollView) rootView.findViewById(R.id.listScrollView);
        listItemsContainer = (RelativeLayout) rootView.findViewById(R.id.listItemsContainer);
        itemContainer = (RelativeLayout) rootView.findViewById(R.id.itemContainer);
        itemLikeButton = (ImageButton) rootView.findViewById(R.id.itemLikeButton);
        itemTitleTextView = (TextView) rootView.findViewById(R.id.itemTitleTextView);
        itemSubtitleTextView = (TextView) rootView.findViewById(R.id.itemSubtitleTextView);
        itemPlayButton = (ImageButton) rootView.findViewById(R.id.itemPlayButton);

        itemLikeButton.setOnClickListener(itemLikeButtonListener);
        itemPlayButton.setOnClickListener(itemPlayButtonListener);
        listScrollView.setListener(this);

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14f, itemTitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13f, itemSubtitleTextView);

        // Starts with no selection, so the detail panel is hidden until an item is tapped.
        this.updateItemInfo(null);
    }


    /**
     * Replaces all item views with one view per element of items, each sized width by height, and
     * keeps items and width for tap handling. A null or empty list just clears the row.
     */
    public void updateWithItems(final List<? extends SingleAudioDTO> items, final int width, final int height) {

        this.currentItems = items;
        this.itemWidth = width;

        if (listItemsContainer != null) {

            listItemsContainer.removeAllViews();
            listItemsContainer.setClickable(false);

            if (items != null && items.size() > 0) {

                for (int i = 0; i < items.size(); i++) {
                    SingleAudioDTO item = items.get(i);
                    // normalize is called on each item in place before the item is displayed.
                    item.normalize();

                    RDSNextFeedItemView newItemView = new RDSNextFeedItemView(this.getContext());
                    newItemView.setId(generateViewId());
                    // Item views are not clickable; selection comes from the scroll view's tap
                    // callback and the tap position, not from clicks on each view.
                    newItemView.setClickable(false);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                    // Items are placed in the RelativeLayout by left margin, so item i starts at x
                    // = width * i; with width 300 the third item (i = 2) starts at 600.
                    lp.setMargins(width * i, 0, 0, 0);
                    newItemView.setLayoutParams(lp);
                    newItemView.update(item, i);
                    listItemsContainer.addView(newItemView);
                }

                listItemsContainer.invalidate();
            }
        }
    }

    @Override
    public void onRDSNextItemTap(int scrollX, int touchX) {
        // Integer division of the content x by itemWidth gives the tapped index. Example:
        // itemWidth 300, scrollX 450 and touchX 200 give (450 + 200) / 300 = 2.
        int tapPos = (scrollX + touchX) / itemWidth;
        Log.d(TAG, "TAP position=" + tapPos + "    scrollX=" + scrollX + "   touchX=" + touchX);

        // Taps past the last item, or taps made before any items are loaded, leave the panel
        // unchanged.
        if (currentItems != null && tapPos >= 0 && tapPos < currentItems.size()) {
            SingleAudioDTO audio = currentItems.get(tapPos);
            this.updateItemInfo(audio);
        }

        // Scrolls so the tapped slot starts at the left edge; in the example above, 2 * 300 = 600.
        // The scroll runs even when the index matched no item.
        int targetX = tapPos * itemWidth;
        listScrollView.smoothScrollTo(targetX, 0);
    }

    /**
     * Shows audio in the detail panel, or hides the panel when audio is null. Title and artist are
     * set only for PlaylistItemDTO; for other types the previous text stays. The like button's
     * selected state comes from RDSNextLikesManager, and the item counts as not liked when no
     * manager instance exists.
     */
    public void updateItemInfo(final SingleAudioDTO audio) {

        currentSingleAudio = audio;

        if (audio != null) {
            if (audio instanceof PlaylistItemDTO) {
                PlaylistItemDTO playlistItem = (PlaylistItemDTO) audio;

                itemTitleTextView.setText(playlistItem.getTitle());
                itemSubtitleTextView.setText(playlistItem.getArtist());
            }

            RDSNextLikesManager likesManager = RDSNextLikesManager.getCurrentInstance();
            boolean isLiked = likesManager != null ? likesManager.isSongLiked(audio.getObjId()) : false;
            itemLikeButton.setSelected(isLiked);

            itemContainer.setVisibility(VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the panel's space in the layout.
            itemContainer.setVisibility(INVISIBLE);
        }
    }


    public void setListener(SingleAudioListener listener) {
        this.listener = listener;
    }


    /**
     * Forwards the item shown in the panel with the source tag "feedItem"; does nothing when no
     * listener is set.
     */
    private View.OnClickListener itemLikeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onSingleAudioLike(currentSingleAudio, "feedItem");
        }
    };

    /**
     * Same as the like button, but calls onSingleAudioPlay.
     */
    private View.OnClickListener itemPlayButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onSingleAudioPlay(currentSingleAudio, "feedItem");
        }
    };
}
