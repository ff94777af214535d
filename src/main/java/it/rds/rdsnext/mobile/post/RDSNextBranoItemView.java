/*
 * Draws one song row: broadcast time, title, artist, cover image and a like toggle. Each
 * constructor inflates the row layout into this view and caches its children; updateItem then
 * fills them from a SingleAudioDTO and reads the like state from RDSNextLikesManager. A tap on the
 * like button forwards the bound item to the listener given by setListener, with sender
 * "branoItem". Rows are rebound through updateItem as the list scrolls, so every bind must set
 * each field it shows.
 */
package it.rds.rdsnext.mobile.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solterix.rds.library.model.PlaylistItemDTO;
import com.solterix.rds.library.model.SingleAudioDTO;
import com.solterix.rds.library.util.DateUtil;
import com.solterix.rds.library.util.MemoryCache;
import com.solterix.rds.library.view.SolterixImageView;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.RDSNextApplication;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.manager.RDSNextLikesManager;
import it.rds.rdsnext.mobile.common.ui.SingleAudioListener;

public class RDSNextBranoItemView extends RelativeLayout {

    /* ------------------------------------------
     * Private variable
     * ------------------------------------------*/
    private SingleAudioListener listener;

    /**
     * Last item passed to updateItem; the like callback sends this, so a tap before any bind sends
     * null.
     */
    private SingleAudioDTO currentSingleAudio;
    private RelativeLayout itemContainer;

    private TextView branoTimeTextView;
    private SolterixImageView branoImageView;

    private TextView itemTitleTextView;
    private TextView itemSubtitleTextView;
    private ImageButton itemLikeButton;


    /* ------------------------------------------
     * Constructor methods
     * ------------------------------------------*/
    public RDSNextBranoItemView(Context context) {
        super(context);

        // Inflate the layout
        initView(context);
    }

    public RDSNextBranoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflate the layout
        initView(context);
    }

    public RDSNextBranoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflate the layout
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the returned view is this view itself, so the lookups below
        // search the freshly attached layout.
        View view = inflater.inflate(R.layout.branoitem_view, this, true);

        branoTimeTextView = (TextView) view.findViewById(R.id.branoTimeTextView);
        branoImageView = (SolterixImageView) view.findViewById(R.id.branoImageView);
        itemContainer = (RelativeLayout) view.findViewById(R.id.itemContainer);
        itemLikeButton = (ImageButton) view.findViewById(R.id.itemLikeButton);

        itemTitleTextView = (TextView) view.findViewById(R.id.itemTitleTextView);
        itemSubtitleTextView = (TextView) view.findViewById(R.id.itemSubtitleTextView);

        // Fonts are applied once at inflate time, not on each bind, since a reused row keeps the
        // same text views.
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13, itemTitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 12, itemSubtitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 11, branoTimeTextView);

        // The listener field is already assigned here, because field initializers run before the
        // constructor body that calls initView.
        itemLikeButton.setOnClickListener(itemLikeButtonListener);
    }

    /* ------------------------------------------
     * Button's Listener
     * ------------------------------------------*/
    private View.OnClickListener itemLikeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) listener.onSingleAudioLike(currentSingleAudio, "branoItem");
        }
    };

    /**
     * Sends the bound item to onSingleAudioPlay with sender "branoItem" when a listener is set.
     */
    private View.OnClickListener itemPlayButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onSingleAudioPlay(currentSingleAudio, "branoItem");
                if (itemLikeButton.isSelected()) {
                    itemLikeButton.setSelected(true);
                } else {
                    itemLikeButton.setSelected(false);
                }
            }
        }
    };

    public void updateItem(SingleAudioDTO item) {
        // A null item only hides the container; the texts, cover and like state stay as they were.
        if (item != null) {
            this.currentSingleAudio = item;
            // Only a PlaylistItemDTO fills time, title, subtitle and cover; other SingleAudioDTO
            // types keep whatever the view already shows, but still get their like state refreshed
            // below.
            if (item instanceof PlaylistItemDTO) {
                PlaylistItemDTO playlistItem = (PlaylistItemDTO) item;
                // HH:mm is the 24-hour clock, so a broadcast at a quarter past two in the
                // afternoon shows as 14:15.
                branoTimeTextView.setText(DateUtil.dateToString(playlistItem.getDatetime(), "HH:mm"));
                itemTitleTextView.setText(playlistItem.getTitle());
                itemSubtitleTextView.setText(playlistItem.getArtist());

                // A cover of cover.jpg becomes cover.jpg?sender=brano; a null cover passes null,
                // so setCoverImage loads the placeholder.
                setCoverImage(playlistItem.getCover_thumb() != null ? playlistItem.getCover_thumb() + "?sender=brano" : null);
            }

            // The manager may be absent, and then the button shows as not liked.
            RDSNextLikesManager likesManager = RDSNextLikesManager.getCurrentInstance();
            boolean isSelected = false;
            if (likesManager != null) {
                // The like state is read again on every bind, so after a like is toggled elsewhere
                // a dataset refresh is enough to update the button.
                isSelected = likesManager.isSongLiked(currentSingleAudio.getObjId());
            }
            itemLikeButton.setSelected(isSelected);
            itemContainer.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the row's height, so the list layout does not shift.
            itemContainer.setVisibility(INVISIBLE);
        }
    }

    private void setCoverImage(String imageUrl) {
        // Runs before every load because the same image view is reused across binds.
        branoImageView.removeAppendTask();
        MemoryCache imageCache = RDSNextApplication.getMemoryCache();
        if (imageUrl != null) {
            branoImageView.loadBitmap(imageUrl, SolterixImageView.ResType.REMOTE_FILE, imageCache, null, 0, false, true);
        } else {
            // "img_tappo1" is loaded as a drawable resource name, the fallback when there is no
            // cover URL.
            branoImageView.loadBitmap("img_tappo1", SolterixImageView.ResType.DRAWABLE, imageCache, null, 0,false, true);
        }

    }


    public void setListener(SingleAudioListener listener) {
        this.listener = listener;
    }


}
