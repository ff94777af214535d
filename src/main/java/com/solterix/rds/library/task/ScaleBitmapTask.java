/*
 * Resizes a bitmap to an exact width and height on a background thread and delivers the result to
 * a listener on the main thread. Both dimensions are set directly, so the aspect ratio is not
 * kept. A null source or an exception, such as from a non-positive size, ends in the failure
 * callback. Both callbacks get the fixed name "scaledBitmap" in place of a file name.
 */
package com.solterix.rds.library.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class ScaleBitmapTask extends AsyncTask<Void, Void, Bitmap> {

    private BitmapLoadedListener bitmapTaskCallBack;
    private Bitmap bitmap;
    private int desiredWidth;
    private int desiredHeight;

    public ScaleBitmapTask(Bitmap bitmap, int desiredWidth, int desiredHeight, BitmapLoadedListener bitmapTaskCallBack) {
        this.bitmapTaskCallBack = bitmapTaskCallBack;
        this.desiredWidth = desiredWidth;
        this.bitmap = bitmap;
        this.desiredHeight = desiredHeight;
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Bitmap doInBackground(Void... voids) {

        Bitmap scaledBitmap = null;


        try {
            if (bitmap != null) {
                // Filtering off means nearest-neighbour sampling: faster, but edges can look
                // jagged.
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, false);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }


    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);

        if (result != null) {
            bitmapTaskCallBack.onLoadImageTaskComplete(result, "scaledBitmap");
        } else {
            bitmapTaskCallBack.onLoadImageTaskFailure("", "scaledBitmap");
        }
    }
}
