package com.solterix.rds.library.task;

import android.graphics.Bitmap;

/**
 * Result of a bitmap task, reported on the UI thread.
 */
public interface BitmapLoadedListener {
    void onLoadImageTaskComplete(Bitmap bitmap, String fileNameOrUrl);
    void onLoadImageTaskFailure(String error, String fileNameOrUrl);
}
