package it.rds.rdsnext.mobile.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solterix.rds.library.view.SolterixImageView;
import com.facebook.CallbackManager;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.ui.RDSNextActivity;
import it.rds.rdsnext.mobile.common.ui.RDSNextInputView;

/**
 * Classe che rappresenta la pagina dedicata alla gestione della procedura di accesso da parte di un utente.
 */
public class RDSNextLoginActivity extends RDSNextActivity {

    private RelativeLayout pageMainMediaContainer;
    private SolterixImageView pageMainImageView;
    private TextView loginIntroDescrTextView;
    private RDSNextInputView loginUsernameInputView;
    private RDSNextInputView loginPasswordInputView;

    private TextView loginRegisterLabelTextView;
    private TextView loginRegisterButtonTextView;

    private TextView loginRecoverLabelTextView;
    private TextView loginRecoverButtonTextView;

    private RelativeLayout loginFormSubmit;
    private TextView loginFormSubmitTextView;

    /**
     * Evento di apertura della pagina.
     * @param savedInstanceState Bundle padre
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        this.pageTitle = "Login";
    }

    /**
     * Forza il resize e quindi la misura corretta degli elementi in pagina.
     * Tutto è basato sulla dimensione della vista.
     * @param contentW Larghezza della UI
     * @param contentH Altezza della UI
     */
    @Override
    protected  void onPageContentSize(int contentW, int contentH) {
        super.onPageContentSize(contentW, contentH);

        if (this.pageMainMediaContainer == null) this.pageMainMediaContainer = (RelativeLayout) this.findViewById(R.id.pageMainMediaContainer);
        RelativeLayout.LayoutParams pageMainMediaContainerLayoutParams = (RelativeLayout.LayoutParams) this.pageMainMediaContainer.getLayoutParams();
        // The media container and the image are both forced to a square as wide as the content.
        // For example, a width of 1080 gives 1080 x 1080.
        pageMainMediaContainerLayoutParams.width = contentW;
        pageMainMediaContainerLayoutParams.height = contentW;
        this.pageMainMediaContainer.setLayoutParams(pageMainMediaContainerLayoutParams);

        if (this.pageMainImageView == null) this.pageMainImageView = (SolterixImageView) this.findViewById(R.id.pageMainImageView);
        RelativeLayout.LayoutParams pageMainImageViewLayoutParams = (RelativeLayout.LayoutParams) this.pageMainImageView.getLayoutParams();
        pageMainImageViewLayoutParams.width = contentW;
        pageMainImageViewLayoutParams.height = contentW;
        this.pageMainImageView.setLayoutParams(pageMainImageViewLayoutParams);
    }

    /**
     * Configura tutti gli elementi della UI.
     */
    @Override
    protected void lookupUI() {
        super.lookupUI();

        if (this.loginIntroDescrTextView == null) this.loginIntroDescrTextView = (TextView) this.findViewById(R.id.loginIntroDescrTextView);
        // The input fields and tappable texts are set up and wired only on the first lookup, so
        // listeners are not attached twice.
        if (this.loginUsernameInputView == null) {
            this.loginUsernameInputView = (RDSNextInputView) this.findViewById(R.id.loginUsernameInputView);
            this.loginUsernameInputView.initUI(this.getResources().getString(R.string.login_email), 0, false);
        }
        if (this.loginPasswordInputView == null) {
            this.loginPasswordInputView = (RDSNextInputView) this.findViewById(R.id.loginPasswordInputView);
            this.loginPasswordInputView.initUI(this.getResources().getString(R.string.login_password), 1, true);
        }

        if (this.loginRegisterLabelTextView == null) this.loginRegisterLabelTextView = (TextView) this.findViewById(R.id.loginRegisterLabelTextView);
        if (this.loginRegisterButtonTextView == null) {
            this.loginRegisterButtonTextView = (TextView) this.findViewById(R.id.loginRegisterButtonTextView);
            this.loginRegisterButtonTextView.setOnClickListener(this.loginRegisterButtonListener);
        }

        if (this.loginRecoverLabelTextView == null) this.loginRecoverLabelTextView = (TextView) this.findViewById(R.id.loginRecoverLabelTextView);
        if (this.loginRecoverButtonTextView == null) {
            this.loginRecoverButtonTextView = (TextView) this.findViewById(R.id.loginRecoverButtonTextView);
            this.loginRecoverButtonTextView.setOnClickListener(this.loginRecoverButtonTextViewListener);
        }

        if (this.loginFormSubmit == null) {
            this.loginFormSubmit = (RelativeLayout) this.findViewById(R.id.loginFormSubmit);
            this.loginFormSubmit.setOnClickListener(this.loginFormSubmitListener);
            this.findViewById(R.id.loginFacebookSubmit).setOnClickListener(this.loginFacebookSubmitListener);
        }
        if (this.loginFormSubmitTextView == null) this.loginFormSubmitTextView = (TextView) this.findViewById(R.id.loginFormSubmitTextView);

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14, this.loginIntroDescrTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13, this.loginRegisterLabelTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13, this.loginRegisterButtonTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13, this.loginRecoverLabelTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13, this.loginRecoverButtonTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 16, this.loginFormSubmitTextView);
    }

    /**
     * Configuro la pagina sia all'apertura iniziale che al rientro da altre pagine.
     */
    @Override
    protected void startUp() {
        super.startUp();

        this.updateNavigationBar(true, 0);
        // -1 is passed so that no menu bar button shows as selected on this page.
        this.updateMenuBarWithSelectedButton(-1);
    }

    /**
     * Evento scatenato dal listener al click sul pulsante per eseguire il login.
     */
    private void loginAction() {
        // The keyboard is closed before validation, whether or not the form turns out valid.
        this.hideKeyboard();

        if (this.validate()) {
            this.showLoading();
            // The submit listener is removed while the request runs, so repeated taps cannot send
            // more logins. onDMLoginExecuted puts it back.
            this.loginFormSubmit.setOnClickListener(null);
            this.getDataManager().loginWithUsername(this.loginUsernameInputView.getValue(), this.loginPasswordInputView.getValue());
        }
    }

    /**
     * Esegue i test per restituire true o false a seconda della validità dei dati nel form.
     * @return true se sono valido
     */
    private boolean validate() {
        // Both checks always run, with no early return, so each field is validated even when the
        // other fails.
        boolean validate = true;

        if (!this.loginUsernameInputView.validateAsEmail()) {
            validate = false;
        }
        if (!this.loginPasswordInputView.validate()) {
            validate = false;
        }

        return validate;
    }

    /**
     * Login mediante i dati di facebook.
     */
    private void loginFacebookAction() {
        this.hideKeyboard();

        this.getDataManager().loginWithFacebookFromActivity(this, CallbackManager.Factory.create());
    }

    /**
     * Login completato.
     *
     * @param success true se il login è riuscito
     * @param errore recuperato
     */
    @Override
    public void onDMLoginExecuted(boolean success, String errore) {
        super.onDMLoginExecuted(success, errore);

        // The submit listener is restored on every outcome, before the result is handled.
        this.loginFormSubmit.setOnClickListener(this.loginFormSubmitListener);

        this.hideLoading();

        if (success) {
            // On success the page closes and the user goes back to the previous screen.
            this.onBackPressed();
        } else {
            // The server error is shown when present. Otherwise the generic failure text is used.
            if (errore != null) {
                this.showAlertMessage(errore);
            } else {
                this.showAlertMessage(this.getString(R.string.login_ko_message));
            }
        }
    }

    /**
     * Listener evento click sul pulsante di login.
     */
    private View.OnClickListener loginFormSubmitListener = view -> loginAction();

    /**
     * Listener evento click sul pulsante di login con Facebook.
     */
    private View.OnClickListener loginFacebookSubmitListener = view -> loginFacebookAction();

    /**
     * Listener evento click sul pulsante per andare alla pagina di registrazione.
     */
    private View.OnClickListener loginRegisterButtonListener = view -> goToRegister();

    /**
     * Va sulla pagina di registrazione.
     */
    private void goToRegister() {
        // The login page is finished before registration opens, so back from registration does not
        // return here.
        this.finish();

        Intent i = new Intent(getApplicationContext(), RDSNextRegisterActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(i);
    }

    /**
     * Listener evento tap sul pulsante di recupero password.
     */
    private View.OnClickListener loginRecoverButtonTextViewListener = view -> recoverPassword();

    /**
     * Esegue il recupero della password.
     */
    private void recoverPassword() {
        // Only the email field is checked. Recovery does not need the password.
        if (this.loginUsernameInputView.validateAsEmail()) {
            this.showLoading();
            // The recover link stays disabled until onDMPasswordRecover restores it.
            this.loginRecoverButtonTextView.setOnClickListener(null);
            this.getDataManager().sendPasswordRecover(this.loginUsernameInputView.getValue());
        }
    }

    /**
     * Ricevuta la risposta per il reset della password.
     * @param message testo da mostrare come messaggio di ritorno utente
     */
    @Override
    public void onDMPasswordRecover(String message) {
        super.onDMPasswordRecover(message);

        // The link is re-enabled before the message is shown, whatever the response was.
        this.loginRecoverButtonTextView.setOnClickListener(this.loginRecoverButtonTextViewListener);

        this.hideLoading();
        this.showAlertMessage(message);
    }
}
