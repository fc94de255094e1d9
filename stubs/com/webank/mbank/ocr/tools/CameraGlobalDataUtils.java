/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): the display size, and where the capture frame
 * lies in a preview frame.
 */
package com.webank.mbank.ocr.tools;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class CameraGlobalDataUtils {

    private static CameraGlobalDataUtils instance;

    private final Context context;

    private CameraGlobalDataUtils(Context context) {
        this.context = context;
    }

    public static synchronized CameraGlobalDataUtils getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new CameraGlobalDataUtils(context);
        }
        return instance;
    }

    /** The display's full size in pixels, portrait. */
    public Point getRealDisplaySize() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return new Point(Math.min(metrics.widthPixels, metrics.heightPixels), Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * A capture rect on the portrait screen, in the landscape preview frame: screen x runs against
     * the preview's y, and screen y along its x. ratioX and ratioY are screen pixels per preview
     * pixel.
     */
    public Rect getPreviewCaptureRect(Rect capture, float ratioX, float ratioY) {
        int previewHeight = Math.round(getRealDisplaySize().x / ratioX);
        return new Rect(Math.round(capture.top / ratioY), Math.round(previewHeight - capture.right / ratioX),
                Math.round(capture.bottom / ratioY), Math.round(previewHeight - capture.left / ratioX));
    }

    /** A capture rect within the preview's rect on a landscape screen, in preview pixels. */
    public Rect getPreviewCaptureRect(Rect capture, Rect preview, int previewWidth, int previewHeight) {
        float scaleX = (float) previewWidth / preview.width();
        float scaleY = (float) previewHeight / preview.height();
        return new Rect(Math.round((capture.left - preview.left) * scaleX), Math.round((capture.top - preview.top) * scaleY),
                Math.round((capture.right - preview.left) * scaleX), Math.round((capture.bottom - preview.top) * scaleY));
    }
}
