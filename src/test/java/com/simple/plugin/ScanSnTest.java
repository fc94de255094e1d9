package com.simple.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.lorsabex.hcmobile.JsCall;
import com.lorsabex.hcmobile.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanSnTest {

    @Test
    public void scanSnAnswersWithThePostedCode() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = JsCall.startApp();
        JsCall call = JsCall.send(main, "ScanSn", "scanSN", 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请检查是否引入HuaweiScan插件", ShadowToast.getTextOfLatestToast());
        EventBus.getDefault().post("SN001");
        assertEquals("OK SN001", call.answer());

        JsCall failed = JsCall.send(main, "ScanSn", "scanSN", 1);
        EventBus.getDefault().post("空");
        assertEquals("ERROR 扫描失败", failed.answer());
    }

    @Test
    public void scanSnAsksForThePermissionsAndScansEvenWhenRefused() {
        MainActivity main = JsCall.startApp();
        JsCall.send(main, "ScanSn", "scanSN", 1);
        shadowOf(Looper.getMainLooper()).idle();
        JsCall.answerPermissions(main, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请检查是否引入HuaweiScan插件", ShadowToast.getTextOfLatestToast());
    }
}
