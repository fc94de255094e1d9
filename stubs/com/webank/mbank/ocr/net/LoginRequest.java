/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): the login query.
 */
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;

public class LoginRequest {

    public static class LoginResponse {
        public String code;
        public String msg;
        public String csrfToken;
        public String bizSeqNo;
    }

    public static void requestExec(WeOkHttp client, String url, WeReq.Callback<LoginResponse> callback) {
        client.get(url).execute(LoginResponse.class, callback);
    }
}
