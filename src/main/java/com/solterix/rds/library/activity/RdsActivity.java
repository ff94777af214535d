package com.solterix.rds.library.activity;

import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the library screens.
 */
public class RdsActivity extends AppCompatActivity {

    /**
     * Result of a runtime permission check: granted, denied (the rationale was shown), or
     * pending (the request was sent).
     */
    public enum PermissionStatus {
        ACCETTATA,
        NEGATA,
        IN_ATTESA
    }

    public static boolean versionIsEqualsAboveOf(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }
}
