/*
 * Drives the user registration screen: it finds and sets up the profile input fields and four
 * terms checkboxes, validates them on submit and hands the values to the data manager's register
 * call. The base activity's hooks run the setup: lookupUI caches views, startUp clears the term
 * flags and form, and onPageContentSize sizes the header image. The term flags are kept in fields
 * updated by checkbox click listeners rather than read from the checkboxes at submit time. While a
 * registration is pending, the submit listener is detached; onDMRegisterExecuted reattaches it,
 * and a success dialog tagged with a request code closes the screen.
 */
package it.rds.rdsnext.mobile.profile;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solterix.rds.library.util.ActionIntentUtil;
import com.solterix.rds.library.util.DateUtil;
import com.solterix.rds.library.view.SolterixImageView;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.ui.RDSNextActivity;
import it.rds.rdsnext.mobile.common.ui.RDSNextInputView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RDSNextRegisterActivity extends RDSNextActivity implements RDSNextInputView.RDSNextInputListener {

	// UI vars
	private RelativeLayout pageMainMediaContainer;
	private SolterixImageView pageMainImageView;
	private RelativeLayout pageMainContentFakeBox;
	private RDSNextInputView profileFirstnameInputView;
	private RDSNextInputView profileLastnameInputView;
	private RDSNextInputView profileNicknameInputView;
	private RDSNextInputView profileEmailInputView;
	private RDSNextInputView profilePasswordInputView;
	private ImageButton profilePasswordImageButton;
	private RDSNextInputView profileBirthdateInputView;
	private RDSNextInputView profileTelephoneInputView;
	private RDSNextInputView profileCityInputView;
	private RelativeLayout registerFormSubmit;	
	private TextView registerFormSubmitTextView;	
	private RelativeLayout registraTerm1;
	private RelativeLayout registraTerm2;
	private RelativeLayout registraTerm3;
	private RelativeLayout registraTerm4;	
	private CheckBox registraTerm1CheckBox;
	private CheckBox registraTerm2CheckBox;
	private CheckBox registraTerm3CheckBox;
	private CheckBox registraTerm4CheckBox;
	private TextView registraTerm1TextView;	
	private TextView registraTerm2TextView;	
	private TextView registraTerm3TextView;	
	private TextView registraTerm4TextView;	
	
	/**
	 * Mirror of each terms checkbox, written only by the matching click listener and reset to
	 * false in startUp; saveUserData reads these flags, not the checkboxes, when it builds the
	 * terms list.
	 */
	private boolean term1Checked;
	private boolean term2Checked;
	private boolean term3Checked;
	private boolean term4Checked;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		pageTitle = "Registrazione";
	}

	@Override
	protected void onPageContentSize(int width, int height) {
		super.onPageContentSize(width, height);
		
		// The container may still be null here if this callback runs before lookupUI, so it is
		// looked up lazily too.
		if (pageMainMediaContainer==null) {
			pageMainMediaContainer = (RelativeLayout)findViewById(R.id.pageMainMediaContainer);
		}
		RelativeLayout.LayoutParams pageMainMediaContainerLayoutParams = (RelativeLayout.LayoutParams) pageMainMediaContainer.getLayoutParams();
		// imposto dimensioni immagine
		pageMainMediaContainerLayoutParams.width = width;
		// Height is set from width on purpose, making the media area a square as wide as the page
		// content.
		pageMainMediaContainerLayoutParams.height = width;
		pageMainMediaContainer.setLayoutParams(pageMainMediaContainerLayoutParams);
		
		if (pageMainImageView==null) {
			pageMainImageView = (SolterixImageView)findViewById(R.id.pageMainImageView);
		}
		RelativeLayout.LayoutParams pageMainImageViewLayoutParams = (RelativeLayout.LayoutParams) pageMainImageView.getLayoutParams();
		// imposto dimensioni immagine
		pageMainImageViewLayoutParams.width = width;
		pageMainImageViewLayoutParams.height = width;
		pageMainImageView.setLayoutParams(pageMainImageViewLayoutParams);		
	}
	
	@Override
	protected void lookupUI() {
		// Every lookup is guarded by a null check, so a second call reuses the cached views and
		// does not call initUI or attach listeners again.
		super.lookupUI();		
		
		if (pageMainMediaContainer==null) {
			pageMainMediaContainer = (RelativeLayout)findViewById(R.id.pageMainMediaContainer);
		}		
		if (pageMainImageView==null) {
			pageMainImageView = (SolterixImageView)findViewById(R.id.pageMainImageView);
		}
		if (pageMainContentFakeBox==null) {
			pageMainContentFakeBox = (RelativeLayout)findViewById(R.id.pageMainContentFakeBox);
		}	
		if (profileFirstnameInputView==null) {
			profileFirstnameInputView = (RDSNextInputView)findViewById(R.id.profileFirstnameInputView);
			profileFirstnameInputView.initUI(getResources().getString(R.string.profile_firstname), 0, false);
		}
		if (profileLastnameInputView==null) {
			profileLastnameInputView = (RDSNextInputView)findViewById(R.id.profileLastnameInputView);
			profileLastnameInputView.initUI(getResources().getString(R.string.profile_lastname), 0, false);
		}
		if (profileNicknameInputView==null) {
			profileNicknameInputView = (RDSNextInputView)findViewById(R.id.profileNicknameInputView);
			profileNicknameInputView.initUI(getResources().getString(R.string.profile_nickname), 0, false);
		}
		if (profileEmailInputView==null) {
			profileEmailInputView = (RDSNextInputView)findViewById(R.id.profileEmailInputView);
			profileEmailInputView.initUI(getResources().getString(R.string.profile_email), 0, false);
		}
		if (profilePasswordInputView==null) {
			profilePasswordInputView = (RDSNextInputView)findViewById(R.id.profilePasswordInputView);
			// Only the password and birthdate fields pass a second argument other than 0 to
			// initUI, and only the city field passes true as the third.
			profilePasswordInputView.initUI(getResources().getString(R.string.profile_password), 1, false);
		}
		if (profileBirthdateInputView==null) {
			profileBirthdateInputView = (RDSNextInputView)findViewById(R.id.profileBirthdateInputView);
			profileBirthdateInputView.initUI(getResources().getString(R.string.profile_birthdate), 2, false);
			// Only the birthdate field gets this activity as its listener, so
			// onRDSNextInputActionDone is only expected for that view.
			profileBirthdateInputView.setListener(this);
		}
		if (profileTelephoneInputView==null) {
			profileTelephoneInputView = (RDSNextInputView)findViewById(R.id.profileTelephoneInputView);
			profileTelephoneInputView.initUI(getResources().getString(R.string.profile_telephone), 0, false);
		}
		if (profileCityInputView==null) {
			profileCityInputView = (RDSNextInputView)findViewById(R.id.profileCityInputView);
			profileCityInputView.initUI(getResources().getString(R.string.profile_city), 0, true);
		}		
		if (registerFormSubmit==null) {
			registerFormSubmit = (RelativeLayout)findViewById(R.id.registerFormSubmit);
			registerFormSubmit.setOnClickListener(registerSubmitButtonListener);
		}
		if (registerFormSubmitTextView==null) {
			registerFormSubmitTextView = (TextView)findViewById(R.id.registerFormSubmitTextView);
		}
		if (registraTerm1==null) {
			registraTerm1 = (RelativeLayout)findViewById(R.id.registraTerm1);
		}
		if (registraTerm2==null) {
			registraTerm2 = (RelativeLayout)findViewById(R.id.registraTerm2);
		}
		if (registraTerm3==null) {
			registraTerm3 = (RelativeLayout)findViewById(R.id.registraTerm3);
		}
		if (registraTerm4==null) {
			registraTerm4 = (RelativeLayout)findViewById(R.id.registraTerm4);
		}		
		if (registraTerm1CheckBox==null) {
			registraTerm1CheckBox = (CheckBox)findViewById(R.id.registraTerm1CheckBox);
			registraTerm1CheckBox.setOnClickListener(onTerm1ClickListener);
		}
		if (registraTerm2CheckBox==null) {
			registraTerm2CheckBox = (CheckBox)findViewById(R.id.registraTerm2CheckBox);
			registraTerm2CheckBox.setOnClickListener(onTerm2ClickListener);
		}
		if (registraTerm3CheckBox==null) {
			registraTerm3CheckBox = (CheckBox)findViewById(R.id.registraTerm3CheckBox);
			registraTerm3CheckBox.setOnClickListener(onTerm3ClickListener);
		}
		if (registraTerm4CheckBox==null) {
			registraTerm4CheckBox = (CheckBox)findViewById(R.id.registraTerm4CheckBox);
			registraTerm4CheckBox.setOnClickListener(onTerm4ClickListener);	
		}
		if (registraTerm1TextView==null) {
			registraTerm1TextView = (TextView)findViewById(R.id.registraTerm1TextView);
			// Only the first term's text is clickable; the other three texts just show their
			// strings.
			registraTerm1TextView.setOnClickListener(onTerm1TextClickListener);
		}
		if (registraTerm2TextView==null) {
			registraTerm2TextView = (TextView)findViewById(R.id.registraTerm2TextView);
		}
		if (registraTerm3TextView==null) {
			registraTerm3TextView = (TextView)findViewById(R.id.registraTerm3TextView);
		}
		if (registraTerm4TextView==null) {
			registraTerm4TextView = (TextView)findViewById(R.id.registraTerm4TextView);
		}	
		
		// sottolineatura link termini e asterisco rosso
		String term1 = getResources().getString(R.string.register_term1_text);
		String term2 = getResources().getString(R.string.register_term2_text);
		String term3 = getResources().getString(R.string.register_term3_text);
		String term4 = getResources().getString(R.string.register_term4_text);
		SpannableString spn = new SpannableString(term1);
		// Offsets 8..45 underline the terms link inside register_term1_text, so that string must
		// be at least 45 characters long or setSpan throws.
		spn.setSpan(new UnderlineSpan(), 8, 45, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Colours the last character red, which is the marker for a required term.
		spn.setSpan(new ForegroundColorSpan(Color.RED), spn.length()-1, spn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		registraTerm1TextView.setText(spn);		
		registraTerm2TextView.setText(term2);
		registraTerm3TextView.setText(term3);
		registraTerm4TextView.setText(term4);
		
		if (profilePasswordImageButton==null) {
			profilePasswordImageButton = (ImageButton)findViewById(R.id.profilePasswordImageButton);
			profilePasswordImageButton.setOnClickListener(profilePasswordImageButtonListener);		
		}
	}

	@Override
	protected void startUp() {
		super.startUp();
		
		// Resets the flags but not the checkbox widgets, so the two can differ if a checkbox was
		// left ticked.
		term1Checked = false;
		term2Checked = false;
		term3Checked = false;
		term4Checked = false;
		
		updateNavigationBar(true, 0);
		updateMenuBarWithSelectedButton(-1);
		// updateUI dereferences profileBirthdateInputView without a null guard on its last line,
		// so lookupUI must have run before startUp.
		updateUI();
	}
	
	private void updateUI() {
		// campi vuoti
		if (profileFirstnameInputView!=null) { profileFirstnameInputView.setValue(""); }
		if (profileLastnameInputView!=null) { profileLastnameInputView.setValue(""); }
		if (profileNicknameInputView!=null) { profileNicknameInputView.setValue(""); }
		if (profileEmailInputView!=null) { profileEmailInputView.setValue(""); }
		if (profilePasswordInputView!=null) { profilePasswordInputView.setValue(""); }
		Date today = new Date();
		if (profileBirthdateInputView!=null) { profileBirthdateInputView.setValueAsDate(today); }
		if (profileTelephoneInputView!=null) { profileTelephoneInputView.setValue(""); }
		if (profileCityInputView!=null) { profileCityInputView.setValue(""); }
		
		Date minDate = DateUtil.addYears(new Date(),-14);
		
		// Overwrites the value set from today a few lines above, so the field ends up showing the
		// date 14 years before now, the youngest birthdate validateMinBirthdate accepts.
		profileBirthdateInputView.setValueAsDate(minDate);			
	} 
	
	private boolean validateUserData() {
		// Each check only clears result and never returns early, so every field's validate call
		// runs even after an earlier one fails.
		boolean result = true;
		// validazione
		if (!profileFirstnameInputView.validate(3)) {
			result = false;
		}
		if (!profileLastnameInputView.validate(3)) {
			result = false;
		}
		if (!profileNicknameInputView.validate(3)) {
			result = false;
		}
		if (!profileEmailInputView.validateAsEmail()) {
			result = false;
		}		
		if (!profilePasswordInputView.validate(5)) {
			result = false;
		}		
		if (!profileBirthdateInputView.validateAsDate()) {
			result = false;
		}
		if (!profileTelephoneInputView.validateAsTelephone()) {
			result = false;
		}	
		if (!profileCityInputView.validate()) {
			result = false;
		}
		// Of the four terms only the first is required; a missing tick also draws a red border
		// around its row, which onTerm1ClickListener removes once it is ticked.
		if (!term1Checked) {
			result = false;
			changeLayoutBorder(registraTerm1,true);
		}
		
		return result;
	}
	
	private boolean validateMinBirthdate() {
		boolean result = true;
		Date minDate = DateUtil.addYears(new Date(),-14);
		Date dbirthday = profileBirthdateInputView.getValueAsDate();
		
		// The limit is the current time minus 14 years; for example a birthdate 10 years ago falls
		// after it and is rejected with an alert, while one 20 years ago passes. Since new Date()
		// carries the time of day, a birthdate exactly 14 years ago passes only if its time is not
		// later than the current time.
		if (dbirthday.after(minDate)) {
			showAlertMessage(getResources().getString(R.string.register_error_birthdate));
			result = false;
		}
		return result;
	}
	
	private void saveUserData() {
		// The keyboard is hidden before validation, so it is already gone when an alert appears.
		hideKeyboard();
		
		if (validateUserData()) {
			// mostro la finestra di loading
			showLoading();
			// disattivo il pulsante di modifica
			registerFormSubmit.setOnClickListener(null);	
			
			// The list keeps term order 1 to 4, so its index matches the term number minus one.
			List<Boolean> checkTerms = new ArrayList<Boolean>();
			checkTerms.add(new Boolean(term1Checked));
			checkTerms.add(new Boolean(term2Checked));
			checkTerms.add(new Boolean(term3Checked));
			checkTerms.add(new Boolean(term4Checked));
			
			// The arguments follow register's parameter order, not the form order: email comes
			// before password, and nickname comes after the birthdate, followed by null and the
			// terms list.
			getDataManager().register(	profileFirstnameInputView.getValue(),
					profileLastnameInputView.getValue(),
					profileEmailInputView.getValue(),
					profilePasswordInputView.getValue(),
					profileTelephoneInputView.getValue(),
					profileCityInputView.getValue(),
					profileBirthdateInputView.getValueAsDate(),
					profileNicknameInputView.getValue(),
					null,checkTerms);
			
		} else {
			showAlertMessage(getResources().getString(R.string.register_error_mandatory));
		}
	}
		
	@Override
	public void onDMRegisterExecuted(boolean success, String errorMessage) {
		super.onDMRegisterExecuted(success, errorMessage);
		
		// nascondo l'icona loading
		hideLoading();		
		// attivo il pulsante di salvataggio
		registerFormSubmit.setOnClickListener(registerSubmitButtonListener);
		
		if (success) {
			// The same value is matched in onConfirmDialog; changing one without the other stops
			// the screen from closing after success.
			int requestCode = 1234;
			showConfirmMessage(getString(R.string.register_ok_message),requestCode,true);
		} else if (errorMessage!=null) {
			showAlertMessage(errorMessage);
		} else {
			showAlertMessage(getString(R.string.register_error_message));
		}			
	}
	
	@Override
	protected void onConfirmDialog(boolean confirm, int requestCode) {
		super.onConfirmDialog(confirm, requestCode);
		
		// The confirm flag is not checked, so either answer to the success dialog closes the page.
		if (requestCode==1234) {
			// chiudo la pagina
			finish();
		}		
	}	
	
    /**
     * \brief listener pulsante di salvataggio della scheda anagrafica
     */
	private View.OnClickListener registerSubmitButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// All validation and the register request happen inside saveUserData.
			saveUserData();
		}
	};

	View.OnClickListener onTerm1ClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			// Reads isChecked inside the click, which the checkbox has already toggled, so the
			// flag matches what the user sees. Unticking does not restore the red border; only
			// validateUserData sets it.
			term1Checked = registraTerm1CheckBox.isChecked();
			if(term1Checked){
				changeLayoutBorder(registraTerm1,false);
			}
		}
	};
	
	View.OnClickListener onTerm2ClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			term2Checked = registraTerm2CheckBox.isChecked();
		}
	};
	
	View.OnClickListener onTerm3ClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			term3Checked = registraTerm3CheckBox.isChecked();
		}
	};
	
	View.OnClickListener onTerm4ClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			term4Checked = registraTerm4CheckBox.isChecked();
		}
	};
	
	View.OnClickListener onTerm1TextClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			try {
				// Any exception from opening the document is caught and ignored, so a failed open
				// leaves the screen unchanged with no message.
				ActionIntentUtil.openWebUrl(getApplicationContext(), "https://media.example/web/web-site/doc/app/Terms_Privacy.pdf");
			} catch (Exception e) {
			}
		}
	};
	
    /**
     * \brief listener pulsante password (visibilità)
     */
    private View.OnClickListener profilePasswordImageButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button's selected state tracks whether the password is shown, so each click
			// flips both together.
			if (profilePasswordImageButton.isSelected()) {
				// nascondo la password
				profilePasswordInputView.setPasswordVisibiliy(false);
				// cambio il simbolo
				profilePasswordImageButton.setSelected(false);
			} else {
				// mostro la password
				profilePasswordInputView.setPasswordVisibiliy(true);
				// cambio il simbolo
				profilePasswordImageButton.setSelected(true);				
			}				
		}
	};
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void changeLayoutBorder(RelativeLayout layout, boolean isWrong){

		GradientDrawable gd = new GradientDrawable();
		// The value has no alpha bits, so the fill is fully transparent rather than opaque white.
		gd.setColor(0xFFFFFF); // Changes this drawbale to use a single color instead of a gradient
		if (isWrong) {
			// A 1-pixel red stroke marks the row as invalid.
			gd.setStroke(1, Color.RED);
		} else {
			// This colour also has zero alpha, so the stroke is invisible, which clears the red
			// error border.
			gd.setStroke(1, 0x00FF0000);
		}
		// setBackground exists only from JELLY_BEAN on, so older releases fall back to the
		// deprecated setBackgroundDrawable, which is why the warnings are suppressed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {  
			layout.setBackgroundDrawable(gd);
		} else {
			layout.setBackground(gd);
		}
	}
	
	/*
	 * listener degli oggetti inputView
	 */	
	@Override
	public void onRDSNextInputActionDone(RDSNextInputView view) {
		// Only the birthdate field is acted on; since only that field was given this listener,
		// other views would be ignored anyway.
		if (view==profileBirthdateInputView) {
			// imposto data minima
			if (!validateMinBirthdate()) {
				//torno alla data di default
				Date defaultDate = DateUtil.addYears(new Date(),-14);
				// An underage date is replaced by the default of 14 years before now, the same
				// value updateUI sets, after validateMinBirthdate has already shown its alert.
				profileBirthdateInputView.setValueAsDate(defaultDate);					
			}
		} 		
	}

	/**
	 * Left empty: this screen does nothing on each change and only reacts when input is done.
	 */
	@Override
	public void onRDSNextInputActionChange(RDSNextInputView view, String value) {
	}
}
