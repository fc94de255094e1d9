/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): an image upload and its answer.
 */
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.File;

public class GetIDCardResultFirst {

    public static class GetIDCardResultFirstResponse extends BaseResponse {
        public Result result;
    }

    public static void requestExec(WeOkHttp client, String url, File image, boolean retCrop, WeReq.Callback<GetIDCardResultFirstResponse> callback) {
        Param.upload(client, url, image).form("cardType", Param.getCardType())
                .form("retCrop", String.valueOf(retCrop)).execute(GetIDCardResultFirstResponse.class, callback);
    }
}
