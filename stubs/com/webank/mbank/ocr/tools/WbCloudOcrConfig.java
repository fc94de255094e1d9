/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): the SDK's settings.
 */
package com.webank.mbank.ocr.tools;

public class WbCloudOcrConfig {

    private static final WbCloudOcrConfig instance = new WbCloudOcrConfig();

    private boolean enableLog;
    private boolean wbUrl;
    private boolean retCrop;

    public static WbCloudOcrConfig getInstance() {
        return instance;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    /** Whether login has moved to the second base URL. */
    public boolean isWbUrl() {
        return wbUrl;
    }

    public void setWbUrl(boolean wbUrl) {
        this.wbUrl = wbUrl;
    }

    /** Whether the server returns the cropped card image. */
    public boolean isRetCrop() {
        return retCrop;
    }
}
