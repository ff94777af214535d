/*
 * Shows one host's image in a schedule row, with a plus icon, and reports taps on the image to a
 * listener together with the host last given to updateUI. Every constructor inflates the same
 * layout through initView. updateUI then loads either the host's remote image or a placeholder
 * drawable, and turns the tap and the plus icon on or off to match.
 */
package it.rds.rdsnext.mobile.palinsesto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solterix.rds.library.model.RDSConduttoreDTO;
import com.solterix.rds.library.view.SolterixImageView;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.RDSNextApplication;

public class RDSNextPalinsestoConduttoreView extends RelativeLayout {

    // Controller
    private RDSNextPalinsestoConduttoreListener listener;

    // Model
    private RDSConduttoreDTO currentConduttore;

    // View
    private SolterixImageView palinsestoConduttoreImageView;
    private ImageView palinsestoConduttorePlusImageView;


    /**
     * All three constructors end in initView, so the child views exist however the view is built.
     */
    public RDSNextPalinsestoConduttoreView(Context context) {
        super(context);
        initView(context);
    }

    public RDSNextPalinsestoConduttoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RDSNextPalinsestoConduttoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inizializzazione dei componenti
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated children its own, so the findViewById calls
        // below search them.
        inflater.inflate(R.layout.palinsestoconduttore_view,this,true);

        // Inizializzo le mie View
        if(palinsestoConduttoreImageView == null) palinsestoConduttoreImageView = (SolterixImageView)findViewById(R.id.palinsestoConduttoreImageView);
        if(palinsestoConduttorePlusImageView == null) palinsestoConduttorePlusImageView = (ImageView)findViewById(R.id.palinsestoConduttorePlusImageView);
        // conduttoreClickListener is already set at this point, because field initializers run
        // before the rest of the constructor body.
        palinsestoConduttoreImageView.setOnClickListener(conduttoreClickListener);
    }

    /**
     * A null host shows the placeholder, disables the image so it ignores taps, and hides the plus
     * icon while keeping its space (INVISIBLE, not GONE).
     */
    public void updateUI(RDSConduttoreDTO conduttore) {
        currentConduttore = conduttore;
        if(currentConduttore != null) {
            setConduttoreImage(currentConduttore.getImmagine());
            if(palinsestoConduttoreImageView != null) palinsestoConduttoreImageView.setEnabled(true);
            if(palinsestoConduttorePlusImageView != null) palinsestoConduttorePlusImageView.setVisibility(View.VISIBLE);
        } else {
            setConduttoreImage(null);
            if(palinsestoConduttoreImageView != null) palinsestoConduttoreImageView.setEnabled(false);
            if(palinsestoConduttorePlusImageView != null) palinsestoConduttorePlusImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A URL is loaded as a remote file through the application memory cache. A null URL first
     * calls removeAppendTask on the image view and then loads the drawable named img_tappo1.
     */
    private void setConduttoreImage(String urlImage) {
        if(urlImage != null) {
            if(palinsestoConduttoreImageView != null) {
                palinsestoConduttoreImageView.loadBitmap(urlImage, SolterixImageView.ResType.REMOTE_FILE, RDSNextApplication.getMemoryCache(), null, 0, false, true);
            }
        } else {
            if(palinsestoConduttoreImageView != null) {
                palinsestoConduttoreImageView.removeAppendTask();
                palinsestoConduttoreImageView.loadBitmap("img_tappo1", SolterixImageView.ResType.DRAWABLE, RDSNextApplication.getMemoryCache(), null, 0, false, true);
            }
        }
    }


    // ----------------------------------------------------------------
    // Interface: Click sull'immagine del conduttore
    // ----------------------------------------------------------------

    // Callback della UI
    private View.OnClickListener conduttoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before setListener are dropped; the host passed is the one stored by the last
            // updateUI.
            if(listener != null)
                listener.onRDSNextPalinsestoConduttore(currentConduttore);
        }
    };


    // ---------------------------------------------------------------
    // Interfaccia personalizzata: RDSNextPalinsestoConduttoreListener
    // ---------------------------------------------------------------

    public interface RDSNextPalinsestoConduttoreListener {
        void onRDSNextPalinsestoConduttore(RDSConduttoreDTO conduttore);
    }

    public void setListener(RDSNextPalinsestoConduttoreListener lis) {
        listener = lis;
    }
}
