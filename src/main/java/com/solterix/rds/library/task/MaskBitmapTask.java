/*
 * Masks a bitmap off the UI thread and reports the result to a listener on the main thread. The
 * constructor stores the source, mask, file name and listener; doInBackground calls
 * BitmapUtil.getMaskedBitmap, and onPostExecute picks the success or failure callback. A null
 * source or a thrown exception both end in the failure callback with an empty message.
 */
package com.solterix.rds.library.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.solterix.rds.library.util.BitmapUtil;

public class MaskBitmapTask extends AsyncTask<Void, Void, Bitmap> {

    private BitmapLoadedListener bitmapTaskCallBack;
    private Bitmap bitmap;
    private Bitmap mask;
    /**
     * The file name is only handed back to the listener in either callback, so the caller can tell
     * results apart.
     */
    private String fileName;

    public MaskBitmapTask(Bitmap bitmap, Bitmap mask, String fileName, BitmapLoadedListener bitmapTaskCallBack) {
        this.bitmapTaskCallBack = bitmapTaskCallBack;
        this.fileName = fileName;
        this.bitmap = bitmap;
        this.mask = mask;
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // Holds the result. It stays null when there is no source bitmap or when masking throws.
        Bitmap maskedBitmap = null;

        try {
            if (bitmap != null) {
                maskedBitmap = BitmapUtil.getMaskedBitmap(bitmap, mask);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return maskedBitmap;
    }


    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);

        // The listener is called without a null check, so it must be non-null.
        if (result != null) {
                bitmapTaskCallBack.onLoadImageTaskComplete(result, fileName);
        } else {
            bitmapTaskCallBack.onLoadImageTaskFailure("", fileName);
        }
    }
}
