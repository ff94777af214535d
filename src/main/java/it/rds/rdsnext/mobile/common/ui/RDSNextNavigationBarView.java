/*
 * Inflates a top bar with a logo, a profile image, a notification button with a badge, and a
 * contest button, and forwards taps on them to a single RDSNextNavigationBarListener. Each
 * constructor runs initView, which looks up the child views, attaches the click handlers, and
 * hides the badge and contest button. Callers then drive the bar's state. updateUI or
 * updateUIAsLogged pick the profile picture from the login state, updateUIWithNotifBadge toggles
 * the badge, and updateUIWithContest toggles the contest button. setListener can be called at any
 * time, because every handler reads the listener field when the tap happens.
 */
package it.rds.rdsnext.mobile.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solterix.rds.library.view.SolterixImageView;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.RDSNextApplication;
import it.rds.rdsnext.mobile.common.manager.RDSNextDataManager;

public class RDSNextNavigationBarView extends RelativeLayout {

    private ImageView logoImageView;
    private SolterixImageView profileImageView;
    private ImageButton notifButton;
    private ImageView notifStatusImageView;
    private ImageButton contestButton;

    /**
     * Each click handler reads the listener at tap time and checks it for null, so taps before
     * setListener, or after a null listener is set, are dropped instead of failing.
     */
    private View.OnClickListener profileButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onNavigationBarProfile();
            }
        }
    };

    private View.OnClickListener notifButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onNavigationBarNotif();
            }
        }
    };

    private View.OnClickListener logoListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onNavigationBarLogo();
            }
        }
    };

    /**
     * Loader callback for the profile image. After a bitmap is loaded, and again when the load
     * task completes, it reattaches profileButtonListener so the image stays tappable after each
     * load. Start and failure events do nothing.
     */
    private SolterixImageView.SolterixImageViewListener bmpListener = new SolterixImageView.SolterixImageViewListener() {

        @Override
        public void onSolterixImageViewTaskStarted(SolterixImageView view) {
        }

        @Override
        public void onSolterixImageViewLoadedBitmap(SolterixImageView view, Bitmap bm) {
            profileImageView.setOnClickListener(profileButtonListener);
        }

        @Override
        public void onSolterixImageTaskSuccesfullyCompleted(SolterixImageView view) {
            profileImageView.setOnClickListener(profileButtonListener);
        }

        @Override
        public void onSolterixImageTaskFailure(SolterixImageView view) {
        }
    };

    private OnClickListener contestButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onNavigationBarContest();
            }
        }
    };

    /**
     * Single receiver of all four bar actions; it is null until setListener is called.
     */
    private RDSNextNavigationBarListener listener;

    public interface RDSNextNavigationBarListener {
        void onNavigationBarProfile();

        void onNavigationBarNotif();

        void onNavigationBarLogo();

        void onNavigationBarContest();
    }

    public RDSNextNavigationBarView(Context context) {
        super(context);
        initView(context);
    }

    public RDSNextNavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RDSNextNavigationBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);

    }

    /**
     * Inflates navigationbar_view into this layout as its parent, so the findViewById lookups must
     * come after the inflate call. The badge and the contest button start GONE until
     * updateUIWithNotifBadge or updateUIWithContest shows them.
     */
    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.navigationbar_view, this, true);

        logoImageView = (ImageView) rootView.findViewById(R.id.logoImageView);
        profileImageView = (SolterixImageView) rootView.findViewById(R.id
                .profileImageView);
        notifButton = (ImageButton) rootView.findViewById(R.id.notifButton);
        notifStatusImageView = (ImageView) rootView.findViewById(R.id
                .notifStatusImageView);
        contestButton = (ImageButton) rootView.findViewById(R.id.contestButton);

        profileImageView.setOnClickListener(profileButtonListener);
        notifButton.setOnClickListener(notifButtonListener);
        profileImageView.setImageviewListener(bmpListener);
        contestButton.setOnClickListener(contestButtonListener);
        logoImageView.setOnClickListener(logoListener);

        notifStatusImageView.setVisibility(GONE);
        contestButton.setVisibility(GONE);
    }

    /**
     * A logged-in user gets their avatar through setProfileImage. Otherwise isActive chooses the
     * icona_profilo_attiva or the icona_profilo_disabilitata drawable. Any exception while reading
     * the user, for example a null current user causing a NullPointerException, falls back to the
     * icona_profilo_disabilitata drawable.
     */
    public void updateUI(boolean isActive, int notifCount) {
        try {
            if (RDSNextDataManager.getInstance(getContext()).userIsLogged()) {
                setProfileImage(RDSNextDataManager.getInstance(getContext()).getCurrentUser().getRds_user_data_avatar());
            } else if (isActive) {
                profileImageView.loadBitmap("icona_profilo_attiva", SolterixImageView.ResType.DRAWABLE, RDSNextApplication.getMemoryCache(), null, 0, false, false);
            } else {
                profileImageView.loadBitmap("icona_profilo_disabilitata", SolterixImageView.ResType.DRAWABLE, RDSNextApplication.getMemoryCache(), null, 0, false, false);
            }
        } catch (Exception e) {
            profileImageView.loadBitmap("icona_profilo_disabilitata", SolterixImageView.ResType.DRAWABLE, RDSNextApplication.getMemoryCache(), null, 0, false, false);
        }
    }

    /**
     * Takes the login state from the caller instead of asking RDSNextDataManager. When it is true,
     * the current user is still read, and any exception there shows icona_profilo_disabilitata,
     * the same drawable used when it is false.
     */
    public void updateUIAsLogged(boolean isLogged) {
        if (isLogged) {
            try {
                setProfileImage(RDSNextDataManager.getInstance(getContext()).getCurrentUser().getRds_user_data_avatar());
            } catch (Exception e) {
                profileImageView.loadBitmap("icona_profilo_disabilitata", SolterixImageView.ResType.DRAWABLE, RDSNextApplication.getMemoryCache(), null, 0, false, false);
            }
        } else {
            profileImageView.loadBitmap("icona_profilo_disabilitata", SolterixImageView.ResType.DRAWABLE, RDSNextApplication.getMemoryCache(), null, 0, false, false);
        }
    }

    /**
     * Only the presence of notifications is shown, never the count: 3 makes the badge VISIBLE,
     * while 0 or a negative count makes it GONE.
     */
    public void updateUIWithNotifBadge(int notifCount) {
        if (notifCount > 0) {
            notifStatusImageView.setVisibility(VISIBLE);
        } else {
            notifStatusImageView.setVisibility(GONE);
        }
    }

    public void setListener(RDSNextNavigationBarListener listener) {
        this.listener = listener;
    }

    /**
     * A non-null avatar is loaded as a remote file; a null one loads the user_placeholder
     * drawable. Both go through the application's shared memory cache.
     */
    private void setProfileImage(String userAvatar) {
        if (userAvatar != null) {
            profileImageView.loadBitmap(userAvatar, SolterixImageView.ResType.REMOTE_FILE, RDSNextApplication
                    .getMemoryCache(), null, 120, false, true);
        } else {
            profileImageView.loadBitmap("user_placeholder", SolterixImageView.ResType.DRAWABLE, RDSNextApplication
                    .getMemoryCache(), null, 0, false, true);
        }
    }

    /**
     * True shows the contest button; false makes it GONE, which removes its space from the layout
     * as well.
     */
    public void updateUIWithContest(boolean contest) {
        if (contest) {
            contestButton.setVisibility(VISIBLE);
        } else {
            contestButton.setVisibility(GONE);
        }
    }
}
