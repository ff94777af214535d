/*
 * Shows a titled list of comment messages and handles the taps its rows report. initView overrides
 * the base view's setup hook: it inflates the layout and binds an adapter with this view as the
 * row listener, and updateWithMessages later swaps in the data. Like taps toggle the message's
 * like in the likes manager and redraw the list so the buttons pick up the new state. Link taps
 * open the link as a web URL.
 */
package it.rds.rdsnext.mobile.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import com.solterix.rds.library.model.MessageDTO;
import com.solterix.rds.library.util.ActionIntentUtil;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.manager.RDSNextLikesManager;
import it.rds.rdsnext.mobile.common.ui.RDSNextWallView;

import java.util.List;

public class RDSNextMessageWallView extends RDSNextWallView implements RDSNextMessageItemView.RDSNextMessageItemListener {
    private ListView messageWallListView;
    private RDSNextMessageWallAdapter messageWallAdapter;
    private TextView wallTitleTextView;
    private List<MessageDTO> currentMessages;

    public RDSNextMessageWallView(Context context) {
        super(context);
    }

    public RDSNextMessageWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RDSNextMessageWallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.messagewall_view, this, true);

        if (messageWallListView == null)
            messageWallListView = (ListView) this.findViewById(R.id.messageWallListView);

        if (wallTitleTextView == null)
            wallTitleTextView = (TextView) this.findViewById(R.id.wallTitleTextView);

        // The title is set here in code, replacing any text given in the layout.
        wallTitleTextView.setText("Commenti");
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14, wallTitleTextView );

        // The adapter treats a null currentMessages as an empty list, so this works before any
        // messages arrive.
        messageWallAdapter = new RDSNextMessageWallAdapter(getContext(), currentMessages, this);
        messageWallListView.setAdapter(messageWallAdapter);
    }

    /**
     * Depends on initView having created the adapter. updateDataset replaces the adapter's list
     * and triggers a redraw.
     */
    public void updateWithMessages(List<MessageDTO> messages) {
        currentMessages = messages;
        messageWallAdapter.updateDataset(currentMessages);
        messageWallAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRDSNextMessageItemLike(MessageDTO message) {
        // Does nothing without a likes manager or a message. A liked message loses its like and
        // any other gains one. The redraw then reruns updateUI on visible rows, which reads the
        // new liked state for each button.
        RDSNextLikesManager likeManager = RDSNextLikesManager.getCurrentInstance();
        if (likeManager != null && message != null) {
            if (likeManager.isMessageLiked(message.getMsg_id())) {
                likeManager.removeMessageLike(message.getMsg_id());
            } else {
                likeManager.addCommentoLike(message.getMsg_id());
            }

            if (messageWallAdapter != null) {
                messageWallAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRDSNextMessageItemLink(String link) {
        // A null link is ignored; any other is opened through ActionIntentUtil as a web URL.
        if (link != null) {
            ActionIntentUtil.openWebUrl(getContext(), link);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
    }
}
