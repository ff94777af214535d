/*
 * Wraps an EditText and a hint label into one input field that can hold plain text, numbers or a
 * date, and checks its content with ValidationAccount. Each constructor inflates the layout
 * through initView. initUI must then be called to set the hint, keyboard type and IME action, and
 * to start forwarding text changes. Typed values are read back from the EditText text. Dates are
 * kept in valueAsDate and chosen through a DatePickerDialog that opens when the field is tapped
 * after setValueAsDate. A RDSNextInputListener receives every text change and each completed date
 * selection.
 */
package it.rds.rdsnext.mobile.common.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solterix.rds.library.util.DateUtil;
import com.solterix.rds.library.util.ValidationAccount;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * UI component for displaying an input field with support for validations and multiple content types
 */
public class RDSNextInputView extends RelativeLayout implements DatePickerDialog.OnDateSetListener {

    protected RDSNextInputListener listener;

    protected RelativeLayout inputContainer;
    protected EditText inputEditText;
    protected TextView inputHintTextView;

    protected int inputType;
    /**
     * Kind of value last set: 0 text, 1 integer, 2 double, 3 date, as written by the matching
     * setValue methods.
     */
    protected int valueType;
    private String hint;

    /**
     * Date chosen through setValueAsDate or the picker; null means no date, which makes
     * validateAsDate return false.
     */
    protected Date valueAsDate;

    public RDSNextInputView(Context context) {
        super(context);
        this.initView(context);
    }

    public RDSNextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public RDSNextInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    public void initView(Context context) {

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(infService);
        View rootView = inflater.inflate(R.layout.nextinput_view, this, true);

        inputContainer = (RelativeLayout) rootView.findViewById(R.id.inputContainer);
        inputEditText = (EditText) rootView.findViewById(R.id.inputEditText);
        inputHintTextView = (TextView) rootView.findViewById(R.id.inputHintTextView);

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14f, inputEditText);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13f, inputHintTextView);

    }

    /**
     * Configures the hint, keyboard and IME action. Both branches make the field single-line, and
     * imeDone picks the Done action instead of Next. type 1 makes a password field, 2 an email
     * field, and 3 turns off keyboard input; any other value keeps the input type from the layout.
     * Each call adds the text watcher.
     */
    public void initUI(String hint, int type, boolean imeDone) {

        this.hint = hint;
        this.inputType = type;

        if (inputEditText != null)
            inputEditText.addTextChangedListener(onEditTextTextWatcher);

        if (inputHintTextView != null)
            inputHintTextView.setText(hint.toUpperCase());

        if (imeDone) {
            inputEditText.setSingleLine();
            inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        else {
            inputEditText.setSingleLine();
            inputEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }

        // Type is : 1=password 2=email 3=no keyboard input
        if (type == 1) {
            inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The font is applied again after setInputType in each branch, because setInputType
            // can change the typeface, as it does for password variations.
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14f, inputEditText);
        }
        else if (type == 2) {
            inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14f, inputEditText);
        }
        else if (type == 3) {
            inputEditText.setInputType(InputType.TYPE_NULL);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14f, inputEditText);
        }
    }

    public boolean validate() {
        return ValidationAccount.hasText(inputEditText);
    }

    /**
     * Requires non-empty text and, only when minLen is above 0, at least minLen characters; a
     * minLen of 0 or below behaves like validate().
     */
    public boolean validate(int minLen) {
        boolean result = ValidationAccount.hasText(inputEditText);

        if (result && minLen > 0)
            result = ValidationAccount.hasMinChars(inputEditText, minLen);

        return result;
    }

    public boolean validateAsEmail() {
        return ValidationAccount.isEmailAddress(inputEditText, true);
    }

    public boolean validateAsTelephone() {
        return ValidationAccount.isPhoneNumber(inputEditText, true);
    }

    /**
     * Checks only that a date has been stored, not the field text.
     */
    public boolean validateAsDate() {
        return valueAsDate != null;
    }

    public String getValue() {
        return inputEditText.getText().toString();
    }

    /**
     * Parses the text; any failure, including empty text, returns 0.0 instead of throwing.
     */
    public Double getValueAsDouble() {
        try {
            return Double.valueOf(inputEditText.getText().toString());
        }
        catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Any failure returns 0; for example "12a" and "3.5" both give 0.
     */
    public Integer getValueAsInteger() {
        try {
            return Integer.valueOf(inputEditText.getText().toString());
        }
        catch (Exception e) {
            return 0;
        }
    }

    public Date getValueAsDate() {
        try {
            return valueAsDate;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Null is shown as an empty field.
     */
    public void setValue(String value) {
        this.valueType = 0;
        inputEditText.setText(value != null ? value : "");
    }

    /**
     * Null is shown as "0", so getValueAsDouble later returns 0.0; 2.5 is shown as "2.5".
     */
    public void setValueAsDouble(Double value) {
        this.valueType = 2;
        if (value != null)
            inputEditText.setText(String.valueOf(value));
        else
            inputEditText.setText("0");
    }

    public void setValueAsInteger(Integer value) {
        this.valueType = 1;
        if (value != null)
            inputEditText.setText(String.valueOf(value));
        else
            inputEditText.setText("0");
    }

    /**
     * Stores the date and shows it as day/month/year, or as an empty field for null. It also turns
     * the field into a date selector: the field cannot take focus or keyboard input, and a tap
     * opens the picker. A later setValue call does not undo these changes.
     */
    public void setValueAsDate(Date value) {

        this.valueType = 3;
        this.valueAsDate = value;

        if (value != null) {
            String sdate = DateUtil.dateToString(value, "dd/MM/yyyy");
            inputEditText.setText(sdate);
        }
        else {
            inputEditText.setText("");
        }

        inputEditText.setFocusable(false);
        inputEditText.setInputType(InputType.TYPE_NULL);
        inputEditText.setOnClickListener(selectDateAction);
    }

    /**
     * color is a color resource id resolved through ContextCompat; the text is the hint saved by
     * initUI.
     */
    public void setHintStyle(int color, int textSize, RDSNextUtil.FontStyle style, boolean uppercase) {
        inputHintTextView.setTextColor(ContextCompat.getColor(getContext(), color));
        inputHintTextView.setText(uppercase ? hint.toUpperCase() : hint);
        RDSNextUtil.setTextFont(style, false, textSize, inputHintTextView);
    }

    public void setInputStyle(int color, int textSize, RDSNextUtil.FontStyle style) {
        inputEditText.setTextColor(ContextCompat.getColor(getContext(), color));
        RDSNextUtil.setTextFont(style, false, textSize, inputEditText);
    }

    /**
     * Enabled fields show the hint in uppercase in next_main_blue; disabled fields show it
     * unchanged in Nero.
     */
    public void setAsEnabled(boolean enabled) {

        inputEditText.setEnabled(enabled);

        if (enabled) {
            inputHintTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.next_main_blue));
            inputHintTextView.setText(hint.toUpperCase());
        }
        else {
            inputHintTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.Nero));
            inputHintTextView.setText(hint);
        }
    }

    /**
     * When visible is false the characters are masked with a PasswordTransformationMethod; when
     * true any transformation is removed, so the text shows as typed.
     */
    public void setPasswordVisibiliy(boolean visible) {

        if (!visible)
            inputEditText.setTransformationMethod(new PasswordTransformationMethod());
        else
            inputEditText.setTransformationMethod(null);
    }

    public void setListener(RDSNextInputListener listener) {
        this.listener = listener;
    }


    private TextWatcher onEditTextTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The listener receives null as the view here, unlike onRDSNextInputActionDone,
            // together with the full current text rather than the changed range.
            if (listener != null)
                listener.onRDSNextInputActionChange(null, inputEditText.getText().toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    private View.OnClickListener selectDateAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The picker opens on the stored date, or on today when none is set. The max date
            // stops dates after the present moment from being chosen.
            final Calendar cal = Calendar.getInstance();
            if (valueAsDate != null)
                cal.setTime(valueAsDate);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            // date picker dialog
            DatePickerDialog picker = new DatePickerDialog(getContext(),
                    RDSNextInputView.this,
                    year, month, day);
            picker.getDatePicker().setMaxDate(new Date().getTime());
            picker.show();
        }
    };

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        // The Calendar starts at the current moment, so only year, month and day change and the
        // time of day is the time of selection. month is zero-based as the picker gives it,
        // matching Calendar.MONTH.
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Goes through setValueAsDate so the text, stored date and valueType stay in step, then
        // notifies the listener.
        this.setValueAsDate(cal.getTime());

        if (listener != null)
            listener.onRDSNextInputActionDone(this);
    }




    public interface RDSNextInputListener {
        public void onRDSNextInputActionDone(RDSNextInputView inputView);
        public void onRDSNextInputActionChange(RDSNextInputView inputView, String newValue);
    }
}
