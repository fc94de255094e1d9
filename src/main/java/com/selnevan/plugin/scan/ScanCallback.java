/*
 * Callback type through which a scan hands back a result code and a result object.
 */
package com.selnevan.plugin.scan;

public interface ScanCallback {
    /**
     * 当扫码完成后，回调结果
     */
    void result(int resultCode,Object msg);
}
