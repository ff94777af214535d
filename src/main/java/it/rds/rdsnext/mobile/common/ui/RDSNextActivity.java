/*
 * Provides a base activity that the app's screens extend, giving each of them a navigation bar, a
 * bottom menu bar with live-stream play and stop, navigation between sections, dialogs and
 * data-manager callbacks. The lifecycle drives the wiring: onStart registers the activity with the
 * data manager, adds the bars in setupLayout and registers a broadcast receiver that routes player
 * metadata and state to overridable hooks. onStop and onDestroy undo the receiver and the metadata
 * thread, while onResume and onPause add and remove a local receiver for in-app push banners. The
 * data manager, radio manager, tracker and likes manager come from the application or from
 * getInstance calls, so subclasses share them. Subclasses customise behaviour by setting the
 * protected flags and fields and by overriding the empty hooks and callbacks.
 */
package it.rds.rdsnext.mobile.common.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solterix.rds.library.activity.RdsActivity;
import com.solterix.rds.library.api.response.DedicaHistoryResponse;
import com.solterix.rds.library.api.response.NotifHistoryResponse;
import com.solterix.rds.library.api.response.NotificationStatusResponse;
import com.solterix.rds.library.api.response.RDSApiLikesResponse;
import com.solterix.rds.library.api.response.RDSApiNetworkChannelCurrentResponse;
import com.solterix.rds.library.api.response.RDSApiNetworkChannelsResponse;
import com.solterix.rds.library.api.response.RDSApiPalinsestoResponse;
import com.solterix.rds.library.api.response.RDSApiResponse;
import com.solterix.rds.library.api.response.RDSApiTipologiaScherziResponse;
import com.solterix.rds.library.media.player.RDSRadioMetadata;
import com.solterix.rds.library.media.service.RDSMediaService;
import com.solterix.rds.library.model.AlarmDTO;
import com.solterix.rds.library.model.DedicaDTO;
import com.solterix.rds.library.model.FavouriteDTO;
import com.solterix.rds.library.model.MessageDTO;
import com.solterix.rds.library.model.MusicLogDTO;
import com.solterix.rds.library.model.NotificationDTO;
import com.solterix.rds.library.model.PalinsestoDTO;
import com.solterix.rds.library.model.PlaylistDTO;
import com.solterix.rds.library.model.PodcastCategoryDTO;
import com.solterix.rds.library.model.PodcastItemDTO;
import com.solterix.rds.library.model.RDSConduzioneDTO;
import com.solterix.rds.library.model.RDSConduzionePodcastDTO;
import com.solterix.rds.library.model.RDSContactDTO;
import com.solterix.rds.library.model.RDSContestDTO;
import com.solterix.rds.library.model.RDSMeteoDTO;
import com.solterix.rds.library.model.RDSSitePalinsestoSubtemplatesDTO;
import com.solterix.rds.library.model.RDSSongLogDTO;
import com.solterix.rds.library.model.RDSTimeMachineEventDTO;
import com.solterix.rds.library.model.RDSUserDTO;
import com.solterix.rds.library.model.RDSWebRequestDTO;
import com.solterix.rds.library.radio.manager.RDSDataManager;
import com.solterix.rds.library.radio.view.RDSNotificationView;
import com.solterix.rds.library.util.ActionIntentUtil;
import com.solterix.rds.library.util.DialogCallbackListener;
import com.solterix.rds.library.util.FileUtil;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.RDSNextApplication;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.manager.RDSNextDataManager;
import it.rds.rdsnext.mobile.common.manager.RDSNextLikesManager;
import it.rds.rdsnext.mobile.common.manager.RDSNextRadioManager;
import it.rds.rdsnext.mobile.common.manager.RDSNextTrackerManager;
import it.rds.rdsnext.mobile.home.RDSNextHomeActivity;
import it.rds.rdsnext.mobile.notifiche.RDSNextNotifHistoryActivity;
import it.rds.rdsnext.mobile.notifiche.RDSNextNotificheActivity;
import it.rds.rdsnext.mobile.palinsesto.RDSNextPalinsestoActivity;
import it.rds.rdsnext.mobile.post.RDSNextOnDemandActivity;
import it.rds.rdsnext.mobile.post.RDSNextPostActivity;
import it.rds.rdsnext.mobile.post.RDSNextProgramPodcastActivity;
import it.rds.rdsnext.mobile.profile.RDSNextLoginActivity;
import it.rds.rdsnext.mobile.profile.RDSNextProfileActivity;
import it.rds.rdsnext.mobile.web.RDSNextWebActivity;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the data manager, navigation bar, menu bar and notification view listener interfaces,
 * so the bars and managers report user actions and results back to this activity or its subclass.
 */
public class RDSNextActivity extends AppCompatActivity implements RDSDataManager.RDSDataManagerInterface, RDSNextDataManager.RDSNextDataManagerListener, RDSNextNavigationBarView.RDSNextNavigationBarListener, RDSNextMenuBarView.RDSNextMenuBarListener, RDSNotificationView.RDSNotificationListener {
    /**
     * Protected so subclasses log under the same tag; the lifecycle logs append the concrete class
     * name to tell screens apart.
     */
    protected static final String TAG = "RDSNextActivity";

    /**
     * Action id passed through showConfirmMessage and recognised in onConfirmDialog; a subclass
     * using its own action ids needs values that differ from this one.
     */
    protected static final int LOGIN_REQUEST_ACTION = 15151515;

    protected ViewTreeObserver pageContentObserver;
    protected ViewTreeObserver.OnGlobalLayoutListener pageContentLayoutListener;
    protected RelativeLayout pageContainerView;
    protected ProgressBar mainProgressBar;
    protected RDSNextNavigationBarView navigationBarView;
    protected RDSNextMenuBarView menuBarView;
    /**
     * Set only by onPageContentSize, from the display size minus both bar heights.
     */
    protected int pageContainerViewWidth;
    protected int pageContainerViewHeight;

    /**
     * Passed to the tracker in onStart, so a subclass sets it before onStart runs, typically in
     * onCreate.
     */
    protected String pageTitle;
    protected String currentTitle;
    protected String currentSubtitle;

    /**
     * Created lazily by getRadioManagerReceiver and set back to null after a successful
     * unregister, so the next onStart builds a fresh receiver.
     */
    protected BroadcastReceiver radioManagerReceiver;
    /**
     * When false, onStop leaves the radio receiver registered; onDestroy sets it back to true so
     * the receiver is removed when the activity ends.
     */
    protected boolean removeRadioReceiver;
    /**
     * Lazily built by getOnairTrackProp and sent with every PLAY and STOP tracking event.
     */
    protected Map<String, String> onairTrackProp;

    /**
     * Both start true in onCreate; a subclass changes them after super.onCreate and before
     * onStart, since setupLayout reads them there. The menu bar is built only when the navigation
     * bar is shown too.
     */
    protected boolean showNavigationBar;
    protected boolean showMenuBar;


    public RDSNextActivity() {
    }

    /**
     * Casts without a check, so the manifest must declare RDSNextApplication as the application
     * class.
     */
    public RDSNextApplication getNextApp() {
        return (RDSNextApplication)getApplication();
    }


    //region -- SYSTEM LIFECYCLE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Defaults set here apply to every subclass; a subclass that wants no bars or wants the
        // radio receiver kept through onStop overrides the flags after this call.
        super.onCreate(savedInstanceState);
        Log.d(TAG, "LIFECYCLE onCreate " + this.getClass().getName());
        this.showNavigationBar = true;
        this.showMenuBar = true;
        this.removeRadioReceiver = true;

        RDSNextUtil.setStatusBarColor(this, R.color.colorBlack);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.d(TAG, "LIFECYCLE onPostCreate " + this.getClass().getName());
    }

    /**
     * applyOverrideConfiguration works only before the activity first uses its resources, which is
     * why it is called here right after the base context is attached.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        try {
            // The system font scale defaults to 1.0 when the setting is missing, so the override
            // below applies only when the user has chosen a font larger than normal.
            float fontSize = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
            if(fontSize > 1) {
                // The override config sets only the Italian locale; it is applied on API 17 and
                // up, and any exception is swallowed so attaching the context never fails.
                Configuration newConfig = new Configuration();
                newConfig.locale = new Locale("it", "IT");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    this.applyOverrideConfiguration(newConfig);
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * The order matters: listeners are set before the metadata thread starts, lookupUI finds the
     * page container before setupLayout anchors it under the bar, and the radio receiver is
     * registered before the status check so a state broadcast it sends can reach this activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "LIFECYCLE onStart " + this.getClass().getName());
        this.initDataManager();
        this.getDataManager().startMetadataUpdateThread();

        // onStart runs each time the activity becomes visible again; lookupUI and setupLayout
        // guard with null checks so views are not looked up or added twice.
        this.lookupUI();
        this.startUp();
        this.registerRadioManagerReceiver();
        this.getRadioManager().checkStatus();
        this.getTrackerManager().trackPage(this.pageTitle);
    }

    /**
     * Refreshes the play button from the current player state, because a state change broadcast
     * while the activity was stopped never reached its receiver.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "LIFECYCLE onResume " + this.getClass().getName());

        RDSNextRadioManager radioManager = this.getRadioManager();
        if(radioManager != null) {
            this.updateMenuBarWithStreamState(radioManager.getMediaPlayerState());
        }
        // The push receiver is paired with onPause, so only the activity in the foreground shows
        // in-app banners.
        this.registerPushNotificationReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "LIFECYCLE onPause " + this.getClass().getName());
        this.unregisterPushNotificationReceiver();
    }

    /**
     * Unregisters before super.onStop, undoing in reverse what onStart set up; the unregister is
     * skipped when removeRadioReceiver is false.
     */
    @Override
    protected void onStop() {
        Log.d(TAG, "LIFECYCLE onStop " + this.getClass().getName());
        this.unregisterRadioManagerReceiver();
        this.getDataManager().stopMetadataUpdateThread();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Forces the flag back on so the receiver is removed even if a subclass disabled removal
        // in onStop.
        this.removeRadioReceiver = true;
        this.unregisterRadioManagerReceiver();
        Log.d(TAG, "LIFECYCLE onDestroy " + this.getClass().getName());
        super.onDestroy();
    }

    //endregion

    protected void lookupUI() {
        // Caches the page container on the first call; setupLayout and the notification view
        // depend on it, and both tolerate it being null when the layout has no pageContainerView.
        Log.d(TAG, "LIFECYCLE lookupUI " + this.getClass().getName());
        if(this.pageContainerView == null) {
            this.pageContainerView = findViewById(R.id.pageContainerView);
        }
    }

    protected void startUp() {
        Log.d(TAG, "LIFECYCLE startUp " + this.getClass().getName());
        // Runs after lookupUI in onStart; it syncs the navigation bar with the current login state
        // and requests the notification status, whose reply arrives in onDMNotificationStatus.
        RDSNextUtil.loadFont(this);
        this.setupLayout();
        if(this.navigationBarView != null) {
            this.navigationBarView.updateUIAsLogged(this.getDataManager().userIsLogged());
        }
        this.getDataManager().updateNotifStatus();
    }

    /**
     * Injects the bars into the root view the subclass set with setContentView, then recomputes
     * the content size.
     */
    private void setupLayout() {
        // The first child of android.R.id.content is the layout passed to setContentView; the
        // casts below to RelativeLayout.LayoutParams require that root and the page container's
        // parent to be RelativeLayouts.
        ViewGroup contentView = (ViewGroup)((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
        if(contentView != null) {
            Object tag = contentView.getTag();
            Log.d(TAG, tag != null ? tag.toString() : "NO TAG DEFINED");
            if (this.showNavigationBar) {
                boolean needsUpdate = false;
                if (this.navigationBarView == null) {
                    this.navigationBarView = new RDSNextNavigationBarView(this);
                    // A generated id is unique in the hierarchy, so the page container's BELOW
                    // rule can reference the bar without an id declared in XML.
                    int id = View.generateViewId();
                    this.navigationBarView.setId(id);
                    this.navigationBarView.setListener(this);

                    contentView.addView(this.navigationBarView);
                    needsUpdate = true;
                }
                // needsUpdate is true only on the call that created the bar, so the BELOW rule is
                // added once even though setupLayout runs on every onStart.
                if (this.pageContainerView != null && needsUpdate) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.pageContainerView.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, this.navigationBarView.getId());
                    this.pageContainerView.setLayoutParams(params);
                }

                if (this.showMenuBar) {
                    if (this.menuBarView == null) {
                        this.menuBarView = new RDSNextMenuBarView(this);
                        int id = View.generateViewId();
                        this.menuBarView.setId(id);
                        contentView.addView(this.menuBarView);
                    }

                    // These params come from addView on the root, so the ALIGN_PARENT_BOTTOM rule
                    // and the listener are reapplied on every call without side effects.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.menuBarView.getLayoutParams();
                    // Pins the menu bar to the bottom of the root.
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    this.menuBarView.setLayoutParams(params);
                    this.menuBarView.setListener(this);
                }
            }
        }

        this.calculatePageContentSize();
    }

    /**
     * Example: a 1080x1920 display with 150 px navigation bar and 160 px menu bar dimensions gives
     * onPageContentSize(1080, 1610).
     */
    protected void calculatePageContentSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Both bar heights are subtracted whatever showNavigationBar and showMenuBar say, using
        // the dimension resources rather than the measured bar views.
        this.onPageContentSize(size.x, size.y - this.getResources().getDimensionPixelSize(R.dimen.navigationbar_height) - this.getResources().getDimensionPixelSize(R.dimen.menubar_height));
    }

    /**
     * Hook for subclasses to size their content; an override that skips super leaves
     * pageContainerViewWidth and pageContainerViewHeight unset.
     */
    protected void onPageContentSize(int width, int height) {
        Log.d(TAG, "LIFECYCLE onPageContentSize( " + width + ", "  + height + ") " + this.getClass().getName());
        this.pageContainerViewWidth = width;
        this.pageContainerViewHeight = height;
    }

    //region -- UI Helpers

    protected void hideKeyboard() {
        // With no focused view, or one not attached to a window, there is no token to hide the
        // keyboard from, so nothing happens.
        if(this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Shows a one-button themed alert; cancelable, and the OK button only closes it without any
     * callback.
     */
    protected void showAlertMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.RDSNextDialog));
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(
                this.getResources().getString(R.string.okText),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shorthand for the two-button confirm dialog.
     */
    protected void showConfirmMessage(String message, final int actionId) {
        this.showConfirmMessage(message, actionId, false);
    }

    /**
     * Each button reports to onConfirmDialog with actionId, so callers tell dialogs apart by id.
     * Dismissing with back or a tap outside calls no callback, because the dialog is cancelable
     * and has no cancel listener.
     */
    protected void showConfirmMessage(String message, final int actionId, boolean singleButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.RDSNextDialog));
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(
                this.getResources().getString(R.string.okText),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        RDSNextActivity.this.onConfirmDialog(true, actionId);
                    }
                });

        // With singleButton true only OK is shown, so onConfirmDialog can only receive
        // confirm=true from this dialog.
        if(!singleButton) {
            builder.setNegativeButton(
                    this.getResources().getString(R.string.cancelText),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            RDSNextActivity.this.onConfirmDialog(false, actionId);
                        }
                    });
        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Base handling covers only the login prompt: confirming it calls goToProfile, which opens the
     * login screen for a logged-out user. Subclasses that override this should call super to keep
     * that behaviour.
     */
    protected void onConfirmDialog(boolean confirm, int actionId) {
        if (actionId == LOGIN_REQUEST_ACTION && confirm) {
            this.goToProfile();
        }
    }

    /**
     * Mostra una dialog di conferma
     *
     * @param parent            Context
     * @param message           Messaggio da visualizzare
     * @param positiveBtnText   Label del pulsante di conferma
     * @param negativeBtnText   Label del pulsante di annullamento
     * @param listener          Listener callback pulsanti
     */
    public void showConfirmDialog(final Context parent, final String message,
                                  final String positiveBtnText, final String negativeBtnText,
                                  final DialogCallbackListener listener)
    {
        // Always passes theme 0, which lets the builder resolve the parent context's default alert
        // dialog theme.
        showConfirmDialogWithTheme(parent, message, positiveBtnText, negativeBtnText, listener, 0);
    }

    /**
     * The caller's theme is honoured only on Lollipop and later; older versions fall back to theme
     * 0.
     */
    public void showConfirmDialog(final Context parent, final String message,
                                  final String positiveBtnText, final String negativeBtnText,
                                  final DialogCallbackListener listener, int theme) {

        if (RdsActivity.versionIsEqualsAboveOf(Build.VERSION_CODES.LOLLIPOP))
        {
            showConfirmDialogWithTheme(parent, message, positiveBtnText, negativeBtnText, listener, theme);
        }
        else
        {
            showConfirmDialogWithTheme(parent, message, positiveBtnText, negativeBtnText, listener, 0);
        }
    }
    /**
     * Builds a non-cancelable dialog whose title is the message; each button is added only when
     * its label is non-null, and the listener is called before the dialog closes.
     */
    private void showConfirmDialogWithTheme(final Context parent, final String message,
                                            final String positiveBtnText, final String negativeBtnText,
                                            final DialogCallbackListener listener, int theme)
    {

        AlertDialog.Builder builder;
        if(theme!=0)
        {
            builder = new AlertDialog.Builder(parent, theme);
        }
        else
        {
            builder = new AlertDialog.Builder(parent, theme);
        }
        builder.setTitle(message);
        // Because the dialog is not cancelable, back would do nothing on its own; the key listener
        // below is what closes it on back, and that path calls neither listener method.
        builder.setCancelable(false);

        if(positiveBtnText != null) {
            builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(listener != null) {
                        listener.onPositiveButtonListener();
                    }
                    dialog.cancel();
                    if (null!=dialog) {
                        dialog.dismiss();
                    }
                }
            });
        }

        if(negativeBtnText != null) {
            builder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(listener != null) {
                        listener.onNegativeButtonListener();
                    }
                    dialog.cancel();
                    if (null!=dialog) {
                        dialog.dismiss();
                    }
                }
            });
        }

        AlertDialog alert = builder.create();
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    if (null!=dialog)
                        dialog.dismiss();

                }
                // Returning true for back consumes both its down and up events, so the activity
                // underneath never sees them; other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        alert.show();
    }

    /**
     * The progress bar is looked up on first use and cached; layouts without mainProgressBar make
     * both loading methods no-ops.
     */
    public void showLoading() {
        if(this.mainProgressBar == null) {
            this.mainProgressBar = findViewById(R.id.mainProgressBar);
        }
        if(this.mainProgressBar != null) {
            this.mainProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing if showLoading has never found the bar, since the field is set only there.
     */
    public void hideLoading() {
        if(this.mainProgressBar != null) {
            this.mainProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Callers should go on with the action only when this returns true; for a logged-out user it
     * shows the login prompt, whose OK leads through onConfirmDialog to the login screen.
     */
    public boolean checkAuthAction() {
        boolean logged = this.getDataManager().userIsLogged();
        if(!logged) {
            this.showConfirmMessage(this.getResources().getString(R.string.login_check_alert), LOGIN_REQUEST_ACTION, false);
        }
        return logged;
    }

    /**
     * Esegue il controllo dei permessi runtime
     *
     * @param requestCode       Permesso da richiedere
     * @param appName           Nome app per notifica permesso negato
     * @param requestActionCode Codice da passare per il controllo sul risultato del permesso
     *
     * @return PermissionStatus
     */
    public RdsActivity.PermissionStatus requestPermissionAtRunTime(String requestCode, String appName, int requestActionCode) {
        // Three outcomes: already granted returns ACCETTATA; if a rationale should be shown the
        // user gets an explanation and NEGATA without a request; otherwise the system request
        // starts and IN_ATTESA is returned, with the result reported to onRequestPermissionsResult
        // under requestActionCode.
        if (ContextCompat.checkSelfPermission(this, requestCode)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    requestCode)) {
                // Show an explanation to the user
                String formatMsg = getString(R.string.common_permission_error);
                try {
                    // For "android.permission.CAMERA" the split gives ["android", "permission",
                    // "CAMERA"], so {permission} becomes CAMERA; a name with fewer than three
                    // dot-separated parts throws before either replacement, leaving both
                    // placeholders in the message.
                    String[] permArr = requestCode.split("\\.");
                    formatMsg = formatMsg.replace("{permission}", permArr[2]);
                    formatMsg = formatMsg.replace("{appname}", appName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showAlertMessage(formatMsg);

                return RdsActivity.PermissionStatus.NEGATA;

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{requestCode}, requestActionCode);

                return RdsActivity.PermissionStatus.IN_ATTESA;
            }
        }
        else
            return RdsActivity.PermissionStatus.ACCETTATA;
    }

    //endregion

    //region -- Cattura immagini

    /**
     * Ritorna il path alla foto del profilo temporanea
     *
     * @return Path assoluto file
     */
    protected String getUserProfileImagePath() {
        // Returns an empty string when the rdsnext folder on external storage cannot be verified
        // or created, so callers must check for empty before using the path; the file name is
        // fixed, so every call returns the same path.
        String filePath = "";

        boolean folderExist = FileUtil.verifyOrCreateFolder(true, Environment.getExternalStorageDirectory().getPath() + "/rdsnext");
        if (folderExist) {
            filePath = Environment.getExternalStorageDirectory().getPath() + "/rdsnext/tempfile.jpg";
        }

        return filePath;
    }

    /**
     * Ritorna l'Uri del file, tramite FileProvider da Android N in poi
     *
     * @param outputFileURL Percorso file da ritornare
     *
     * @return              Uri dal provider o dal sistema
     */
    protected Uri getFileUri(String outputFileURL) {
        Uri uri = null;
        if (outputFileURL != null) {
            if (RdsActivity.versionIsEqualsAboveOf(Build.VERSION_CODES.N)) {
                uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", new File(outputFileURL));
            } else {
                uri = Uri.fromFile(new File(outputFileURL));
            }
        }
        return uri;
    }

    //endregion

    //region Navigation Bar View

    public void updateNavigationBar(boolean logged, int  notifCount) {
        // No-op when the navigation bar was never created, that is when showNavigationBar is false
        // or before startUp has run.
        if(this.navigationBarView != null) {
            this.navigationBarView.updateUI(logged, notifCount);
        }
    }

    public void updateNavigationBarWithContest(boolean showContest) {
        if(this.navigationBarView != null) {
            this.navigationBarView.updateUIWithContest(showContest);
        }
    }

    /**
     * Finishing any screen other than home returns to the activity below it; on home the logo does
     * nothing.
     */
    @Override
    public void onNavigationBarLogo() {
        if(!(this instanceof RDSNextHomeActivity)) {
            this.finish();
        }
    }

    @Override
    public void onNavigationBarProfile() {
        Log.d(TAG, "onNavigationBarProfile");
        this.goToProfile();
    }

    @Override
    public void onNavigationBarNotif() {
        this.goToNotifHistory();
    }

    /**
     * Sends a logged-in user to the profile and others to login, and does nothing if already on
     * the target screen. A screen other than home finishes first, so moving between sections
     * replaces the current screen while home stays below.
     */
    protected void goToProfile() {
        if(this.getDataManager().userIsLogged()) {
            if(!(this instanceof RDSNextProfileActivity)) {
                if(!(this instanceof RDSNextHomeActivity)) {
                    this.finish();
                }
                Intent profileIntent = new Intent(getApplicationContext(), RDSNextProfileActivity.class);
                // The intent is built on the application context, so FLAG_ACTIVITY_NEW_TASK is set
                // for the start.
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(profileIntent);
            }
        }
        else {
            if(!(this instanceof RDSNextLoginActivity)) {
                if(!(this instanceof RDSNextHomeActivity)) {
                    this.finish();
                }
                Intent profileIntent = new Intent(getApplicationContext(), RDSNextLoginActivity.class);
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(profileIntent);
            }
        }
    }

    /**
     * Same pattern as goToProfile: a logged-out user is sent to the login screen instead of the
     * notification history.
     */
    protected void goToNotifHistory() {
        if(this.getDataManager().userIsLogged()) {
            if(!(this instanceof RDSNextNotifHistoryActivity)) {
                if(!(this instanceof RDSNextHomeActivity)) {
                    this.finish();
                }
                Intent notifIntent = new Intent(getApplicationContext(), RDSNextNotifHistoryActivity.class);
                notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(notifIntent);
            }
        }
        else {
            if(!(this instanceof RDSNextLoginActivity)) {
                if(!(this instanceof RDSNextHomeActivity)) {
                    this.finish();
                }
                Intent profileIntent = new Intent(getApplicationContext(), RDSNextLoginActivity.class);
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(profileIntent);
            }
        }
    }

    /**
     * A logged-out user is sent to login using the same finish-then-start pattern as goToProfile.
     */
    @Override
    public void onNavigationBarContest() {
        if(this.getDataManager().userIsLogged()) {
            this.launchContest();
        }
        else {
            if(!(this instanceof RDSNextLoginActivity)) {
                if(!(this instanceof RDSNextHomeActivity)) {
                    this.finish();
                }
                Intent profileIntent = new Intent(getApplicationContext(), RDSNextLoginActivity.class);
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(profileIntent);
            }
        }
    }

    /**
     * Mostra la pagina web per il concorso in corso se non ci sono problemi
     */
    private void launchContest() {
        // Controllo che contest esista
        RDSContestDTO contest = this.getDataManager().getConcorso();
        // Does nothing unless a contest exists, isDev returns true and its URL is non-empty; the
        // auth token falls back to an empty string when missing.
        if (contest != null && contest.isDev() && contest.getUrl() != null && contest.getUrl().length() > 0) {
            // Creo l'url da richiamare
            RDSUserDTO user = this.getDataManager().getCurrentUser();

            RDSWebRequestDTO webRequest = new RDSWebRequestDTO();
            webRequest.setUrl(contest.getUrl());
            webRequest.urlAppendParam("rds_auth_token", (user.getRds_auth_token() != null ? user.getRds_auth_token() : ""));
            webRequest.urlAppendParam("rds_user_id", String.valueOf(user.getRds_user_id()));

            // isWebview selects between the in-app web activity, which gets the whole request as
            // an extra, and the external browser, which gets only the built URL.
            if (contest.isWebview()) {
                Intent intent = new Intent(this, RDSNextWebActivity.class);
                intent.putExtra("webRequest", webRequest);
                this.startActivity(intent);
            }
            else {
                ActionIntentUtil.openWebUrl(this, webRequest.getUrl());
            }
        }
    }
    //endregion

    //region Menu Bar

    public void updateMenuBarWithStreamState(RDSMediaService.MusicPlayerState streamState) {
        // Like the navigation bar updates, these are no-ops until setupLayout has created the menu
        // bar.
        if(this.menuBarView != null) {
            this.menuBarView.updateWithStreamState(streamState);
        }
    }

    public void updateMenuBarWithSelectedButton(int selected) {
        if(this.menuBarView != null) {
            this.menuBarView.updateWithSelectedButton(selected);
        }
    }

    /**
     * Home itself ignores the button.
     */
    @Override
    public void onMenuBarHome() {
        Log.d(TAG, "goToHome");
        if(!(this instanceof RDSNextHomeActivity)) {
            // For these three screens home is started with FLAG_ACTIVITY_CLEAR_TOP, which finishes
            // the activities above an existing home instance in the task instead of stacking a new
            // home; any other screen just goes back.
            if(this instanceof RDSNextOnDemandActivity
                    || this instanceof RDSNextPostActivity
                    || this instanceof RDSNextProgramPodcastActivity
                    ) {
                Intent homeIntent = new Intent(getApplicationContext(), RDSNextHomeActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(homeIntent);
            }
            else {
                this.onBackPressed();
            }
        }
    }

    /**
     * The post button opens the on-demand screen, not RDSNextPostActivity.
     */
    @Override
    public void onMenuBarPost() {
        this.goToPostOnDemand();
    }

    /**
     * Same replace-the-current-screen pattern as goToProfile, without a login check.
     */
    @Override
    public void onMenuBarPalinsesto() {
        Log.d(TAG, "goToPalinsesto");

        if(!(this instanceof RDSNextPalinsestoActivity)) {
            if(!(this instanceof RDSNextHomeActivity)) {
                this.finish();
            }
            Intent palinsestoIntent = new Intent(getApplicationContext(), RDSNextPalinsestoActivity.class);
            palinsestoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(palinsestoIntent);
        }
    }

    /**
     * Unlike the navigation bar's notification button, this screen opens without a login check.
     */
    @Override
    public void onMenuBarNotifiche() {
        Log.d(TAG, "goToNotifiche");
        if(!(this instanceof RDSNextNotificheActivity)) {
            if(!(this instanceof RDSNextHomeActivity)) {
                this.finish();
            }
            Intent notificheIntent = new Intent(getApplicationContext(), RDSNextNotificheActivity.class);
            notificheIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(notificheIntent);
        }
    }

    /**
     * The returned playing state is ignored here.
     */
    @Override
    public void onMenuBarPlayPause() {
        onPlayPause();
    }



    /**
     * Opens the post screen with the same replace-the-current-screen pattern.
     */
    protected void goToPostMusic() {
        Log.d(TAG, "goToPostMusic");
        if(!(this instanceof RDSNextPostActivity)) {
            if(!(this instanceof RDSNextHomeActivity)) {
                this.finish();
            }
            Intent postIntent = new Intent(getApplicationContext(), RDSNextPostActivity.class);
            postIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(postIntent);
        }
    }

    /**
     * Called by the menu bar's post button.
     */
    protected void goToPostOnDemand() {
        Log.d(TAG, "goToPostOnDemand");
        if(!(this instanceof RDSNextOnDemandActivity)) {
            if(!(this instanceof RDSNextHomeActivity)) {
                this.finish();
            }
            Intent ondemandIntent = new Intent(getApplicationContext(), RDSNextOnDemandActivity.class);
            ondemandIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(ondemandIntent);
        }
    }
    /**
     * Built once and reused, so every PLAY and STOP event carries the same map; a caller that
     * modifies it changes all later events.
     */
    protected Map<String, String> getOnairTrackProp() {
        if(this.onairTrackProp == null) {
            this.onairTrackProp = new HashMap<>();
            this.onairTrackProp.put("itemName", "onair");
            this.onairTrackProp.put("itemType", "live");
        }
        return this.onairTrackProp;
    }
    /**
     * Toggles the live stream: PLAY or BUFFERING counts as running and is stopped, any other state
     * starts the stream from the data manager's URL. Returns true when playback was requested and
     * false when it was stopped, and each branch sends the matching tracking event.
     */
    protected boolean onPlayPause() {
        RDSMediaService.MusicPlayerState state = this.getRadioManager().getMediaPlayerState();

        if (state == RDSMediaService.MusicPlayerState.PLAY ||
                state == RDSMediaService.MusicPlayerState.BUFFERING) {
            this.getRadioManager().stopStream();
            this.getTrackerManager().trackEvent("STOP", this.getOnairTrackProp());
            return false;
        } else {
            String streamUrl = this.getDataManager().getStreamUrl();
            this.getRadioManager().playStream(streamUrl);
            this.getTrackerManager().trackEvent("PLAY", this.getOnairTrackProp());
            return true;
        }
    }

    /**
     * Unlike stopMainStream, only PLAY counts as running here; any other state, BUFFERING
     * included, calls playStream and tracks PLAY.
     */
    protected void playMainStream() {
        RDSMediaService.MusicPlayerState state = this.getRadioManager().getMediaPlayerState();
        if(state != RDSMediaService.MusicPlayerState.PLAY) {
            String streamUrl = this.getDataManager().getStreamUrl();
            this.getRadioManager().playStream(streamUrl);
            this.getTrackerManager().trackEvent("PLAY", this.getOnairTrackProp());
        }
    }

    /**
     * Stops only a stream that is playing or buffering, so calling it when stopped sends no STOP
     * event.
     */
    protected void stopMainStream() {
        RDSMediaService.MusicPlayerState state = this.getRadioManager().getMediaPlayerState();
        if (state == RDSMediaService.MusicPlayerState.PLAY ||
            state == RDSMediaService.MusicPlayerState.BUFFERING) {
            this.getRadioManager().stopStream();
            this.getTrackerManager().trackEvent("STOP", this.getOnairTrackProp());
        }
    }
    //endregion

    //region RadioManager implementation

    public RDSNextRadioManager getRadioManager() {
        // The radio manager lives in the application, so every activity sees the same player
        // state.
        return this.getNextApp().getRadioManager();
    }

    private void registerRadioManagerReceiver() {
        Log.d(TAG, "registerRadioManagerReceiver " + this.getClass().getName());
        // The filter matches only intents whose action is ACTION_MAIN; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out. getRadioManagerReceiver returns the cached receiver, so
        // unregister uses the same instance.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        ContextCompat.registerReceiver(this, getRadioManagerReceiver(), intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterRadioManagerReceiver() {
        Log.d(TAG, "unregisterRadioManagerReceiver " + this.getClass().getName());
        if(this.removeRadioReceiver) {
            try {
                // Unregistering throws when the receiver is not registered or null, as happens
                // when onDestroy follows onStop; the exception is swallowed so the double call is
                // harmless.
                unregisterReceiver(this.radioManagerReceiver);
                // Cleared only after a successful unregister, which makes the next onStart create
                // a new receiver.
                this.radioManagerReceiver = null;
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * The receiver dispatches on the "message" extra, compared ignoring case, to the three hooks;
     * the "data" extra is checked with instanceof, so a missing or wrongly typed value, or an
     * unknown message, is ignored.
     */
    private BroadcastReceiver getRadioManagerReceiver() {
        if (this.radioManagerReceiver == null) {
            this.radioManagerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String message = intent.getStringExtra("message");
                        if (message != null) {
                            if(message.equalsIgnoreCase("onRDSMediaPlayerServiceMetadata")) {
                                Serializable data = intent.getSerializableExtra("data");
                                if(data instanceof RDSRadioMetadata) {
                                    RDSNextActivity.this.onRadioMetadata((RDSRadioMetadata)data);
                                }
                            }
                            else if(message.equalsIgnoreCase("onRDSMediaPlayerServiceStateChanged")) {
                                Serializable data = intent.getSerializableExtra("data");
                                if(data instanceof RDSMediaService.MusicPlayerState) {
                                    RDSNextActivity.this.onRadioStateChanged((RDSMediaService.MusicPlayerState)data);
                                }
                            }
                            else if(message.equalsIgnoreCase("onRDSMediaPlayerServiceVideoOn")) {
                                Serializable data = intent.getSerializableExtra("data");
                                if(data instanceof Boolean) {
                                    RDSNextActivity.this.onRadioStreamVideoOn(((Boolean) data));
                                }
                            }
                        }
                    }
                }
            };
        }

        return this.radioManagerReceiver;
    }

    /**
     * Hook for subclasses that show track info; the base only logs.
     */
    protected void onRadioMetadata(RDSRadioMetadata metadata) {
        Log.d(TAG, "onRadioMetadata");
    }

    /**
     * Hook for subclasses that react to the video flag from the player; the base only logs.
     */
    protected void onRadioStreamVideoOn(boolean videoOn) {
        Log.d(TAG, "onRadioStreamVideoOn " + videoOn);
    }

    /**
     * Keeps the menu bar's play button in sync; subclasses that override should call super to keep
     * it.
     */
    protected void onRadioStateChanged(RDSMediaService.MusicPlayerState state) {
        Log.d(TAG, "onRadioStateChanged " + state);
        this.updateMenuBarWithStreamState(state);
        if (state == RDSMediaService.MusicPlayerState.STOP) {
        }
    }
    //endregion

    //region Like manager

    public RDSNextTrackerManager getTrackerManager() {
        // Obtained from getInstance on each call, never cached in a field.
        return RDSNextTrackerManager.getInstance(this.getApplication());
    }

    /**
     * Built from the data manager, so it is tied to the same data the likes callbacks refresh.
     */
    public RDSNextLikesManager getLikeManager() {
        return RDSNextLikesManager.getInstance(this.getDataManager());
    }

    /**
     * Empty hook called by onDMLikesRefresh after the likes manager is reloaded; screens that show
     * likes override it to redraw.
     */
    protected void refreshLikes() {
    }

    //endregion

    //region -- DATA MANAGER IMPLEMENTATION

    public RDSNextDataManager getDataManager() {
        // Fetched on each call from getInstance with this activity as context.
        return RDSNextDataManager.getInstance(this);
    }

    /**
     * Called at the start of every onStart, so the activity becoming visible sets itself as both
     * the general and the app-specific listener.
     */
    protected void initDataManager() {
        this.getDataManager().setListener(this);
        this.getDataManager().setNextDataManagerListener(this);
    }

    /**
     * After a login it refreshes the bar's logged state and requests the user's likes and the
     * notification status again.
     */
    @Override
    public void onDMLoginExecuted(boolean logged, String message) {
        if(this.navigationBarView != null) {
            this.navigationBarView.updateUIAsLogged(logged);
        }
        this.getDataManager().getUserLikes();
        this.getDataManager().updateNotifStatus();
    }

    /**
     * Only the bar's logged state is reset here; subclasses that show user data override to clear
     * it.
     */
    @Override
    public void onDMLogoutExecuted() {
        if(this.navigationBarView != null) {
            this.navigationBarView.updateUIAsLogged(false);
        }
    }

    /**
     * Hides the spinner so a failed request does not leave loading shown; subclasses can override
     * to also show the message.
     */
    @Override
    public void onDMError(int actionFrom, String message) {
        this.hideLoading();
    }

    /**
     * The callbacks from here through onDMTipologieScherzi are empty in this base; each screen
     * overrides only those whose data it shows.
     */
    @Override
    public void onDMCurrentPlaylist(PlaylistDTO playlist) {
    }

    @Override
    public void onDMStreamUrlChanged(String streamUrl) {
    }

    @Override
    public void onDMMeteo(List<RDSMeteoDTO> meteoList) {
    }

    @Override
    public void onDMUploadProfilePicture(RDSApiResponse response) {
    }

    @Override
    public void onDMStreamLogoUpdate(Bitmap logo) {
    }

    @Override
    public void onDMMusicLogData(MusicLogDTO musicLogData) {
    }

    @Override
    public void onDMFavourites(HashMap<String, FavouriteDTO> favourites) {
    }

    @Override
    public void onDMMessages(List<MessageDTO> messages) {
    }

    @Override
    public void onDMMessageWasDelivered(boolean delivered) {
    }

    @Override
    public void onDMUpdateUser(RDSApiResponse response) {
    }

    @Override
    public void onDMCheCanzoneEra(List<RDSSongLogDTO> checCanzoneEra) {
    }

    @Override
    public void onDMCancelUser(RDSApiResponse response) {
    }

    @Override
    public void onDMBraniTrasmessi(PlaylistDTO playlist, int trackCount) {
    }

    @Override
    public void onDMMLAddedToFavourites(boolean success) {
    }

    @Override
    public void onDMMLRemovedToFavourites(boolean success) {
    }

    @Override
    public void onDMPoi(List<RDSTimeMachineEventDTO> poiList) {
    }

    @Override
    public void onDMRegisterExecuted(boolean success, String message) {
    }

    @Override
    public void onDMContest() {
    }

    @Override
    public void onDMContacts(List<RDSContactDTO> contactList) {
    }

    @Override
    public void onDMAudioSent(boolean success, String audioUrl) {
    }

    @Override
    public void onDMDedicaSent(String message) {
    }

    @Override
    public void onDMDedicaReceived(DedicaDTO dedica) {
    }

    @Override
    public void onDMPasswordRecover(String email) {

    }

    @Override
    public void onDMPalinsesto(List<PalinsestoDTO> palinsestoList) {

    }

    @Override
    public void onDMPalinsestoSettimanale(RDSSitePalinsestoSubtemplatesDTO palinsestoSettimanale) {

    }

    @Override
    public void onDMPodcastDownloadCompleted() {

    }

    @Override
    public void onDMPostFormData(RDSApiResponse response, String from) {

    }

    @Override
    public void onDMBackstage(boolean added) {

    }

    @Override
    public void onDMDownloadedFile(boolean result, File file) {

    }

    @Override
    public void onDMShowProgressBar(boolean show) {

    }

    @Override
    public void onDMConfigurationParsed() {

    }

    @Override
    public void onDMDedicaHistory(DedicaHistoryResponse response) {

    }

    @Override
    public void onDMDedicaHistoryDeleted(boolean deleted) {

    }

    @Override
    public void onDMAlarmsChanged(List<AlarmDTO> alarms) {

    }

    @Override
    public void onDMSearchSong(List<MusicLogDTO> musicLogDTOS, String query) {

    }

    @Override
    public void onDMSearchPodcast(List<PodcastItemDTO> podcastItemDTOS, String query) {

    }

    @Override
    public void onDMIlmegliodirdsListItems(List<PodcastCategoryDTO> podcastCategoryDTOS) {

    }

    @Override
    public void onDMIlpeggiodirdsListItems(List<PodcastCategoryDTO> podcastCategoryDTOS) {

    }

    @Override
    public void onDMTuttiPazziListItems(List<PodcastCategoryDTO> podcastCategoryDTOS) {

    }

    @Override
    public void onDMPodcastListItems(List<PodcastCategoryDTO> podcastCategoryDTOS) {

    }

    @Override
    public void onDMPodcastByCategory(PodcastCategoryDTO podcastCategoryDTO, List<PodcastItemDTO> podcastItemDTOList) {

    }

    @Override
    public void onDMPodcastOnDemand(List<RDSConduzionePodcastDTO> rdsConduzionePodcastDTOS) {

    }

    @Override
    public void onDMSongCoverImage(String s)
    {

    }

    @Override
    public void onDMNetworkChannels(RDSApiNetworkChannelsResponse response) {

    }

    @Override
    public void onDMNetworkChannelCurrent(RDSApiNetworkChannelCurrentResponse response, String channelName) {

    }

    @Override
    public void onDMNotifHistory(NotifHistoryResponse response) {

    }

    @Override
    public void onDMNotifHistoryDeleted(boolean deleted) {

    }

    @Override
    public void onDMOnair(PalinsestoDTO programma) {
    }

    @Override
    public void onDMPalinsesto(RDSApiPalinsestoResponse response) {

    }

    @Override
    public void onDMProgrammi(List<RDSConduzioneDTO> programmi) {

    }

    @Override
    public void onDMTipologieScherzi(RDSApiTipologiaScherziResponse response) {
    }

    /**
     * The badge shows the unread count only when it is positive; a null response or a count of
     * zero or less resets it to 0.
     */
    @Override
    public void onDMNotificationStatus(NotificationStatusResponse response) {
        if(response != null && response.getNotificheToRead() > 0) {
            if(this.navigationBarView != null) {
                this.navigationBarView.updateUIWithNotifBadge(response.getNotificheToRead());
            }
        }
        else {
            if(this.navigationBarView != null) {
                this.navigationBarView.updateUIWithNotifBadge(0);
            }
        }
    }

    @Override
    public void onDMLikesUpdate(RDSApiResponse response) {
        // A non-negative status means the update succeeded, so the cached likes are cleared; a
        // null response or negative status leaves them as they are.
        if(response != null && response.getStatus() >= 0) {
            this.getLikeManager().clearAll();
        }
    }

    @Override
    public void onDMLikesRefresh(RDSApiLikesResponse response) {
        // On a non-negative status the likes manager is reloaded from the response and
        // refreshLikes lets the screen redraw.
        if(response != null && response.getStatus() >= 0) {
            this.getLikeManager().initLikes(response.getLikes());
            this.refreshLikes();
        }
    }
    //endregion

    //region In App Push notification

    private BroadcastReceiver notificationInAppReceiver = new BroadcastReceiver() {
        // Receives local "notificationInApp" broadcasts while the activity is resumed and shows
        // their "message" extra as an in-app banner; null or empty messages are ignored by
        // showNotificationView.
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");

            RDSNextActivity.this.showNotificationView(message);
        }
    };

    private void registerPushNotificationReceiver() {
        Log.d(TAG, "LIFECYCLE registerPushNotificationReceiver " + this.getClass().getName());
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationInAppReceiver, new IntentFilter("notificationInApp"));
    }

    private void unregisterPushNotificationReceiver() {
        Log.d(TAG, "LIFECYCLE unregisterPushNotificationReceiver " + this.getClass().getName());
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationInAppReceiver);
    }

    /**
     * Created on the first banner and set back to null when it closes, so each banner after a
     * close gets a new view.
     */
    private RDSNextNotificationView notificationView;

    /**
     * If there is no page container the view is still created and shown but is not added to the
     * view hierarchy.
     */
    private void initNotificationView() {
        this.notificationView = new RDSNextNotificationView(this);
        this.notificationView.setListener(this);
        this.notificationView.setVisibility(View.VISIBLE);
        if(this.pageContainerView != null) {
            this.pageContainerView.addView(this.notificationView);
        }
    }

    /**
     * An existing view is reused for a new message; otherwise one is created and attached to the
     * page container first.
     */
    protected void showNotificationView(String message) {
        if(message != null && message.length() > 0) {
            NotificationDTO item = new NotificationDTO();
            item.setMessaggio(message);
            if(this.notificationView == null) {
                this.initNotificationView();
            }
            this.notificationView.show(true, item);
        }
    }


    /**
     * Tapping the banner closes it and opens the notification history, or the login screen for a
     * logged-out user.
     */
    @Override
    public void onNotificationItem(NotificationDTO item, int action) {
        if(this.notificationView != null) {
            this.notificationView.close(false);
        }
        this.goToNotifHistory();
    }

    /**
     * Removal happens only when a page container exists; the field is cleared only then too.
     */
    @Override
    public void onNotificationClose() {
        if(this.notificationView != null && this.pageContainerView != null) {
            this.pageContainerView.removeView(this.notificationView);
            this.notificationView = null;
        }
    }
    //endregion

}
