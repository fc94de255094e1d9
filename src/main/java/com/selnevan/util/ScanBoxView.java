/*
 * Draws a dim layer over the whole view, a green outlined box and a centred tip below it. The box
 * is square by default, and barcodeStyle makes it wide and short.
 */
package com.selnevan.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

/**
 * The frame that shows where to hold the code, with a tip below it.
 */
public class ScanBoxView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint tipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect box = new Rect();
    private String tipText = "";
    /** Box height as a share of its width: short for barcodes. */
    private float heightRatio = 1f;

    public ScanBoxView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width and text size are converted from dp and sp to pixels for the screen's
        // density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GREEN);
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** A wide, short box for barcodes, with its tip. */
    void barcodeStyle() {
        heightRatio = 0.4f;
        tipText = "将条码放入框内，即可自动扫描";
        invalidate();
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The box is three quarters of the view's width, centred across, with a third of the spare
        // height above it. With a 1080x1920 view and ratio 0.4, it is 810x324 at (135, 532)–(945,
        // 856).
        int width = getWidth() * 3 / 4;
        int height = (int) (width * heightRatio);
        box.set((getWidth() - width) / 2, (getHeight() - height) / 3, (getWidth() + width) / 2, (getHeight() - height) / 3 + height);
        // The box is only outlined, not cleared, so the dim layer covers its inside too.
        canvas.drawColor(Color.parseColor("#66000000"));
        canvas.drawRect(box, paint);
        StaticLayout tip = new StaticLayout(tipText, tipPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        // The tip is wrapped to the box's width and drawn four stroke widths below the box's
        // bottom edge.
        canvas.translate(box.left, box.bottom + paint.getStrokeWidth() * 4);
        tip.draw(canvas);
        canvas.restore();
    }
}
