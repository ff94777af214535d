package com.solterix.rds.library.util;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Form checks on the text of an EditText, leading and trailing spaces ignored.
 */
public class ValidationAccount {

    public static boolean hasText(EditText et) {
        return text(et).length() > 0;
    }

    public static boolean hasMinChars(EditText et, int min) {
        return text(et).length() >= min;
    }

    /**
     * An empty field passes unless required.
     */
    public static boolean isEmailAddress(EditText et, boolean required) {
        String text = text(et);
        if (text.length() == 0) {
            return !required;
        }
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * 6 to 15 digits, optionally after a "+"; spaces, dashes, dots, slashes and brackets between
     * them are allowed. An empty field passes unless required.
     */
    public static boolean isPhoneNumber(EditText et, boolean required) {
        String text = text(et);
        if (text.length() == 0) {
            return !required;
        }
        return text.replaceAll("[\\s\\-./()]", "").matches("\\+?\\d{6,15}");
    }

    private static String text(EditText et) {
        return et.getText() != null ? et.getText().toString().trim() : "";
    }
}
