/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): a listener.
 */
package com.webank.mbank.ocr.listeners;

public interface WbCloudSimpleOcrProgressListener {
    /** Hints while scanning: sharp enough, card inside the frame, card too small. */
    void onRecognizingProcess(boolean clear, boolean inFrame, boolean tooSmall);
}
