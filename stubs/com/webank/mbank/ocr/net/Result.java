/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): an ID card as the server read it.
 */
package com.webank.mbank.ocr.net;

public class Result {
    public String ocrId;
    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String idcard;
    public String warning;
    public String multiWarning;
    public String clarity;
    public String frontCrop;
    public String authority;
    public String validDate;
    public String backCrop;
    public String sign;
    public String orderNo;
    public String retry;
}
