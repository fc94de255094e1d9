/*
 * Stand-in for Tencent X5 (TBS) start-up. The real X5 renderer is downloaded at run time and can't be
 * had here; this one is always ready, as TbsReaderView is its own plain reader.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean loaded);
    }

    /** Answers on the main thread, as X5 does once its kernel has loaded. */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(true);
            }
        });
    }
}
