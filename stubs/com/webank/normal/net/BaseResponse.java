/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): the code and message of every server answer.
 */
package com.webank.normal.net;

public class BaseResponse {
    public String code;
    public String msg;
}
