/*
 * Creates a resource-color SolterixSpan first, then expects a span built with Color.BLUE to set
 * that color on the paint in updateDrawState, so whatever the first constructor leaves behind must
 * not change what the second span draws.
 */
package com.solterix.rds.library.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SolterixSpanTest {

    @Test
    public void plainColorSpanAfterAResourceSpanDrawsItsColor() {
        new SolterixSpan(RuntimeEnvironment.getApplication(), android.R.color.holo_red_dark, null, 30);

        TextPaint paint = new TextPaint();
        new SolterixSpan(Color.BLUE, "sans-serif", 20).updateDrawState(paint);
        assertEquals(Color.BLUE, paint.getColor());
    }
}
