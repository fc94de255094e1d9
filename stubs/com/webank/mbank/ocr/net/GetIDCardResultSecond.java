/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): an image upload and its answer.
 */
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.File;

public class GetIDCardResultSecond {

    public static class GetIDCardResultSecondResponse extends BaseResponse {
        public Result result;
    }

    public static void requestExec(WeOkHttp client, String url, File image, boolean retCrop, WeReq.Callback<GetIDCardResultSecondResponse> callback) {
        Param.upload(client, url, image).form("cardType", Param.getCardType()).form("ocrId", Param.getOcrId())
                .form("retCrop", String.valueOf(retCrop)).execute(GetIDCardResultSecondResponse.class, callback);
    }
}
