/*
 * Each animation frame sets the view's margins and layout width and height to values between the
 * start and end points, then asks for a new layout. The view's layout params must be
 * MarginLayoutParams, or the cast throws.
 */
package com.solterix.rds.library.util;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view from one (leftMargin, topMargin) to another and resizes it from one
 * (width, height) to another, both linearly over the animation's time.
 */
public class PositionSizeAnimation extends Animation {

    private final View view;
    private final Point fromPosition;
    private final Point toPosition;
    private final Point fromSize;
    private final Point toSize;

    public PositionSizeAnimation(View view, Point fromPosition, Point toPosition, Point fromSize, Point toSize) {
        this.view = view;
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
        this.fromSize = fromSize;
        this.toSize = toSize;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = step(fromPosition.x, toPosition.x, interpolatedTime);
        params.topMargin = step(fromPosition.y, toPosition.y, interpolatedTime);
        params.width = step(fromSize.x, toSize.x, interpolatedTime);
        params.height = step(fromSize.y, toSize.y, interpolatedTime);
        // New params take effect only after a layout pass.
        view.requestLayout();
    }

    private static int step(int from, int to, float time) {
        // From 100 to 300 at time 0.25 gives 100 + round(50) = 150. An overshooting interpolator
        // pushes time past 1, and the value then passes the end point.
        return from + Math.round((to - from) * time);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
