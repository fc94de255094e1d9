/*
 * Checks the ScanSn plugin's scanSN call as a page would send it, under Robolectric. The first
 * test grants the camera and storage permissions and starts the app. It then lets the main looper
 * run so the scan activity opens, and feeds that activity's camera two frames carrying codes,
 * expecting both codes joined in one OK answer. A second call fails once a bare string is posted
 * on the default EventBus. The second test grants nothing and refuses the permission prompt twice
 * in a row, and after each refusal the scan activity is still fetched and closed.
 */
package com.simple.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;

import com.lorsabex.hcmobile.JsCall;
import com.lorsabex.hcmobile.MainActivity;
import com.lorsabex.hcmobile.plugins.scanhuawei.DefinedActivity;
import com.lorsabex.hcmobile.plugins.splash.SplashActivity;
import com.selnevan.zxing.ScanActivityTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanSnTest {

    @Test
    public void scanSnAnswersWithTheScannedCodes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = JsCall.startApp();
        JsCall call = JsCall.send(main, "ScanSn", "scanSN", 2);
        // Runs the posted work on the main looper, so the scan activity has been started before
        // launch() looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        DefinedActivity scan = JsCall.launch(DefinedActivity.class);
        Camera camera = ScanActivityTest.camera(scan);
        ScanActivityTest.frame(camera, "SN001", 255);
        ScanActivityTest.frame(camera, "SN002", 255);
        assertEquals("OK SN001,SN002", call.answer());

        // The string posted next goes to the default EventBus, and this second call ends with the
        // ERROR answer rather than a list of codes.
        JsCall failed = JsCall.send(main, "ScanSn", "scanSN", 1);
        EventBus.getDefault().post("空");
        assertEquals("ERROR 扫描失败", failed.answer());
    }

    @Test
    public void scanSnAsksThePageForThePermissionsAndScansEvenWhenRefused() {
        MainActivity main = JsCall.startApp();
        // The splash activity is closed first so that the permission prompt belongs to the main
        // page.
        JsCall.launch(SplashActivity.class).finish();
        // A second pass checks that a request made after a refusal behaves like the first one.
        for (int i = 0; i < 2; i++) {
            JsCall.send(main, "ScanSn", "scanSN", 1);
            shadowOf(Looper.getMainLooper()).idle();
            JsCall.answerPermissions(main, false);
            shadowOf(Looper.getMainLooper()).idle();
            JsCall.launch(DefinedActivity.class).finish();
        }
    }
}
