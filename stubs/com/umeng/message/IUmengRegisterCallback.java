/*
 * Stand-in for the Umeng push SDK (its server can't be reached here).
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
