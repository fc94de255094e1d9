/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): an image upload and its answer.
 */
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.File;

public class GetDriverLicenseResult {

    public static class GetDriverLicenseResultResponse extends BaseResponse {
        public ResultOfDriverLicense result;
    }

    public static void requestExec(WeOkHttp client, String url, File image, WeReq.Callback<GetDriverLicenseResultResponse> callback) {
        Param.upload(client, url, image).execute(GetDriverLicenseResultResponse.class, callback);
    }
}
