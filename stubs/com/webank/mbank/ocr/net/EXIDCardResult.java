/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): the ID card result handed to the app: type 1 front, 2 back.
 */
package com.webank.mbank.ocr.net;

public class EXIDCardResult {
    public int type;
    public String frontFullImageSrc;
    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String cardNum;
    public String frontWarning;
    public String frontMultiWarning;
    public String frontClarity;
    public String frontCrop;
    public String backFullImageSrc;
    public String office;
    public String validDate;
    public String backWarning;
    public String backMultiWarning;
    public String backClarity;
    public String backCrop;
    public String sign;
    public String orderNo;
    public String ocrId;
}
