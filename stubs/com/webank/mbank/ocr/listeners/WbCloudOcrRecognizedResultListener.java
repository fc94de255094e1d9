/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): a listener.
 */
package com.webank.mbank.ocr.listeners;

import com.webank.mbank.ocr.contants.WbCloudOcrError;

public interface WbCloudOcrRecognizedResultListener {
    void onFinish(boolean success, WbCloudOcrError error, Object result);
}
