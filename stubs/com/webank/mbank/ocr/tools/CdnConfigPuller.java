/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): the pull of the SDK's remote configuration. No configuration server
 * is reachable here, so the pull ends at once with the built-in settings, reported as a success.
 */
package com.webank.mbank.ocr.tools;

import com.webank.mbank.ocr.WbCloudOcrSDK;

public class CdnConfigPuller {

    public CdnConfigPuller(String deviceModel, String sdkInt, WbCloudOcrSDK.PullCdnCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
