/*
 * Shows the podcast page for one radio program, picked from the serialized "program" intent extra.
 * startUp fills the header from that program and asks the data manager for its podcasts. The list
 * comes back through onDMPodcastOnDemand, which feeds a lazily created adapter on the list view.
 * The video/audio toggle only flips videoSelected and restyles the two buttons. Tapping a podcast
 * opens RDSNextPodcastActivity with the program, the podcast and that flag.
 */
package it.rds.rdsnext.mobile.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solterix.rds.library.model.RDSConduzioneDTO;
import com.solterix.rds.library.model.RDSConduzionePodcastDTO;
import com.solterix.rds.library.view.SolterixImageView;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.RDSNextApplication;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.ui.RDSNextActivity;
import it.rds.rdsnext.mobile.common.ui.RDSNextPodcastActivity;
import it.rds.rdsnext.mobile.common.ui.RDSNextPodcastItemAdapter;
import it.rds.rdsnext.mobile.common.ui.RDSNextPodcastItemView;

import java.util.List;

/**
 * Classe che rappresenta la gestione della pagina podcast di un programma.
 *
 */
public class RDSNextProgramPodcastActivity extends RDSNextActivity implements RDSNextPodcastItemView.RDSNextPodcastItemListener {

    /**
     * Tabs shared with the program's music page; on demand is always marked selected here because
     * this page is the on demand tab.
     */
    private Button onDemandButton;
    private Button musicButton;

    private SolterixImageView programImageView;
    private TextView programTitleTextView;
    private TextView programSubtitleTextView;

    /**
     * Video/audio selectors are RelativeLayouts used as buttons, each paired with a label;
     * updatePodcastButtons styles all four together.
     */
    private RelativeLayout programVideoPodcastButton;
    private TextView programVideoPodcastTextView;
    private RelativeLayout programAudioPodcastButton;
    private TextView programAudioPodcastTextView;

    private ListView podcastTableView;

    /**
     * Program read from the intent in startUp; it is also forwarded to the podcast page on tap.
     */
    private RDSConduzioneDTO currentItem;
    /**
     * Last list delivered by onDMPodcastOnDemand; stays null until the first result arrives.
     */
    private List<RDSConduzionePodcastDTO> currentPodcastList;

    private RDSNextPodcastItemAdapter podcastItemAdapter;
    /**
     * true means video, false audio; it does not filter the list here and is only read when a
     * podcast is tapped.
     */
    private boolean videoSelected;

    /**
     * Evento di apertura della pagina.
     * @param savedInstanceState Bundle padre
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call, otherwise every lookup returns
        // null.
        setContentView(R.layout.activity_programpodcast);

        this.pageTitle = "Podcast programma";
    }

    /**
     * Configura tutti gli elementi della UI.
     */
    @Override
    protected void lookupUI() {
        super.lookupUI();

        // Each view is looked up only while its field is null, so repeated lookupUI calls reuse
        // the views already found.
        if (this.onDemandButton == null) this.onDemandButton = (Button) this.findViewById(R.id.onDemandButton);
        if (this.musicButton == null) this.musicButton = (Button) this.findViewById(R.id.musicButton);
        if (this.programImageView == null) this.programImageView = (SolterixImageView) this.findViewById(R.id.programImageView);
        if (this.programTitleTextView == null) this.programTitleTextView = (TextView) this.findViewById(R.id.programTitleTextView);
        if (this.programSubtitleTextView == null) this.programSubtitleTextView = (TextView) this.findViewById(R.id.programSubtitleTextView);
        if (this.programVideoPodcastButton == null) this.programVideoPodcastButton = (RelativeLayout) this.findViewById(R.id.programVideoPodcastButton);
        if (this.programVideoPodcastTextView == null) this.programVideoPodcastTextView = (TextView) this.findViewById(R.id.programVideoPodcastTextView);
        if (this.programAudioPodcastButton == null) this.programAudioPodcastButton = (RelativeLayout) this.findViewById(R.id.programAudioPodcastButton);
        if (this.programAudioPodcastTextView == null) this.programAudioPodcastTextView = (TextView) this.findViewById(R.id.programAudioPodcastTextView);
        if (this.podcastTableView == null) this.podcastTableView = (ListView) this.findViewById(R.id.podcastTableView);

        this.musicButton.setSelected(false);
        this.onDemandButton.setSelected(true);

        this.onDemandButton.setOnClickListener(this.onDemandButtonListener);
        this.musicButton.setOnClickListener(this.musicButtonListener);

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 16, this.onDemandButton);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 16, this.musicButton);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13, this.programTitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 12, this.programSubtitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13, this.programVideoPodcastTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13, this.programAudioPodcastTextView);

        this.programVideoPodcastButton.setOnClickListener(this.programVideoPodcastButtonListener);
        this.programAudioPodcastButton.setOnClickListener(this.programAudioPodcastButtonListener);

        // Every lookupUI call resets the choice to video, discarding any earlier audio selection.
        this.videoSelected = true;
        this.updatePodcastButtons();
    }

    /**
     * Configuro la pagina sia all'apertura iniziale che al rientro da altre pagine.
     */
    @Override
    protected void startUp() {
        super.startUp();

        // Tab selection is reapplied on each startUp so that returning from another page shows on
        // demand as selected again.
        this.musicButton.setSelected(false);
        this.onDemandButton.setSelected(true);

        this.updateNavigationBar(false, 0);
        this.updateMenuBarWithSelectedButton(2);

        //Ottengo i dati del programma selezionato
        if (this.getIntent().getSerializableExtra("program") != null) {
            this.currentItem = (RDSConduzioneDTO) this.getIntent().getSerializableExtra("program");
            // The loading indicator is hidden again only in onDMPodcastOnDemand.
            this.showLoading();
            // The result arrives later through onDMPodcastOnDemand; meanwhile the header is filled
            // at once from the intent data.
            this.getDataManager().getPodcastByProgramma(this.currentItem.getConduzioneId());
            this.updateWithProgram(this.currentItem);
        }
    }

    /**
     * Finito il download delle on demands.
     * @param podcasts Lista con le on demand
     */
    @Override
    public void onDMPodcastOnDemand(List<RDSConduzionePodcastDTO> podcasts) {
        super.onDMPodcastOnDemand(podcasts);

        this.hideLoading();

        this.currentPodcastList = podcasts;

        // The adapter is built and attached only on the first result; later results reach it
        // through updateDataset.
        if (this.podcastItemAdapter == null) {
            this.podcastItemAdapter = new RDSNextPodcastItemAdapter(this, this.currentPodcastList, this);
            this.podcastTableView.setAdapter(this.podcastItemAdapter);
        }

        this.podcastTableView.setItemsCanFocus(false);

        // On the first result the same list is handed to the adapter twice, once in the
        // constructor and once here, with the same outcome.
        this.podcastItemAdapter.updateDataset(this.currentPodcastList);
    }

    //LISTENER

    /**
     * Listener per il bottone on demand: la pagina è già quella dei podcast, quindi non fa nulla.
     */
    private View.OnClickListener onDemandButtonListener = view -> {
    };

    /**
     * Listener per il bottone per tornare alla pagina della musica del programma.
     */
    private View.OnClickListener musicButtonListener = view -> goToPostMusic();

    /**
     * Listener che vien fatto scattare al click sul bottone di scelta dei podcast video.
     */
    private View.OnClickListener programVideoPodcastButtonListener = view -> {
        // Only the flag and the button styling change; the shown list stays the same.
        videoSelected = true;
        updatePodcastButtons();
    };

    /**
     * Listener che vien fatto scattare al click sul bottone di scelta dei podcast audio.
     */
    private View.OnClickListener programAudioPodcastButtonListener = view -> {
        videoSelected = false;
        updatePodcastButtons();
    };

    //PODCAST_ITEM_LISTENER

    /**
     * Evento scatenato al click su un item dell'elenco dei podcasts di un programma.
     * @param podcastItem Dati del podcast
     */
    @Override
    public void onRDSNextPodcastItemTap(RDSConduzionePodcastDTO podcastItem) {
        // A null item opens nothing.
        if (podcastItem != null) {
            Intent i = new Intent(getApplicationContext(), RDSNextPodcastActivity.class);
            // The activity is started from the application context, and a start from a
            // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("program", this.currentItem);
            i.putExtra("podcast", podcastItem);
            // Carries the current video/audio choice, so the podcast page gets the toggle state at
            // the moment of the tap.
            i.putExtra("videoSelected", videoSelected);
            this.startActivity(i);
        }
    }

    //Private

    /**
     * Aggiorna il programma sulla pagina.
     * @param currentItem dati del programma da usare per l'aggiornamento
     */
    private void updateWithProgram(RDSConduzioneDTO currentItem) {
        // A null program leaves the header unchanged.
        if (currentItem != null) {
            this.programTitleTextView.setText(currentItem.getConduzioneProg());
            this.programSubtitleTextView.setText(currentItem.getConduzioneConduttoriDescription());

            // With no image URL the image view keeps its previous content.
            if (currentItem.getConduzioneImmagine() != null) {
                this.programImageView.loadBitmap(currentItem.getConduzioneImmagine(), SolterixImageView.ResType.REMOTE_FILE, RDSNextApplication.getMemoryCache(), null, 0, false, true);
            }
        }
    }

    /**
     * Aggiorna il tipo di podcast, video o audio, da visualizzare.
     */
    private void updatePodcastButtons() {
        // The null checks let this run before the views are found. The two buttons always get
        // opposite styles: with videoSelected true, video gets the attivo background and Bianco
        // text, while audio gets non_attivo and next_main_blue; false swaps them.
        if (this.programVideoPodcastButton != null) this.programVideoPodcastButton.setBackgroundResource((videoSelected) ? R.drawable.rdsnext_podcast_pulsante_attivo : R.drawable.rdsnext_podcast_pulsante_non_attivo);
        if (this.programAudioPodcastButton != null) this.programAudioPodcastButton.setBackgroundResource((videoSelected) ? R.drawable.rdsnext_podcast_pulsante_non_attivo : R.drawable.rdsnext_podcast_pulsante_attivo);
        if (this.programVideoPodcastTextView != null) this.programVideoPodcastTextView.setTextColor(ContextCompat.getColor(this, (videoSelected) ? R.color.Bianco : R.color.next_main_blue));
        if (this.programAudioPodcastTextView != null) this.programAudioPodcastTextView.setTextColor(ContextCompat.getColor(this, (videoSelected) ? R.color.next_main_blue : R.color.Bianco));
    }
}
