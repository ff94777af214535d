/*
 * Shows the list of radio programs and lets the user open one or toggle a like on it. startUp
 * shows the loading indicator and asks the data manager for programs; the result arrives in
 * onDMProgrammi, which hides the indicator and feeds a RDSNextProgrammiAdapter created on the
 * first delivery. Rows report back through RDSNextProgramItemListener: a row tap opens
 * RDSNextProgramPodcastActivity, and a like tap toggles the program in the likes manager and then
 * refreshes the list. The music button leaves for the post music screen, while the on demand
 * button does nothing here.
 */
package it.rds.rdsnext.mobile.post;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.solterix.rds.library.model.RDSConduzioneDTO;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.ui.RDSNextActivity;

import java.util.List;

public class RDSNextOnDemandActivity extends RDSNextActivity implements  RDSNextProgramItemView.RDSNextProgramItemListener {

    /* ------------------------------------------
     * Private variables
     * ------------------------------------------*/
    private Button onDemandButton;
    private Button musicButton;
    private Button programmiButton;
    private ListView programmiListView;

    private List<RDSConduzioneDTO> currentList;
    private RDSNextProgrammiAdapter programmiAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ondemand);
        pageTitle = "Programmi";
    }

    @Override
    protected void lookupUI() {
        super.lookupUI();
        // Each lookup is guarded, so a repeated lookupUI call keeps the views already found.
        if (onDemandButton == null) onDemandButton = (Button) this.findViewById(R.id.onDemandButton);
        if (musicButton == null) musicButton = (Button) this.findViewById(R.id.musicButton);
        if (programmiButton == null) programmiButton = (Button) this.findViewById(R.id.programmiButton);
        if (programmiListView == null) programmiListView = (ListView) this.findViewById(R.id.programmiListView);

        musicButton.setSelected(false);
        onDemandButton.setSelected(true);
        // Programmi is the only sub-tab on this screen, so it is always shown selected.
        programmiButton.setSelected(true);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 16, onDemandButton);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 16, musicButton);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14, programmiButton);
        onDemandButton.setOnClickListener(onDemandButtonListener);
        musicButton.setOnClickListener(musicButtonListener);
    }

    @Override
    protected void startUp() {
        super.startUp();

        // Selection is set again on each startUp, not only at lookup.
        musicButton.setSelected(false);
        onDemandButton.setSelected(true);
        updateNavigationBar(false, 0);
        // 2 is the menu bar index passed for this section; RDSNextPostActivity passes the same
        // value.
        updateMenuBarWithSelectedButton(2);

        showLoading();
        // The list comes back later through onDMProgrammi, which hides the loading shown above.
        this.getDataManager().getProgrammi();
    }

    /* ------------------------------------------
     * Data Manager Listener
     * -----------------------------------------*/

    @Override
    public void onDMProgrammi(List<RDSConduzioneDTO> list) {
        super.onDMProgrammi(list);
        hideLoading();
        this.currentList = list;
        // The adapter and its listener binding are created once; every result, the first included,
        // is then pushed through updateDataset below.
        if (programmiAdapter == null) {
            programmiAdapter = new RDSNextProgrammiAdapter(this, this.currentList, this);
            programmiListView.setAdapter(programmiAdapter);
        }
        // Keeps focusable children such as the like button from taking focus away from the row
        // itself.
        programmiListView.setItemsCanFocus(false);
        programmiAdapter.updateDataset(this.currentList);
    }

    /* ------------------------------------------
     * Button's listener
     * ------------------------------------------*/
    private View.OnClickListener onDemandButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Already in on demand page do nothing
        }
    };

    private View.OnClickListener musicButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goToPostMusic();
        }
    };

    /* ------------------------------------------
     * RDSNextProgramItemView Listener methods
     * ------------------------------------------*/
    @Override
    public void onRDSNextProgramItem(RDSConduzioneDTO program) {
        Log.d("RDSNextActivity","onRDSNextProgramItem");
        Intent programPodcastIntent = new Intent(getApplicationContext(), RDSNextProgramPodcastActivity.class);
        programPodcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // putExtra with an object compiles only for a Serializable or Parcelable type, so the
        // program travels as one of these under the key "program".
        programPodcastIntent.putExtra("program", program);
        startActivity(programPodcastIntent);
    }

    @Override
    public void onRDSNextProgramLike(RDSConduzioneDTO program) {
        this.addLike(program);
    }

    /* ------------------------------------------
     * Privates methods
     * ------------------------------------------*/
    private void addLike(RDSConduzioneDTO conduzione) {
        // Toggles: a liked program, e.g. id 42, is unliked, otherwise liked; the key is the
        // conduzione id as a string.
        if (conduzione != null) {
            String conduzioneId = String.valueOf(conduzione.getConduzioneId());
            if (this.getLikeManager().isProgramLiked(conduzioneId)) {
                this.getLikeManager().removeProgramLike(conduzioneId);
            } else {
                this.getLikeManager().addProgramLike(conduzioneId);
            }
            if (programmiAdapter != null) {
                // Rows read the like state again when bound, so this refresh redraws the toggled
                // button.
                programmiAdapter.notifyDataSetChanged();
            }
        }
    }

}
