package com.solterix.rds.library.util;

/**
 * Buttons of a two-button dialog.
 */
public interface DialogCallbackListener {
    void onPositiveButtonListener();
    void onNegativeButtonListener();
}
