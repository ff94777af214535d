/*
 * Shows the logged-in user's profile as a read-only form and lets the user switch it into edit
 * mode, save changes, replace the avatar, log out or ask for the account to be cancelled. lookupUI
 * binds and styles every view once and wires the click listeners, and startUp fills the views
 * through updateUI from the data manager's current user. Each server operation is started on the
 * data manager and finished in a matching onDM callback, which refreshes the view or shows an
 * alert. The picture flow shares filePath across three steps: a picker or camera launch,
 * onActivityResult, and the upload. formIsEditable and the three term flags hold the form state
 * between clicks.
 */
package it.rds.rdsnext.mobile.profile;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solterix.rds.library.activity.RdsActivity;
import com.solterix.rds.library.api.response.RDSApiResponse;
import com.solterix.rds.library.model.RDSUserDTO;
import com.solterix.rds.library.util.BitmapUtil;
import com.solterix.rds.library.util.DateUtil;
import com.solterix.rds.library.util.DialogCallbackListener;
import com.solterix.rds.library.util.FileUtil;
import com.solterix.rds.library.view.SolterixImageView;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.ui.RDSNextActivity;
import it.rds.rdsnext.mobile.common.ui.RDSNextInputView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the input-view listener so that the birthdate field can report when editing is done.
 */
public class RDSNextProfileActivity extends RDSNextActivity implements RDSNextInputView.RDSNextInputListener {

    private ScrollView pageScrollView;
    private RelativeLayout pageMainMediaContainer;
    private SolterixImageView pageMainImageView;
    private RelativeLayout mediaButtonsContainer;
    private ImageButton mediaProfilePictureButton;
    private RelativeLayout pageMainContentFakeBox;
    private TextView userFullNameTextView;
    private TextView userLocationTextView;
    private RDSNextInputView profileFirstnameInputView;
    private RDSNextInputView profileLastnameInputView;
    private RDSNextInputView profileNicknameInputView;
    private RDSNextInputView profileEmailInputView;
    private RDSNextInputView profileBirthdateInputView;
    private RDSNextInputView profileTelephoneInputView;
    private RDSNextInputView profileCityInputView;

    private TextView profileTrattamentoDatiTextView;
    private RelativeLayout registraTerm2;
    private RelativeLayout registraTerm3;
    private RelativeLayout registraTerm4;
    private ToggleButton registraTerm2CheckBox;
    private ToggleButton registraTerm3CheckBox;
    private ToggleButton registraTerm4CheckBox;
    private TextView registraTerm2TextView;
    private TextView registraTerm3TextView;
    private TextView registraTerm4TextView;

    private ImageButton editProfileButton;
    private RelativeLayout profileSubmitButton;
    private TextView profileSubmitButtonTextView;
    private RelativeLayout profileLogoutButton;
    private TextView profileLogoutButtonTextView;
    private RelativeLayout profileCancelButton;
    private TextView profileCancelButtonTextView;
    private TextView profileCancelTextView;

    /**
     * Action id sent with the cancellation confirm message and matched in onConfirmDialog, so that
     * this dialog's answer can be told apart from other confirmations handled by the base class.
     */
    private static final int CANCEL_ACTION = 675803;

    /**
     * False at creation. The edit button flips it, and changeFormMode uses it to enable the inputs
     * and to choose whether submit or logout is visible.
     */
    private boolean formIsEditable;

    /**
     * Passed as the maximum size to both decode paths in onActivityResult before the picture is
     * re-encoded.
     */
    protected static final int IMAGE_MAX_SIZE = 960;
    /**
     * Passed with JPEG format to BitmapUtil.saveBitmap when the chosen picture is written to
     * filePath.
     */
    protected static final int COMPRESSION_VALUE = 80;

    /**
     * Request codes for startActivityForResult. Camera results come back as PICK_IMAGE_FROM_C, and
     * onActivityResult sends both G codes down the gallery branch.
     */
    private static final  int PICK_IMAGE_FROM_C = 6;
    private static final  int PICK_IMAGE_FROM_G = 7;
    private static final  int PICK_IMAGE_FROM_G_K = 8;

    /**
     * Path of the local avatar file. Each launch deletes the old file and takes a new path, the
     * camera writes into it, the result handler re-encodes the picture into it, the upload reads
     * from it, and a cancelled result deletes it.
     */
    private String filePath;

    /**
     * Mirror the three privacy toggles. They are loaded from the user in updateUI, changed by the
     * toggle clicks and sent as entries 1 to 3 of the terms list in saveUserData.
     */
    private boolean term2Checked;
    private boolean term3Checked;
    private boolean term4Checked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Starts read-only, matching the setAsEnabled(false) calls and the hidden submit button in
        // lookupUI.
        formIsEditable = false;
        // pageTitle is inherited from the base activity, which is assumed to display it.
        pageTitle = "Profilo";
    }

    /**
     * Makes the media container, image, button overlay and fake box squares with side width. It
     * then places the picture button near the bottom of that square and, on API 23 and later,
     * hides the button overlay once the page scrolls past a threshold.
     */
    @Override
    protected void onPageContentSize(int width, int height) {
        super.onPageContentSize(width, height);

        // Each view is looked up here if still null, so this method works whether or not lookupUI
        // has already bound it.
        if (pageMainMediaContainer == null) {
            pageMainMediaContainer = (RelativeLayout)findViewById(R.id.pageMainMediaContainer);
        }
        RelativeLayout.LayoutParams pageMainMediaContainerlayoutParams = (RelativeLayout.LayoutParams) pageMainMediaContainer.getLayoutParams();
        pageMainMediaContainerlayoutParams.width = width;
        pageMainMediaContainerlayoutParams.height = width;
        pageMainMediaContainer.setLayoutParams(pageMainMediaContainerlayoutParams);

        if (pageMainImageView == null) {
            pageMainImageView = (SolterixImageView)findViewById(R.id.pageMainImageView);
        }
        RelativeLayout.LayoutParams pageMainImageViewlayoutParams = (RelativeLayout.LayoutParams) pageMainImageView.getLayoutParams();
        pageMainImageViewlayoutParams.width = width;
        pageMainImageViewlayoutParams.height = width;
        pageMainImageView.setLayoutParams(pageMainImageViewlayoutParams);

        if (mediaButtonsContainer == null) {
            mediaButtonsContainer = (RelativeLayout)findViewById(R.id.mediaButtonsContainer);
        }
        RelativeLayout.LayoutParams mediaButtonsContainerlayoutParams = (RelativeLayout.LayoutParams) mediaButtonsContainer.getLayoutParams();
        mediaButtonsContainerlayoutParams.width = width;
        mediaButtonsContainerlayoutParams.height = width;
        mediaButtonsContainer.setLayoutParams(mediaButtonsContainerlayoutParams);

        if (pageMainContentFakeBox == null) {
            pageMainContentFakeBox = (RelativeLayout)findViewById(R.id.pageMainContentFakeBox);
        }
        RelativeLayout.LayoutParams pageMainContentFakeBoxlayoutParams = (RelativeLayout.LayoutParams) pageMainContentFakeBox.getLayoutParams();
        pageMainContentFakeBoxlayoutParams.width = width;
        pageMainContentFakeBoxlayoutParams.height = width;
        pageMainContentFakeBox.setLayoutParams(pageMainContentFakeBoxlayoutParams);

        if (mediaProfilePictureButton == null) {
            mediaProfilePictureButton = (ImageButton)findViewById(R.id.mediaProfilePictureButton);
        }
        RelativeLayout.LayoutParams mediaProfilePictureButtonLayoutParams = (RelativeLayout.LayoutParams) mediaProfilePictureButton.getLayoutParams();
        int mediaButtonSize = getResources().getDimensionPixelSize(R.dimen.home_media_button_height);
        int infoButtonSize = getResources().getDimensionPixelSize(R.dimen.pageinfobox_btn_height);
        // The button's bottom edge ends up 2 × margin_top + infoButtonSize/2 above the square's
        // lower edge. Example: width 1080, button 120, margin 30, info 100 gives 1080 − 120 − 60 =
        // 900, then 900 − 50 = 850.
        int topMargin = width - mediaButtonSize - (getResources().getDimensionPixelSize(R.dimen.home_media_button_margin_top) * 2);
        topMargin = topMargin - (infoButtonSize / 2);
        mediaProfilePictureButtonLayoutParams.setMargins(
                0,
                topMargin,
                getResources().getDimensionPixelSize(R.dimen.home_media_button_margin_right),
                0);
        mediaProfilePictureButton.setLayoutParams(mediaProfilePictureButtonLayoutParams);
        // Substituting topMargin cancels every other term, so posToHide always equals twice
        // home_media_button_margin_top. In the example above, 1080 − 850 − 120 − 50 = 60 px.
        int posToHide = width - topMargin - mediaButtonSize - (infoButtonSize / 2);

        if (mediaButtonsContainer != null) {
            // bringToFront moves the overlay to the end of its parent's child list, so it is drawn
            // over the square image and gets touches first.
            mediaButtonsContainer.bringToFront();
        }
        // View.setOnScrollChangeListener exists only from API 23, so on older devices no scroll
        // listener is set and the overlay stays visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            pageScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                                                         @Override
                                                         public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                                             // The check is strict: a scroll of exactly posToHide
                                                             // still shows the buttons, and one pixel more hides
                                                             // them.
                                                             if (scrollY > posToHide) {
                                                                 if (mediaButtonsContainer != null) {
                                                                     mediaButtonsContainer.setVisibility(View.GONE);
                                                                 }
                                                             } else {
                                                                 if (mediaButtonsContainer != null) {
                                                                     mediaButtonsContainer.setVisibility(View.VISIBLE);
                                                                 }
                                                             }
                                                         }
                                                     }
            );
        }
    }

    /**
     * Binds every view and sets up the form in read-only mode. The null checks mean that a
     * repeated call neither re-styles the inputs nor re-adds their listeners.
     */
    @Override
    protected void lookupUI() {
        super.lookupUI();

        if (pageScrollView == null) {
            pageScrollView = (ScrollView)findViewById(R.id.pageScrollView);
        }

        if (pageMainMediaContainer == null) {
            pageMainMediaContainer = (RelativeLayout)findViewById(R.id.pageMainMediaContainer);
        }

        if (pageMainImageView == null) {
            pageMainImageView = (SolterixImageView)findViewById(R.id.pageMainImageView);
        }

        if (mediaButtonsContainer == null) {
            mediaButtonsContainer = (RelativeLayout)findViewById(R.id.mediaButtonsContainer);
        }

        if (mediaProfilePictureButton == null) {
            mediaProfilePictureButton = (ImageButton)findViewById(R.id.mediaProfilePictureButton);
        }

        if (pageMainContentFakeBox == null) {
            pageMainContentFakeBox = (RelativeLayout)findViewById(R.id.pageMainContentFakeBox);
        }

        if (userFullNameTextView == null) {
            userFullNameTextView = (TextView)findViewById(R.id.userFullNameTextView);
        }

        if (userLocationTextView == null) {
            userLocationTextView = (TextView)findViewById(R.id.userLocationTextView);
        }


        if (profileFirstnameInputView == null) {
            profileFirstnameInputView = (RDSNextInputView)findViewById(R.id.profileFirstnameInputView);
            // The birthdate field is the only one initialised with 2 instead of 0, and the city
            // field is the only one with true as the last argument.
            profileFirstnameInputView.initUI(getResources().getString(R.string.profile_firstname), 0, false);
            profileFirstnameInputView.setHintStyle(R.color.Nero, 14, RDSNextUtil.FontStyle.FONT_BOLD, false);
            profileFirstnameInputView.setInputStyle(R.color.next_light_blue, 13, RDSNextUtil.FontStyle.FONT_REGULAR);
            // Every input starts disabled. changeFormMode enables all of them except email when
            // edit mode is entered.
            profileFirstnameInputView.setAsEnabled(false);
        }

        if (profileLastnameInputView == null) {
            profileLastnameInputView = (RDSNextInputView)findViewById(R.id.profileLastnameInputView);
            profileLastnameInputView.initUI(getResources().getString(R.string.profile_lastname), 0, false);
            profileLastnameInputView.setHintStyle(R.color.Nero, 14, RDSNextUtil.FontStyle.FONT_BOLD, false);
            profileLastnameInputView.setInputStyle(R.color.next_light_blue, 13, RDSNextUtil.FontStyle.FONT_REGULAR);
            profileLastnameInputView.setAsEnabled(false);
        }

        if (profileNicknameInputView == null) {
            profileNicknameInputView = (RDSNextInputView)findViewById(R.id.profileNicknameInputView);
            profileNicknameInputView.initUI(getResources().getString(R.string.profile_nickname), 0, false);
            profileNicknameInputView.setHintStyle(R.color.Nero, 14, RDSNextUtil.FontStyle.FONT_BOLD, false);
            profileNicknameInputView.setInputStyle(R.color.next_light_blue, 13, RDSNextUtil.FontStyle.FONT_REGULAR);
            profileNicknameInputView.setAsEnabled(false);
        }

        if (profileEmailInputView == null) {
            profileEmailInputView = (RDSNextInputView)findViewById(R.id.profileEmailInputView);
            profileEmailInputView.initUI(getResources().getString(R.string.profile_email), 0, false);
            profileEmailInputView.setHintStyle(R.color.Nero, 14, RDSNextUtil.FontStyle.FONT_BOLD, false);
            profileEmailInputView.setInputStyle(R.color.next_light_blue, 13, RDSNextUtil.FontStyle.FONT_REGULAR);
            profileEmailInputView.setAsEnabled(false);
        }

        if (profileBirthdateInputView == null) {
            profileBirthdateInputView = (RDSNextInputView)findViewById(R.id.profileBirthdateInputView);
            profileBirthdateInputView.initUI(getResources().getString(R.string.profile_birthdate), 2, false);
            profileBirthdateInputView.setHintStyle(R.color.Nero, 14, RDSNextUtil.FontStyle.FONT_BOLD, false);
            profileBirthdateInputView.setInputStyle(R.color.next_light_blue, 13, RDSNextUtil.FontStyle.FONT_REGULAR);
            profileBirthdateInputView.setAsEnabled(false);
            // Only the birthdate field gets this activity as listener, so onRDSNextInputActionDone
            // only ever receives events from it.
            profileBirthdateInputView.setListener(this);
        }

        if (profileTelephoneInputView == null) {
            profileTelephoneInputView = (RDSNextInputView)findViewById(R.id.profileTelephoneInputView);
            profileTelephoneInputView.initUI(getResources().getString(R.string.profile_telephone), 0, false);
            profileTelephoneInputView.setHintStyle(R.color.Nero, 14, RDSNextUtil.FontStyle.FONT_BOLD, false);
            profileTelephoneInputView.setInputStyle(R.color.next_light_blue, 13, RDSNextUtil.FontStyle.FONT_REGULAR);
            profileTelephoneInputView.setAsEnabled(false);
        }

        if (profileCityInputView == null) {
            profileCityInputView = (RDSNextInputView)findViewById(R.id.profileCityInputView);
            profileCityInputView.initUI(getResources().getString(R.string.profile_city), 0, true);
            profileCityInputView.setHintStyle(R.color.Nero, 14, RDSNextUtil.FontStyle.FONT_BOLD, false);
            profileCityInputView.setInputStyle(R.color.next_light_blue, 13, RDSNextUtil.FontStyle.FONT_REGULAR);
            profileCityInputView.setAsEnabled(false);
        }

        if (editProfileButton == null) {
            editProfileButton = (ImageButton)findViewById(R.id.editProfileButton);
            editProfileButton.setOnClickListener(editProfileButtonListener);
        }

        if (profileSubmitButton == null) {
            profileSubmitButton = (RelativeLayout)findViewById(R.id.profileSubmitButton);
            profileSubmitButton.setOnClickListener(profileSubmitButtonListener);
        }

        if (profileSubmitButtonTextView == null) {
            profileSubmitButtonTextView = (TextView)findViewById(R.id.profileSubmitButtonTextView);
        }

        if (profileLogoutButton == null) {
            profileLogoutButton = (RelativeLayout)findViewById(R.id.profileLogoutButton);
            profileLogoutButton.setOnClickListener(profileLogoutButtonListener);
        }

        if (profileLogoutButtonTextView == null) {
            profileLogoutButtonTextView = (TextView)findViewById(R.id.profileLogoutButtonTextView);
        }


        // Matches formIsEditable being false: submit is hidden and logout is shown. changeFormMode
        // swaps the two.
        if (profileSubmitButton != null) profileSubmitButton.setVisibility(View.GONE);
        if (profileLogoutButton != null) profileLogoutButton.setVisibility(View.VISIBLE);

        //CANCEL BTN
        if (profileCancelTextView == null) {
            profileCancelTextView = (TextView)findViewById(R.id.profileCancelTextView);
        }
        if (profileCancelButton == null) {
            profileCancelButton = (RelativeLayout)findViewById(R.id.profileCancelButton);
            profileCancelButton.setOnClickListener(profileCancelButtonListener);
        }
        if (profileCancelButtonTextView == null) {
            profileCancelButtonTextView = (TextView)findViewById(R.id.profileCancelButtonTextView);
        }


        // Assigned on every call, unlike the listeners above, which are installed only when their
        // view is first found.
        mediaProfilePictureButton.setOnClickListener(mediaProfilePictureButtonListener);

        ////testo registrazione
        if (profileTrattamentoDatiTextView == null) {
            profileTrattamentoDatiTextView = (TextView)findViewById(R.id.profileTrattamentoDatiTextView);
        }

        if (registraTerm2== null) {
            registraTerm2 = (RelativeLayout)findViewById(R.id.registraTerm2);
        }
        if (registraTerm3== null) {
            registraTerm3 = (RelativeLayout)findViewById(R.id.registraTerm3);
        }
        if (registraTerm4== null) {
            registraTerm4 = (RelativeLayout)findViewById(R.id.registraTerm4);
        }
        if (registraTerm2CheckBox== null) {
            registraTerm2CheckBox = (ToggleButton)findViewById(R.id.registraTerm2CheckBox);
            registraTerm2CheckBox.setOnClickListener(onTerm2ClickListener);
        }
        if (registraTerm3CheckBox== null) {
            registraTerm3CheckBox = (ToggleButton)findViewById(R.id.registraTerm3CheckBox);
            registraTerm3CheckBox.setOnClickListener(onTerm3ClickListener);
        }
        if (registraTerm4CheckBox== null) {
            registraTerm4CheckBox = (ToggleButton)findViewById(R.id.registraTerm4CheckBox);
            registraTerm4CheckBox.setOnClickListener(onTerm4ClickListener);
        }
        if (registraTerm2TextView == null) {
            registraTerm2TextView = (TextView)findViewById(R.id.registraTerm2TextView);
        }
        if (registraTerm3TextView == null) {
            registraTerm3TextView = (TextView)findViewById(R.id.registraTerm3TextView);
        }
        if (registraTerm4TextView == null) {
            registraTerm4TextView = (TextView)findViewById(R.id.registraTerm4TextView);
        }

        String term2Text = getResources().getString(R.string.register_term2_text);
        String term3Text = getResources().getString(R.string.register_term3_text);
        String term4Text = getResources().getString(R.string.register_term4_text);
        // The term texts and the fonts below are reapplied on every call, outside the null-guarded
        // lookups.
        registraTerm2TextView.setText(term2Text);
        registraTerm3TextView.setText(term3Text);
        registraTerm4TextView.setText(term4Text);

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 15, userFullNameTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 14, userLocationTextView);

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13, profileSubmitButtonTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13, profileLogoutButtonTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13, profileCancelButtonTextView);

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_LIGHT, false, 13, registraTerm2TextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_LIGHT, false, 13, registraTerm3TextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_LIGHT, false, 13, registraTerm4TextView);

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13, profileTrattamentoDatiTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13, profileCancelTextView);
    }

    /**
     * Configures the navigation and menu bars, then fills the form from the stored user.
     */
    @Override
    protected void startUp() {
        super.startUp();

        updateNavigationBar(true, 0);
        updateMenuBarWithSelectedButton(-1);


        updateUI();
    }

    /**
     * Copies the current user into the views. If nobody is logged in or the user is null, nothing
     * is touched. changeFormMode also calls this, so values typed in the form are replaced by the
     * stored ones.
     */
    private void updateUI() {
        if (getDataManager().userIsLogged()) {
            RDSUserDTO user = getDataManager().getCurrentUser();

            if (user != null) {
                // String concatenation turns a null first or last name into the text "null" in the
                // header.
                if (userFullNameTextView != null) userFullNameTextView.setText(user.getRds_user_data_nome() + " " + user.getRds_user_data_cognome());
                if (userLocationTextView != null) userLocationTextView.setText(user.getRds_user_data_town());
                if (profileFirstnameInputView != null) profileFirstnameInputView.setValue(user.getRds_user_data_nome());
                if (profileLastnameInputView != null) profileLastnameInputView.setValue(user.getRds_user_data_cognome());
                if (profileNicknameInputView != null) profileNicknameInputView.setValue(user.getRds_user_data_nickname());
                if (profileEmailInputView != null) profileEmailInputView.setValue(user.getRds_user_data_email());

                // The stored birth date is a string in yyyy-MM-dd form, for example 1990-05-17,
                // and it is parsed before being given to the date-typed input.
                Date dataDiNascita = DateUtil.stringToDate(user.getRds_user_data_date_birth(), "yyyy-MM-dd");

                if (profileBirthdateInputView != null) profileBirthdateInputView.setValueAsDate(dataDiNascita);
                if (profileTelephoneInputView != null) profileTelephoneInputView.setValue(user.getRds_user_data_tel());
                if (profileCityInputView != null) profileCityInputView.setValue(user.getRds_user_data_town());

                // The avatar is fetched from its remote address only when one is set. Otherwise
                // the image view keeps whatever it shows, such as a local preview.
                if (user.getRds_user_data_avatar() != null) {
                    if (pageMainImageView != null) pageMainImageView.loadBitmap(user.getRds_user_data_avatar(), SolterixImageView.ResType.REMOTE_FILE, null, null, 0, false, false);
                }

                // Only the value 1 counts as accepted; 0 or any other number leaves the flag
                // false.
                term2Checked = (user.getProfile_privacy_2() == 1);
                term3Checked = (user.getProfile_privacy_3() == 1);
                term4Checked = (user.getProfile_privacy_4() == 1);

                // Both the toggles and the flags are reset together, so what saveUserData sends
                // always matches what the toggles show.
                registraTerm2CheckBox.setChecked(term2Checked);
                registraTerm3CheckBox.setChecked(term3Checked);
                registraTerm4CheckBox.setChecked(term4Checked);
            }
        }
    }

    /*
     * Takes a photo
     */
    private View.OnClickListener mediaProfilePictureButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            takeUserProfilePicture();
        }
    };

    /**
     * Answers the dialog opened in takeUserProfilePicture, whose button labels are "Album" and
     * "Camera". The positive branch opens a gallery picker and the negative branch opens the
     * camera.
     */
    DialogCallbackListener chosenIntenCallbackListener = new DialogCallbackListener() {
        @Override
        public void onPositiveButtonListener() {
            Intent intent;

            // Deletes the file at the old path before taking a fresh one, so that each attempt
            // writes to its own file.
            FileUtil.removeFile(filePath);
            filePath = getUserProfileImagePath();

            // Before KitKat, ACTION_GET_CONTENT is wrapped in a chooser. From KitKat on,
            // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE lists only documents that can be opened
            // as streams. Both limit the choice to image/jpeg and return with PICK_IMAGE_FROM_G.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent = new Intent();
                intent.setType("image/jpeg");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Album"), PICK_IMAGE_FROM_G);
            } else {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/jpeg");
                startActivityForResult(intent, PICK_IMAGE_FROM_G);
            }
        }

        @Override
        public void onNegativeButtonListener() {
            FileUtil.removeFile(filePath);
            filePath = getUserProfileImagePath();

            // EXTRA_OUTPUT asks the camera app to write the photo to this URI. That is why the
            // result handler falls back to reading filePath when the returned intent carries no
            // content URI.
            Uri imageUri = getFileUri(filePath);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("return-data", true);

            startActivityForResult(intent, PICK_IMAGE_FROM_C);
        }
    };

    /**
     * Asks for read storage, write storage and camera permission one after another, each only if
     * the previous one came back ACCETTATA. The source dialog appears only when all three are
     * granted; otherwise the method just returns.
     */
    private void takeUserProfilePicture() {
        RdsActivity.PermissionStatus status = requestPermissionAtRunTime(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.app_name), 2);

        if (status == RdsActivity.PermissionStatus.ACCETTATA) {
            status = requestPermissionAtRunTime(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.app_name), 3);
            if (status == RdsActivity.PermissionStatus.ACCETTATA) {
                status = requestPermissionAtRunTime(Manifest.permission.CAMERA, getString(R.string.app_name), 4);
                if (status == RdsActivity.PermissionStatus.ACCETTATA) {
                    showConfirmDialog(this, "Seleziona una foto per il profilo", "Album", "Camera", chosenIntenCallbackListener);
                }
            }
        }
    }

    /**
     * Handles only results that were not cancelled and that carry one of the three picture request
     * codes. It chooses a source URI, decodes it, writes it as JPEG to filePath, shows that file
     * and uploads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageDataIntent) {
        super.onActivityResult(requestCode, resultCode, imageDataIntent);

        if (resultCode != RESULT_CANCELED
                && (requestCode == PICK_IMAGE_FROM_G || requestCode == PICK_IMAGE_FROM_G_K || requestCode == PICK_IMAGE_FROM_C)) {

            if (pageMainImageView == null) {
                pageMainImageView = (SolterixImageView)findViewById(R.id.pageMainImageView);
            }

            Uri uri = null;

            if (imageDataIntent == null || imageDataIntent.getScheme() == null || imageDataIntent.getScheme().indexOf("content") < 0 || imageDataIntent.getData() == null) {
                // se la foto arriva dalla fotocamera setto l'uri contenuto nel file scattato sul telefono
                if (filePath != null) {
                    File photoFile = new File(filePath);

                    if (photoFile.exists()) {
                        uri = getFileUri(filePath);
                    }
                }
            } else {
                uri = imageDataIntent.getData();
            }


            // Camera pictures are decoded with getCorrectBitmap and gallery pictures through the
            // content resolver. After decoding, both branches follow the same save, show and
            // upload steps.
            if (requestCode == PICK_IMAGE_FROM_C) { //camera

                if (uri != null) {
                    try {
                        Bitmap bitmap = BitmapUtil.getCorrectBitmap(uri, IMAGE_MAX_SIZE, this, false);

                        if (bitmap != null) {
                            // If no path is set, a new one is taken so the decoded bitmap has a
                            // file to be written to.
                            if (filePath == null) {
                                filePath = getUserProfileImagePath();
                            }
                            BitmapUtil.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG, COMPRESSION_VALUE);
                            // The view loads the saved JPEG from disk instead of the in-memory
                            // bitmap, so the bitmap can be recycled right after.
                            if (pageMainImageView != null) pageMainImageView.loadBitmap(filePath, SolterixImageView.ResType.FILE, null, null, 0, false, false);
                            uploadProfilePicture();
                        }

                        if (bitmap != null) bitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else { //gallery

                if (uri != null) {
                    try {
                        Bitmap bitmap = BitmapUtil.decodeFile(getContentResolver(), uri, IMAGE_MAX_SIZE);

                        if (bitmap != null) {
                            if (filePath == null) {
                                filePath = getUserProfileImagePath();
                            }
                            BitmapUtil.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG, COMPRESSION_VALUE);
                            if (pageMainImageView != null) pageMainImageView.loadBitmap(filePath, SolterixImageView.ResType.FILE, null, null, 0, false, false);
                            uploadProfilePicture();
                        }

                        if (bitmap != null) bitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else { // cancelled or not a picture request
            // Runs for cancelled results and for any other request code that reaches this
            // activity. In both cases the pending avatar file is deleted.
            FileUtil.removeFile(filePath);
        }


    }

    /**
     * Uploads the file at filePath. The outcome arrives later in onDMUploadProfilePicture.
     */
    private void uploadProfilePicture() {
        getDataManager().uploadProfilePicture(filePath);
    }

    @Override
    public void onDMUploadProfilePicture(RDSApiResponse rdsApiResponse) {
        super.onDMUploadProfilePicture(rdsApiResponse);

        // Only a non-empty returned URL is stored as the cached user's avatar. updateUI then
        // reloads the avatar from that remote URL in place of the local preview. Otherwise the
        // local preview stays and only the log line runs.
        if (rdsApiResponse != null && rdsApiResponse.getUrl() != null && rdsApiResponse.getUrl().length() > 0) {
            getDataManager().getCurrentUser().setRds_user_data_avatar(rdsApiResponse.getUrl());
            updateUI();
        }

        Log.d("RDSNextActivity", "onDMUploadProfilePicture " + (rdsApiResponse != null ? rdsApiResponse.getMessage() : null));
    }

    /*
     * Edit profile
     */
    private View.OnClickListener editProfileButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tap flips between read-only and edit mode.
            changeFormMode(!formIsEditable);
        }
    };

    private View.OnClickListener profileLogoutButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            logout();
        }
    };

    private View.OnClickListener profileSubmitButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveUserData();
        }
    };

    private View.OnClickListener profileCancelButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String message = getResources().getString(R.string.profile_cancelprofile_alert);
            // The confirmation carries CANCEL_ACTION, so the user's answer is handled in
            // onConfirmDialog.
            showConfirmMessage(message, CANCEL_ACTION);
        }
    };


    View.OnClickListener onTerm2ClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // CompoundButton.performClick toggles the checked state before the click listener
            // runs, so isChecked already holds the new value here.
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

    /**
     * Sets the mode and enables the inputs to match. Email stays disabled in both modes. The
     * method then calls updateUI, which reloads the stored values, so leaving edit mode with the
     * edit button throws away unsaved edits and toggle changes.
     */
    private void changeFormMode(boolean formEnabled) {
        formIsEditable = formEnabled;

        if (profileFirstnameInputView != null) profileFirstnameInputView.setAsEnabled(formIsEditable);
        if (profileLastnameInputView != null) profileLastnameInputView.setAsEnabled(formIsEditable);
        if (profileNicknameInputView != null) profileNicknameInputView.setAsEnabled(formIsEditable);
        if (profileEmailInputView != null) profileEmailInputView.setAsEnabled(false);
        if (profileBirthdateInputView != null) profileBirthdateInputView.setAsEnabled(formIsEditable);
        if (profileTelephoneInputView != null) profileTelephoneInputView.setAsEnabled(formIsEditable);
        if (profileCityInputView != null) profileCityInputView.setAsEnabled(formIsEditable);

        if (profileSubmitButton != null) profileSubmitButton.setVisibility(formIsEditable ? View.VISIBLE : View.GONE);
        if (profileLogoutButton != null) profileLogoutButton.setVisibility(formIsEditable ? View.GONE : View.VISIBLE);

        updateUI();
    }

    /**
     * Only starts the logout; the screen closes in onDMLogoutExecuted once the data manager
     * reports back.
     */
    private void logout() {
        getDataManager().logout();
    }

    @Override
    public void onDMLogoutExecuted() {
        // The activity finishes only after the data manager confirms the logout.
        super.onDMLogoutExecuted();
        finish();
    }

    /**
     * Each validator is called even after an earlier one has failed, rather than stopping at the
     * first failure. The result is true only if all seven pass.
     */
    private boolean validateUserData() {
        boolean result = true;

        if (!profileFirstnameInputView.validate(3)) result = false;
        if (!profileLastnameInputView.validate(3)) result = false;
        if (!profileNicknameInputView.validate(3)) result = false;
        if (!profileEmailInputView.validateAsEmail()) result = false;
        if (!profileBirthdateInputView.validateAsDate()) result = false;
        if (!profileTelephoneInputView.validateAsTelephone()) result = false;
        if (!profileCityInputView.validate()) result = false;

        return result;
    }

    /**
     * Fails and shows an alert when the entered birth date is later than today minus 14 years.
     * Example: a date 13 years ago is after the cutoff and fails; a date 20 years ago passes.
     * Because Date.after is strict, a date equal to the cutoff passes.
     */
    private boolean validateMinBirthdate() {
        boolean result = true;

        Date dataDiNascita = profileBirthdateInputView.getValueAsDate();

        int age = 14;
        Date ritorna = DateUtil.addYears(new Date(), (age * -1));

        if (dataDiNascita.after(ritorna))  {
            String wrongDDN = getResources().getString(R.string.register_error_birthdate);
            showAlertMessage(wrongDDN);
            result = false;
        }

        return result;
    }

    /**
     * Validates the form and, if it passes, shows the loading indicator and sends the update; the
     * indicator is hidden in onDMUpdateUser. Email is not among the values sent, which matches its
     * input never being enabled.
     */
    private void saveUserData() {
        hideKeyboard();

        boolean validData = validateUserData();

        if (validData) {
            showLoading();

            // The list order is fixed. Index 0, the general privacy term, is always true, and
            // indexes 1 to 3 carry the three toggles.
            List<Boolean> termsList = new ArrayList<>();
            termsList.add(new Boolean(true)); //privacy generale
            termsList.add(new Boolean(term2Checked));
            termsList.add(new Boolean(term3Checked));
            termsList.add(new Boolean(term4Checked));

            // The sex value is always sent as "nd", because the form has no input for it.
            String sesso = "nd";

            getDataManager().updateUser(profileFirstnameInputView.getValue(),
                    profileLastnameInputView.getValue(),
                    profileTelephoneInputView.getValue(),
                    profileBirthdateInputView.getValueAsDate(),
                    profileCityInputView.getValue(),
                    sesso,
                    profileNicknameInputView.getValue(),
                    termsList);
        } else {
            showAlertMessage(getResources().getString(R.string.register_error_mandatory));
        }
    }

    @Override
    public void onDMUpdateUser(RDSApiResponse rdsApiResponse) {
        super.onDMUpdateUser(rdsApiResponse);

        hideLoading();

        if (rdsApiResponse != null && rdsApiResponse.getStatus() >= 0 && rdsApiResponse.getResult() >= 0) {
            showAlertMessage(getResources().getString(R.string.profile_save_ok));
            changeFormMode(false);
        } else {
            // On failure the server's message is preferred, and the generic error text is shown
            // only when there is no message.
            if (rdsApiResponse != null && rdsApiResponse.getMessage() != null) {
                showAlertMessage(rdsApiResponse.getMessage());
            } else {
                showAlertMessage(getResources().getString(R.string.profile_save_err));
            }
        }
    }

    @Override
    public void onRDSNextInputActionDone(RDSNextInputView rdsNextInputView) {
        if (rdsNextInputView == profileBirthdateInputView) {
            if (!validateMinBirthdate()) {
                int age = 14;
                Date ritorna = DateUtil.addYears(new Date(), (age * -1));
                profileBirthdateInputView.setValueAsDate(ritorna);
            }
        }
    }

    @Override
    public void onRDSNextInputActionChange(RDSNextInputView rdsNextInputView, String s) { }

    @Override
    protected void onConfirmDialog(boolean confirmed, int action) {
        super.onConfirmDialog(confirmed, action);

        if (action == CANCEL_ACTION) {
            if (confirmed) {
                getDataManager().cancelUser();
            }
        }
    }

    @Override
    public void onDMCancelUser(RDSApiResponse rdsApiResponse) {
        super.onDMCancelUser(rdsApiResponse);

        if (rdsApiResponse != null && rdsApiResponse.getStatus() >= 0) {
            showAlertMessage(getResources().getString(R.string.profile_cancelprofile_ok));
        } else {
            showAlertMessage(getResources().getString(R.string.profile_cancelprofile_err));
        }
    }
}
