/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): a listener.
 */
package com.webank.mbank.ocr.listeners;

public interface WbCloudSimpleOcrLoginResult {
    void onLoginSuccess();

    void onLoginFailed(String code, String msg);
}
