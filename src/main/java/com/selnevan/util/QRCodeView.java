/*
 * The scanner view stacks a SurfaceView camera preview and a ScanBoxView overlay. The preview
 * starts in showPreview, which both startCamera and surface creation call, so it works whichever
 * happens first. Frames come through a one-shot preview callback. Each frame is checked for
 * brightness, then decoded by the subclass's processData on a new thread. The result is posted
 * back to the UI thread, where it either ends spotting and goes to the delegate or re-arms the
 * callback for the next frame, so only one frame is decoded at a time. stopCamera and onDestroy
 * release the camera.
 */
package com.selnevan.util;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * A camera preview that reads codes from its frames and reports them to a Delegate. Spotting
 * takes one frame at a time until a code is read; startSpot() arms it again.
 */
public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    /** Average luminance below which a frame counts as dark. */
    private static final int DARK_LUMINANCE = 60;

    private final SurfaceView preview;
    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private Camera camera;
    private boolean spotting;
    /**
     * Null until the first frame, so the first frame always reports its brightness; later frames
     * report only a change.
     */
    private Boolean dark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        scanBoxView = new ScanBoxView(context);
        addView(preview);
        addView(scanBoxView);
        // The box stays hidden until startSpotAndShowRect; stopCamera hides it again.
        scanBoxView.setVisibility(View.GONE);
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The surface may appear after startCamera has opened the camera; showPreview
                // returns early when no camera is open yet.
                showPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void changeToScanBarcodeStyle() {
        scanBoxView.barcodeStyle();
    }

    /** Opens the back camera and starts its preview; recognition waits for startSpot(). */
    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns null on a device without a back-facing camera and throws when
            // the camera cannot be opened; both cases end in onScanQRCodeOpenCameraError.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        showPreview();
        // When startSpot ran before the camera was open, it only set the flag, so the callback is
        // armed here.
        if (spotting) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    private void showPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    /** Stops recognition, closes the camera and hides the box. */
    public void stopCamera() {
        // Clearing the flag first makes any decode still running drop its result when it is posted
        // back.
        spotting = false;
        scanBoxView.setVisibility(View.GONE);
        if (camera != null) {
            // The callback is cleared before release so no frame is delivered for a released
            // camera, and nulling the field lets startCamera open a new camera later.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startSpot() {
        spotting = true;
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    public void startSpotAndShowRect() {
        scanBoxView.setVisibility(View.VISIBLE);
        startSpot();
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public void onDestroy() {
        stopCamera();
        // Dropping the delegate after destruction keeps late results and errors from reaching it.
        delegate = null;
    }

    /** Reads a code from an NV21 frame, or answers null. */
    protected abstract String processData(byte[] data, int width, int height);

    @Override
    public void onPreviewFrame(final byte[] data, Camera frameCamera) {
        // A frame that arrives after spotting stopped is ignored and the callback is not re-armed,
        // so recognition stays idle until startSpot.
        if (!spotting || camera == null || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        long sum = 0;
        int samples = 0;
        // NV21 starts with width*height luminance bytes, and every tenth one is sampled. A 640x480
        // frame has 307200 luminance bytes, which gives 30720 samples.
        for (int i = 0; i < width * height && i < data.length; i += 10) {
            sum += data[i] & 0xFF;
            samples++;
        }
        // Luminance runs from 0 to 255; an average below 60 is dark, and with no samples the frame
        // counts as light.
        boolean isDark = samples > 0 && sum / samples < DARK_LUMINANCE;
        if (dark == null || dark != isDark) {
            dark = isDark;
            if (delegate != null) {
                delegate.onCameraAmbientBrightnessChanged(isDark);
            }
        }
        // Decoding runs off the UI thread; since the one-shot callback is re-armed only after a
        // result is posted, frames are never decoded in parallel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = processData(data, width, height);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Spotting may have been stopped during the decode; the result is then
                        // dropped and nothing is re-armed.
                        if (!spotting) {
                            return;
                        }
                        if (result != null) {
                            // Clearing the flag before the delegate call stops further frames; the
                            // delegate must call startSpot to scan again.
                            spotting = false;
                            if (delegate != null) {
                                delegate.onScanQRCodeSuccess(result);
                            }
                        } else if (camera != null) {
                            // No code in this frame, so the callback is armed for the next one.
                            camera.setOneShotPreviewCallback(QRCodeView.this);
                        }
                    }
                });
            }
        }).start();
    }
}
