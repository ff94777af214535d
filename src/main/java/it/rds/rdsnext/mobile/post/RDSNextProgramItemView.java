/*
 * Draws one program row with its title, cover image and a like toggle, and reports taps through
 * the nested RDSNextProgramItemListener. Each constructor inflates the layout into this view;
 * updateItem binds a RDSConduzioneDTO and reads its like state from RDSNextLikesManager. A tap on
 * the like button sends the bound program to onRDSNextProgramLike, and a tap elsewhere on the row
 * sends it to onRDSNextProgramItem.
 */
package it.rds.rdsnext.mobile.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solterix.rds.library.model.RDSConduzioneDTO;
import com.solterix.rds.library.util.MemoryCache;
import com.solterix.rds.library.view.SolterixImageView;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.RDSNextApplication;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.manager.RDSNextLikesManager;

public class RDSNextProgramItemView extends RelativeLayout {

    /* ------------------------------------------
     * Private variable
     * ------------------------------------------*/
    private RDSNextProgramItemListener listener;

    /**
     * Set by updateItem and cleared to null when an empty item is bound, which silences row taps.
     */
    private RDSConduzioneDTO currentItem;
    private RelativeLayout itemContainer;
    private SolterixImageView programImageView;

    private TextView itemTitleTextView;
    private ImageButton itemLikeButton;


    /* ------------------------------------------
     * Constructor methods
     * ------------------------------------------*/
    public RDSNextProgramItemView(Context context) {
        super(context);

        // Inflate the layout
        initView(context);
    }

    public RDSNextProgramItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflate the layout
        initView(context);
    }

    public RDSNextProgramItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflate the layout
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true this returns this view, so the root click listener set below
        // covers the whole row.
        View view = inflater.inflate(R.layout.programitem_view, this, true);
        programImageView = (SolterixImageView) view.findViewById(R.id.programImageView);
        itemContainer = (RelativeLayout) view.findViewById(R.id.itemContainer);
        itemLikeButton = (ImageButton) view.findViewById(R.id.itemLikeButton);

        itemTitleTextView = (TextView) view.findViewById(R.id.itemTitleTextView);

        // Applied once at inflate time; rebinding only changes the text, not the font.
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13, itemTitleTextView);

        itemLikeButton.setOnClickListener(itemLikeButtonListener);
        // The like button has its own listener and takes its own taps, so they reach
        // onRDSNextProgramLike instead of this row listener.
        view.setOnClickListener(rootListener);
    }

    /* ------------------------------------------
     * Button's Listener
     * ------------------------------------------*/
    private View.OnClickListener itemLikeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends currentItem as it stands, which is null before the first bind.
            if (listener != null) listener.onRDSNextProgramLike(currentItem);
        }
    };

    public void updateItem(RDSConduzioneDTO conduzioneItem) {
        if (conduzioneItem != null) {
            this.currentItem = conduzioneItem;
            itemTitleTextView.setText(conduzioneItem.getConduzioneProg());
            // The "?sender=program" suffix is appended to the cover URL; with no cover the placeholder shows.
            setCoverImage(conduzioneItem.getConduzioneImmagine() != null ? conduzioneItem.getConduzioneImmagine() + "?sender=program" : null);
            RDSNextLikesManager likesManager = RDSNextLikesManager.getCurrentInstance();
            boolean isSelected = false;
            if (likesManager != null) {
                // Program likes are keyed by the conduzione id as a string, the same key the on
                // demand screen's addLike toggles.
                isSelected = likesManager.isProgramLiked(String.valueOf(currentItem.getConduzioneId()));
            }
            itemLikeButton.setSelected(isSelected);
            itemContainer.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the row's space, and a tap on the empty row reports nothing.
            this.currentItem = null;
            itemContainer.setVisibility(INVISIBLE);
        }
    }

    /**
     * Assigned before initView runs, since field initializers run before the constructor body.
     */
    private OnClickListener rootListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null && currentItem != null) listener.onRDSNextProgramItem(currentItem);
        }
    };

    private void setCoverImage(String imageUrl) {
        // Runs before every load because the same image view is reused across binds.
        programImageView.removeAppendTask();
        MemoryCache imageCache = RDSNextApplication.getMemoryCache();
        if (imageUrl != null) {
            programImageView.loadBitmap(imageUrl, SolterixImageView.ResType.REMOTE_FILE, imageCache, null, 0, false, true);
        } else {
            // "img_tappo1" is loaded as a drawable resource name, the fallback when the program
            // has no image.
            programImageView.loadBitmap("img_tappo1", SolterixImageView.ResType.DRAWABLE, imageCache, null, 0,false, true);
        }

    }


    public void setListener(RDSNextProgramItemListener listener) {
        this.listener = listener;
    }


    /* ------------------------------------------
     * RDSNextProgramItemListener
     * ------------------------------------------*/
    public interface RDSNextProgramItemListener {
        /**
         * Called with the bound program when the row body is tapped; never called with null.
         */
        void onRDSNextProgramItem(RDSConduzioneDTO program);
        /**
         * Called when the like button is tapped; the argument is null if nothing was bound yet.
         */
        void onRDSNextProgramLike(RDSConduzioneDTO program);
    }
}
