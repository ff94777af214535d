package it.rds.rdsnext.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import it.rds.rdsnext.mobile.common.manager.RDSNextDataManager;
import it.rds.rdsnext.mobile.common.manager.RDSNextLikesManager;
import it.rds.rdsnext.mobile.common.manager.RDSNextSettingsManager;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * What the screen tests do as the user does: tap and read the alert that comes, press its OK.
 */
public final class Screens {
    public static final long TIMEOUT = 10000;

    private Screens() {
    }

    /**
     * Forgets the app's singletons, which outlive Robolectric's application between tests, so a
     * test starts as the app just launched: no session, likes or settings of an earlier test.
     */
    public static void freshApp() throws IllegalAccessException {
        for (Class<?> singleton : new Class<?>[]{RDSNextDataManager.class, RDSNextLikesManager.class, RDSNextSettingsManager.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Registers a user with that nickname and email through the data manager, then logs them in. */
    public static void registerAndLogIn(RDSNextDataManager dataManager, String nickname, String email) throws InterruptedException {
        dataManager.register("Anna", "Neri", email, "segreta", null, null, null, nickname, null,
                Arrays.asList(true, false, false, false));
        AppHost.run(500);
        dataManager.loginWithUsername(email, "segreta");
        assertTrue("logged in", AppHost.runUntil(dataManager::userIsLogged, TIMEOUT));
    }

    /** Taps view, waits for the alert it brings and returns the alert's message. */
    public static String clickForAlert(View view) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        assertTrue("an alert shows", AppHost.runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog != before && dialog.isShowing();
        }, TIMEOUT));
        return message(ShadowDialog.getLatestDialog());
    }

    public static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        return message.getText().toString();
    }

    /** The OK button of the alert on screen. */
    public static View okButton() {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
    }
}
