/*
 * Writes a bitmap as JPEG at quality 90 on a background thread and reports the outcome to an
 * optional listener. The target is a path, a File or a content Uri, chosen by the constructor
 * used. doInBackground tries them in that order and saves to the first non-null one; a null Long
 * from BitmapUtil.saveBitmap means failure. The bitmap passed to execute is recycled after the
 * save, so the caller must not draw it afterwards.
 */
package com.solterix.rds.library.task;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.solterix.rds.library.util.BitmapUtil;

import java.io.File;

public class SaveBitmapTask extends AsyncTask<Bitmap, Void, Long> {

    private String TAG = "SolterixLibrary.DownloadBitmapTask";

    private SaveBitmapListener saveBitmapListener;
    private String filePath;
    private Uri fileUri;
    private File file;
    private ContentResolver contentResolver;

    /**
     * Each constructor sets exactly one target and nulls the others, so the chain in
     * doInBackground picks that target.
     */
    public SaveBitmapTask(String filePath, SaveBitmapListener saveBitmapListener) {
        this.saveBitmapListener = saveBitmapListener;
        this.filePath = filePath;
        this.file = null;
        this.fileUri = null;
    }

    public SaveBitmapTask(File file, SaveBitmapListener saveBitmapListener) {
        this.saveBitmapListener = saveBitmapListener;
        this.filePath = null;
        this.file = file;
        this.fileUri = null;
    }

    public SaveBitmapTask(ContentResolver contentResolver, Uri fileUri, SaveBitmapListener saveBitmapListener) {
        this.saveBitmapListener = saveBitmapListener;
        this.filePath = null;
        this.file = null;
        this.fileUri = fileUri;
        this.contentResolver = contentResolver;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Long doInBackground(Bitmap... bitmaps) {
        Long tookMillis = null;

        // A null bitmap skips the save and returns null, which onPostExecute reports as a failure.
        if (bitmaps[0] != null) {

            if (filePath != null) {
                tookMillis = BitmapUtil.saveBitmap(bitmaps[0], filePath, Bitmap.CompressFormat.JPEG, 90);
            } else if (file != null) {
                tookMillis = BitmapUtil.saveBitmap(bitmaps[0], file, Bitmap.CompressFormat.JPEG, 90);
            } else if (fileUri != null) {
                tookMillis = BitmapUtil.saveBitmap(bitmaps[0], contentResolver, fileUri, Bitmap.CompressFormat.JPEG, 90);
            } else {
                tookMillis = null;
            }
            // Recycling happens whether or not the save worked; clearing the array slot drops the
            // task's reference to the freed bitmap.
            bitmaps[0].recycle();
            bitmaps[0] = null;
        }
        return tookMillis;
    }


    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        if (result != null) {

            if (saveBitmapListener != null) {
                // Only filePath is passed back, so tasks built from a File or Uri give the
                // listener null here and in the failure callback.
                saveBitmapListener.onSaveTaskComplete(filePath);
            }
        } else {
            if (saveBitmapListener != null) {
                saveBitmapListener.onSaveImageTaskFailure("error while savingBitmap", filePath);
            }
        }
    }
}
