/*
 * Shows a five-day radio schedule: each of five day buttons asks the data manager for that day's
 * schedule, and the onDMPalinsesto callback puts the result into the list through
 * RDSNextPalinsestoAdapter. selectDayButton, called from startUp and from button taps, needs the
 * dayButtons list built by lookupUI and does nothing without it. A tap on a host image in a row
 * comes back through the item listener to openConduttorePage, which closes this page and opens the
 * host page.
 */
package it.rds.rdsnext.mobile.palinsesto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.solterix.rds.library.model.PalinsestoDTO;
import com.solterix.rds.library.model.RDSConduttoreDTO;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.ui.RDSNextActivity;
import it.rds.rdsnext.mobile.conduttore.RDSNextConduttoreActivity;

import java.util.ArrayList;
import java.util.List;

public class RDSNextPalinsestoActivity extends RDSNextActivity implements RDSNextPalinsestoItemView.RDSNextPalinsestoItemListener {

    // Controller
    private RDSNextPalinsestoAdapter palinsestoAdapter;

    // Model
    private List<Button> dayButtons;
    /**
     * Last schedule received from the data manager; the adapter is handed this same list
     * reference.
     */
    private List<PalinsestoDTO> currentPalinsesto;

    // View
    private ListView palinsestoListView;
    private Button day1Button;
    private Button day2Button;
    private Button day3Button;
    private Button day4Button;
    private Button day5Button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Chiamo la onCreate della superclasse (obbligatorio)
        super.onCreate(savedInstanceState);

        // Inizializzo la mia view e la registro
        setContentView(R.layout.activity_palinsesto);
        pageTitle = "Palinsesto";
    }



    @Override
    protected void lookupUI() {

        // Chiamo la lookupUI della superclasse (obbligatorio)
        super.lookupUI();

        // Inizializzo le mie View
        if(day1Button == null) day1Button = (Button)findViewById(R.id.day1Button);
        if(day2Button == null) day2Button = (Button)findViewById(R.id.day2Button);
        if(day3Button == null) day3Button = (Button)findViewById(R.id.day3Button);
        if(day4Button == null) day4Button = (Button)findViewById(R.id.day4Button);
        if(day5Button == null) day5Button = (Button)findViewById(R.id.day5Button);
        // The list is rebuilt on every call, but each button is looked up only once; its position
        // in the list, 0 to 4, becomes its tag.
        dayButtons = new ArrayList<Button>();
        dayButtons.add(day1Button);
        dayButtons.add(day2Button);
        dayButtons.add(day3Button);
        dayButtons.add(day4Button);
        dayButtons.add(day5Button);
        for(int i=0;i<dayButtons.size();i++) {
            Button currentButton = dayButtons.get(i);
            // The tag is an autoboxed Integer that dayButtonListener casts back, so tapping the
            // third button (tag 2) asks for day 3.
            currentButton.setTag(i);
            // dayButtonListener is set by a field initializer, so it already exists here even
            // though it is declared further down.
            currentButton.setOnClickListener(dayButtonListener);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD,false,12f,currentButton);
        }

        if(palinsestoListView == null) palinsestoListView = (ListView) findViewById(R.id.palinsestoListView);
    }

    /**
     * Selecting index 0 asks for day 1, so the list fills without a tap.
     */
    @Override
    protected void startUp() {
        // Lancio la startUp della superclasse (obbligatorio)
        super.startUp();

        // Imposto la navigation bar (upBar)
        updateNavigationBar(false, 0);

        // Aggiorno la menuBar col bottone selezionato
        updateMenuBarWithSelectedButton(1);

        // Seleziono il primo giorno e richiedo il relativo palinsesto
        selectDayButton(0);
    }


    // ------------------------
    // Interface Implementation
    // ------------------------


    // onClick del bottone del giorno
    private View.OnClickListener dayButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All buttons are cleared first so only the tapped one stays selected.
            for(int i=0;i<dayButtons.size();i++) {
                Button currentButton = dayButtons.get(i);
                currentButton.setSelected(false);
            }
            selectDayButton((Integer) v.getTag());
        }
    };

    /**
     * Marks one button as selected and asks for day index+1, because days count from 1 and indexes
     * from 0. It clears no other button, and the list changes only when onDMPalinsesto arrives.
     */
    private void selectDayButton(int index) {
        if(dayButtons != null) {
            Button selectedButton = dayButtons.get(index);
            selectedButton.setSelected(true);
            getDataManager().updatePalinsestoWithDay(index+1);
        }
    }

    // Aggiorno la UI quando ho ricevuto il palinsesto richiesto
    private void updateWithPalinsesto(List<PalinsestoDTO> palinsesto) {
        // Aggiorno il dataset
        currentPalinsesto = palinsesto;
        // The adapter is created and bound on the first schedule only; later days reuse it and
        // just swap its dataset.
        if(palinsestoAdapter == null) {
            palinsestoAdapter = new RDSNextPalinsestoAdapter(this,currentPalinsesto,this);
            palinsestoListView.setAdapter(palinsestoAdapter);
        }
        palinsestoAdapter.updateDataset(currentPalinsesto);
        palinsestoAdapter.notifyDataSetChanged();
    }


    // -----------------------------------------------
    // RDSNextDMListener (Callback del DataManager)
    // -----------------------------------------------


    @Override
    public void onDMPalinsesto(List<PalinsestoDTO> palinsesto) {
        // The superclass callback runs first, then the list shows the new day.
        super.onDMPalinsesto(palinsesto);
        updateWithPalinsesto(palinsesto);
    }


    // ------------------------------------------------------------
    // RDSNextPalinsestoItemListener (Callback dell' Item Adapter)
    // ------------------------------------------------------------

    @Override
    public void onRDSNextPalinsestoConduttore(RDSConduttoreDTO conduttore) {
        openConduttorePage(conduttore);
    }

    @Override
    public void onRDSNextPalinsestoPodcast() {

    }

    /**
     * finish() closes this page before the host page starts, so it is not kept beneath it; the
     * host DTO goes along as an extra under the key conduttore.
     */
    public void openConduttorePage(RDSConduttoreDTO conduttore) {
        finish();
        Intent conduttorePageIntent = new Intent(getApplicationContext(), RDSNextConduttoreActivity.class);
        conduttorePageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        conduttorePageIntent.putExtra("conduttore",conduttore);
        this.startActivity(conduttorePageIntent);
    }

}
