/*
 * Styles a clickable span of text with a color, typeface and text size, and carries an object id
 * plus start and end indexes set by the caller. Color and size are static, so each new span
 * overwrites them for every existing span of this class; the typeface is per instance. The
 * constructor run last decides how the color is read: the Context one stores a context and makes
 * it a resource id, the other clears it and makes it a raw ARGB value. onClick does nothing.
 */
package com.solterix.rds.library.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

public class SolterixSpan extends ClickableSpan {

    private static int tagColorResource;
    private long taggedObjId;
    private static float textDimension;
    private TextPaint textPaint;
    private Typeface tf = null;

    private boolean drawStatePressed = false;
    /**
     * Static: the application context set by the Context constructor, cleared by the color one.
     * While set, every span treats tagColorResource as a color resource id.
     */
    private static Context context;
    private int startIndex;
    private int endIndex;

    private final int myDpTextValue = 17;


    /**
     * The color is treated as a raw ARGB value here, and fontLocation is passed to Typeface.create
     * as a family name in bold style.
     */
    public SolterixSpan(int tagColorResource, String fontLocation, int textDimension) {
        SolterixSpan.context = null;
        tf = Typeface.create(fontLocation, Typeface.BOLD);

        if (SolterixSpan.tagColorResource != tagColorResource) {
            SolterixSpan.tagColorResource = tagColorResource;
            tf = Typeface.create(fontLocation, Typeface.BOLD);
        }
        if (SolterixSpan.textDimension != textDimension) {
            SolterixSpan.textDimension = textDimension;
            tf = Typeface.create(fontLocation, Typeface.BOLD);
        }
    }

    /**
     * A null typeface falls back to the default family in normal style. Only the application
     * context is kept, so the static field does not hold an activity.
     */
    public SolterixSpan(Context context, int tagColorResource, Typeface tf, int textDimension) {
        SolterixSpan.context = context.getApplicationContext();
        if (tf != null) {
            this.tf = tf;
        } else {
            this.tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }

        if (SolterixSpan.tagColorResource != tagColorResource) {
            SolterixSpan.tagColorResource = tagColorResource;
        }
        if (SolterixSpan.textDimension != textDimension) {
            SolterixSpan.textDimension = textDimension;
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        this.textPaint = tp;
        if (!drawStatePressed) {

            // With a context the value is resolved as a color resource id; without one it is
            // applied directly as an ARGB color.
            if (context != null) {
                tp.setColor(ContextCompat.getColor(context, tagColorResource));
            } else {
                tp.setColor(SolterixSpan.tagColorResource);
            }

        } else {

            tp.setColor(Color.BLACK);
        }
        tp.setTypeface(tf);
        // setTextSize takes pixels, so textDimension is used as a raw pixel size with no density
        // scaling.
        tp.setTextSize(SolterixSpan.textDimension);
    }

    @Override
    public void onClick(View widget) {
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public long getTaggedObjId() {
        return taggedObjId;
    }

    public void setTaggedObjId(long taggedObjId) {
        this.taggedObjId = taggedObjId;
    }
}
