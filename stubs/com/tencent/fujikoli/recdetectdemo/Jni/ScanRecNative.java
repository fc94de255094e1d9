/*
 * Plain stand-in for the OCR SDK's native image library. It works on the luminance of the cropped
 * frame: a sharpness measure (the steepest edge, from 0 to 1), and the corners of a card found in
 * it (a bright, filled rectangle of card shape).
 */
package com.tencent.fujikoli.recdetectdemo.Jni;

public class ScanRecNative {

    private static byte[] luma = new byte[0];
    private static int cropLeft;
    private static int cropTop;
    private static int cropWidth;
    private static int cropHeight;

    private static int at(int x, int y) {
        return luma[y * cropWidth + x] & 0xFF;
    }

    /** Keeps the luminance of the frame's crop for the detections that follow. */
    public static synchronized void nativeYUV2RGB(byte[] yuv, int width, int height, int left, int top, int right, int bottom) {
        cropLeft = Math.max(0, Math.min(left, width));
        cropTop = Math.max(0, Math.min(top, height));
        cropWidth = Math.max(0, Math.min(right, width) - cropLeft);
        cropHeight = Math.max(0, Math.min(bottom, height) - cropTop);
        luma = new byte[cropWidth * cropHeight];
        for (int y = 0; y < cropHeight; y++) {
            System.arraycopy(yuv, (y + cropTop) * width + cropLeft, luma, y * cropWidth, cropWidth);
        }
    }

    /** The steepest step between neighbouring pixels, over 255: 0 for a flat or blurred crop. */
    public static synchronized double nativeBlurDetect() {
        int steepest = 0;
        for (int y = 0; y + 1 < cropHeight; y++) {
            for (int x = 0; x + 1 < cropWidth; x++) {
                steepest = Math.max(steepest, Math.max(Math.abs(at(x + 1, y) - at(x, y)), Math.abs(at(x, y + 1) - at(x, y))));
            }
        }
        return steepest / 255.0;
    }

    public static void nativeIDCardDetect(int[] border, double minRatio, double maxRatio) {
        detect(border, minRatio, maxRatio);
    }

    public static void nativeBankCardDetect(int[] border, double minRatio, double maxRatio) {
        detect(border, minRatio, maxRatio);
    }

    /**
     * Fills border with the frame coordinates of the card's corners (x, y each, clockwise from top
     * left), or zeros when the bright part of the crop is no filled rectangle whose long side is
     * minRatio to maxRatio times its short one.
     */
    private static synchronized void detect(int[] border, double minRatio, double maxRatio) {
        java.util.Arrays.fill(border, 0);
        int min = 255;
        int max = 0;
        for (byte b : luma) {
            min = Math.min(min, b & 0xFF);
            max = Math.max(max, b & 0xFF);
        }
        int threshold = (min + max) / 2;
        int left = cropWidth;
        int top = cropHeight;
        int right = -1;
        int bottom = -1;
        int count = 0;
        for (int y = 0; y < cropHeight; y++) {
            for (int x = 0; x < cropWidth; x++) {
                if (max > min && at(x, y) > threshold) {
                    count++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (count == 0) {
            return;
        }
        int w = right - left + 1;
        int h = bottom - top + 1;
        double ratio = (double) Math.max(w, h) / Math.min(w, h);
        if (count < 0.9 * w * h || ratio < minRatio || ratio > maxRatio) {
            return;
        }
        int[] corners = {left, top, right + 1, top, right + 1, bottom + 1, left, bottom + 1};
        for (int i = 0; i < 8; i++) {
            border[i] = corners[i] + (i % 2 == 0 ? cropLeft : cropTop);
        }
    }
}
