/*
 * Tests ScanActivity as opened by the PluginScanSn scanSN call. The test reaches into QRCodeView
 * for its camera and feeds it synthetic NV21 preview frames: a uniform brightness, optionally with
 * a Code 128 barcode drawn into the luma plane. Distinct codes are collected until the requested
 * count, then answered as a comma-joined list in scan order. Dark frames add a flashlight hint to
 * the scan box tip, a button toggles the torch, and a refused camera permission shows a toast and
 * closes the screen.
 */
package com.selnevan.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.lorsabex.hcmobile.JsCall;
import com.lorsabex.hcmobile.MainActivity;
import com.selnevan.util.QRCodeView;
import com.selnevan.util.ZXingView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * The pending scanSN call; open sets it and the tests read its answer.
     */
    private JsCall call;

    /**
     * count is the number of distinct codes to collect, passed as a string; the permission must be
     * granted before the activity is launched, or it will ask for it.
     */
    private ScanActivity open(String count, boolean grant) {
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        MainActivity main = JsCall.startApp();
        call = JsCall.send(main, "PluginScanSn", "scanSN", count);
        return JsCall.launch(ScanActivity.class);
    }

    /** The camera the scanner opened. */
    public static Camera camera(ScanActivity scan) throws Exception {
        // The camera is a private field of QRCodeView, so it is read by reflection from the
        // zxingview.
        Field field = QRCodeView.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(scan.findViewById(R.id.zxingview));
    }

    /** Plays the camera: a preview frame (NV21) showing the barcode, or a plain frame of one brightness. */
    public static void frame(Camera camera, String code, int luminance) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 has a full-size luma plane followed by interleaved chroma at half size; for a
        // 640x480 preview this is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) luminance);
        // 128 is neutral chroma, so the frame is plain gray at the given luminance.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (code != null) {
            // The barcode takes three quarters of the width and a third of the height; at 640x480
            // that is 480x160.
            BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, size.width * 3 / 4, size.height / 3);
            for (int y = 0; y < bars.getHeight(); y++) {
                for (int x = 0; x < bars.getWidth(); x++) {
                    // The offset starts the bars at width/8 and height/3, which centers them
                    // horizontally: at 640x480, x runs from 80 to 559 and y from 160 to 319.
                    int index = (y + size.height / 3) * size.width + x + size.width / 8;
                    frame[index] = (byte) (bars.get(x, y) ? 0 : 255);
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Thirty idle rounds let decoding and its posted result finish before the test checks
        // anything.
        for (int i = 0; i < 30; i++) {
            JsCall.idle();
        }
    }

    @Test
    public void scanSnAnswersTheDistinctCodesInScanOrder() throws Exception {
        ScanActivity scan = open("3", true);
        Camera camera = camera(scan);
        frame(camera, "SN-A", 255);
        frame(camera, "SN-B", 255);
        // The repeated SN-A is ignored, so two distinct codes are still short of three and the
        // screen stays open.
        frame(camera, "SN-A", 255);
        assertFalse(scan.isFinishing());
        frame(camera, "SN-C", 255);
        // The third distinct code completes the set; the answer keeps first-seen order and the
        // activity finishes.
        assertEquals("OK SN-A,SN-B,SN-C", call.answer());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void darkFramesAddTheFlashlightHintAndTheButtonTogglesTheLight() throws Exception {
        ScanActivity scan = open("1", true);
        ZXingView view = scan.findViewById(R.id.zxingview);
        Camera camera = camera(scan);
        String tip = view.getScanBoxView().getTipText();
        // A frame at brightness 10 adds the hint line to the tip, and one at 200 puts the original
        // tip back.
        frame(camera, null, 10);
        assertEquals(tip + "\n环境过暗，请打开闪光灯", view.getScanBoxView().getTipText());
        frame(camera, null, 200);
        assertEquals(tip, view.getScanBoxView().getTipText());

        TextView light = scan.findViewById(R.id.open_flashlight);
        // Each click flips both the label and the camera's flash mode between torch and off.
        light.performClick();
        assertEquals("关闭闪光灯", light.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        light.performClick();
        assertEquals("打开闪光灯", light.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // The back view closes the screen.
        scan.findViewById(R.id.iv_back).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aRefusedCameraClosesTheScreen() {
        ScanActivity scan = open("1", false);
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        // A denied result for the camera request shows a toast and finishes the activity.
        scan.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("摄像头权限未获得允许", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }
}
