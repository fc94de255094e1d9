/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): the vehicle licence's original page.
 */
package com.webank.mbank.ocr.net;

public class VehicleLicenseResultOriginal {
    public String orderNo;
    public String ocrId;
    public String sign;
    public String imageSrc;
    public String plateNo;
    public String vehicleType;
    public String owner;
    public String address;
    public String useCharacter;
    public String model;
    public String vin;
    public String engineNo;
    public String registeDate;
    public String issueDate;
    public String licenseStamp;
}
