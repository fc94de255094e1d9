/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): a driver licence as the server read it.
 */
package com.webank.mbank.ocr.net;

public class ResultOfDriverLicense {
    public String ocrId;
    public String orderNo;
    public String name;
    public String licenseNo;
    public String imageSrc;
    public String retry;

    @Override
    public String toString() {
        return "ResultOfDriverLicense{name=" + name + ", licenseNo=" + licenseNo + ", imageSrc=" + imageSrc + "}";
    }
}
