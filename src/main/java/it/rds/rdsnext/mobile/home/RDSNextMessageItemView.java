/*
 * Renders one chat-style message row with a profile image, a nickname, the message text and a like
 * button. updateUI fills the widgets from a MessageDTO and mirrors the layout based on its
 * servizio field. Messages whose servizio equals RDSNEXT (case ignored) get the image on the
 * right, a red nickname, right-aligned text and link detection through createMessageText; all
 * others are left-aligned and shown as plain trimmed text. Taps on the row and on the like button
 * go to the listener set with setListener, using the message and link stored by the last updateUI
 * call.
 */
package it.rds.rdsnext.mobile.home;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solterix.rds.library.model.MessageDTO;
import com.solterix.rds.library.model.Range;
import com.solterix.rds.library.util.StringUtil;
import com.solterix.rds.library.view.SolterixImageView;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.RDSNextApplication;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.manager.RDSNextLikesManager;

public class RDSNextMessageItemView extends RelativeLayout {
    private RelativeLayout messageContainer;
    private SolterixImageView messageProfileImageView;
    private RelativeLayout messageContent;
    private TextView messageUsernameTextView;
    private TextView messageContentTextView;


    /**
     * Message bound by the last updateUI call and handed back to the listener on a like tap; it
     * may be null.
     */
    private MessageDTO currentMessage;
    private RDSNextMessageItemListener listener;

    /**
     * Link found by createMessageText in the current text. A row tap is forwarded only while this
     * is non-null, and updateUI clears it first so a reused row never keeps an earlier message's
     * link.
     */
    private String currentMessageLink;

    public RDSNextMessageItemView(Context context) {
        super(context);
        initView(context);
    }

    public RDSNextMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RDSNextMessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Called from every constructor. The two click listeners are field initializers, which run
     * after super() and before the constructor body, so they are already set when they are
     * attached below.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.messageitem_view, this, true);

        if (messageContainer == null )
            messageContainer = (RelativeLayout) this.findViewById(R.id.messageContainer);

        if (messageProfileImageView == null )
            messageProfileImageView = (SolterixImageView) this.findViewById(R.id.messageProfileImageView);

        if (messageContent == null )
            messageContent = (RelativeLayout) this.findViewById(R.id.messageContent);

        if (messageUsernameTextView == null )
            messageUsernameTextView = (TextView) this.findViewById(R.id.messageUsernameTextView);

        if (messageContentTextView == null )
            messageContentTextView = (TextView) this.findViewById(R.id.messageContentTextView);

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13, messageUsernameTextView );
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 12, messageContentTextView );

        // inflate with attachToRoot true returns the root passed in, so v is this view and a tap
        // anywhere on the row reaches messageTapListener.
        v.setOnClickListener(messageTapListener);
        this.findViewById(R.id.messageLikeButton).setOnClickListener(messageLikeButtonListener);
    }

    /**
     * Binds one message, or a null message, which shows "-" placeholders and the default image
     * with the link left cleared. The same view can be reused for messages of either kind, so each
     * branch removes the opposite layout rule before adding its own. Without that removal, a row
     * that first showed a right-aligned message would keep conflicting rules.
     */
    public void updateUI(MessageDTO message) {
        currentMessage = message;
        currentMessageLink = null;
        if (message != null) {
            messageUsernameTextView.setText(message.getNickname() != null ? message.getNickname() : "" );
            // The like button's selected state comes from the likes manager. When there is no
            // manager instance, the button shows as not liked.
            this.findViewById(R.id.messageLikeButton).setSelected(RDSNextLikesManager.getCurrentInstance() != null && RDSNextLikesManager.getCurrentInstance().isMessageLiked(message.getMsg_id()));

            // A null or empty avatar string falls back to the bundled default drawable instead of
            // a remote load.
            if (message.getAvatar() != null && message.getAvatar().length() > 0) {
                messageProfileImageView.loadBitmap(message.getAvatar(), SolterixImageView.ResType.REMOTE_FILE, RDSNextApplication.getMemoryCache(), null, 0, false, true);
            } else {
                messageProfileImageView.setImageResource( R.drawable.user_image_circolare );
            }


            // For example, a servizio of "rdsnext" also matches because case is ignored, while a
            // null servizio takes the left-aligned branch.
            if (message.getServizio() != null && message.getServizio().equalsIgnoreCase("RDSNEXT")) {
                messageUsernameTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.next_main_red));
                // The image moves to the right edge and the content sits to its left.
                // RelativeLayout rules stay on the params between binds, so the left rule must be
                // removed.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageProfileImageView.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                messageProfileImageView.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) messageContent.getLayoutParams();
                params.removeRule(RelativeLayout.RIGHT_OF);
                params.addRule(RelativeLayout.LEFT_OF, messageProfileImageView.getId());
                messageContent.setLayoutParams(params);

                messageUsernameTextView.setGravity(Gravity.TOP|Gravity.RIGHT);
                messageContentTextView.setGravity(Gravity.TOP|Gravity.RIGHT);

                // Only this branch routes text through createMessageText, which also sets
                // currentMessageLink. Unlike the other branch, the text is not trimmed.
                createMessageText(message.getMessage());
            } else {
                messageUsernameTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.Nero));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageProfileImageView.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                messageProfileImageView.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) messageContent.getLayoutParams();
                params.removeRule(RelativeLayout.LEFT_OF);
                params.addRule(RelativeLayout.RIGHT_OF, messageProfileImageView.getId());
                messageContent.setLayoutParams(params);

                messageUsernameTextView.setGravity(Gravity.TOP|Gravity.LEFT);
                messageContentTextView.setGravity(Gravity.TOP|Gravity.LEFT);

                // Plain trimmed text. currentMessageLink stays null from the reset above, so a row
                // tap does nothing for these messages.
                messageContentTextView.setText(message.getMessage() != null ? message.getMessage().trim() : "" );
            }
        } else {
            messageUsernameTextView.setText("-");
            messageContentTextView.setText("-");
            messageProfileImageView.setImageResource( R.drawable.user_image_circolare );
        }

        invalidate();
    }

    /**
     * Forwards a like tap with the bound message, which can be null when the row was bound with no
     * message.
     */
    private View.OnClickListener messageLikeButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onRDSNextMessageItemLike(currentMessage);
            }

        }

    };

    /**
     * A row tap is reported only when the current message contains a link and a listener is set.
     */
    private View.OnClickListener messageTapListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null && currentMessageLink != null) {
                listener.onRDSNextMessageItemLink(currentMessageLink);
            }

        }

    };

    public void setListener(RDSNextMessageItemListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks from a row: a like tap passes the bound message, and a row tap passes the
     * extracted link.
     */
    public interface RDSNextMessageItemListener {
        void onRDSNextMessageItemLike(MessageDTO message);
        void onRDSNextMessageItemLink(String link);
    }




    /**
     * Asks StringUtil for a link range; a location of -1 means no link. If a link is found, the
     * substring from location to location+length becomes currentMessageLink, and that same range
     * is colored and underlined. For example, location 6 and length 10 mark characters 6 to 15.
     * Every path assigns currentMessageLink, so no earlier link survives a call.
     */
    public void createMessageText(String message) {
        if (message != null) {
            Range r = StringUtil.rangeOfLinkInText(message);
            if (r.getLocation() != -1) {

                currentMessageLink = message.substring(r.getLocation(), r.getLocation()+r.getLength());

                SpannableString spanString = new SpannableString(message);

                ForegroundColorSpan fcsunderline = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.next_main_blue));
                // EXCLUSIVE_EXCLUSIVE keeps any text later inserted at either edge of the range
                // outside the colored span.
                spanString.setSpan(fcsunderline, r.getLocation(), r.getLocation()+r.getLength(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                UnderlineSpan underline = new UnderlineSpan();
                spanString.setSpan(underline, r.getLocation(), r.getLocation()+r.getLength(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                messageContentTextView.setText(spanString);
            } else {
                currentMessageLink = null;
                messageContentTextView.setText(message);
            }
        } else {
            currentMessageLink = null;
            messageContentTextView.setText("");
        }
    }

}
