/*
 * Drives the simple OCR SDK through login and card scanning under Robolectric, with a
 * MockWebServer queuing the server's answers in order. The wehttp.server system property routes
 * the SDK's requests to that server. Four listeners turn each callback into a line in events and
 * each result into an entry in results, and await() polls events to tell when a step has finished.
 * Tests call login() first, then session() to open a recognition session, then feed() or scan()
 * with NV21 frames built by frame(). stop() quits recognition on the shared SDK instance so that
 * no session carries over into the next test.
 */
package com.webank.mbank.ocr;

import static com.webank.mbank.ocr.WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide;
import static com.webank.mbank.ocr.WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide;
import static com.webank.mbank.ocr.WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeDriverLicenseSide;
import static com.webank.mbank.ocr.WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide;
import static com.webank.mbank.ocr.WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseBackSide;
import static com.webank.mbank.ocr.WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseFrontSide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;

import com.webank.mbank.ocr.contants.WbCloudOcrError;
import com.webank.mbank.ocr.listeners.WbCloudOcrRecognizedResultListener;
import com.webank.mbank.ocr.listeners.WbCloudSimpleOcrLoginResult;
import com.webank.mbank.ocr.listeners.WbCloudSimpleOcrProgressListener;
import com.webank.mbank.ocr.listeners.WbCloudSimpleOcrWarningListener;
import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.mbank.ocr.net.Param;
import com.webank.mbank.ocr.net.ResultOfDriverLicense;
import com.webank.mbank.ocr.net.VehicleLicenseResultOriginal;
import com.webank.mbank.ocr.net.VehicleLicenseResultTranscript;
import com.webank.mbank.ocr.server.OcrServerStandIn;
import com.webank.mbank.ocr.tools.CameraGlobalDataUtils;
import com.webank.mbank.ocr.tools.WbCloudOcrConfig;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WbCloudOcrSimpleSDKTest {

    /**
     * Every synthetic frame is built at this 640x480 preview size, and the same size is passed to
     * the SDK with each frame.
     */
    private static final int W = 640;
    private static final int H = 480;

    private final MockWebServer server = new MockWebServer();
    /**
     * Callbacks may be added from SDK threads while the test thread polls the list, hence a
     * thread-safe list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<Object> results = new CopyOnWriteArrayList<>();
    /**
     * This gives "ORDER" plus at most nine digits, so at most 14 characters, well under the
     * 32-character limit that initRejectsEmptyArgumentsAndLongOrderNumbers checks.
     */
    private final String orderNo = "ORDER" + System.nanoTime() % 1000000000L;
    /**
     * getInstance() hands out one shared instance, so state such as the frame count set in one
     * test persists unless it is set again.
     */
    private WbCloudOcrSimpleSDK sdk;

    private final WbCloudSimpleOcrLoginResult login = new WbCloudSimpleOcrLoginResult() {
        @Override
        public void onLoginSuccess() {
            events.add("login");
        }

        @Override
        public void onLoginFailed(String code, String msg) {
            events.add("login failed " + code + " " + msg);
        }
    };
    private final WbCloudSimpleOcrProgressListener progress = new WbCloudSimpleOcrProgressListener() {
        @Override
        public void onRecognizingProcess(boolean clear, boolean inFrame, boolean tooSmall) {
            events.add("progress " + clear + " " + inFrame + " " + tooSmall);
        }
    };
    private final WbCloudSimpleOcrWarningListener warning = new WbCloudSimpleOcrWarningListener() {
        @Override
        public void onWarning(WbCloudOcrError error) {
            events.add("warning " + error.getCode());
        }
    };
    private final WbCloudOcrRecognizedResultListener finish = new WbCloudOcrRecognizedResultListener() {
        @Override
        public void onFinish(boolean success, WbCloudOcrError error, Object result) {
            // A finish with an error reads, for example, "finish false 100101"; without an error
            // it is just "finish true".
            events.add("finish " + success + (error == null ? "" : " " + error.getCode()));
            // A null result is stored as "" so that the indexes of results keep lining up with the
            // finish events.
            results.add(result == null ? "" : result);
        }
    };

    @Before
    public void start() throws Exception {
        server.start();
        // Set before any init call, so every request goes to the mock server while its Host header
        // still names the SDK's own hosts, as aFailedLoginRetriesOnceOnTheSecondServer checks.
        System.setProperty("wehttp.server", server.url("/").toString());
        WbCloudOcrConfig.getInstance().setWbUrl(false);
        sdk = WbCloudOcrSimpleSDK.getInstance();
    }

    @After
    public void stop() throws Exception {
        sdk.quitRecoginize();
        System.clearProperty("wehttp.server");
        server.shutdown();
    }

    /** Waits until the callbacks number n, and answers the last one. */
    private String await(int n) throws InterruptedException {
        // Polls every 10 ms, up to 500 times (about 5 s); n is the 1-based count of callbacks, so
        // with one event already recorded, await(2) waits for the next one.
        for (int i = 0; i < 500 && events.size() < n; i++) {
            Thread.sleep(10);
        }
        assertTrue("no callback " + n + " in " + events, events.size() >= n);
        return events.get(n - 1);
    }

    private void login() throws Exception {
        // The token T1 and sequence number B1 from this answer are what later uploads and
        // loginStoresTheTokenOrAnswersTheServersCode expect to see.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"msg\":\"ok\",\"csrfToken\":\"T1\",\"bizSeqNo\":\"B1\"}"));
        sdk.init(RuntimeEnvironment.getApplication(), orderNo, "APP1", "1.0.0", "N1", "U1", "S1", login);
        // Login must be the first callback of the test, so login() has to run before any scanning.
        assertEquals("login", await(1));
        // Takes the login request off the server's queue, so that a later takeRequest() returns
        // the upload instead.
        server.takeRequest();
    }

    /** Plays the camera: an NV21 frame, dark with a bright card of this size (in preview pixels), or with stripes. */
    private static byte[] frame(int cardWidth, int cardHeight, int edge) {
        // NV21 is W*H luma bytes followed by W*H/2 interleaved chroma bytes: 640*480*3/2 = 460800
        // bytes in all.
        byte[] frame = new byte[W * H * 3 / 2];
        // Chroma 128 is neutral, so the frame is grey-scale.
        Arrays.fill(frame, W * H, frame.length, (byte) 128);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Inside is the signed distance in pixels to the nearest card edge, divided by
                // edge and shifted by 0.5+0.5/edge. With edge 1, the card's first column (distance
                // 0) gives 1 and the column just outside (distance -1) gives 0, a sharp step. With
                // edge 12 the same step spreads over about 12 pixels. With cardWidth 0, x/8%2
                // instead gives vertical stripes 8 pixels wide.
                double inside = cardWidth == 0 ? (x / 8 % 2) : Math.min(Math.min(x - (W - cardWidth) / 2, (W + cardWidth) / 2 - x),
                        Math.min(y - (H - cardHeight) / 2, (H + cardHeight) / 2 - y)) / (double) edge + 0.5 + 0.5 / edge;
                // Clamped to 0..1, so luma runs from 40 (dark background) to 220 (bright card).
                frame[y * W + x] = (byte) (40 + 180 * Math.max(0, Math.min(1, inside)));
            }
        }
        return frame;
    }

    /**
     * The card covers 512x336 of the 640x480 preview (0.8 of the width, 0.7 of the height),
     * centred.
     */
    private static final byte[] CARD = frame(512, 336, 1);
    private static final byte[] BLURRED = frame(512, 336, 12);
    private static final byte[] NO_CARD = frame(0, 0, 1);
    /**
     * At 160x100 the card covers only a quarter of the width.
     */
    private static final byte[] SMALL = frame(160, 100, 1);

    /** Sends a frame and waits until it is handled. */
    private String feed(byte[] frame, WbCloudOcrSDK.WBOCRTYPEMODE type) throws InterruptedException {
        // The crop rectangle covers the whole real display, so the centred card lies inside it.
        Point screen = CameraGlobalDataUtils.getInstance(RuntimeEnvironment.getApplication()).getRealDisplaySize();
        int n = events.size();
        sdk.startRecoginizeSampleBuffer(frame, true, W, H, type, new Rect(0, 0, screen.x, screen.y), progress, warning, finish);
        // Each fed frame must yield exactly one callback within about 5 s, or await fails.
        String event = await(n + 1);
        // Pauses 30 ms after the callback before the next frame is sent.
        Thread.sleep(30);
        return event;
    }

    /** The first frame of a session opens it; frames within 300 ms of it are not looked at. */
    private void session(WbCloudOcrSDK.WBOCRTYPEMODE type) throws InterruptedException {
        // No callback is awaited for this opening frame.
        sdk.startRecoginizeSampleBuffer(CARD, true, W, H, type, new Rect(), progress, warning, finish);
        // Waits 350 ms, past the 300 ms window, so the next frame is looked at.
        Thread.sleep(350);
    }

    /** Two stable card frames upload; answers the result and the upload request. */
    private RecordedRequest scan(WbCloudOcrSDK.WBOCRTYPEMODE type, String answer) throws Exception {
        // The answer is queued before any frame, because the second stable frame triggers the
        // upload.
        server.enqueue(new MockResponse().setBody(answer));
        session(type);
        assertEquals("progress true true false", feed(CARD, type));
        assertEquals("finish true", feed(CARD, type));
        // Because login() already took the login request, this returns the upload.
        return server.takeRequest();
    }

    /**
     * Checks the multipart body as raw UTF-8 text, so each field must match byte for byte,
     * including its Content-Length header and the CRLFs.
     */
    private static void assertUpload(RecordedRequest request, String path, String... fields) {
        assertEquals(path, request.getRequestUrl().encodedPath());
        // Tag_appId carries the app id "APP1" given to init.
        assertEquals("APP1", request.getRequestUrl().queryParameter("Tag_appId"));
        String body = request.getBody().readUtf8();
        for (String field : fields) {
            assertTrue(field + " in " + body, body.contains(field));
        }
    }

    @Test
    public void initRejectsEmptyArgumentsAndLongOrderNumbers() {
        String[] args = {orderNo, "APP1", "1.0.0", "N1", "U1", "S1"};
        // Blanks each of the six string arguments in turn. events.get(i) is read without await, so
        // each failure callback must arrive during init itself.
        for (int i = 0; i < args.length; i++) {
            String[] a = args.clone();
            a[i] = "";
            sdk.init(RuntimeEnvironment.getApplication(), a[0], a[1], a[2], a[3], a[4], a[5], login);
            assertTrue(events.get(i), events.get(i).startsWith("login failed -20000 "));
        }
        // This order number is 33 characters long, one over the limit, and its failure is the
        // seventh callback, at index 6.
        sdk.init(RuntimeEnvironment.getApplication(), "123456789012345678901234567890123", "APP1", "1.0.0", "N1", "U1", "S1", login);
        assertEquals("login failed -20000 传入orderNo长度超过32位", events.get(6));
    }

    @Test
    public void loginStoresTheTokenOrAnswersTheServersCode() throws Exception {
        login();
        // The token and sequence number from the login answer are kept in Param's static state.
        assertEquals("T1", Param.getCsrfToken());
        assertEquals("B1", Param.getBizeSeqNo());
        server.enqueue(new MockResponse().setBody("{\"code\":\"66660004\",\"msg\":\"bad sign\"}"));
        sdk.init(RuntimeEnvironment.getApplication(), orderNo, "APP1", "1.0.0", "N1", "U1", "S2", login);
        // The server's own code and message are passed on unchanged to onLoginFailed.
        assertEquals("login failed 66660004 bad sign", await(2));
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/idap/ssoLogin", request.getRequestUrl().encodedPath());
        assertEquals("S2", request.getRequestUrl().queryParameter("sign"));
        assertEquals("U1", request.getRequestUrl().queryParameter("user_id"));
    }

    @Test
    public void aFailedLoginRetriesOnceOnTheSecondServer() throws Exception {
        // Two 502 answers: the first login request and its single retry both fail, and the failure
        // then ends with code 100101.
        server.enqueue(new MockResponse().setResponseCode(502));
        server.enqueue(new MockResponse().setResponseCode(502));
        sdk.init(RuntimeEnvironment.getApplication(), orderNo, "APP1", "1.0.0", "N1", "U1", "S1", login);
        assertTrue(await(1).startsWith("login failed 100101"));
        // The first request goes to the first host and the retry to the second; no third request
        // is made.
        assertEquals("miniprogram-kyc.tencentcloudapi.com", server.takeRequest().getHeader("Host"));
        assertEquals("idav6.ocr-service.example", server.takeRequest().getHeader("Host"));
    }

    @Test
    public void anIdCardsFrontThenItsBackAreRead() throws Exception {
        login();
        RecordedRequest front = scan(WBOCRSDKTypeFrontSide, "{\"code\":\"0\",\"result\":{\"ocrId\":\"OCR1\",\"name\":\"张三\",\"idcard\":\"110101199001011234\",\"orderNo\":\"" + orderNo + "\"}}");
        // The front side is uploaded with cardType 0 and the csrfToken from login.
        assertUpload(front, "/api/ocrapp/upload", "name=\"cardType\"\r\nContent-Length: 1\r\n\r\n0", "name=\"csrfToken\"", "T1", "filename=\"ID_card_front.jpg\"");
        EXIDCardResult card = (EXIDCardResult) results.get(0);
        assertEquals(1, card.type);
        assertEquals("张三", card.name);
        assertEquals("110101199001011234", card.cardNum);
        // The front image is saved as a file whose path is returned in the result.
        assertTrue(new File(card.frontFullImageSrc).isFile());

        RecordedRequest back = scan(WBOCRSDKTypeBackSide, "{\"code\":\"0\",\"result\":{\"ocrId\":\"OCR1\",\"authority\":\"北京市公安局\",\"validDate\":\"2020.01.01-2040.01.01\"}}");
        // The back-side upload sends back the ocrId from the front answer, together with a
        // one-character field of value 1 that is matched without its name.
        assertUpload(back, "/api/ocrapp/upload", "name=\"ocrId\"", "OCR1", "Content-Length: 1\r\n\r\n1");
        card = (EXIDCardResult) results.get(1);
        // Result type is 1 for the front side and 2 for the back.
        assertEquals(2, card.type);
        assertEquals("北京市公安局", card.office);
    }

    @Test
    public void aBankCardNumberOfAnotherLengthMustBeReadTwiceAlike() throws Exception {
        login();
        String answer = "{\"code\":\"0\",\"result\":{\"bankcardNo\":\"6222021234567\",\"bankcardNoPhoto\":\"\"}}";
        // Two answers are queued because the number is uploaded twice.
        server.enqueue(new MockResponse().setBody(answer));
        server.enqueue(new MockResponse().setBody(answer));
        session(WBOCRSDKTypeBankSide);
        assertEquals("progress true true false", feed(CARD, WBOCRSDKTypeBankSide));
        Point screen = CameraGlobalDataUtils.getInstance(RuntimeEnvironment.getApplication()).getRealDisplaySize();
        sdk.startRecoginizeSampleBuffer(CARD, true, W, H, WBOCRSDKTypeBankSide, new Rect(0, 0, screen.x, screen.y), progress, warning, finish);
        // The first upload yields no callback to await, so this waits up to about 5 s for the
        // server's request count to reach 2 (login plus that upload).
        for (int i = 0; i < 500 && server.getRequestCount() < 2; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        // Still only login and one progress event: the first reading of the 13-digit number
        // finished nothing.
        assertEquals(2, events.size());
        // The second reading of the same number finishes the scan.
        assertEquals("finish true", feed(CARD, WBOCRSDKTypeBankSide));
        assertUpload(server.takeRequest(), "/api/bankcardocrapp/upload", "filename=\"bank_card.jpg\"");
        assertEquals("6222021234567", ((EXBankCardResult) results.get(0)).bankcardNo);
    }

    @Test
    public void aBankCardScanOnTheServerStandInWarnsOfItsError() throws Exception {
        // The wehttp.server property is pointed at OcrServerStandIn's url, so the queued mock
        // server is not used; stop() still clears the property and shuts that server down.
        OcrServerStandIn standIn = new OcrServerStandIn();
        System.setProperty("wehttp.server", standIn.url());
        sdk.init(RuntimeEnvironment.getApplication(), orderNo, "APP1", "1.0.0", "N1", "U1", "S1", login);
        assertEquals("login", await(1));
        session(WBOCRSDKTypeBankSide);
        assertEquals("progress true true false", feed(CARD, WBOCRSDKTypeBankSide));
        // The upload ends in warning 400301 instead of a finish callback.
        assertEquals("warning 400301", feed(CARD, WBOCRSDKTypeBankSide));
        standIn.stop();
    }

    @Test
    public void licencesAreRead() throws Exception {
        login();
        // Scans run in order, so results indexes 0, 1 and 2 hold the driver licence, the vehicle
        // licence front and the vehicle licence back.
        assertUpload(scan(WBOCRSDKTypeDriverLicenseSide, "{\"code\":\"0\",\"result\":{\"name\":\"李四\",\"licenseNo\":\"D1\"}}"),
                "/api/driverlicenseocrapp/upload");
        assertTrue(((ResultOfDriverLicense) results.get(0)).imageSrc.endsWith("driver_license.jpg"));
        assertUpload(scan(WBOCRSDKTypeVehicleLicenseFrontSide, "{\"code\":\"0\",\"result\":{\"vehicleLicenseSide\":\"1\",\"plateNo\":\"京A12345\"}}"),
                "/api/vehiclelicenseocrapp/upload", "name=\"vehicleLicenseSide\"\r\nContent-Length: 1\r\n\r\n1");
        assertEquals("京A12345", ((VehicleLicenseResultOriginal) results.get(1)).plateNo);
        scan(WBOCRSDKTypeVehicleLicenseBackSide, "{\"code\":\"0\",\"result\":{\"vehicleLicenseSide\":\"2\",\"fileNumber\":\"110001\"}}");
        assertEquals("110001", ((VehicleLicenseResultTranscript) results.get(2)).fileNumber);
    }

    @Test
    public void hintsComeAfterTheSetNumberOfFramesInARow() throws Exception {
        login();
        // With a frame count of 1, every frame yields a hint.
        sdk.setFrameCount(1);
        session(WBOCRSDKTypeFrontSide);
        // The blurred card is reported as not clear, the stripes as not in frame, and the small
        // card as too small.
        assertEquals("progress false true false", feed(BLURRED, WBOCRSDKTypeFrontSide));
        assertEquals("progress true false false", feed(NO_CARD, WBOCRSDKTypeFrontSide));
        assertEquals("progress true false true", feed(SMALL, WBOCRSDKTypeFrontSide));
        sdk.setFrameCount(2);
        // With a frame count of 2, this first blurred frame yields no callback, so the count stays
        // at 4 (login plus three hints) and only the next blurred frame reports.
        sdk.startRecoginizeSampleBuffer(BLURRED, true, W, H, WBOCRSDKTypeFrontSide, new Rect(), progress, warning, finish);
        Thread.sleep(200);
        assertEquals(4, events.size());
        assertEquals("progress false true false", feed(BLURRED, WBOCRSDKTypeFrontSide));
        sdk.setFrameCount(1);
        // CARD spans 512 of 640 pixels (0.8), and with the size percent at 0.9 it now reports too
        // small and not in frame.
        sdk.setSizePercent(0.9f);
        assertEquals("progress true false true", feed(CARD, WBOCRSDKTypeFrontSide));
    }

    @Test
    public void anEmptyAnswerWarnsAndScanningGoesOnButATransportFailureEndsIt() throws Exception {
        login();
        server.enqueue(new MockResponse().setBody(""));
        session(WBOCRSDKTypeFrontSide);
        // The first frame's hint is left unchecked; the second frame triggers the upload.
        feed(CARD, WBOCRSDKTypeFrontSide);
        // An empty body yields warning -30000, and the session stays open for further frames.
        assertEquals("warning -30000", feed(CARD, WBOCRSDKTypeFrontSide));
        server.shutdown();
        // With the server gone the upload cannot connect, and the session ends with finish false
        // and code 100101.
        assertEquals("finish false 100101", feed(CARD, WBOCRSDKTypeFrontSide));
    }

    @Test
    public void landscapeFramesAreMeasuredInPreviewPixels() throws Exception {
        login();
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"result\":{\"ocrId\":\"OCR2\",\"name\":\"王五\"}}"));
        // The card covers 512x300 of the preview.
        byte[] half = frame(512, 300, 1);
        // The screen rectangle is exactly twice the 640x480 preview in each direction, and the
        // same Rect is passed as both rectangles.
        Rect screen = new Rect(0, 0, 1280, 960);
        for (int i = 0; i < 3; i++) {
            int n = events.size();
            sdk.startRecoginizeSampleBufferLandscape(half, false, W, H, WBOCRSDKTypeFrontSide, screen, screen, progress, warning, finish);
            // The first frame opens the session and is followed by a 350 ms wait; each later frame
            // is awaited, and the last one finishes.
            if (i == 0) {
                Thread.sleep(350);
            } else {
                await(n + 1);
            }
        }
        assertEquals("finish true", events.get(events.size() - 1));
        assertEquals("王五", ((EXIDCardResult) results.get(0)).name);
    }
}
