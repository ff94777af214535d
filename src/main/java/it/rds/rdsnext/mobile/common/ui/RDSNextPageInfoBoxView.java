/*
 * Displays a page info box with two sections, of which only one is visible at a time. The current
 * section holds a title, subtitle, time and a decorative image; the next section holds a cover
 * image with the artist and title of the next item. Each constructor runs initView, which binds
 * the child views, sets fonts, wires the toggle and dietroLeQuinteButton click handlers and a
 * GestureFilter, then shows the current section with the toggle hidden. Touches go through the
 * GestureFilter into onSwipe and onSingleTap, and these events, like the button clicks, are
 * forwarded to one RDSNextPageInfoBoxListener. Callers fill the current section with an updateText
 * overload, fill the next section with updateNextWithId, and switch between the two with
 * enableNextInfoContainer.
 */
package it.rds.rdsnext.mobile.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solterix.rds.library.util.GestureFilter;
import com.solterix.rds.library.util.MemoryCache;
import com.solterix.rds.library.view.SolterixImageView;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.RDSNextApplication;
import it.rds.rdsnext.mobile.common.RDSNextUtil;

public class RDSNextPageInfoBoxView extends RelativeLayout implements GestureFilter
        .SimpleGestureListener {

    private TextView pageInfoTitleTextView;
    private TextView pageInfoSubtitleTextView;
    private TextView pageInfoTimeTextView;
    private ImageButton pageInfoToggleImageButton;
    private ImageView pageInfoDecorImageView;

    private RelativeLayout pageInfoCurrentContainer;
    private RelativeLayout pageInfoNextContainer;

    private SolterixImageView nextInfoCoverImageView;
    private TextView nextInfoSloganTextView;
    private TextView nextInfoContentTextView;
    private ImageButton dietroLeQuinteButton;

    private GestureFilter gestureFilter;

    /**
     * Receives every box event. Every forwarding point checks it for null, so events that arrive
     * before setListener are dropped.
     */
    private RDSNextPageInfoBoxListener listener;

    private OnClickListener pageInfoToggleImageButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onPageInfoBoxAction();
            }
        }
    };

    /**
     * Flips the selected state before reporting it, so the listener gets true after the first tap,
     * false after the second, and so on.
     */
    private OnClickListener dietroLeQuinteButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dietroLeQuinteButton.setSelected(!dietroLeQuinteButton.isSelected());
            if (listener != null) {
                listener.onPageInfoBoxDietroLeQuinte(dietroLeQuinteButton.isSelected());
            }
        }
    };

    public interface RDSNextPageInfoBoxListener {
        void onPageInfoBoxSwipeUp();

        void onPageInfoBoxSwipeDown();

        void onPageInfoBoxTap();

        void onPageInfoBoxAction();

        void onPageInfoBoxDietroLeQuinte(boolean selected);
    }

    public void setListener(RDSNextPageInfoBoxListener listener) {
        this.listener = listener;
    }

    public RDSNextPageInfoBoxView(Context context) {
        super(context);
        initView(context);
    }

    public RDSNextPageInfoBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RDSNextPageInfoBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Each lookup runs only while its field is still null, so a view already bound is kept. Only
     * the dietroLeQuinteButton handler is attached inside its null check; the toggle handler, the
     * fonts and the gesture filter below are set on every call.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.pageinfobox_view, this, true);

        if (pageInfoTitleTextView == null) {
            pageInfoTitleTextView = (TextView) rootView.findViewById(R.id.pageInfoTitleTextView);
        }
        if (pageInfoSubtitleTextView == null) {
            pageInfoSubtitleTextView = (TextView) rootView.findViewById(R.id.pageInfoSubtitleTextView);
        }
        if (pageInfoTimeTextView == null) {
            pageInfoTimeTextView = (TextView) rootView.findViewById(R.id.pageInfoTimeTextView);
        }
        if (pageInfoToggleImageButton == null) {
            pageInfoToggleImageButton = (ImageButton) rootView.findViewById(R.id
                    .pageInfoToggleImageButton);
        }
        if (pageInfoDecorImageView == null) {
            pageInfoDecorImageView = (ImageView) rootView.findViewById(R.id.pageInfoDecorImageView);
        }
        if (pageInfoCurrentContainer == null) {
            pageInfoCurrentContainer = (RelativeLayout) rootView.findViewById(R.id.pageInfoCurrentContainer);
        }
        if (pageInfoNextContainer == null) {
            pageInfoNextContainer = (RelativeLayout) rootView.findViewById(R.id.pageInfoNextContainer);
        }
        if (nextInfoCoverImageView == null) {
            nextInfoCoverImageView = (SolterixImageView) rootView.findViewById(R.id.nextInfoCoverImageView);
        }
        if (nextInfoSloganTextView == null) {
            nextInfoSloganTextView = (TextView) rootView.findViewById(R.id.nextInfoSloganTextView);
        }
        if (nextInfoContentTextView == null) {
            nextInfoContentTextView = (TextView) rootView.findViewById(R.id.nextInfoContentTextView);
        }
        if (dietroLeQuinteButton == null) {
            dietroLeQuinteButton = (ImageButton) rootView.findViewById(R.id.dietroLeQuinteButton);
            dietroLeQuinteButton.setOnClickListener(dietroLeQuinteButtonListener);
        }

        // These fonts are only the starting look; each updateText overload sets all three text
        // views' fonts again for its own arrangement.
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD,false, 14, pageInfoTitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR,false, 12, pageInfoSubtitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR,false, 12, pageInfoTimeTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD,false, 15, nextInfoSloganTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR,false, 13, nextInfoContentTextView);

        pageInfoToggleImageButton.setOnClickListener(pageInfoToggleImageButtonListener);
        pageInfoToggleImageButton.setImageResource(R.drawable.selector_lyrics_button);
        // The toggle starts GONE and appears only through updateToggleButtonVisibility(true).
        pageInfoToggleImageButton.setVisibility(GONE);

        // This view is passed as the filter's SimpleGestureListener, so the swipes and taps it
        // detects come back to onSwipe and onSingleTap below.
        gestureFilter = new GestureFilter(getContext(), this);
        gestureFilter.setFilterId("infoBox");

        // Starts on the current section with the next section GONE, and dietroLeQuinteButton
        // INVISIBLE until showHideDietroLeQuinte(true).
        enableNextInfoContainer(false);
        dietroLeQuinteButton.setVisibility(INVISIBLE);
    }

    /**
     * One-text arrangement: the title view receives the text but is hidden, and the subtitle view
     * shows the same text in bold 14 with the Nero color. The time is cleared and hidden, and the
     * decor image is shown.
     */
    public void updateText(String pageInfoTitle) {
        if (pageInfoTitleTextView != null) {
            pageInfoTitleTextView.setText(pageInfoTitle);
            pageInfoTitleTextView.setVisibility(GONE);
        }
        if (pageInfoSubtitleTextView != null) {
            pageInfoSubtitleTextView.setText(pageInfoTitle);
            pageInfoSubtitleTextView.setVisibility(VISIBLE);
        }
        if (pageInfoTimeTextView != null) {
            pageInfoTimeTextView.setText("");
            pageInfoTimeTextView.setVisibility(GONE);
        }
        if (pageInfoDecorImageView != null) {
            pageInfoDecorImageView.setVisibility(VISIBLE);
        }

        pageInfoTitleTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.Nero));
        pageInfoSubtitleTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.Nero));
        pageInfoTimeTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.next_light_blue));

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD,false, 14, pageInfoTitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD,false, 14, pageInfoSubtitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR,false, 12, pageInfoTimeTextView);
    }

    /**
     * Two-text arrangement: a bold 14 Nero title above a regular 12 next_light_blue subtitle. A
     * null subtitle clears and hides the subtitle view, so only the title line remains. The time
     * is cleared and hidden, and the decor image is shown.
     */
    public void updateText(String pageInfoTitle, String pageInfoSubtitle) {
        if (pageInfoTitleTextView != null) {
            pageInfoTitleTextView.setText(pageInfoTitle);
            pageInfoTitleTextView.setVisibility(VISIBLE);
        }
        if (pageInfoSubtitleTextView != null) {
            if (pageInfoSubtitle != null) {
                pageInfoSubtitleTextView.setText(pageInfoSubtitle);
                pageInfoSubtitleTextView.setVisibility(VISIBLE);
            } else {
                pageInfoSubtitleTextView.setText("");
                pageInfoSubtitleTextView.setVisibility(GONE);
            }
        }
        if (pageInfoTimeTextView != null) {
            pageInfoTimeTextView.setText("");
            pageInfoTimeTextView.setVisibility(GONE);
        }
        if (pageInfoDecorImageView != null) {
            pageInfoDecorImageView.setVisibility(VISIBLE);
        }

        pageInfoTitleTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.Nero));
        pageInfoSubtitleTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.next_light_blue));
        pageInfoTimeTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.next_light_blue));

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD,false, 14, pageInfoTitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR,false, 12, pageInfoSubtitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR,false, 12, pageInfoTimeTextView);
    }

    /**
     * Three-text arrangement: a bold 13 next_main_red title, a bold 14 Nero subtitle and a visible
     * time, with the decor image hidden to make room. A null subtitle hides its line as in the
     * two-text form, but the time view is made visible whatever value it receives.
     */
    public void updateText(String pageInfoTitle, String pageInfoSubtitle, String pageInfoTime) {
        if (pageInfoTitleTextView != null) {
            pageInfoTitleTextView.setText(pageInfoTitle);
            pageInfoTitleTextView.setVisibility(VISIBLE);
        }
        if (pageInfoSubtitleTextView != null) {
            if (pageInfoSubtitle != null) {
                pageInfoSubtitleTextView.setText(pageInfoSubtitle);
                pageInfoSubtitleTextView.setVisibility(VISIBLE);
            } else {
                pageInfoSubtitleTextView.setText("");
                pageInfoSubtitleTextView.setVisibility(GONE);
            }
        }
        if (pageInfoTimeTextView != null) {
            pageInfoTimeTextView.setText(pageInfoTime);
            pageInfoTimeTextView.setVisibility(VISIBLE);
        }
        if (pageInfoDecorImageView != null) {
            pageInfoDecorImageView.setVisibility(GONE);
        }

        pageInfoTitleTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.next_main_red));
        pageInfoSubtitleTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.Nero));
        pageInfoTimeTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.next_light_blue));

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD,false, 13, pageInfoTitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD,false, 14, pageInfoSubtitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR,false, 12, pageInfoTimeTextView);
    }

    public void updateToggleButtonVisibility(boolean visible) {
        if (pageInfoToggleImageButton != null) {
            pageInfoToggleImageButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void updateToggleButtonSelection(boolean selected) {
        if (pageInfoToggleImageButton != null) {
            pageInfoToggleImageButton.setSelected(selected);
        }
    }

    public void updateToggleButtonResource(int resourceId) {
        if (pageInfoToggleImageButton != null) {
            pageInfoToggleImageButton.setImageResource(resourceId);
        }
    }

    /**
     * Every touch goes to the gesture filter and is reported as consumed. This keeps the rest of
     * each gesture coming to this view and stops the touch from reaching the parent's
     * onTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.gestureFilter.onTouchEvent(event);
        return true;
    }

    @Override
    public void onSwipe(int direction) {
        // Only up and down are reported. Other directions are ignored.
        switch (direction) {
            case GestureFilter.SWIPE_UP:
                if (listener != null) {
                    listener.onPageInfoBoxSwipeUp();
                }
                break;
            case GestureFilter.SWIPE_DOWN:
                if (listener != null) {
                    listener.onPageInfoBoxSwipeDown();
                }
                break;
        }
    }

    @Override
    public void onDoubleTap() {

    }

    /**
     * Any single tap anywhere in the box is reported; the coordinates are not passed on.
     */
    @Override
    public void onSingleTap(float x, float y) {
        if (listener != null) {
            listener.onPageInfoBoxTap();
        }
    }

    /**
     * Keeps exactly one section visible: true shows the next section and hides the current one,
     * and false does the reverse.
     */
    public void enableNextInfoContainer(boolean enable) {
        pageInfoNextContainer.setVisibility(enable ? VISIBLE : GONE);
        pageInfoCurrentContainer.setVisibility(enable ? GONE : VISIBLE);
    }

    /**
     * The content is artist, a space, then title, with only the artist bold. For artist "AB" and
     * title "CD" the text is "AB CD" and the bold span covers indices 0 to 2. The slogan is always
     * the fixed text NEXT.
     */
    public void updateNextWithId(String guid, String nextArtist, String nextTitle) {
        nextInfoSloganTextView.setText("NEXT");
        SpannableString str = new SpannableString(nextArtist + " " + nextTitle);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, nextArtist.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        nextInfoContentTextView.setText(str, TextView.BufferType.SPANNABLE);
        // guid is appended to the URL as it is, with no encoding. The Java system property
        // rds.covers.host, when set (e.g. http://127.0.0.1:8089), replaces the covers' host.
        setNextCoverImage(System.getProperty("rds.covers.host", "https://covers.example") + "/m/n" + guid);
    }

    /**
     * Calls removeAppendTask on the cover view before each new load. A null address loads the
     * img_tappo1 drawable instead of a remote file; both paths use the application's shared memory
     * cache.
     */
    private void setNextCoverImage(String nextCover) {
        nextInfoCoverImageView.removeAppendTask();

        MemoryCache memoryCache = RDSNextApplication.getMemoryCache();

        if (nextCover != null) {
            nextInfoCoverImageView.loadBitmap(nextCover, SolterixImageView.ResType.REMOTE_FILE, memoryCache,
                    null, 0, false, true);
        } else {
            nextInfoCoverImageView.loadBitmap("img_tappo1", SolterixImageView.ResType.DRAWABLE, memoryCache,
                    null, 0, false, true);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the button keeps its space and the layout does not shift
     * when it appears.
     */
    public void showHideDietroLeQuinte(boolean show) {
        dietroLeQuinteButton.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * Clears the selected state without notifying the listener, so the next tap reports true
     * again.
     */
    public void resetDietroLeQuinte() {
        dietroLeQuinteButton.setSelected(false);
    }
}
