/*
 * Draws a rounded horizontal bar. onDraw fills the padded area with the track colour, then draws a
 * second rounded rectangle over it whose width is the progress share of the track. Every setter
 * stores its value and calls invalidate, so the next draw uses it.
 */
package com.lorsabex.hcmobile.plugins.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A rounded horizontal progress bar.
 */
public class ProgressBarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float xRadius;
    private float yRadius;
    private int progressColor = Color.GREEN;
    private int backgroundColor = Color.LTGRAY;
    private int max = 100;
    private int progress;

    public ProgressBarView(Context context) {
        super(context);
    }

    public void setxRadius(float xRadius) {
        this.xRadius = xRadius;
        invalidate();
    }

    public void setyRadius(float yRadius) {
        this.yRadius = yRadius;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressBackgroudColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // The value is clamped against the max in force now, e.g. with max 100, 150 becomes 100. A
        // later setMax does not re-clamp an earlier progress.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit from the parent, 600 px is used; otherwise the offered size is taken
        // as is.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 600 : MeasureSpec.getSize(widthMeasureSpec);
        // The bar is 8 dp tall plus its vertical padding. resolveSize then fits this to the
        // parent's height spec.
        int height = (int) (8 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        rect.set(left, getPaddingTop(), right, getHeight() - getPaddingBottom());
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, xRadius, yRadius, paint);
        // With max 0 or no progress, only the track is drawn, and the max check keeps the division
        // below from dividing by zero.
        if (max > 0 && progress > 0) {
            // For example, a track from 10 to 210 at progress 25 of 100 ends at 10 + 200 × 25 /
            // 100 = 60.
            rect.right = left + (right - left) * progress / max;
            paint.setColor(progressColor);
            canvas.drawRoundRect(rect, xRadius, yRadius, paint);
        }
    }
}
