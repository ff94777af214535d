package com.solterix.rds.library.task;

/**
 * Result of SaveBitmapTask, reported on the UI thread.
 */
public interface SaveBitmapListener {
    void onSaveTaskComplete(String filePath);
    void onSaveImageTaskFailure(String error, String filePath);
}
