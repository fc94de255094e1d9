/*
 * Runs WbCloudOcrSimpleSDK end to end against a local OCR server object. The server's URL is
 * published as the wehttp.server system property, the example logs in, and then it feeds one
 * synthetic camera frame up to 30 times until a result arrives. Two latches order the steps.
 * loggedIn holds recognition back until either login callback fires, and done ends the frame loop
 * and the final wait. Both waits are capped at 10 s, and the example goes on after a timeout.
 */
package com.webank.mbank.ocr;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import com.lorsabex.hcmobile.StartApp;
import com.webank.mbank.ocr.contants.WbCloudOcrError;
import com.webank.mbank.ocr.listeners.WbCloudOcrRecognizedResultListener;
import com.webank.mbank.ocr.listeners.WbCloudSimpleOcrLoginResult;
import com.webank.mbank.ocr.listeners.WbCloudSimpleOcrProgressListener;
import com.webank.mbank.ocr.listeners.WbCloudSimpleOcrWarningListener;
import com.webank.mbank.ocr.server.OcrServerStandIn;
import com.webank.mbank.ocr.tools.CameraGlobalDataUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WbCloudOcrSimpleSDK against the OCR server stand-in of stubs/: it logs in, then reads the front of
 * an ID card from camera frames made from the image file named as the first argument, and prints the
 * login, progress and result callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class WbCloudOcrExample {

    public static void main(String[] args) {
        StartApp.run(WbCloudOcrExample.class, args);
    }

    @Test
    public void read() throws Exception {
        OcrServerStandIn server = new OcrServerStandIn();
        // Set before init so the property is in place for the login.
        System.setProperty("wehttp.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        final CountDownLatch loggedIn = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        WbCloudOcrSimpleSDK sdk = WbCloudOcrSimpleSDK.getInstance();
        // Both login callbacks release the latch, so after a failed login the example still goes
        // on to recognition and prints what happens.
        sdk.init(app, "ORDER20261217001", "IDA000001", "1.0.0", "nonce42", "user42", "sign42", new WbCloudSimpleOcrLoginResult() {
            @Override
            public void onLoginSuccess() {
                System.out.println("login: success");
                loggedIn.countDown();
            }

            @Override
            public void onLoginFailed(String code, String msg) {
                System.out.println("login failed: " + code + " " + msg);
                loggedIn.countDown();
            }
        });
        // await returns false after 10 s, and the example carries on regardless.
        loggedIn.await(10, TimeUnit.SECONDS);

        Bitmap image = BitmapFactory.decodeFile(System.getProperty("start.file", "src/example/ocr-card.png"));
        int width = image.getWidth();
        int height = image.getHeight();
        // The buffer holds a 4:2:0 frame: width*height luma bytes plus half as many chroma bytes.
        // For example, 640x400 gives 256000 + 128000 = 384000 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // The chroma bytes are set to 128, the neutral value, so the frame carries only greyscale.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = image.getPixel(x, y);
                // This is integer BT.601 luma. Pure red (255, 0, 0), for example, gives
                // 255*299/1000 = 76.
                frame[y * width + x] = (byte) ((Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000);
            }
        }
        // The whole screen, as the SDK's helper measures it, is passed as the recognition area.
        Point screen = CameraGlobalDataUtils.getInstance(app).getRealDisplaySize();
        // At most 30 frames are sent, 200 ms apart, about 6 s in all. The loop stops early once
        // onFinish has counted done down.
        for (int i = 0; i < 30 && done.getCount() > 0; i++) {
            sdk.startRecoginizeSampleBuffer(frame, true, width, height, WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide,
                    new Rect(0, 0, screen.x, screen.y), new WbCloudSimpleOcrProgressListener() {
                        @Override
                        public void onRecognizingProcess(boolean clear, boolean inFrame, boolean tooSmall) {
                            System.out.println("progress: clear " + clear + ", in frame " + inFrame + ", too small " + tooSmall);
                        }
                    }, new WbCloudSimpleOcrWarningListener() {
                        @Override
                        public void onWarning(WbCloudOcrError error) {
                            System.out.println("warning: " + error);
                        }
                    }, new WbCloudOcrRecognizedResultListener() {
                        @Override
                        public void onFinish(boolean success, WbCloudOcrError error, Object result) {
                            System.out.println("result: " + success + (error == null ? "" : " " + error));
                            // Prints the result's public fields by reflection. A null result
                            // prints only the success line.
                            for (Field field : result == null ? new Field[0] : result.getClass().getFields()) {
                                try {
                                    System.out.println("  " + field.getName() + " = " + field.get(result));
                                } catch (IllegalAccessException e) {
                                    throw new IllegalStateException(e);
                                }
                            }
                            done.countDown();
                        }
                    });
            Thread.sleep(200);
        }
        // Waits up to 10 s more for a result that comes after the last frame, then ends
        // recognition and stops the server.
        done.await(10, TimeUnit.SECONDS);
        sdk.quitRecoginize();
        server.stop();
    }
}
