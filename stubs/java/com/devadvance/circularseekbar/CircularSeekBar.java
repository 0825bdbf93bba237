// Stand-in for devadvance's CircularSeekBar: a display-only gauge, built from XML, drawn as a
// plain circle with an arc over it for progress/max.
package com.devadvance.circularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private int circleColor = Color.DKGRAY;
    private int circleProgressColor = Color.CYAN;
    private int max = 100;
    private int progress;

    /**
     * XML attributes are not read, so colours, max and progress keep these defaults until set in
     * code, unlike the library.
     */
    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** The stand-in never seeks on touch, so there is nothing to disable. */
    public void setTouchDisabled(boolean disabled) {
    }

    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        circleProgressColor = color;
        invalidate();
    }

    public int getCircleProgressColor() {
        return circleProgressColor;
    }

    public void setMax(int max) {
        this.max = max;
        setProgress(progress);
    }

    public int getMax() {
        return max;
    }

    /** Clamped to 0..max. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        box.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(circleColor);
        canvas.drawOval(box, paint);
        paint.setColor(circleProgressColor);
        canvas.drawArc(box, -90, max > 0 ? 360f * progress / max : 0, false, paint);
    }
}
