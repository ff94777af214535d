/*
 * Shows one contact as a row with a title, a value and an image, and inflates its own layout into
 * itself so it works the same whether built from code or from XML. After construction, callers
 * pass a contact to updateItem. That method fills the two text views and either loads the
 * contact's image from a remote file through the app's shared memory cache or falls back to a
 * fixed placeholder drawable.
 */
package it.rds.rdsnext.mobile.notifiche;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solterix.rds.library.model.RDSContactDTO;
import com.solterix.rds.library.view.SolterixImageView;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.RDSNextApplication;
import it.rds.rdsnext.mobile.common.RDSNextUtil;

public class RDSNextContactView extends RelativeLayout {

    private RDSContactDTO currentContact;

    private TextView contactTitleTextView;
    private TextView contactValueTextView;
    private SolterixImageView contactImageView;

    public RDSNextContactView(Context context) {
        super(context);
        initView(context);
    }

    public RDSNextContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RDSNextContactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view (third argument true) makes the inflated children its
        // descendants, so the findViewById lookups below resolve against them.
        inflater.inflate(R.layout.contactitem_view, this, true);
        if(contactImageView == null) contactImageView = (SolterixImageView)this.findViewById(R.id.contactImageView);
        if(contactTitleTextView == null) contactTitleTextView = (TextView)this.findViewById(R.id.contactTitleTextView);
        if(contactValueTextView == null) contactValueTextView = (TextView)this.findViewById(R.id.contactValueTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13, contactTitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 12, contactValueTextView);
    }

    public void updateItem(RDSContactDTO contact){
        currentContact = contact;
        if(currentContact != null){
            contactTitleTextView.setText(currentContact.getContattoText());
            contactValueTextView.setText(currentContact.getContattoValue());
            // An empty string counts as no image, so both null and an empty value show the
            // placeholder instead of attempting a remote load.
            if(currentContact.getContattoImage() != null && currentContact.getContattoImage().length() > 0) contactImageView.loadBitmap(currentContact.getContattoImage(), SolterixImageView.ResType.REMOTE_FILE, RDSNextApplication.getMemoryCache(), null, 0, false, false);
            else contactImageView.setImageResource(R.drawable.img_tappo1);
        }else{
            // A null contact only resets the image; the two text views keep whatever text the
            // previous contact set.
            contactImageView.setImageResource(R.drawable.img_tappo1);
        }
    }

}
