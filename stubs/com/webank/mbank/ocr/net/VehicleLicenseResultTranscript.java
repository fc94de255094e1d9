/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): the vehicle licence's transcript page.
 */
package com.webank.mbank.ocr.net;

public class VehicleLicenseResultTranscript {
    public String orderNo;
    public String ocrId;
    public String sign;
    public String imageSrc;
    public String authorizedCarryCapacity;
    public String authorizedLoadQuality;
    public String fileNumber;
    public String total;
    public String inspectionRecord;
    public String externalDimensions;
    public String totalQuasiTractionMass;
    public String curbWeright;
    public String licensePlateNum;
}
