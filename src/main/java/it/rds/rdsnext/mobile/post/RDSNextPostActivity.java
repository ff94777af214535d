/*
 * Shows the music section, with two lists sharing one ListView: recently broadcast songs and the
 * current playlist. startUp shows loading and asks for the current playlist; onDMCurrentPlaylist
 * stores it and only then requests the broadcast songs, whose arrival hides loading and binds the
 * list. The two tab buttons swap which stored list the single adapter shows, tracked by
 * playlistSelected. Like taps from rows come back through SingleAudioListener, toggle the song in
 * the likes manager and refresh the rows.
 */
package it.rds.rdsnext.mobile.post;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.solterix.rds.library.model.PlaylistDTO;
import com.solterix.rds.library.model.SingleAudioDTO;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.ui.RDSNextActivity;
import it.rds.rdsnext.mobile.common.ui.SingleAudioListener;

public class RDSNextPostActivity extends RDSNextActivity  implements  SingleAudioListener {

    /* ------------------------------------------
     * Private variables
     * ------------------------------------------*/
    private Button onDemandButton;
    private Button musicButton;
    private Button ultimiBraniButton;
    private Button playlistButton;
    private ListView braniListView;

    /**
     * Filled by onDMCurrentPlaylist; shown when the playlist tab is selected.
     */
    private PlaylistDTO currentPlayList;
    /**
     * Filled by onDMBraniTrasmessi; shown on the recent songs tab, which is the default.
     */
    private PlaylistDTO currentBraniTrasmessilist;
    private RDSNextBraniTrasmessiAdapter braniAdapter;

    /**
     * True while the playlist tab is shown; reset to false in both lookupUI and startUp.
     */
    private boolean playlistSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        pageTitle = "Ultimi brani";
    }

    @Override
    protected void lookupUI() {
        super.lookupUI();
        if (onDemandButton == null) onDemandButton = (Button) this.findViewById(R.id.onDemandButton);
        if (musicButton == null) musicButton = (Button) this.findViewById(R.id.musicButton);
        if (ultimiBraniButton == null) ultimiBraniButton = (Button) this.findViewById(R.id.ultimiBraniButton);
        if (playlistButton == null) playlistButton = (Button) this.findViewById(R.id.playlistButton);
        if (braniListView == null) braniListView = (ListView) this.findViewById(R.id.braniListView);

        musicButton.setSelected(true);
        onDemandButton.setSelected(false);
        ultimiBraniButton.setSelected(true);
        playlistButton.setSelected(false);
        playlistSelected = false;
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 16, onDemandButton);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 16, musicButton);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14, ultimiBraniButton);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14, playlistButton);
        onDemandButton.setOnClickListener(onDemandButtonListener);
        musicButton.setOnClickListener(musicButtonListener);
        ultimiBraniButton.setOnClickListener(ultimiBraniButtonListener);
        playlistButton.setOnClickListener(playlistButtonListener);
    }

    @Override
    protected void startUp() {
        super.startUp();

        // Every startUp returns to the recent songs tab, matching the list onDMBraniTrasmessi will
        // load.
        musicButton.setSelected(true);
        onDemandButton.setSelected(false);
        ultimiBraniButton.setSelected(true);
        playlistButton.setSelected(false);
        playlistSelected = false;
        updateNavigationBar(false, 0);
        updateMenuBarWithSelectedButton(2);

        showLoading();

        // Starts a two-step load: playlist first, then broadcast songs from its callback.
        this.getDataManager().updateCurrentPlayList();
    }

    /* ------------------------------------------
     * Data Manager Listener
     * -----------------------------------------*/
    @Override
    public void onDMCurrentPlaylist(PlaylistDTO playList) {
        super.onDMCurrentPlaylist(playList);
        this.currentPlayList = playList;

        // The broadcast request is chained here so both lists are stored before loading is hidden;
        // null, null, 0 are the arguments this screen always passes.
        this.getDataManager().updateBraniTrasmessi(null, null, 0);
    }

    @Override
    public void onDMBraniTrasmessi(PlaylistDTO playList, int status) {
        super.onDMBraniTrasmessi(playList, status);
        // Hidden here and not in onDMCurrentPlaylist, because this is the last step of the chain.
        hideLoading();

        this.currentBraniTrasmessilist = playList;
        if (braniAdapter ==  null) {
            // A null playlist gives the adapter a null list, which it shows as zero rows.
            braniAdapter = new RDSNextBraniTrasmessiAdapter(this, (playList != null)? playList.getList(): null, this);
            braniListView.setAdapter(braniAdapter);

        }
        braniListView.setItemsCanFocus(false);
        // Runs for the first result too, and loads the broadcast list, which startUp made the
        // selected tab.
        braniAdapter.updateDataset((playList != null)? playList.getList():null);
    }

    /* ------------------------------------------
     * Button's listener
     * ------------------------------------------*/
    private View.OnClickListener onDemandButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Show RDSNextOnDemandActivity
            goToPostOnDemand();
        }
    };

    private View.OnClickListener musicButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Already on post activity, do nothing
        }
    };

    private View.OnClickListener ultimiBraniButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only when switching away from the playlist; tapping the tab already shown does
            // nothing.
            if (playlistSelected) {
                if (playlistButton != null) playlistButton.setSelected(false);
                if (ultimiBraniButton != null) ultimiBraniButton.setSelected(true);
                playlistSelected = false;
                if (braniAdapter != null) {
                    // Swaps back to the stored broadcast list; a null stored playlist shows an
                    // empty list.
                    braniAdapter.updateDataset((currentBraniTrasmessilist != null)? currentBraniTrasmessilist.getList():null);
                    braniAdapter.notifyDataSetChanged();
                }
                refreshList();
            }
        }
    };

    private View.OnClickListener playlistButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only when switching away from the recent songs tab; a repeat tap does nothing.
            if (!playlistSelected) {
                if (playlistButton != null) playlistButton.setSelected(true);
                if (ultimiBraniButton != null) ultimiBraniButton.setSelected(false);
                playlistSelected = true;
                if (braniAdapter != null) {
                    // Shows the playlist stored by onDMCurrentPlaylist, or an empty list if it was
                    // null.
                    braniAdapter.updateDataset((currentPlayList != null)? currentPlayList.getList():null);
                    braniAdapter.notifyDataSetChanged();
                }
                refreshList();
            }
        }
    };

    /* ------------------------------------------
     * SingleAudioListener
     * ------------------------------------------*/
    @Override
    public void onSingleAudioPlay(SingleAudioDTO singleAudio, String sender) {
    }

    @Override
    public void onSingleAudioStop(SingleAudioDTO singleAudio, String sender) {

    }

    @Override
    public void onSingleAudioLike(SingleAudioDTO singleAudio, String sender) {
        // The item and the sender must both be present, and checkAuthAction must return true,
        // before the like is toggled.
        if ( (singleAudio != null)&&(sender != null) ) {
            if (checkAuthAction()) {
                addLike(singleAudio, sender);
            }
        }
    }

    /* ------------------------------------------
     * Privates methods
     * ------------------------------------------*/
    private void addLike(SingleAudioDTO brano, String sender) {
        if (brano != null) {
            // The like key is the item's object id as a string; e.g. a liked id 7 is removed, an
            // unliked one is added.
            String songId = String.valueOf(brano.getObjId());
            if (this.getLikeManager().isSongLiked(songId)) {
                this.getLikeManager().removeSongLike(songId);
            } else {
                this.getLikeManager().addSongLike(songId);
            }
            if (braniAdapter != null) {
                // Rows read the like state again when rebound, so this refresh redraws the toggled
                // button.
                braniAdapter.notifyDataSetChanged();
            }
        }
    }

    private void refreshList() {
        if (braniAdapter != null) {
            braniAdapter.notifyDataSetChanged();
        }
    }

}
