/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): a bank card as the server read it.
 */
package com.webank.mbank.ocr.net;

public class ResultOfBank {
    public String ocrId;
    public String bankcardNo;
    public String orderNo;
    public String bankcardValidDate;
    public String warningCode;
    public String warningMsg;
    public String bankcardNoPhoto;
    public String multiWarningCode;
    public String multiWarningMsg;
    public String clarity;
    public String retry;
}
