/*
 * Builds view and share intents and starts all of them through one helper. The helper adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an activity, which Android requires to start an
 * activity from such a context. Instagram profiles try the app package first and fall back to the
 * web profile URL.
 */
package com.solterix.rds.library.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Fires common intents. Contexts that are not activities get FLAG_ACTIVITY_NEW_TASK.
 */
public class ActionIntentUtil {

    public static void openWebUrl(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(ctx, intent);
    }

    public static void shareContentAsText(Context ctx, String text, String title) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // The flag goes on the chooser, which is the intent actually started.
        start(ctx, Intent.createChooser(send, title));
    }

    /**
     * Opens the profile in the Instagram app, or in the browser when the app is missing.
     */
    public static void openInstagramIntent(Context ctx, String username) {
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/_u/" + username));
        app.setPackage("com.instagram.android");
        try {
            // When the app is not installed, startActivity throws ActivityNotFoundException, and
            // the catch opens the browser instead.
            start(ctx, app);
        } catch (ActivityNotFoundException e) {
            openWebUrl(ctx, "https://instagram.com/" + username);
        }
    }

    private static void start(Context ctx, Intent intent) {
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
