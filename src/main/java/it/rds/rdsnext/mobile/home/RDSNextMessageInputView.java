/*
 * A message box with a text field, a send button and a close area that reports to an
 * RDSNextMessageInputListener. initView runs from each constructor after the field initializers,
 * so the handlers it attaches are already built. It binds the views, wires the send and close
 * handlers and the text watcher, and starts with send disabled. The watcher enables send once the
 * text reaches three characters. Send reports the text and then a dismiss, while close reports
 * only a dismiss. clear and setFocus let the owner reset the box and reopen it.
 */
package it.rds.rdsnext.mobile.home;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;

public class RDSNextMessageInputView extends RelativeLayout {
    public interface RDSNextMessageInputListener {
        void onMessageInputSubmit(String message);

        void onMessageInputDismiss();
    }

    /**
     * Null until setListener is called; while it is null, taps on send and close do nothing.
     */
    private RDSNextMessageInputListener listener;

    private EditText messageInputEditText;
    private Button messageInputSendButton;
    private RelativeLayout messageInputCloseBox;

    protected TextWatcher editTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Sending is only allowed once the message has at least 3 characters
            if ((messageInputEditText.getText() == null)
                    || (messageInputEditText.getText().length() < 3)) {
                // For example, "hi" (2 characters) keeps send disabled and "ciao" (4 characters)
                // enables it.
                messageInputSendButton.setEnabled(false);
            } else {
                messageInputSendButton.setEnabled(true);
            }
        }
    };

    /**
     * Submit always comes before dismiss, so the listener receives the text before it closes the
     * box. The field is not emptied here; clear must be called separately.
     */
    protected View.OnClickListener messageInputSendButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onMessageInputSubmit(messageInputEditText.getText().toString());
                listener.onMessageInputDismiss();
            }
        }
    };

    public RDSNextMessageInputView(Context context) {
        super(context);
        initView(context);
    }

    public RDSNextMessageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RDSNextMessageInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.messageinput_view, this, true);

        if (messageInputEditText == null) {
            messageInputEditText = (EditText) findViewById(R.id.messageInputEditText);
        }

        if (messageInputSendButton == null) {
            messageInputSendButton = (Button) findViewById(R.id.messageInputSendButton);
        }

        if (messageInputCloseBox == null) {
            messageInputCloseBox = (RelativeLayout) findViewById(R.id.messageInputCloseBox);
        }

        messageInputSendButton.setOnClickListener(messageInputSendButtonListener);
        messageInputCloseBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMessageInputDismiss();
                }
            }
        });

        // The watcher only reacts to later edits, so without this line the empty field would start
        // with send enabled.
        messageInputSendButton.setEnabled(false);
        messageInputEditText.addTextChangedListener(editTextWatcher);

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_LIGHT, false, 13.0f, messageInputEditText);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13.0f, messageInputSendButton);
    }

    public void setListener(RDSNextMessageInputListener listener) {
        this.listener = listener;
    }

    /**
     * Setting the text fires the watcher, which disables send again for the empty field.
     */
    public void clear() {
        if (messageInputEditText != null) {
            messageInputEditText.setText("");
        }
    }

    /**
     * Only requests focus on the field; this method does not open the soft keyboard.
     */
    public void setFocus() {
        if (messageInputEditText != null) {
            messageInputEditText.requestFocus();
        }
    }
}
