package com.solterix.rds.library.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap decode, save and mask helpers.
 */
public class BitmapUtil {

    /**
     * Decodes the image no larger than maxSize on its longer side and turns it upright as its EXIF
     * orientation says. mirror also flips it horizontally (front camera shots).
     */
    public static Bitmap getCorrectBitmap(Uri uri, int maxSize, Context ctx, boolean mirror) throws Exception {
        ContentResolver cr = ctx.getContentResolver();
        Bitmap bitmap = decodeFile(cr, uri, maxSize);
        if (bitmap == null) {
            return null;
        }
        ExifInterface exif;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InputStream in = cr.openInputStream(uri);
            try {
                exif = new ExifInterface(in);
            } finally {
                in.close();
            }
        } else {
            exif = new ExifInterface(uri.getPath());
        }
        Matrix matrix = new Matrix();
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (turned != bitmap) {
            bitmap.recycle();
        }
        return turned;
    }

    /**
     * Decodes the image scaled down so that its longer side is at most maxSize. For example a
     * 4000x3000 photo with maxSize 960 comes back as 960x720.
     */
    public static Bitmap decodeFile(ContentResolver cr, Uri uri, int maxSize) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = cr.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        int longer = Math.max(bounds.outWidth, bounds.outHeight);

        // The largest power of two that keeps the decoded image at least maxSize long.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        in = cr.openInputStream(uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            return null;
        }
        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / longer;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Returns the milliseconds the save took, or null when it failed.
     */
    public static Long saveBitmap(Bitmap bitmap, String filePath, Bitmap.CompressFormat format, int quality) {
        return saveBitmap(bitmap, new File(filePath), format, quality);
    }

    public static Long saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        long start = System.currentTimeMillis();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                if (!bitmap.compress(format, quality, out)) {
                    return null;
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return System.currentTimeMillis() - start;
    }

    /**
     * Returns the milliseconds the save took, or -1 when it failed.
     */
    public static long saveBitmap(Bitmap bitmap, ContentResolver cr, Uri uri, Bitmap.CompressFormat format, int quality) {
        long start = System.currentTimeMillis();
        try {
            OutputStream out = cr.openOutputStream(uri);
            try {
                if (!bitmap.compress(format, quality, out)) {
                    return -1;
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return System.currentTimeMillis() - start;
    }

    /**
     * Draws the source stretched to the mask's size and keeps it only where the mask is opaque.
     * Without a mask the source is returned as it is.
     */
    public static Bitmap getMaskedBitmap(Bitmap source, Bitmap mask) {
        if (mask == null) {
            return source;
        }
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, null, new Rect(0, 0, mask.getWidth(), mask.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        return result;
    }
}
