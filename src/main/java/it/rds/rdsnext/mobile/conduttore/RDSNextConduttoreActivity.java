/*
 * Screen for one conduttore: a square cover image with like and bio buttons, and a page info panel
 * over it. The panel collapses to show the podcast wall and expands to show the bio wall. startUp
 * reads the serialized "conduttore" extra, fills in the cover and like state, shows the podcast
 * wall, and asks the data manager for that conduttore's podcasts. onDMPodcastOnDemand stores the
 * podcasts that arrive. onPageContentSize makes the media area square and creates the panel, which
 * collapses on its next global layout. Tapping a podcast row opens the podcast activity.
 */
package it.rds.rdsnext.mobile.conduttore;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.solterix.rds.library.model.RDSConduttoreDTO;
import com.solterix.rds.library.model.RDSConduzionePodcastDTO;
import com.solterix.rds.library.util.ActionIntentUtil;
import com.solterix.rds.library.view.SolterixImageView;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.RDSNextApplication;
import it.rds.rdsnext.mobile.common.ui.RDSNextActivity;
import it.rds.rdsnext.mobile.common.ui.RDSNextPageInfoView;
import it.rds.rdsnext.mobile.common.ui.RDSNextPodcastActivity;
import it.rds.rdsnext.mobile.common.ui.RDSNextPodcastItemView;

import java.util.List;

public class RDSNextConduttoreActivity extends RDSNextActivity
        implements RDSNextPageInfoView.RDSNextPageInfoListener, RDSNextConduttoreBioWallView.RDSNextConduttoreBioWallListener, RDSNextPodcastItemView.RDSNextPodcastItemListener {

    private RelativeLayout pageMainMediaContainer;
    private SolterixImageView pageMainImageView;
    private ImageButton mediaLikeButton;
    private ImageButton mediaBioButton;
    private RelativeLayout mediaButtonsContainer;

    //walls
    private RDSNextConduttoreBioWallView bioWallView;
    private RDSNextPodcastWallView podcastWallView;

    //info
    private RDSNextPageInfoView pageInfoView;
    /**
     * Replaced on every setupPageInfoView call; only the latest observer and listener are kept.
     */
    protected ViewTreeObserver pageInfoObserver;
    protected ViewTreeObserver.OnGlobalLayoutListener pageInfoLayoutListener;

    /**
     * Stays null until onDMPodcastOnDemand delivers a list, so the podcast wall may first be built
     * with null.
     */
    private List<RDSConduzionePodcastDTO> currentPodcasts;
    private RDSConduttoreDTO currentConduttore;

    /**
     * Last remote cover URL that was requested, used to avoid reloading the same image.
     */
    private String coverImageUrl;

    private View.OnClickListener mediaBioButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showBio();
        }
    };

    private View.OnClickListener mediaLikeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The like toggles only when checkAuthAction() returns true.
            if (checkAuthAction()) {
                addLike();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_conduttore);

        this.pageTitle = "Conduttore";
    }

    @Override
    protected void onPageContentSize(int width, int height) {
        super.onPageContentSize(width, height);

        if (pageMainMediaContainer == null) {
            pageMainMediaContainer = (RelativeLayout) findViewById(R.id.pageMainMediaContainer);
        }

        // The container, image and button overlay all become width by width, so the cover is a
        // square filling the content width.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pageMainMediaContainer.getLayoutParams();
        params.width = width;
        params.height = width;
        pageMainMediaContainer.setLayoutParams(params);

        if (pageMainImageView == null) {
            pageMainImageView = (SolterixImageView) findViewById(R.id.pageMainImageView);
        }

        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) pageMainImageView.getLayoutParams();
        imageParams.width = width;
        imageParams.height = width;
        pageMainImageView.setLayoutParams(imageParams);

        if (mediaButtonsContainer == null) {
            mediaButtonsContainer = (RelativeLayout) findViewById(R.id.mediaButtonsContainer);
        }

        RelativeLayout.LayoutParams buttonsParams = (RelativeLayout.LayoutParams) mediaButtonsContainer.getLayoutParams();
        buttonsParams.width = width;
        buttonsParams.height = width;
        mediaButtonsContainer.setLayoutParams(buttonsParams);

        if (mediaBioButton == null) {
            mediaBioButton = (ImageButton) findViewById(R.id.mediaBioButton);
        }

        RelativeLayout.LayoutParams bioButtonParams = (RelativeLayout.LayoutParams) mediaBioButton.getLayoutParams();

        int buttonBioHeight = getResources().getDimensionPixelSize(R.dimen.home_media_button_height);
        int buttonBioTop = getResources().getDimensionPixelSize(R.dimen.home_media_button_margin_top);
        int pageInfoBoxHeight = getResources().getDimensionPixelSize(R.dimen.pageinfobox_height);
        int offsetPageInfoBox = getResources().getDimensionPixelSize(R.dimen.palinsesto_conduttore_pageinfo_offset);
        int buttonRight = getResources().getDimensionPixelSize(R.dimen.home_media_button_margin_right);

        // The top margin lifts the bio button above the part of the cover that the panel overlaps.
        // For example, width 1080, button 120, top 20, box 200 and offset 30 give
        // 1080-240-40-100-30 = 670 px.
        bioButtonParams.setMargins(0,width-buttonBioHeight*2-buttonBioTop*2-pageInfoBoxHeight/2-offsetPageInfoBox, buttonRight, 0);
        mediaBioButton.setLayoutParams(bioButtonParams);

        // Runs on every size change, so each change schedules another collapse after layout.
        setupPageInfoView();
    }

    @Override
    protected void lookupUI() {
        super.lookupUI();

        if (pageMainMediaContainer == null) {
            pageMainMediaContainer = (RelativeLayout) findViewById(R.id.pageMainMediaContainer);
        }

        if (pageMainImageView == null) {
            pageMainImageView = (SolterixImageView) findViewById(R.id.pageMainImageView);
        }

        if (mediaButtonsContainer == null) {
            mediaButtonsContainer = (RelativeLayout) findViewById(R.id.mediaButtonsContainer);
        }

        if (mediaLikeButton == null) {
            mediaLikeButton = (ImageButton) findViewById(R.id.mediaLikeButton);
        }

        if (mediaBioButton == null) {
            mediaBioButton = (ImageButton) findViewById(R.id.mediaBioButton);
        }

        mediaLikeButton.setOnClickListener(mediaLikeButtonListener);
        mediaBioButton.setOnClickListener(mediaBioButtonListener);

        // A collapse with zero minimum height. If the panel or media container is still null, the
        // failure happens inside closePageInfoView's try and is only logged.
        closePageInfoView(0);
    }

    @Override
    protected void startUp() {
        super.startUp();
        this.updateNavigationBar(false, 0);
        this.updateMenuBarWithSelectedButton(1);

        // With no "conduttore" extra, nothing is shown and no podcasts are requested.
        if (getIntent().getSerializableExtra("conduttore") != null) {
            RDSConduttoreDTO conduttore = (RDSConduttoreDTO) getIntent().getSerializableExtra("conduttore");

            updateWithConduttore(conduttore);
            // Shows the podcast wall at once, even though currentPodcasts may still be empty until
            // the data manager responds.
            updateInfoViewForPodcasts();

            getDataManager().getPodcastByConduttore(conduttore.getConduttoreId());
        }
    }

    @Override
    public void onDMPodcastOnDemand(List<RDSConduzionePodcastDTO> itemsList) {
        super.onDMPodcastOnDemand(itemsList);

        currentPodcasts = itemsList;

        // The wall is refreshed only while the podcast wall is showing, so new data does not
        // replace an open bio wall. The stored list is used the next time the podcasts are shown.
        if (pageInfoView != null && pageInfoView.getCurrentInfoWallId() != null && pageInfoView.getCurrentInfoWallId().equalsIgnoreCase("podcasts")) {
            updateInfoViewForPodcasts();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back runs the palinsesto menu action instead of the default finish.
        onMenuBarPalinsesto();
    }

    @Override
    public void onMenuBarHome() {
        Log.d("RDSNextActivity", "goToHome");
        this.finish();
    }

    private void updateWithConduttore(RDSConduttoreDTO conduttore) {
        currentConduttore = conduttore;

        if (currentConduttore != null) {
            if (pageInfoView != null) {
                // These panel updates are skipped if the panel has not been created yet.
                pageInfoView.updateText(currentConduttore.getNomeComepleto());
                pageInfoView.showHideDietroLeQuinte(false);
            }

            setCoverImage(currentConduttore.getImmagine());

            String id = String.valueOf(currentConduttore.getConduttoreId());

            // The like button's selected state mirrors the like manager for this id. It is skipped
            // if the button has not been looked up yet.
            if (this.getLikeManager().isConduttoreLiked(id)) {
                if (mediaLikeButton != null) {
                    mediaLikeButton.setSelected(true);
                }
            } else {
                if (mediaLikeButton != null) {
                    mediaLikeButton.setSelected(false);
                }
            }
        }
    }

    private void setCoverImage(String url) {
        if (url != null) {
            // A load starts only when no URL is recorded or the new one differs, ignoring case.
            if (coverImageUrl == null || (coverImageUrl != null && !coverImageUrl.equalsIgnoreCase(url))) {
                coverImageUrl = url;
                pageMainImageView.loadBitmap(url, SolterixImageView.ResType.REMOTE_FILE, RDSNextApplication.getMemoryCache(), null, 0, false, false);
            }
        } else {
            // A null URL cancels any pending load, clears the recorded URL so that the next real
            // URL loads, and shows a bundled drawable in its place.
            pageMainImageView.removeAppendTask();
            coverImageUrl = null;
            pageMainImageView.loadBitmap("img_tappo1", SolterixImageView.ResType.DRAWABLE, RDSNextApplication.getMemoryCache(), null, 0, false, false);
        }
    }

    private void setupPageInfoView() {
        // The panel is created only once, and only if the container exists.
        if (pageInfoView == null) {

            if (pageContainerView != null) {
                pageInfoView = new RDSNextPageInfoView(this);
                pageInfoView.setId(View.generateViewId());
                pageInfoView.setListener(this);

                pageContainerView.addView(pageInfoView);
            }
        }

        pageInfoObserver = pageInfoView.getViewTreeObserver();

        // A one-shot listener that removes itself on the first global layout and then collapses
        // the panel into the space below the square cover.
        pageInfoLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    pageInfoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    closePageInfoView(getMinPodcastWallHeight());

                } catch (Exception e) {
                    Log.e("RDSNextActivity", "setupPageInfoView " + e.getMessage());

                }

            }
        };

        pageInfoObserver.addOnGlobalLayoutListener(pageInfoLayoutListener);

    }

    private int getMinPodcastWallHeight() {
        // The height left under the square cover, clamped at zero. For example, a 1920×1080
        // container gives 840.
        int pageInfoHeight = pageContainerViewHeight - pageContainerViewWidth;

        if (pageInfoHeight < 0) {
            pageInfoHeight = 0;
        }

        return pageInfoHeight;
    }

    private void closePageInfoView(int minPodcastWallHeight) {
        try {
            int pageInfoBoxHeight = getResources().getDimensionPixelSize(R.dimen.pageinfobox_height);
            int offsetPageInfoBox = getResources().getDimensionPixelSize(R.dimen.palinsesto_conduttore_pageinfo_offset);

            // Places the panel top so that half the box overlaps the cover's bottom edge, minus
            // the offset. For example, a height of 1080 with a 200 box and a 30 offset gives
            // 1080-100-30 = 950, and the collapsed height is the minimum plus 230.
            int offset = pageMainMediaContainer.getLayoutParams().height - pageInfoBoxHeight / 2 - offsetPageInfoBox;

            pageInfoView.collapse(true, offset, minPodcastWallHeight + pageInfoBoxHeight + offsetPageInfoBox);
        } catch (Exception e) {
            Log.e("RDSNextActivity", "closePageInfoView " + e.getMessage());
        }
    }

    private void openPageInfoView() {
        try {
            // Despite the name, this holds the box height divided by three (integer division). It
            // is used both as the top margin and as the bottom gap. For example, 200 gives 66, and
            // a container height of 1920 gives 1920-132 = 1788.
            int offsetPageInfoBox = getResources().getDimensionPixelSize(R.dimen.pageinfobox_height);
            offsetPageInfoBox /= 3;

            int expandedViewHeight = pageContainerViewHeight - offsetPageInfoBox - offsetPageInfoBox;

            pageInfoView.expand(true, offsetPageInfoBox, expandedViewHeight);
        } catch (Exception e) {
            Log.e("RDSNextActivity", "openPageInfoView " + e.getMessage());
        }
    }

    private void showBio() {
        try {
            // Does nothing until a conduttore is loaded. Otherwise it swaps in the bio wall before
            // expanding.
            if (currentConduttore != null) {
                updateInfoViewForBio();
                openPageInfoView();
            }
        } catch (Exception e) {
            Log.e("RDSNextActivity", e.getMessage());
        }
    }

    @Override
    public void onPageInfoWallAction(String wallId) {
        Log.d("RDSNextActivity", "onPageInfoWallAction ");

        if (pageInfoView != null) {

            // Acts as a toggle: an open panel collapses back to podcasts, and a closed one opens
            // the bio.
            if (pageInfoView.isPanelOpen()) {
                closePageInfoView(getMinPodcastWallHeight());
                updateInfoViewForPodcasts();
            } else {
                showBio();
            }
        }
    }

    @Override
    public void onPageInfoWallCollapse(String wallId) {
        Log.d("RDSNextActivity", "onPageInfoWallCollapse " + wallId);

        // Acts only on an open panel and a non-null wall id, then returns to the podcast wall.
        if (pageInfoView != null && wallId != null) {
            if (pageInfoView.isPanelOpen()) {
                closePageInfoView(getMinPodcastWallHeight());
                updateInfoViewForPodcasts();
            }
        }

    }

    @Override
    public void onPageInfoWallExpand(String wallId) {
        Log.d("RDSNextActivity", "onPageInfoWallExpand " + wallId);

        if (pageInfoView != null && wallId != null) {
            if (!pageInfoView.isPanelOpen()) {
                openPageInfoView();
            }
        }
    }

    @Override
    public void onPageInfoStatus(boolean visible, String wallId) {
        if (visible) {
            if (pageInfoView != null && wallId != null) {
                // While visible, the toggle button is shown and selected only for walls other than
                // podcasts. When hidden, it is always deselected and hidden.
                if (!wallId.equalsIgnoreCase("podcasts")) {
                    pageInfoView.updateToggleButtonSelection(true);
                    pageInfoView.updateToggleButtonVisibility(true);
                }
            }
        } else {
            if (pageInfoView != null) {
                pageInfoView.updateToggleButtonSelection(false);
                pageInfoView.updateToggleButtonVisibility(false);
            }
        }
    }

    @Override
    public void onPageInfoLike(String wallId, int id) {

    }

    @Override
    public void onPageInfoDietroLeQuinte(boolean visibility) {
    }


    public void updateInfoViewForBio() {

        if (pageInfoView != null) {
            // The bio wall is created once and reused. Each call refreshes it with the current
            // conduttore.
            if (bioWallView == null) {
                bioWallView = new RDSNextConduttoreBioWallView(this);
                bioWallView.setListener(this);
            }
            bioWallView.update(currentConduttore);

            pageInfoView.updateWithWall("bio", bioWallView);
            // The toggle is hidden here and given the bio icon. onPageInfoStatus may show it again
            // later.
            pageInfoView.updateToggleButtonVisibility(false);
            pageInfoView.updateToggleButtonResource(R.drawable.selector_pageinfo_bio_button);
        }
    }

    @Override
    public void onRDSNextConduttoreBioInstagram(RDSConduttoreDTO conduttore) {
        if (conduttore != null) {
            ActionIntentUtil.openInstagramIntent(this, conduttore.getInstagram());
        }
    }

    @Override
    public void onRDSNextInstagram() {
        ActionIntentUtil.openInstagramIntent(this, "rdsnext");
    }

    public void updateInfoViewForPodcasts() {

        if (pageInfoView != null) {
            if (podcastWallView == null) {
                podcastWallView = new RDSNextPodcastWallView(this);
            }
            // Passing this as the row listener routes podcast taps to onRDSNextPodcastItemTap.
            podcastWallView.updateWithPodcasts(currentPodcasts, this);
            pageInfoView.updateWithWall("podcasts", podcastWallView);
        }
    }

    private void addLike() {
        if (currentConduttore != null) {
            String id = String.valueOf(currentConduttore.getConduttoreId());

            // Flips the stored like for this conduttore and keeps the button's selected state in
            // step. Nothing happens without a loaded conduttore.
            if (this.getLikeManager().isConduttoreLiked(id)) {
                this.getLikeManager().removeConduttoreLike(id);

                if (mediaLikeButton != null) {
                    mediaLikeButton.setSelected(false);
                }
            } else {
                this.getLikeManager().addConduttoreLike(id);

                if (mediaLikeButton != null) {
                    mediaLikeButton.setSelected(true);
                }
            }
        }
    }

    @Override
    public void onRDSNextPodcastItemTap(RDSConduzionePodcastDTO item) {

        // Null items, which come from cleared rows, are ignored. Otherwise the podcast, the
        // current conduttore and a videoSelected flag are passed to the podcast activity.
        if (item != null) {
            Intent i = new Intent(getApplicationContext(), RDSNextPodcastActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            i.putExtra("podcast", item);
            i.putExtra("conduttore", currentConduttore);
            i.putExtra("videoSelected", true);

            startActivity(i);
        }
    }
}
