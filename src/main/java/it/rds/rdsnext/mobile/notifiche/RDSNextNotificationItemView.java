/*
 * Shows one notification row with a message, a time, a cover image and a delete button. updateUI
 * stores the item and fills the views: missing fields become empty text, a null item shows dashes,
 * and a missing cover shows a placeholder drawable. The delete button reports the stored item to
 * the listener given through setListener, so a tap passes on whichever item was bound last.
 * Nothing happens on a tap while no listener is set.
 */
package it.rds.rdsnext.mobile.notifiche;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solterix.rds.library.model.NotificationDTO;
import com.solterix.rds.library.view.SolterixImageView;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.RDSNextApplication;
import it.rds.rdsnext.mobile.common.RDSNextUtil;

public class RDSNextNotificationItemView extends RelativeLayout {

    private TextView messageTextView;
    private TextView timeTextView;
    private ImageButton deleteButton;
    private SolterixImageView itemImageView;
    private RDSNextNotificationItemListener listener;
    private NotificationDTO currentItem;

    /**
     * Called from the delete button; the item passed is null if updateUI was last called with
     * null.
     */
    public interface RDSNextNotificationItemListener{
        void onRDSNextNotificationItemDelete(NotificationDTO item);
    }

    public RDSNextNotificationItemView(Context context) {
        super(context);
        initView(context);
    }

    public RDSNextNotificationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RDSNextNotificationItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attach set to true puts the layout's children under this view, so the
        // lookups below find them.
        inflater.inflate(R.layout.notificationitem_view, this, true);

        if(itemImageView == null) itemImageView = (SolterixImageView)this.findViewById(R.id.itemImageView);
        if(messageTextView == null) messageTextView = (TextView)this.findViewById(R.id.messageTextView);
        if(timeTextView == null) timeTextView = (TextView)this.findViewById(R.id.timeTextView);
        if(deleteButton == null) deleteButton = (ImageButton)this.findViewById(R.id.deleteButton);

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13, messageTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 11, timeTextView);

        // The handler is set only once, here; what it reports depends on currentItem and listener
        // at the moment of the tap.
        deleteButton.setOnClickListener(deleteButtonListener);
    }

    public void updateUI(NotificationDTO item){
        currentItem = item;
        if(item != null){
            messageTextView.setText(item.getMessaggio() != null ? item.getMessaggio() : "");
            // The time is trimmed before display, and a missing time shows as empty text; dashes
            // appear only for a null item.
            timeTextView.setText(item.getOrario() != null ? item.getOrario().trim() : "");
            if(item.getNotificaCover() != null && item.getNotificaCover().length() > 0) itemImageView.loadBitmap(item.getNotificaCover(), SolterixImageView.ResType.REMOTE_FILE, RDSNextApplication.getMemoryCache(), null, 0, false, true);
            else itemImageView.setImageResource(R.drawable.rdsnext_icon_placeholder);
        }else{
            messageTextView.setText("-");
            timeTextView.setText("-");
            itemImageView.setImageResource(R.drawable.rdsnext_icon_placeholder);
        }
    }

    public void setListener(RDSNextNotificationItemListener listener){
        this.listener = listener;
    }

    private View.OnClickListener deleteButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null) listener.onRDSNextNotificationItemDelete(currentItem);
        }
    };

}
