package it.rds.rdsnext.mobile.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.solterix.rds.library.model.RDSConduzioneDTO;

import it.rds.rdsnext.mobile.R;

import java.util.List;

/**
 * Classe che rapppresenta un adattatore per la lista dei programmi.
 *
 */
public class RDSNextProgrammiAdapter extends BaseAdapter {

    private List<RDSConduzioneDTO> items;
    private RDSNextProgramItemView.RDSNextProgramItemListener listener;

    private final Context mContext;

    /**
     * Create instance.
     *
     * @param context  Context utilizzato dall'adapter per caricare l'XML dell'item del programma
     * @param items    Elenco dei programmi
     * @param listener Listener in cui ricevere gli eventi del programma
     */
    public RDSNextProgrammiAdapter(Context context, List<RDSConduzioneDTO> items, RDSNextProgramItemView.RDSNextProgramItemListener listener) {
        this.mContext = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Elenco degli elementi disponibili.
     *
     * @return intero con la dimensione
     */
    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    /**
     * Controlla la validtà dell'elemento della lista.
     *
     * @param position Indice della lista
     * @return dato o null se non valido
     */
    @Override
    public Object getItem(int position) {
        if (this.items != null && this.items.get(position) != null) {
            return this.items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position.
        return position;
    }

    /**
     * Indica all'adapter che gli id degli item sono stabili.
     *
     * @return true
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Crea la cella del layout corretto e con i dati corretti di un programma
     *
     * @param position    Posizione della cella nella lista
     * @param convertView Cella coinvolta
     * @param parent      Elemento padre
     * @return creazione di una listcell per il layout
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Tag 100 marks the item view inside its container so a recycled cell can find it again.
        // findViewWithTag compares with equals, so a new Integer of the same value matches.
        Integer viewTag = Integer.valueOf(100);
        RDSNextProgramItemView view = null;

        if (convertView == null) {
            //La prima volta che ho usato questo item creo la vista.
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each cell is a generic container with the program item view added to it in code.
            convertView = inflater.inflate(R.layout.empty_layout_container, null);

            view = new RDSNextProgramItemView(this.mContext);
            view.setTag(viewTag);

            ((RelativeLayout) convertView).addView(view);
        } else {
            //Altrimenti riuso la vista già creata
            view = convertView.findViewWithTag(viewTag);
        }

        // If a recycled container has no tagged child, or the list is null, the cell is returned
        // unchanged.
        if (view != null && items != null) {
            view.updateItem(items.get(position));
            view.setListener(this.listener);
        }

        return convertView;
    }

    //Public

    /**
     * Aggiorna l'elenco degli elementi dell'adapter.
     *
     * @param programs Elenco dei programmi
     */
    public void updateDataset(List<RDSConduzioneDTO> programs) {
        // The given list is stored as is, not copied, and the list view is told to redraw.
        this.items = programs;
        this.notifyDataSetChanged();
    }

    /**
     * Configura il listener della cella.
     *
     * @param listener Listener della cella
     */
    public void setListener(RDSNextProgramItemView.RDSNextProgramItemListener listener) {
        this.listener = listener;
    }
}
