/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): the request parameters.
 */
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;

import java.io.File;

/** The session's parameters, kept for the requests. */
public class Param {
    private static String ocrId;
    private static String orderNo;
    private static String appId;
    private static String version;
    private static String nonce;
    private static String userId;
    private static String sign;
    private static String deviceInfo;
    private static String csrfToken;
    private static String bizeSeqNo;
    private static String cardType;
    private static String vehicleLicenseSide;

    public static String getOcrId() {
        return ocrId;
    }

    public static void setOcrId(String value) {
        ocrId = value;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    public static void setOrderNo(String value) {
        orderNo = value;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String value) {
        appId = value;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String value) {
        version = value;
    }

    public static String getNonce() {
        return nonce;
    }

    public static void setNonce(String value) {
        nonce = value;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String value) {
        userId = value;
    }

    public static String getSign() {
        return sign;
    }

    public static void setSign(String value) {
        sign = value;
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    public static void setDeviceInfo(String value) {
        deviceInfo = value;
    }

    public static String getCsrfToken() {
        return csrfToken;
    }

    public static void setCsrfToken(String value) {
        csrfToken = value;
    }

    public static String getBizeSeqNo() {
        return bizeSeqNo;
    }

    public static void setBizeSeqNo(String value) {
        bizeSeqNo = value;
    }

    public static String getCardType() {
        return cardType;
    }

    public static void setCardType(String value) {
        cardType = value;
    }

    public static String getVehicleLicenseSide() {
        return vehicleLicenseSide;
    }

    public static void setVehicleLicenseSide(String value) {
        vehicleLicenseSide = value;
    }

    /** An image upload, with the session's token, sequence number and device info. */
    static WeReq upload(WeOkHttp client, String url, File image) {
        return client.post(url).form("orderNo", orderNo).form("csrfToken", csrfToken).form("bizSeqNo", bizeSeqNo)
                .form("deviceInfo", deviceInfo).file("image", image);
    }
}
