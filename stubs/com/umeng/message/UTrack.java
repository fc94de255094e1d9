/*
 * Stand-in for the Umeng push SDK (its server can't be reached here).
 */
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean success, String message);
    }
}
