/*
 * Builds one schedule row: a time range, the hosts' names, a subtitle, and a box holding one
 * RDSNextPalinsestoConduttoreView per host. updateUI fills these from a PalinsestoDTO and runs
 * again each time the row is reused, so it clears the box and rebuilds the host views every time.
 * Taps on any host image arrive through onRDSNextPalinsestoConduttore and are passed to the item
 * listener, which the adapter sets after each updateUI.
 */
package it.rds.rdsnext.mobile.palinsesto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solterix.rds.library.model.PalinsestoDTO;
import com.solterix.rds.library.model.RDSConduttoreDTO;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;

public class RDSNextPalinsestoItemView extends RelativeLayout implements RDSNextPalinsestoConduttoreView.RDSNextPalinsestoConduttoreListener {

    // Controller
    private RDSNextPalinsestoItemListener listener;

    // Model
    private PalinsestoDTO currentPalinsesto;

    // View
    private TextView palinsestoTimeTextView;
    private TextView palinsestoTitleTextView;
    private TextView palinsestoSubtitleTextView;
    private RelativeLayout palinsestoConduttoriBox;


    public RDSNextPalinsestoItemView(Context context) {
        super(context);
        initView(context);
    }

    public RDSNextPalinsestoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RDSNextPalinsestoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inizializzazione dei componenti
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.palinsestoitem_view,this,true);

        // Inizializzo le mie View
        if(palinsestoTimeTextView == null) palinsestoTimeTextView = (TextView)findViewById(R.id.palinsestoTimeTextView);
        if(palinsestoTitleTextView == null) palinsestoTitleTextView = (TextView)findViewById(R.id.palinsestoTitleTextView);
        if(palinsestoSubtitleTextView == null) palinsestoSubtitleTextView = (TextView)findViewById(R.id.palinsestoSubtitleTextView);
        if(palinsestoConduttoriBox == null) palinsestoConduttoriBox = (RelativeLayout)findViewById(R.id.palinsestoConduttoriBox);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR,false,13f,palinsestoTimeTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD,false,14f,palinsestoTitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR,false,13f,palinsestoSubtitleTextView);
    }

    public void updateUI(PalinsestoDTO palinsesto) {
        currentPalinsesto = palinsesto;
        if(currentPalinsesto != null) {
            StringBuffer timeText = new StringBuffer();
            // Start 06:00 and end 09:00 give Dalle 06:00 alle 09:00; StringBuffer appends a null
            // time as the text null.
            timeText.append("Dalle ").append(currentPalinsesto.getOraInizio()).append(" alle ").append(currentPalinsesto.getOraFine());
            palinsestoTimeTextView.setText(timeText.toString());
            // A missing name or subtitle shows as empty text, while a null DTO shows dashes
            // instead.
            palinsestoTitleTextView.setText((currentPalinsesto.getConduttoriNomeCompleto() != null)?currentPalinsesto.getConduttoriNomeCompleto():"");
            palinsestoSubtitleTextView.setText((currentPalinsesto.getConduzioneProg() != null)?currentPalinsesto.getConduzioneProg():"");
            if(palinsestoConduttoriBox != null) {
                // The row may be recycled, so the host views from its previous schedule are
                // removed before new ones are added.
                palinsestoConduttoriBox.removeAllViews();
                // -1 means no host view has been placed yet; View.generateViewId never returns a
                // negative id.
                int lastRefId = -1;
                if(currentPalinsesto.getConduttori() != null && currentPalinsesto.getConduttori().size() > 0) {
                    for(int i=0;i<currentPalinsesto.getConduttori().size();i++) {
                        RDSNextPalinsestoConduttoreView conduttoreView = new RDSNextPalinsestoConduttoreView(getContext());
                        // A freshly generated id lets the previous view's RIGHT_OF rule point at
                        // this view without clashing with ids from the layout.
                        int currentRefId = View.generateViewId();
                        conduttoreView.setId(currentRefId);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Images are laid out right to left: each one sits right of the next, so
                        // the box wraps them. With conduttori A, B, C in that order, the box reads
                        // C B A from the left.
                        if(lastRefId != -1)
                            ((RelativeLayout.LayoutParams) palinsestoConduttoriBox.findViewById(lastRefId).getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, currentRefId);
                        conduttoreView.setLayoutParams(params);
                        // The next host view will be placed to the left of this one.
                        lastRefId = currentRefId;
                        conduttoreView.updateUI(currentPalinsesto.getConduttori().get(i));
                        // The row, not the activity, listens to each host view, so taps pass
                        // through onRDSNextPalinsestoConduttore below.
                        conduttoreView.setListener(this);
                        palinsestoConduttoriBox.addView(conduttoreView);
                    }
                }
            }
        } else {
            // A null DTO shows dashes in all three texts and leaves the host box empty.
            palinsestoTimeTextView.setText("-");
            palinsestoTitleTextView.setText("-");
            palinsestoSubtitleTextView.setText("-");
            if(palinsestoConduttoriBox != null) palinsestoConduttoriBox.removeAllViews();
        }
    }


    // ----------------------------------------------------------------
    // Interface: Implementazione della callback sotto view conduttori
    // ----------------------------------------------------------------


    @Override
    public void onRDSNextPalinsestoConduttore(RDSConduttoreDTO conduttore) {
        // Forwards the tapped host to the listener set by the adapter; the tap is dropped if none
        // is set.
        if(listener != null)
            listener.onRDSNextPalinsestoConduttore(conduttore);
    }

    // ---------------------------------------------------------------
    // Interfaccia personalizzata: RDSNextPalinsestoItemListener
    // ---------------------------------------------------------------

    public interface RDSNextPalinsestoItemListener {
        /**
         * Implemented by the activity; this class calls only this first method.
         */
        void onRDSNextPalinsestoConduttore(RDSConduttoreDTO conduttore);
        void onRDSNextPalinsestoPodcast();
    }

    public void setListener(RDSNextPalinsestoItemListener lis) {
        listener = lis;
    }
}
