package com.gartetro.iab.internal.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads bundled text resources.
 */
public class AssetReader {

    private final Context context;

    public AssetReader(Context context) {
        this.context = context;
    }

    /**
     * The whole raw resource as UTF-8 text, or "" when it cannot be read.
     */
    public String loadRawResource(int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | Resources.NotFoundException e) {
            Log.e("GartetroIAB", "Cannot read raw resource " + resId, e);
            return "";
        }
    }
}
