/*
 * Animates a view's layout width and height by linear interpolation between the start and end
 * sizes, requesting a new layout on each frame.
 */
package br.com.cyrorel.lib.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes the layout size of a view from one size to another over the duration.
 */
public class ResizeAnimation extends Animation {

    private final View view;
    private final float fromWidth;
    private final float fromHeight;
    private final float toWidth;
    private final float toHeight;

    public ResizeAnimation(View view, float fromWidth, float fromHeight, float toWidth, float toHeight) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.fromHeight = fromHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The value is truncated to int; e.g. from 100 to 300 at interpolatedTime 0.25 gives 150,
        // and at 1.0 gives exactly 300.
        params.width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        params.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the animation framework that the view's bounds change during the animation.
        return true;
    }
}
