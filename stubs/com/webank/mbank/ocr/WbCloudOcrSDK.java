/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): the scan types and the CDN config callback.
 */
package com.webank.mbank.ocr;

public class WbCloudOcrSDK {

    public enum WBOCRTYPEMODE {
        WBOCRSDKTypeFrontSide,
        WBOCRSDKTypeBackSide,
        WBOCRSDKTypeBankSide,
        WBOCRSDKTypeDriverLicenseSide,
        WBOCRSDKTypeVehicleLicenseBackSide,
        WBOCRSDKTypeVehicleLicenseFrontSide
    }

    public interface PullCdnCallback {
        void onSuccess();

        void onFail();
    }
}
