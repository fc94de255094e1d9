/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): a vehicle licence page as the server read it.
 */
package com.webank.mbank.ocr.net;

public class VehicleLicenseResult {
    public String orderNo;
    public String vehicleLicenseSide;
    public String ocrId;
    public String sign;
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
    public String authorizedCarryCapacity;
    public String authorizedLoadQuality;
    public String fileNumber;
    public String total;
    public String inspectionRecord;
    public String externalDimensions;
    public String totalQuasiTractionMass;
    public String curbWeright;
    public String licensePlateNum;
    public String retry;

    @Override
    public String toString() {
        return "VehicleLicenseResult{side=" + vehicleLicenseSide + ", plateNo=" + plateNo + ", fileNumber=" + fileNumber + "}";
    }
}
