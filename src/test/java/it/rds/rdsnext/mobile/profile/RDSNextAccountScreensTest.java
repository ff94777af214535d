/*
 * Drives the login, register and profile screens under Robolectric against the server started
 * through AppHost, and checks what each screen shows and which alert follows each submit. Each
 * test builds a screen with Robolectric.buildActivity, types into its input views through type and
 * clicks a button. It then waits with AppHost.run or runUntil for the screen to close or for a new
 * dialog, and compares clickForAlert's or message's result with an alert text. register,
 * fillRegisterForm and logIn chain these steps, so most tests first create an account, then log in
 * before opening RDSNextProfileActivity. Expected texts are either literal server messages or the
 * app's string resources.
 */
package it.rds.rdsnext.mobile.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static it.rds.rdsnext.mobile.Screens.TIMEOUT;
import static it.rds.rdsnext.mobile.Screens.clickForAlert;
import static it.rds.rdsnext.mobile.Screens.message;
import static it.rds.rdsnext.mobile.Screens.okButton;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.solterix.rds.library.util.DateUtil;

import it.rds.rdsnext.mobile.AppHost;
import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.Screens;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Login, registration and profile screens against the running stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RDSNextAccountScreensTest {

    /**
     * Used for every account made through register and for each login meant to succeed.
     * ApiServer.login compares it exactly with the password stored at registration, so any other
     * string gets the 401 text.
     */
    private static final String PASSWORD = "segreta1";

    /**
     * The server runs once for the whole class. Every test therefore uses an address no other test
     * registers, because ApiServer.register answers 409 to an address it already holds, ignoring
     * case.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppHost.stopServer();
    }

    @Before
    public void freshApp() throws Exception {
        // Runs before every test; the server is not restarted in between.
        Screens.freshApp();
    }

    @Test
    public void registerThenLogInAndSeeTheProfile() throws Exception {
        // From this address fillRegisterForm types first name Mario, last name Rossi and nickname
        // 'm' + "rossi" = mrossi, the values the profile checks below expect.
        register("mario.rossi@example.com");

        RDSNextLoginActivity login = logIn("mario.rossi@example.com", PASSWORD);
        assertTrue("a successful login closes the login screen", login.isFinishing());

        // Opened only after the login screen closed; setup takes the activity through create,
        // start and resume before it is read.
        RDSNextProfileActivity profile = Robolectric.buildActivity(RDSNextProfileActivity.class).setup().get();
        assertEquals("Mario Rossi", text(profile, R.id.userFullNameTextView));
        assertEquals("mario.rossi@example.com", value(profile, R.id.profileEmailInputView));
        assertEquals("mrossi", value(profile, R.id.profileNicknameInputView));
        // fillRegisterForm never sets a birth date, so this expects the date the register form
        // starts with: today minus 14 years, as day/month/year.
        assertEquals(DateUtil.dateToString(DateUtil.addYears(new Date(), -14), "dd/MM/yyyy"), value(profile, R.id.profileBirthdateInputView));
        // fillRegisterForm ticks Term1 and Term2 but never Term3, hence one checked and one
        // unchecked here.
        assertTrue("the second term ticked at registration", ((ToggleButton) profile.findViewById(R.id.registraTerm2CheckBox)).isChecked());
        assertFalse(((ToggleButton) profile.findViewById(R.id.registraTerm3CheckBox)).isChecked());
    }

    @Test
    public void registerRefusesAnEmptyFieldAndAnUnderAgeBirthDate() throws Exception {
        RDSNextRegisterActivity register = fillRegisterForm("vuoto@example.com");
        // Every field is filled first and only the city is then emptied, so the mandatory-field
        // alert can come only from that blank field.
        type(register, R.id.profileCityInputView, "");
        assertEquals(register.getString(R.string.register_error_mandatory), clickForAlert(register.findViewById(R.id.registerFormSubmit)));
        assertFalse(register.isFinishing());

        // Ten years back is younger than the form's starting date allows. Confirming it raises the
        // birth-date alert, and the field is reset instead of keeping the picked date.
        assertEquals(register.getString(R.string.register_error_birthdate), pickBirthDateForAlert(register, 10));
        assertEquals("the date goes back to the youngest allowed",
                DateUtil.dateToString(DateUtil.addYears(new Date(), -14), "dd/MM/yyyy"), value(register, R.id.profileBirthdateInputView));
    }

    @Test
    public void loginRefusesABadEmailAndAWrongPasswordAndRecoversThePassword() throws Exception {
        // The account must exist: ApiServer.recover sends the e-mail-sent text only for a
        // registered address, and answers with a 404 otherwise.
        register("luca.bianchi@example.com");
        RDSNextLoginActivity login = Robolectric.buildActivity(RDSNextLoginActivity.class).setup().get();

        type(login, R.id.loginUsernameInputView, "luca.bianchi@");
        type(login, R.id.loginPasswordInputView, PASSWORD);
        // The latest dialog is remembered first. An unchanged latest dialog after the click shows
        // that no alert appeared, and a progress bar still GONE shows that no request started.
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.loginFormSubmit).performClick();
        AppHost.run(500);
        assertSame("a bad e-mail is refused before any request", before, ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, login.findViewById(R.id.mainProgressBar).getVisibility());

        type(login, R.id.loginUsernameInputView, "luca.bianchi@example.com");
        type(login, R.id.loginPasswordInputView, "sbagliata");
        // This is the exact text ApiServer.login returns with its 401 when the password does not
        // match.
        assertEquals("Email o password non corretti", clickForAlert(login.findViewById(R.id.loginFormSubmit)));
        assertFalse(login.isFinishing());
        assertFalse(login.getDataManager().userIsLogged());

        assertEquals("the Facebook sign-in stand-in signs nobody in",
                login.getString(R.string.login_ko_message), clickForAlert(login.findViewById(R.id.loginFacebookSubmit)));

        // The username field still holds the registered address typed above.
        assertEquals("Ti abbiamo inviato un'email per scegliere una nuova password",
                clickForAlert(login.findViewById(R.id.loginRecoverButtonTextView)));
    }

    @Test
    public void editTheProfileAndSeeItAfterReopening() throws Exception {
        register("anna.verdi@example.com");
        logIn("anna.verdi@example.com", PASSWORD);

        ActivityController<RDSNextProfileActivity> first = Robolectric.buildActivity(RDSNextProfileActivity.class).setup();
        RDSNextProfileActivity profile = first.get();
        // Edit mode must be switched on first; the submit button is visible only in edit mode.
        profile.findViewById(R.id.editProfileButton).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profileSubmitButton).getVisibility());
        type(profile, R.id.profileCityInputView, "Torino");
        type(profile, R.id.profileNicknameInputView, "annav");
        // The rejected birth date comes before the toggle and the save, and the save below must
        // still succeed after it.
        assertEquals("the profile keeps the minimum age too",
                profile.getString(R.string.register_error_birthdate), pickBirthDateForAlert(profile, 10));
        // Term3 starts unticked after registration; one click ticks it, and the reopened screen
        // must show it ticked.
        profile.findViewById(R.id.registraTerm3CheckBox).performClick();
        assertEquals(profile.getString(R.string.profile_save_ok), clickForAlert(profile.findViewById(R.id.profileSubmitButton)));
        assertEquals("saving goes back to read-only", View.GONE, profile.findViewById(R.id.profileSubmitButton).getVisibility());
        // The edited screen is torn down before reopening, so the values checked next come from a
        // new activity.
        first.pause().stop().destroy();

        RDSNextProfileActivity reopened = Robolectric.buildActivity(RDSNextProfileActivity.class).setup().get();
        // ApiServer.updateUser copies town, nickname and term flags into the stored user, which is
        // why they survive reopening.
        assertEquals("Torino", text(reopened, R.id.userLocationTextView));
        assertEquals("Torino", value(reopened, R.id.profileCityInputView));
        assertEquals("annav", value(reopened, R.id.profileNicknameInputView));
        assertTrue(((ToggleButton) reopened.findViewById(R.id.registraTerm3CheckBox)).isChecked());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs
    public void aPictureFromTheAlbumBecomesTheProfilePicture() throws Exception {
        register("gino.bruni@example.com");
        logIn("gino.bruni@example.com", PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        RDSNextProfileActivity profile = Robolectric.buildActivity(RDSNextProfileActivity.class).setup().get();

        // The dialog's positive button is the album choice, as the ACTION_OPEN_DOCUMENT request
        // checked below shows.
        profile.findViewById(R.id.mediaProfilePictureButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(200);
        ShadowActivity.IntentForResult album = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, album.intent.getAction());

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64 by 48 bitmap compressed at quality 90 gives JPEG bytes for the album to return.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://it.rds.rdsnext.test/picture.jpg");
        // The supplier builds a new stream on each call, so every read of the picked Uri starts
        // from the first byte.
        shadowOf(profile.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // Answers the pending request with RESULT_OK and the picked Uri as data.
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // ApiServer.picture stores the bytes and sets rds_user_data_avatar to its base URL plus
        // /media/upload/ and a generated .jpg name. The prefix check therefore matches only a
        // picture that server stored.
        assertTrue("the picture is uploaded and becomes the user's", AppHost.runUntil(() -> {
            String avatar = profile.getDataManager().getCurrentUser().getRds_user_data_avatar();
            return avatar != null && avatar.startsWith(System.getProperty("rds.api.host") + "/media/upload/");
        }, TIMEOUT));
    }

    @Test
    public void logOutThenDeleteTheProfileAndFailToLogInAgain() throws Exception {
        register("paola.neri@example.com");
        logIn("paola.neri@example.com", PASSWORD);

        RDSNextProfileActivity profile = Robolectric.buildActivity(RDSNextProfileActivity.class).setup().get();
        profile.findViewById(R.id.profileLogoutButton).performClick();
        // ApiServer's logout drops only the session token, so the same account logs in again
        // below.
        assertTrue("logging out closes the profile", AppHost.runUntil(profile::isFinishing, TIMEOUT));
        assertFalse(profile.getDataManager().userIsLogged());

        assertTrue(logIn("paola.neri@example.com", PASSWORD).isFinishing());
        profile = Robolectric.buildActivity(RDSNextProfileActivity.class).setup().get();
        // Deleting asks first: this alert is the question, and okButton answers it.
        assertEquals(profile.getString(R.string.profile_cancelprofile_alert), clickForAlert(profile.findViewById(R.id.profileCancelButton)));
        assertEquals(profile.getString(R.string.profile_cancelprofile_ok), clickForAlert(okButton()));

        // ApiServer.deleteUser removed the user and its password, so this login gets the same 401
        // text as a wrong password. logIn returned once that alert appeared, so it is the latest
        // dialog.
        RDSNextLoginActivity login = logIn("paola.neri@example.com", PASSWORD);
        assertFalse(login.isFinishing());
        assertEquals("Email o password non corretti", message(ShadowDialog.getLatestDialog()));
    }

    // region Through the screens

    /** Registers email with PASSWORD through the register screen and closes its confirmation. */
    private void register(String email) throws Exception {
        RDSNextRegisterActivity register = fillRegisterForm(email);
        assertEquals(register.getString(R.string.register_ok_message), clickForAlert(register.findViewById(R.id.registerFormSubmit)));
        // Closing the confirmation is what finishes the register screen. The wait below gives up
        // after TIMEOUT, and assertTrue then fails.
        okButton().performClick();
        assertTrue("the confirmation closes the register screen", AppHost.runUntil(register::isFinishing, TIMEOUT));
    }

    private RDSNextRegisterActivity fillRegisterForm(String email) {
        RDSNextRegisterActivity register = Robolectric.buildActivity(RDSNextRegisterActivity.class).setup().get();
        String[] names = email.substring(0, email.indexOf('@')).split("\\.");
        type(register, R.id.profileFirstnameInputView, capitalized(names[0]));
        type(register, R.id.profileLastnameInputView, capitalized(names[names.length - 1]));
        type(register, R.id.profileNicknameInputView, names[0].charAt(0) + names[names.length - 1]);
        type(register, R.id.profileEmailInputView, email);
        type(register, R.id.profilePasswordInputView, PASSWORD);
        type(register, R.id.profileTelephoneInputView, "3331234567");
        type(register, R.id.profileCityInputView, "Roma");
        // Term1 and Term2 are ticked and Term3 is left off. ApiServer.register refuses a request
        // whose first term is missing or false.
        register.findViewById(R.id.registraTerm1CheckBox).performClick();
        register.findViewById(R.id.registraTerm2CheckBox).performClick();
        return register;
    }

    /** Fills the login form and submits it; returns once the screen closed or showed an alert. */
    private RDSNextLoginActivity logIn(String email, String password) throws Exception {
        // Taken before the screen is built, so any alert this login raises counts as new.
        Dialog before = ShadowDialog.getLatestDialog();
        RDSNextLoginActivity login = Robolectric.buildActivity(RDSNextLoginActivity.class).setup().get();
        type(login, R.id.loginUsernameInputView, email);
        type(login, R.id.loginPasswordInputView, password);
        login.findViewById(R.id.loginFormSubmit).performClick();
        // The wait's result is not checked: the screen is returned either way, and each caller
        // checks isFinishing or the latest dialog itself.
        AppHost.runUntil(() -> login.isFinishing() || ShadowDialog.getLatestDialog() != before, TIMEOUT);
        return login;
    }

    /** Picks a birth date yearsAgo in the field's date picker; returns the alert that follows. */
    private static String pickBirthDateForAlert(Activity activity, int yearsAgo) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        // The picker opens from the inner EditText of the birth-date input view.
        activity.findViewById(R.id.profileBirthdateInputView).findViewById(R.id.inputEditText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotSame("the date picker opens", before, picker);
        // Calendar months are zero-based, as updateDate expects, so they pass unchanged. On 29
        // February, subtracting years to a year without that day lands on 28 February.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -yearsAgo);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        return clickForAlert(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static String capitalized(String word) {
        // Upper-cases only the first character; an empty word throws.
        return Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    /**
     * Each input view wraps an EditText with id inputEditText. The text is set directly, with no
     * focus or key events.
     */
    private static void type(Activity activity, int inputViewId, String text) {
        ((EditText) activity.findViewById(inputViewId).findViewById(R.id.inputEditText)).setText(text);
    }

    private static String value(Activity activity, int inputViewId) {
        return ((EditText) activity.findViewById(inputViewId).findViewById(R.id.inputEditText)).getText().toString();
    }

    private static String text(Activity activity, int textViewId) {
        return ((TextView) activity.findViewById(textViewId)).getText().toString();
    }

    // endregion
}
