/*
 * A RelativeLayout that inflates the page info box layout into itself from every constructor and
 * adds no behaviour of its own. Any handling for the inflated children has to be done by whoever
 * holds this view.
 */
package it.rds.rdsnext.mobile.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import it.rds.rdsnext.mobile.R;

public class RDSNextPopupView extends RelativeLayout {

    public RDSNextPopupView(Context context) {
        super(context);
        initView(context);
    }

    public RDSNextPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RDSNextPopupView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initView(context);
    }

    private void initView(Context c)
    {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.pageinfobox_view, this, true);

    }
}
