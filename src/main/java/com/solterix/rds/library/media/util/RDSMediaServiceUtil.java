package com.solterix.rds.library.media.util;

import android.content.Context;

/**
 * Resources looked up by name, so that the library finds the app's own resources.
 */
public class RDSMediaServiceUtil {

    /**
     * The id of the app's string with this name, or 0 when there is none.
     */
    public static int getStringResIdByName(String name, Context ctx) {
        return ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
    }

    /**
     * The id of the app's drawable with this name, or 0 when there is none.
     */
    public static int getDrawableResIdByName(String name, Context ctx) {
        return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }
}
