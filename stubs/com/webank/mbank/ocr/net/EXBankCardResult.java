/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): the bank card result handed to the app.
 */
package com.webank.mbank.ocr.net;

import android.graphics.Bitmap;

public class EXBankCardResult {
    public String ocrId;
    public String bankcardNo;
    public String orderNo;
    public String bankcardValidDate;
    public String warningCode;
    public String warningMsg;
    public Bitmap bankcardNoPhoto;
    public String bankcardFullPhoto;
    public String multiWarningCode;
    public String multiWarningMsg;
    public String clarity;
}
