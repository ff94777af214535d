/*
 * Fetches an image over HTTP in doInBackground and hands the bitmap or an error text to the
 * listener in onPostExecute on the UI thread. A cached copy under the URL replaces the download. A
 * fresh download is masked, then saved as PNG, then cached, in that order. The error field carries
 * the failure reason from the background step to onPostExecute, and it is set only on paths that
 * return null.
 */
package com.solterix.rds.library.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.solterix.rds.library.util.BitmapUtil;
import com.solterix.rds.library.util.MemoryCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a bitmap from a URL off the UI thread and reports it to the listener under that URL.
 * Optional: a cache looked up and filled under the URL, a mask applied to the downloaded image,
 * and a file path where the result is also saved as PNG.
 */
public class DownloadBitmapTask extends AsyncTask<Void, Void, Bitmap> {

    private String url;
    private BitmapLoadedListener listener;
    private MemoryCache memoryCache;
    private Bitmap mask;
    private String saveFilePath;
    private String error;

    public DownloadBitmapTask(String url, BitmapLoadedListener listener, MemoryCache memoryCache, Bitmap mask, String saveFilePath) {
        this.url = url;
        this.listener = listener;
        this.memoryCache = memoryCache;
        this.mask = mask;
        this.saveFilePath = saveFilePath;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // A cache hit skips the network, the mask and the save, and returns the bitmap exactly as
        // it was stored.
        if (memoryCache != null && memoryCache.get(url) != null) {
            return memoryCache.get(url);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Integer division accepts any 2xx code: 204 / 100 is 2 and passes, while 304 / 100 is
            // 3 and fails with "HTTP 304".
            if (connection.getResponseCode() / 100 != 2) {
                error = "HTTP " + connection.getResponseCode();
                return null;
            }
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream gives null when the body is not a decodable image.
            if (bitmap == null) {
                error = "not an image";
                return null;
            }
            // Masking comes first so that the saved file and the cache entry both hold the masked
            // image.
            if (mask != null) {
                bitmap = BitmapUtil.getMaskedBitmap(bitmap, mask);
            }
            if (saveFilePath != null) {
                BitmapUtil.saveBitmap(bitmap, saveFilePath, Bitmap.CompressFormat.PNG, 100);
            }
            if (memoryCache != null) {
                memoryCache.put(url, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", so the listener
            // still gets some text.
            error = String.valueOf(e.getMessage());
            return null;
        } finally {
            // Runs on every path, the early returns included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // With no listener the result is dropped, although the file and the cache were already
        // filled.
        if (listener == null) {
            return;
        }
        if (result != null) {
            listener.onLoadImageTaskComplete(result, url);
        } else {
            listener.onLoadImageTaskFailure(error, url);
        }
    }
}
