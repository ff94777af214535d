/*
 * Shared static helpers. Six Roboto typefaces are loaded once from assets and cached in static
 * fields; setTextFont and setTextFontSP pick one by style and condensed flag and apply it with a
 * size. It also looks up a program by id in a list and colors the status bar. loadFont must run
 * before the font setters: until then the cached typefaces are null, and the setters do nothing.
 */
package it.rds.rdsnext.mobile.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solterix.rds.library.model.RDSConduzioneDTO;

import java.util.List;

public class RDSNextUtil {

	/**
	 * Each style maps to a regular and a condensed cached typeface in getTypeFace.
	 */
	public enum FontStyle {
        FONT_REGULAR,
        FONT_LIGHT,
        FONT_BOLD
    }

	/**
	 * Static cache shared process-wide; stays null until loadFont fills it.
	 */
	private static Typeface fontLight;
	private static Typeface fontRegular;
    private static Typeface fontBold;
    private static Typeface fontCondensedLight;
    private static Typeface fontCondensedRegular;
    private static Typeface fontCondensedBold;

	private static final String TAG = "RDSNextUtil";

	/**
	 * Only null slots are loaded, so repeat calls are cheap and keep the first instances. A
	 * missing asset makes createFromAsset throw.
	 */
	public static void loadFont(Context context) {
		if (fontLight == null) {
			fontLight = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
		}
		if (fontRegular == null) {
			fontRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
		}
        if (fontBold == null) {
            fontBold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
        }
        if (fontCondensedLight == null) {
            fontCondensedLight = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Light.ttf");
        }
        if (fontCondensedRegular == null) {
            fontCondensedRegular = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Regular.ttf");
        }
        if (fontCondensedBold == null) {
            fontCondensedBold = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Bold.ttf");
        }
    }

    /**
     * Returns null when loadFont has not yet been called.
     */
    private static Typeface getTypeFace(FontStyle style, boolean condensed) {
    	Typeface typeface = null;
        switch (style) {
            case FONT_REGULAR:
                typeface = condensed ? fontCondensedRegular : fontRegular;
                break;
            case FONT_BOLD:
                typeface = condensed ? fontCondensedBold : fontBold;
                break;
            case FONT_LIGHT:
                typeface = condensed ? fontCondensedLight : fontLight;
                break;
        }
        return typeface;
	}

	/**
	 * setTextSize(float) is taken in scaled pixels, so size 14 means 14sp. Elements that are not
	 * Button, TextView or EditText, null elements and unloaded fonts are ignored silently.
	 */
	public static void setTextFont(FontStyle style, boolean condensed, float size, Object element) {
        Typeface typeface = getTypeFace(style, condensed);
		if (typeface != null && element != null) {
            if (element instanceof Button) {
                ((Button) element).setTypeface(typeface);
                ((Button) element).setTextSize(size);
            } else if (element instanceof TextView) {
                ((TextView) element).setTypeface(typeface);
                ((TextView) element).setTextSize(size);
            } else if (element instanceof EditText) {
                ((EditText) element).setTypeface(typeface);
                ((EditText) element).setTextSize(size);
            }
        }
	}

    /**
     * Same selection as setTextFont, with the sp unit passed explicitly.
     */
    public static void setTextFontSP(FontStyle style, boolean condensed, float size, Object element) {
        Typeface typeface = getTypeFace(style, condensed);
        if (typeface != null && element != null) {
            if (element instanceof Button) {
                ((Button) element).setTypeface(typeface);
                ((Button) element).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            } else if (element instanceof TextView) {
                ((TextView) element).setTypeface(typeface);
                ((TextView) element).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            } else if (element instanceof EditText) {
                ((EditText) element).setTypeface(typeface);
                ((EditText) element).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }
    }

    /**
     * Linear scan returning the first entry whose conduzione id equals pid. Null entries are
     * skipped, and null is returned for a null or empty list or when nothing matches. For example,
     * pid 7 in a list with ids [3, 7, 7] returns the entry at index 1.
     */
    public static RDSConduzioneDTO getProgrammaById(int pid, List<RDSConduzioneDTO> conduzioni) {
        RDSConduzioneDTO programma = null;
        if (conduzioni != null && conduzioni.size() > 0) {
            for (int index = 0; index < conduzioni.size(); index++) {
                RDSConduzioneDTO conduzione = conduzioni.get(index);
                if (conduzione != null && conduzione.getConduzioneId() == pid) {
                    programma = conduzione;
                    break;
                }
            }
        }
        return programma;
    }

    /**
     * Does nothing before Lollipop, where setStatusBarColor is not available. colorId is a color
     * resource id, not a color value.
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Clearing the translucent flag and asking to draw the system bar background are both
            // needed for the set color to show.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
        }
    }
}
