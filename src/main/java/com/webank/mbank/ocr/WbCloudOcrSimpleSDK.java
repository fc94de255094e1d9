/*
 * Drives a camera-frame card scanner against a remote OCR service. init checks the login
 * parameters into the static Param holder, sets default thresholds and builds the HTTP client, and
 * the configuration-pull callback then sends the login request. Frames passed to either
 * startRecoginize method go through the isReady gate, so at most one frame at a time reaches a
 * single background HandlerThread. There, native code crops the frame, rejects blurry frames,
 * finds the card border and checks how much of the capture area the card fills. After two
 * consecutive good frames the frame is saved as a JPEG and uploaded to the endpoint for its scan
 * type, and the response reaches the result or warning listener. Listeners and frame geometry are
 * fixed on a session's first frame; a delivered result, a terminal error or quitRecoginize sets
 * isFirstTimeInit again so the next frame starts a fresh session.
 */
package com.webank.mbank.ocr;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.webank.crashreport.CrashReport;
import com.tencent.fujikoli.recdetectdemo.Jni.ScanRecNative;
import com.webank.mbank.ocr.contants.WbCloudOcrError;
import com.webank.mbank.ocr.listeners.WbCloudOcrRecognizedResultListener;
import com.webank.mbank.ocr.listeners.WbCloudSimpleOcrLoginResult;
import com.webank.mbank.ocr.listeners.WbCloudSimpleOcrProgressListener;
import com.webank.mbank.ocr.listeners.WbCloudSimpleOcrWarningListener;
import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.mbank.ocr.net.GetBankCardResult;
import com.webank.mbank.ocr.net.GetDriverLicenseResult;
import com.webank.mbank.ocr.net.GetIDCardResultFirst;
import com.webank.mbank.ocr.net.GetIDCardResultSecond;
import com.webank.mbank.ocr.net.GetVehicleLicenseResultFirst;
import com.webank.mbank.ocr.net.GetVehicleLicenseResultSecond;
import com.webank.mbank.ocr.net.LoginRequest;
import com.webank.mbank.ocr.net.Param;
import com.webank.mbank.ocr.net.Result;
import com.webank.mbank.ocr.net.ResultOfBank;
import com.webank.mbank.ocr.net.ResultOfDriverLicense;
import com.webank.mbank.ocr.net.VehicleLicenseResult;
import com.webank.mbank.ocr.net.VehicleLicenseResultOriginal;
import com.webank.mbank.ocr.net.VehicleLicenseResultTranscript;
import com.webank.mbank.ocr.tools.CameraGlobalDataUtils;
import com.webank.mbank.ocr.tools.CdnConfigPuller;
import com.webank.mbank.ocr.tools.Utils;
import com.webank.mbank.ocr.tools.WbCloudOcrConfig;
import com.webank.mbank.wehttp2.WeHttp;
import com.webank.mbank.wehttp2.WeLog;
import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.net.BaseResponse;
import com.webank.normal.tools.WLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Singleton that holds all scan state. Its fields are written on the caller's thread and on the
 * decode thread, but only instance and isReady are declared volatile.
 */
public class WbCloudOcrSimpleSDK {
    private static final String TAG = WbCloudOcrSimpleSDK.class.getSimpleName();
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built object;
     * quitRecoginize sets it back to null.
     */
    private static volatile WbCloudOcrSimpleSDK instance = null;
    /**
     * Built by initHttpClient during init, and every login and upload request goes through it, so
     * it stays null until init has run.
     */
    private WeOkHttp httpClient;
    private WbCloudSimpleOcrLoginResult wbCloudSimpleOcrLoginResult;
    private WbCloudSimpleOcrProgressListener wbCloudSimpleOcrProgressListener;
    private WbCloudSimpleOcrWarningListener wbCloudSimpleOcrWarningListener;
    private WbCloudOcrRecognizedResultListener wbCloudOcrResultListener;
    /**
     * Single worker thread that runs the detection step, paired with decodeHandler below. Both are
     * created on a session's first frame when absent and are cleared together by stopDecodeThread.
     */
    private HandlerThread decodeThread;
    /**
     * Holds the last bank card number read when it was neither 16 nor 19 digits long, so
     * handleBankCardResponse can require the same number twice in a row. Only
     * handleBankCardResponse writes it.
     */
    private EXBankCardResult bankCardResult;
    private Handler decodeHandler;
    /**
     * Login trigger built in initConfig and handed to CdnConfigPuller in initDeviceInfo; both of
     * its outcomes run requestLogin.
     */
    private WbCloudOcrSDK.PullCdnCallback cdnCallback;
    /**
     * A frame whose native blur score is below this counts as blurry; initConfig sets 0.55 and
     * setBankCardBlur overrides it.
     */
    private float blurBankCard;//银行卡模糊度
    /**
     * Used as the blur threshold for every non-bank scan type on the portrait path; initConfig
     * sets 0.5.
     */
    private float blurFrontCard;//身份证模糊度
    /**
     * Supplies the real display size and maps the on-screen capture rectangle into preview
     * coordinates; detection stops at its null check until init has set it.
     */
    private CameraGlobalDataUtils globalDataUtils;
    /**
     * Length a same-kind failure streak (blurry, no border, too small) must reach before the
     * progress listener hears of it; with 5, the fifth consecutive blurry frame is the first to
     * trigger the hint.
     */
    private int tpFrameCount = 5;
    /**
     * Type, preview size and orientation are fixed on a session's first frame, and later frames of
     * that session use these values even if the caller passes others.
     */
    private WbCloudOcrSDK.WBOCRTYPEMODE type;
    private int previewWidth;
    private int previewHeight;
    private boolean isPortrait;
    private int timeLimit = 1000;
    /**
     * Gate that allows one frame in flight. startDetect clears it before posting, and
     * resetForNextFrame, notifyError and the success paths set it again. Volatile because the
     * decode thread writes it while the camera caller reads it.
     */
    private volatile boolean isReady = true;
    /**
     * True until a session's first frame fixes listeners and geometry; set again when a result is
     * delivered, a terminal error occurs or quitRecoginize runs.
     */
    private boolean isFirstTimeInit = true;
    /**
     * Directory for captured JPEGs under the app's internal files dir, set at the end of init;
     * createImageFile appends file names to it.
     */
    private String filePath;
    /**
     * File written by the latest saveAndUpload; the response handlers report its absolute path as
     * the full image.
     */
    private File imageFile;
    /**
     * Minimum ratio of detected card area to capture rectangle area; initConfig sets 0.4.
     */
    private float sizePercent;
    /**
     * Consecutive-frame counters, one per outcome: too-small area, good area, blurry frame, no
     * border. Each check raises one counter and zeroes the others, so only an unbroken streak
     * reaches a threshold.
     */
    private int errorCountRatio = 0;
    private int moveCount = 0;
    private int wbBlurTimes;
    private int wbNoBorderTimes;
    /**
     * Time of a session's first frame; detection starts only once more than 300 ms have passed
     * since then.
     */
    private long lastTime;


    /**
     * Private so getInstance is the only way to build one; until init runs, all settings come from
     * the field initializers.
     */
    private WbCloudOcrSimpleSDK() {

    }


    /**
     * Sets up the crash reporting library with the application context, channel and package name,
     * then starts it; a null context skips all of this.
     */
    private static void initCrashReport(Context context) {
        if (context == null) return;
        Context ctx = context.getApplicationContext();
        String buglyID = "YOUR_BUGLY_APP_ID";
        CrashReport.setSdkExtraData(ctx, buglyID, "v2.6.15");
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(ctx);
        strategy.setAppChannel("pro");
        strategy.setAppPackageName(context.getApplicationContext().getPackageName());
        strategy.setAppVersion("v2.6.15");
        CrashReport.putUserData(ctx, "webank", "pro");
        CrashReport.initCrashReport(ctx, buglyID, false, strategy);
    }

    /**
     * 获取单例实例
     */
    public static WbCloudOcrSimpleSDK getInstance() {
        // Double-checked locking: the first read skips the lock once the object exists, and the
        // second check inside the lock stops two threads that both saw null from each creating
        // one.
        if (instance == null) {
            synchronized (WbCloudOcrSimpleSDK.class) {
                if (instance == null) {
                    instance = new WbCloudOcrSimpleSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 主要在初始化配置阶段使用，和登陆相关
     */
    public void init(Context context, String orderNo, String appId, String version, String nonce,
                     String userId, String sign, WbCloudSimpleOcrLoginResult wbCloudSimpleOcrLoginResult) {
        // Stored before any check so every validation failure below can be reported through
        // notifyLoginFailed.
        this.wbCloudSimpleOcrLoginResult = wbCloudSimpleOcrLoginResult;
        if (context == null) {
            notifyLoginFailed("传入context为空！");
            return;
        }
        // Parameters are checked in order, and the first empty or invalid one ends init with code
        // -20000, so nothing after it runs, not even login. For example, a 33-character orderNo is
        // rejected here.
        if (!TextUtils.isEmpty(orderNo)) {
            if (orderNo.length() > 32) {//外部校验参数，知道它错在哪里
                WLogger.e(TAG, "传入orderNo长度超过32位!");
                notifyLoginFailed("传入orderNo长度超过32位");
                return;
            }

            // A new order number clears the stored ocrId, so the next ID card or vehicle license
            // upload uses the First request instead of the Second one tied to the old order; the
            // same orderNo keeps the ocrId.
            if (!orderNo.equals(Param.getOrderNo())) {
                WLogger.d(TAG, "订单号不同");
                Param.setOcrId(null);
                Param.setOrderNo(orderNo);
            } else WLogger.d(TAG, "订单号相同");
        } else {
            WLogger.e(TAG, "orderNo is null!");
            notifyLoginFailed("传入orderNo为空");
            return;
        }
        // appId, version, nonce, userId and sign go into Param unchanged and later form the login
        // query.
        if (!TextUtils.isEmpty(appId)) {
            Param.setAppId(appId);
        } else {
            WLogger.e(TAG, "appId is null!");
            notifyLoginFailed("传入appId为空");
            return;
        }

        if (!TextUtils.isEmpty(version)) {
            Param.setVersion(version);
        } else {
            WLogger.e(TAG, "version is null!");
            notifyLoginFailed("传入version为空");
            return;
        }

        if (!TextUtils.isEmpty(nonce)) {
            Param.setNonce(nonce);
        } else {
            WLogger.e(TAG, "nonce is null!");
            notifyLoginFailed("传入nonce为空");
            return;
        }

        if (!TextUtils.isEmpty(userId)) {
            Param.setUserId(userId);
        } else {
            WLogger.e(TAG, "userId is null!");
            notifyLoginFailed("传入userId为空");
            return;
        }

        if (!TextUtils.isEmpty(sign)) {
            Param.setSign(sign);
        } else {
            WLogger.e(TAG, "sign is null!");
            notifyLoginFailed("传入sign为空");
            return;
        }

        // These steps must run in this order: the HTTP client must exist before login, and
        // initConfig must build cdnCallback before initDeviceInfo hands it to CdnConfigPuller,
        // which is what starts login.
        initCrashReport(context);//初始化bugly上报

        initHttpClient();

        initConfig();

        initDeviceInfo(context);

        // The detection step returns at once without this helper.
        globalDataUtils = CameraGlobalDataUtils.getInstance(context.getApplicationContext());

        // The trailing slash lets createImageFile append the file name directly.
        filePath = context.getFilesDir().getAbsolutePath() + "/ocr/";
    }

    /**
     * Reports an input error with the fixed code -20000, and does nothing when no login listener
     * was given.
     */
    private void notifyLoginFailed(String msg) {
        if (wbCloudSimpleOcrLoginResult != null) {
            wbCloudSimpleOcrLoginResult.onLoginFailed("-20000", msg);
        }
    }

    /**
     * This stops the decode thread and drops the listeners and the singleton reference. The next
     * getInstance builds a new object with default thresholds and no HTTP client, so init must be
     * called again before scanning.
     */
    public void quitRecoginize() {
        WLogger.d(TAG, "quitRecoginize");
        isReady = true;//退出初始化状态
        isFirstTimeInit = true;//下次使用SDK时需要初始化
        // Stopping the thread also removes any frame still queued, so no detection runs after
        // quitting.
        stopDecodeThread();

        if (wbCloudSimpleOcrProgressListener != null) {
            wbCloudSimpleOcrProgressListener = null;
        }
        if (wbCloudSimpleOcrWarningListener != null) {
            wbCloudSimpleOcrWarningListener = null;
        }
        if (wbCloudOcrResultListener != null) {
            wbCloudOcrResultListener = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 设置身份证模糊度
     */
    public void setIdCardBlur(float idCardBlur) {
        // Applies to frames processed after the call. init resets it to 0.5, so call this after
        // init.
        blurFrontCard = idCardBlur;
    }

    /**
     * 设置银行卡模糊度
     */
    public void setBankCardBlur(float bankCardBlur) {
        // Applies to frames processed after the call. init resets it to 0.55, so call this after
        // init.
        blurBankCard = bankCardBlur;
    }


    /**
     * 设置触发识别提示回调所需的连续帧数，默认是 5
     */
    public void setFrameCount(int frameCount) {
        // The streak counters are compared with >=, so a value of 1 or less sends the hint on
        // every failing frame.
        tpFrameCount = frameCount;
    }

    /**
     * 设置有效区域占比
     */
    public void setSizePercent(float sizePercent) {
        // Compared as a fraction, e.g. 0.4 means 40 percent. init resets it to 0.4, so set it
        // after init.
        this.sizePercent = sizePercent;
    }

    /**
     * 设置时间间隔，默认值为1000
     */
    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    /**
     * 开始识别，需要传入通过camera获取的data
     */
    public void startRecoginizeSampleBuffer(byte[] data,//相机回调的数据
                                            boolean portrait, int width, int height,
                                            WbCloudOcrSDK.WBOCRTYPEMODE scanType,//识别的类型
                                            Rect rect,
                                            WbCloudSimpleOcrProgressListener onProgressListener,
                                            WbCloudSimpleOcrWarningListener onWarningListener,
                                            WbCloudOcrRecognizedResultListener onResultListener
    ) {
        // Both checks throw instead of reporting through a listener, so the caller sees a bad
        // argument at once.
        if (data == null) {
            throw new IllegalArgumentException("input camera data is null!");
        }
        if (rect == null) {
            throw new IllegalArgumentException("input rect is null!");
        }

        // Only the first frame of a session stores listeners, size, orientation and type; the same
        // arguments on later frames are ignored until the session ends.
        if (isFirstTimeInit)//仅第一次完成初始化工作
        {
            WLogger.d(TAG, "First time need  init listeners：type=" + scanType);
            isFirstTimeInit = false;
            // Starts the 300 ms warm-up measured by the check below.
            lastTime = System.currentTimeMillis();
            this.wbCloudSimpleOcrProgressListener = onProgressListener;
            this.wbCloudSimpleOcrWarningListener = onWarningListener;
            this.wbCloudOcrResultListener = onResultListener;
            previewWidth = width;
            previewHeight = height;
            isPortrait = portrait;
            type = scanType;

            // The decode thread is created only if none exists, so it is reused across sessions.
            // Only a terminal error or quitRecoginize (stopDecodeThread) clears it.
            if (decodeThread == null) {
                WLogger.d(TAG, "new decode Thread!");
                decodeThread = new HandlerThread("decodeThread");
                decodeThread.start();
                decodeHandler = new Handler(decodeThread.getLooper()); //创建解码线程
            }
            // Counters start at zero each session, so a streak left from an earlier session cannot
            // trigger a hint or an upload.
            moveCount = 0;
            wbBlurTimes = 0;
            wbNoBorderTimes = 0;
            errorCountRatio = 0;
        }
        // Frames within 300 ms of the session's first frame are dropped; a frame arriving 250 ms
        // in is only logged.
        if (System.currentTimeMillis() - lastTime > 300) //延迟300ms后才开始检测
        {
            startDetect(data, rect);
        } else {
            WLogger.d(TAG, "wait 300ms then can start recognize");
        }
    }

    /**
     * Handles sessions the same way as startRecoginizeSampleBuffer, but also takes the on-screen
     * preview rectangle, which is passed on so the capture rectangle is mapped against it instead
     * of against the full display.
     */
    public void startRecoginizeSampleBufferLandscape(byte[] data,//相机回调的数据
                                                     boolean portrait, int width, int height,
                                                     WbCloudOcrSDK.WBOCRTYPEMODE scanType,//识别的类型
                                                     Rect captureFrameRect, Rect previewFrameRect,
                                                     WbCloudSimpleOcrProgressListener onProgressListener,
                                                     WbCloudSimpleOcrWarningListener onWarningListener,
                                                     WbCloudOcrRecognizedResultListener onResultListener
    ) {
        if (data == null) {
            throw new IllegalArgumentException("input camera data is null!");
        }
        if (captureFrameRect == null) {
            throw new IllegalArgumentException("input rect is null!");
        }

        if (isFirstTimeInit)//仅第一次完成初始化工作
        {
            WLogger.d(TAG, "First time need  init listeners：type=" + scanType);
            isFirstTimeInit = false;
            lastTime = System.currentTimeMillis();
            this.wbCloudSimpleOcrProgressListener = onProgressListener;
            this.wbCloudSimpleOcrWarningListener = onWarningListener;
            this.wbCloudOcrResultListener = onResultListener;
            previewWidth = width;
            previewHeight = height;
            isPortrait = portrait;
            type = scanType;

            if (decodeThread == null) {
                WLogger.d(TAG, "new decode Thread!");
                decodeThread = new HandlerThread("decodeThread");
                decodeThread.start();
                decodeHandler = new Handler(decodeThread.getLooper()); //创建解码线程
            }
            moveCount = 0;
            wbBlurTimes = 0;
            wbNoBorderTimes = 0;
            errorCountRatio = 0;
        }
        if (System.currentTimeMillis() - lastTime > 300) //延迟300ms后才开始检测
        {
            startDetectLandscape(data, captureFrameRect, previewFrameRect);
        } else {
            WLogger.d(TAG, "wait 300ms then can start recognize");
        }
    }

    /**
     * 开始检测，需要开启一个子线程
     */
    private void startDetect(final byte[] previewData, final Rect captureFrameRect) {
        WLogger.d(TAG, "startDetect:" + isReady);
        try {
            if (isReady) {
                isReady = false;
                decodeHandler.post(new Runnable() {
                    public void run() {
                        checkBlurAndBorder(previewData, captureFrameRect);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Landscape counterpart that posts checkBlurAndBorderLandscape under the same isReady gate.
     */
    private void startDetectLandscape(final byte[] previewData, final Rect captureFrameRect, final Rect previewFrameRect) {
        WLogger.d(TAG, "startDetect:" + isReady);
        try {
            if (isReady) {
                isReady = false;
                decodeHandler.post(new Runnable() {
                    public void run() {
                        checkBlurAndBorderLandscape(previewData, captureFrameRect, previewFrameRect);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 将Camera的YUV420转成jpg图片
     *
     * @param data         yuv 原始数据
     * @param lastFilePath 保存的目标文件
     */
    private boolean saveYuvAsJpeg(byte[] data, File lastFilePath) {
        // Encodes the whole frame, not just the capture rectangle. In portrait the NV21 data is
        // rotated 90 degrees and width and height are swapped, so a 1920x1080 frame becomes
        // 1080x1920.
        int w = previewWidth;
        int h = previewHeight;
        if (isPortrait) {
            data = Utils.rotateYUV420Degree90(data, previewWidth, previewHeight);
            int tmp = w;
            w = h;
            h = tmp;
        }
        Rect rect = new Rect(0, 0, w, h);

        YuvImage yuvImg;
        try {
            // Returns false if the image cannot be built, and saveAndUpload then reopens the gate
            // for the next frame.
            yuvImg = new YuvImage(data, ImageFormat.NV21, w, h, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(lastFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // Quality 40 on the 0 to 100 JPEG scale.
        yuvImg.compressToJpeg(rect, 40, fos);

        // A flush or close failure also returns false, so the frame is not uploaded.
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    private void initHttpClient() {

        // Logging to the logger and to a local file named with the current time both follow the
        // configuration's log flag.
        WLogger.setEnable(WbCloudOcrConfig.getInstance().isEnableLog(), "wbOcr");

        if (WbCloudOcrConfig.getInstance().isEnableLog()) {
            WLogger.localLogFileName("WeOcrLog_" + System.currentTimeMillis());
        }

        String url = null;

        // Both sides of the comparison are literals, so the first base URL is the one used.
        if ("pro".equals("pro")) {
            url = "https://miniprogram-kyc.tencentcloudapi.com/";
        } else if ("pro".equals("sit")) {
            url = "https://miniprogram-kyc-test.tencentcloudapi.com/";
        }

        // Sets 20 for each of the three timeouts, logs full bodies only when logging is enabled,
        // and keeps cookies in memory for the client's lifetime.
        httpClient = new WeOkHttp();
        httpClient.config().timeout(20, 20, 20)
                .log(WbCloudOcrConfig.getInstance().isEnableLog() ? WeLog.Level.BODY : WeLog.Level.NONE, new WeLog.Logger() {
                    @Override
                    public void log(String message) {
                        WLogger.d("WeHttp", message);
                    }
                })
                .cookieMemory().baseUrl(url);

    }

    /**
     * Builds a fresh local result; the field with the same name is left as it is. It copies the
     * text fields, decodes the base64 cropped card-number image into a Bitmap and attaches the
     * saved frame's path.
     */
    private void onBankCardResult(ResultOfBank resultBank) {

        EXBankCardResult bankCardResult = new EXBankCardResult();
        bankCardResult.ocrId = resultBank.ocrId;

        bankCardResult.bankcardNo = resultBank.bankcardNo;
        bankCardResult.orderNo = resultBank.orderNo;
        bankCardResult.bankcardValidDate = resultBank.bankcardValidDate;
        bankCardResult.warningCode = resultBank.warningCode;
        bankCardResult.warningMsg = resultBank.warningMsg;
        byte[] bitmapArray = android.util.Base64.decode(resultBank.bankcardNoPhoto, android.util.Base64.DEFAULT);
        bankCardResult.bankcardNoPhoto = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        bankCardResult.bankcardFullPhoto = imageFile.getAbsolutePath();
        bankCardResult.multiWarningCode = resultBank.multiWarningCode;
        bankCardResult.multiWarningMsg = resultBank.multiWarningMsg;

        bankCardResult.clarity = resultBank.clarity;

        // The gate stays closed unless a result listener takes the result; then the session ends
        // and the next frame starts a new one.
        isReady = false;

        if (wbCloudOcrResultListener != null) {
            wbCloudOcrResultListener.onFinish(true, null, bankCardResult);
            isFirstTimeInit = true;
            isReady = true;
        }
    }

    /**
     * Stores a semicolon-separated key=value device string in Param, then starts the configuration
     * pull whose callback logs in.
     */
    private void initDeviceInfo(Context context) {
        if (context == null) return;
        String openid = Utils.getDeviceId(context);//设备唯一标识
        String sdkIntverion = String.valueOf(Build.VERSION.SDK_INT);
        String deviceModel = Build.MODEL;
        Param.setDeviceInfo(
                "di=" + openid + ";dt=Android;dv=" + sdkIntverion + ";dm=" + deviceModel
                        + ";st=" + Utils.getNetWorkState(context) + ";wv=v2.6.15");

        // The puller is not kept. Login depends on it calling cdnCallback, which initConfig must
        // already have set.
        new CdnConfigPuller(deviceModel, sdkIntverion, cdnCallback);

    }

    /**
     * Sends the login request built in cdnCallback; if the first attempt fails, it switches to the
     * other base URL and retries once.
     */
    private void requestLogin(String str) {
        WLogger.d(TAG, "getLoginState");
        LoginRequest.requestExec(httpClient, str, new WeReq.Callback<LoginRequest.LoginResponse>() {
            public void onFailed(WeReq req, WeReq.ErrType errType, int code, String msg, IOException err) {
                WLogger.e(TAG, "LoginRequest failed! " + msg);
                // isWbUrl works as a one-shot retry flag. It is set before retrying, so a second
                // failure falls through and reports 100101; if an earlier session already set it,
                // no retry happens.
                if (!WbCloudOcrConfig.getInstance().isWbUrl()) {
                    WLogger.w(TAG, "try again using ida.ocr-service.example");
                    WbCloudOcrConfig.getInstance().setWbUrl(true);
                    String baseUrl = null;
                    if ("pro".equals("pro")) {
                        baseUrl = "https://idav6.ocr-service.example/";
                    } else if ("pro".equals("sit")) {
                        baseUrl = "https://idav6.test.ocr-service.example/";
                    }
                    // Sets the new base URL on the WeHttp configuration and retries with the same
                    // path string.
                    WeHttp.config().baseUrl(baseUrl);
                    requestLogin(str);
                } else if (wbCloudSimpleOcrLoginResult != null) {
                    wbCloudSimpleOcrLoginResult.onLoginFailed("100101", msg);
                }
            }

            public void onStart(WeReq weReq) {
            }

            public void onFinish() {
            }

            // Success needs a non-null response, a code of exactly 0 and a csrfToken. The token
            // and the business sequence number are stored in Param for later requests. Missing
            // parts report -10000, and a non-zero code goes to the listener unchanged.
            public void onSuccess(WeReq weReq, LoginRequest.LoginResponse baseResponse) {
                if (baseResponse != null) {
                    if (!TextUtils.isEmpty(baseResponse.code)) {
                        if (baseResponse.code.equals("0")) {
                            if (baseResponse.csrfToken != null) {
                                Param.setCsrfToken(baseResponse.csrfToken);
                                Param.setBizeSeqNo(baseResponse.bizSeqNo);

                                if (wbCloudSimpleOcrLoginResult != null) {
                                    wbCloudSimpleOcrLoginResult.onLoginSuccess();
                                }
                            } else {
                                WLogger.w(TAG, "csrfToken is null!");
                                if (wbCloudSimpleOcrLoginResult != null) {
                                    wbCloudSimpleOcrLoginResult.onLoginFailed("-10000", "csrfToken is null!");
                                }
                            }

                        } else {
                            WLogger.w(TAG, "baseResponse code:" + baseResponse.code + "; Msg: " + baseResponse.msg);
                            if (wbCloudSimpleOcrLoginResult != null) {
                                wbCloudSimpleOcrLoginResult.onLoginFailed(baseResponse.code, baseResponse.msg);
                            }
                        }
                    } else {
                        WLogger.w(TAG, "baseResponse.code is null!");
                        if (wbCloudSimpleOcrLoginResult != null) {
                            wbCloudSimpleOcrLoginResult.onLoginFailed("-10000", "baseResponse.code is null!");
                        }
                    }

                } else {
                    WLogger.w(TAG, "baseResponse is null!");
                    if (wbCloudSimpleOcrLoginResult != null) {
                        wbCloudSimpleOcrLoginResult.onLoginFailed("-10000", "baseResponse is null!");
                    }
                }
            }
        });
    }

    /**
     * 在子线程处理识别的核心过程
     */
    private void checkBlurAndBorder(byte[] previewData, Rect captureFrameRect) {
        // Runs on the decode thread for one frame. Past the null check, each outcome either
        // reopens the gate through resetForNextFrame or moves on to saveAndUpload, which leaves it
        // closed until the upload is handled.
        WLogger.d(TAG, "preClearAndBorderDetect:" + captureFrameRect.toString());

        if (globalDataUtils == null) {
            WLogger.e(TAG, "globalDataUtils is null!");
            return;
        }

        //计算拉伸倍数，换算坐标
        Point screenPoint = globalDataUtils.getRealDisplaySize();
        // Preview frames are landscape while the display is portrait, so screen x is scaled
        // against preview height and screen y against preview width. A 720x1280 screen and a
        // 1920x1080 preview give ratioX = 720/1080 ≈ 0.667 and ratioY = 1280/1920 ≈ 0.667.
        float ratioX = (float) screenPoint.x / previewHeight;
        float ratioY = (float) screenPoint.y / previewWidth;

        WLogger.d(TAG, "previewSize:" + previewWidth + "x" + previewHeight +
                ",screenSize:" + screenPoint.toString() + ",ratioX=" + ratioX + ",ratioY=" + ratioY);

        // Maps the on-screen capture rectangle into preview coordinates using these ratios.
        Rect previewCaptureRect = globalDataUtils.getPreviewCaptureRect(captureFrameRect, ratioX, ratioY);

        WLogger.d(TAG, "previewCaptureRect:" + previewCaptureRect.toString());

        // convert to RGB and crop
        ScanRecNative.nativeYUV2RGB(previewData, previewWidth, previewHeight, previewCaptureRect.left,
                previewCaptureRect.top, previewCaptureRect.right, previewCaptureRect.bottom);

        // The native blur and detect calls take no image argument, so they work on the cropped RGB
        // image the conversion above left in native state; that conversion must come first.
        double blur_value;
        double blur_thre;
        // The detectors fill eight ints, the x,y pairs of four corners in order; dstBorder holds
        // those corners rotated into portrait coordinates.
        int[] border = new int[8];
        int[] dstBorder = new int[8];

        //先判断模糊，如果模糊则直接返回准备下一帧
        blur_value = ScanRecNative.nativeBlurDetect();

        // Bank cards use blurBankCard and every other scan type uses blurFrontCard. A score of
        // 0.52 passes the 0.5 threshold but counts as blurry for a bank card at 0.55.
        blur_thre = type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide) ? blurBankCard : blurFrontCard;

        WLogger.d(TAG, "blur=" + blur_value + ",blurThreshold=" + blur_thre);

        if (blur_value < blur_thre) {
            WLogger.d(TAG, "不够清晰：" + blur_value);
            wbBlurTimes++;
            wbNoBorderTimes = 0;
            errorCountRatio = 0;
            moveCount = 0;

            // With tpFrameCount at 5, frames one to four of a blur streak stay silent, and every
            // frame from the fifth on sends the blurry hint.
            if (wbBlurTimes >= tpFrameCount &&
                    wbCloudSimpleOcrProgressListener != null) {
                wbCloudSimpleOcrProgressListener.onRecognizingProcess(false, true, false);//模糊
            }
            resetForNextFrame();
            return;
        }

        //开始矩形检测
        if (!isPortrait) {
            WLogger.d(TAG, "landscape");
            ScanRecNative.nativeIDCardDetect(border, 1.5, 2.0);
        } else {
            WLogger.d(TAG, "portrait");
            ScanRecNative.nativeBankCardDetect(border, 1.5, 2.0);
        }


        // A first coordinate of zero is taken to mean no card border was found.
        if (border[0] != 0) {
            //将检测到的边框坐标旋转到竖屏坐标系
            dstBorder[0] = previewHeight - border[1];
            dstBorder[1] = border[0];
            dstBorder[2] = previewHeight - border[3];
            dstBorder[3] = border[2];
            dstBorder[4] = previewHeight - border[5];
            dstBorder[5] = border[4];
            dstBorder[6] = previewHeight - border[7];
            dstBorder[7] = border[6];

            // Scales the rotated corners to screen pixels so their area can be compared with the
            // on-screen capture rectangle.
            Point p0 = new Point((int) (dstBorder[0] * ratioX), (int) (dstBorder[1] * ratioY));
            Point p1 = new Point((int) (dstBorder[2] * ratioX), (int) (dstBorder[3] * ratioY));
            Point p2 = new Point((int) (dstBorder[4] * ratioX), (int) (dstBorder[5] * ratioY));
            Point p3 = new Point((int) (dstBorder[6] * ratioX), (int) (dstBorder[7] * ratioY));

            double a = Utils.distanceOf2Points(p0, p1);
            double b = Utils.distanceOf2Points(p1, p2);
            double c = Utils.distanceOf2Points(p2, p3);
            double d = Utils.distanceOf2Points(p3, p0);

            // Brahmagupta's formula, exact for quadrilaterals whose corners lie on a circle, which
            // includes rectangles. Sides 300, 200, 300, 200 give p = 500 and sqrt(200*300*200*300)
            // = 60000, which equals 300*200.
            double p = (a + b + c + d) / 2;//矩形周长的一半
            double s = Math.sqrt((p - a) * (p - b) * (p - c) * (p - d));//矩形面积


            // The capture rectangle in screen pixels, the same units as the scaled corners. 60000
            // over a 500x300 rectangle gives 0.4, which passes the default 0.4 because only a
            // smaller value fails.
            double rectSize = captureFrameRect.width() * captureFrameRect.height();

            WLogger.d(TAG, "rectSize is " + rectSize);

            double realPercent = (s / rectSize);
            WLogger.d(TAG, "   realPercent is " + realPercent);

            if (realPercent < sizePercent) {
                WLogger.d(TAG, "当前宽占比太小:" + realPercent);
                wbBlurTimes = 0;
                wbNoBorderTimes = 0;
                moveCount = 0;
                errorCountRatio++;
                if (errorCountRatio >= tpFrameCount
                        && wbCloudSimpleOcrProgressListener != null) {
                    wbCloudSimpleOcrProgressListener.onRecognizingProcess(true, false, true);//占比太小
                }
                resetForNextFrame();
                return;
            } else {
                wbBlurTimes = 0;
                wbNoBorderTimes = 0;
                errorCountRatio = 0;//占比正确则清空错误帧计数
                moveCount++;

                // The upload uses the second good frame in a row; the first good frame only sends
                // the steady hint and waits. Any blurry, borderless or too-small frame in between
                // sets moveCount back to zero.
                if (moveCount >= 2) {//连续两帧占比正确才放行
                    WLogger.d(TAG, "stable two frame can send to server");
                    // Returns without reopening the gate; the upload path or its response handler
                    // reopens it.
                    saveAndUpload(previewData);
                    return;
                } else if (wbCloudSimpleOcrProgressListener != null) {
                    wbCloudSimpleOcrProgressListener.onRecognizingProcess(true, true, false);//继续检测第二张稳定图片
                }
                resetForNextFrame();
                return;
            }

        } else {
            WLogger.d(TAG, "找不到边框");
            wbBlurTimes = 0;
            wbNoBorderTimes++;
            errorCountRatio = 0;
            moveCount = 0;
            if (wbNoBorderTimes >= tpFrameCount &&
                    wbCloudSimpleOcrProgressListener != null) {
                wbCloudSimpleOcrProgressListener.onRecognizingProcess(true, false, false);//放在框内
            }
            resetForNextFrame();
            return;
        }


    }


    /**
     * Runs the same steps as checkBlurAndBorder with three differences: the capture rectangle is
     * mapped through previewFrameRect and the preview size, the corners stay unrotated in preview
     * coordinates, and the area ratio uses the preview capture rectangle. ratioX and ratioY are
     * only logged here.
     */
    private void checkBlurAndBorderLandscape(byte[] previewData, Rect captureFrameRect, Rect previewFrameRect) {
        WLogger.d(TAG, "preClearAndBorderDetect LANDSCAPE:captureRect:" + captureFrameRect.toString()
                + ",previewRect:" + previewFrameRect.toString());

        if (globalDataUtils == null) {
            WLogger.e(TAG, "globalDataUtils is null!");
            return;
        }

        //计算拉伸倍数，换算坐标
        Point screenPoint = globalDataUtils.getRealDisplaySize();

        float ratioX = (float) screenPoint.x / previewHeight;
        float ratioY = (float) screenPoint.y / previewWidth;

        WLogger.d(TAG, "previewSize:" + previewWidth + "x" + previewHeight +
                ",screenSize:" + screenPoint.toString() + ",ratioX=" + ratioX + ",ratioY=" + ratioY);

        Rect previewCaptureRect = globalDataUtils.getPreviewCaptureRect(captureFrameRect, previewFrameRect,
                previewWidth, previewHeight);
        WLogger.d(TAG, "previewCaptureRect:" + previewCaptureRect.toString());

        // convert to RGB and crop
        ScanRecNative.nativeYUV2RGB(previewData, previewWidth, previewHeight, previewCaptureRect.left,
                previewCaptureRect.top, previewCaptureRect.right, previewCaptureRect.bottom);

        double blur_value;
        double blur_thre;
        int[] border = new int[8];

        //先判断模糊，如果模糊则直接返回准备下一帧
        blur_value = ScanRecNative.nativeBlurDetect();

        // Non-bank types use a fixed 0.45 on this path, so setIdCardBlur has no effect here.
        blur_thre = type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide) ? blurBankCard : 0.45f;

        WLogger.d(TAG, "blur=" + blur_value + ",blurThreshold=" + blur_thre);

        if (blur_value < blur_thre) {
            WLogger.d(TAG, "不够清晰：" + blur_value);
            wbBlurTimes++;
            wbNoBorderTimes = 0;
            errorCountRatio = 0;
            moveCount = 0;

            if (wbBlurTimes >= tpFrameCount &&
                    wbCloudSimpleOcrProgressListener != null) {
                wbCloudSimpleOcrProgressListener.onRecognizingProcess(false, true, false);//模糊
            }
            resetForNextFrame();
            return;
        }

        //开始矩形检测
        if (!isPortrait) {
            WLogger.d(TAG, "landscape");
            ScanRecNative.nativeIDCardDetect(border, 1.5, 2.0);
        } else {
            WLogger.d(TAG, "portrait");
            ScanRecNative.nativeBankCardDetect(border, 1.5, 2.0);
        }


        if (border[0] != 0) {

            //边框的四个顶点，直接使用检测结果坐标
            Point p0 = new Point(border[0], border[1]);
            Point p1 = new Point(border[2], border[3]);
            Point p2 = new Point(border[4], border[5]);
            Point p3 = new Point(border[6], border[7]);

            double a = Utils.distanceOf2Points(p0, p1);
            double b = Utils.distanceOf2Points(p1, p2);
            double c = Utils.distanceOf2Points(p2, p3);
            double d = Utils.distanceOf2Points(p3, p0);

            double p = (a + b + c + d) / 2;//矩形周长的一半
            double s = Math.sqrt((p - a) * (p - b) * (p - c) * (p - d));//矩形面积


            // Divides by the rectangle in preview coordinates, the same units as the corners
            // above.
            double rectSize = previewCaptureRect.width() * previewCaptureRect.height();

            double realPercent = (s / rectSize);
            WLogger.d(TAG, "   realPercent is " + realPercent);

            if (realPercent < sizePercent) {
                WLogger.d(TAG, "当前宽占比太小:" + realPercent);
                wbBlurTimes = 0;
                wbNoBorderTimes = 0;
                moveCount = 0;
                errorCountRatio++;
                // The streak rules match the portrait path, so the too-small hint also waits for
                // tpFrameCount frames in a row.
                if (errorCountRatio >= tpFrameCount
                        && wbCloudSimpleOcrProgressListener != null) {
                    wbCloudSimpleOcrProgressListener.onRecognizingProcess(true, false, true);//占比太小
                }
                resetForNextFrame();
                return;
            } else {
                wbBlurTimes = 0;
                wbNoBorderTimes = 0;
                errorCountRatio = 0;//占比正确则清空错误帧计数
                moveCount++;

                if (moveCount >= 2) {//连续两帧占比正确才放行
                    WLogger.d(TAG, "stable two frame can send to server");
                    saveAndUpload(previewData);
                    return;
                } else if (wbCloudSimpleOcrProgressListener != null) {
                    wbCloudSimpleOcrProgressListener.onRecognizingProcess(true, true, false);//继续检测第二张稳定图片
                }
                resetForNextFrame();
                return;
            }

        } else {
            WLogger.d(TAG, "找不到边框");
            wbBlurTimes = 0;
            wbNoBorderTimes++;
            errorCountRatio = 0;
            moveCount = 0;
            if (wbNoBorderTimes >= tpFrameCount &&
                    wbCloudSimpleOcrProgressListener != null) {
                wbCloudSimpleOcrProgressListener.onRecognizingProcess(true, false, false);//放在框内
            }
            resetForNextFrame();
            return;
        }


    }

    /**
     * 保存图片后上传到服务器识别
     */
    private void saveAndUpload(byte[] data) {
        WLogger.d(TAG, "saveFileAndNetRequest");

        switch (type) {
            case WBOCRSDKTypeFrontSide:
                imageFile = createImageFile("ID_card_front");
                break;
            case WBOCRSDKTypeBackSide:
                imageFile = createImageFile("ID_card_back");
                break;
            case WBOCRSDKTypeBankSide:
                imageFile = createImageFile("bank_card");
                break;
            case WBOCRSDKTypeDriverLicenseSide:
                imageFile = createImageFile("driver_license");
                break;
            case WBOCRSDKTypeVehicleLicenseBackSide:
                imageFile = createImageFile("vehicle_license_back");
                break;
            case WBOCRSDKTypeVehicleLicenseFrontSide:
                imageFile = createImageFile("vehicle_license_front");
                break;
            default:
                // Other types get a file named null.jpg, because a null name is joined into the
                // path as the text null.
                imageFile = createImageFile(null);
                break;
        }
        boolean saveResult = saveYuvAsJpeg(data, imageFile);

        if (saveResult) {
            if (type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide) || type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide)) {
                // The server's card type is 1 for the back side and 0 for the front side.
                String cardType = type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide) ? "1" : "0";
                uploadIdCard(imageFile, cardType);
            } else if (type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide)) {
                uploadBankCard(imageFile);
            } else if (type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeDriverLicenseSide)) {
                uploadDriverLicense(imageFile);
            } else if (type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseBackSide) ||
                    type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseFrontSide)) {
                // Vehicle license side is 2 for the back and 1 for the front; the response's
                // vehicleLicenseSide decides which result object is built.
                String vehicleLicenseSide = type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseBackSide) ? "2" : "1";
                uploadVehicleLicense(imageFile, vehicleLicenseSide);
            }
        } else {
            resetForNextFrame();
        }

    }

    /**
     * An rk of 1 means retryable: the gate reopens and the warning listener gets the error while
     * the session goes on. Any other value is terminal: the result listener gets a failure, the
     * decode thread stops, and the next frame starts a new session. The terminal steps run only
     * when a result listener is set.
     */
    private void notifyError(String rk, WbCloudOcrError error) {
        if ("1".equals(rk)) {
            isReady = true;
            if (wbCloudSimpleOcrWarningListener != null) {
                wbCloudSimpleOcrWarningListener.onWarning(error);
            }
        } else {
            isReady = false;
            if (wbCloudOcrResultListener != null) {
                wbCloudOcrResultListener.onFinish(false, error, null);
                stopDecodeThread();
                isFirstTimeInit = true;
                isReady = true;
            }
        }
    }

    /**
     * Stores the card side in Param. It uses the Second request when an ocrId from an earlier
     * upload in this order exists, and the First request otherwise. In both, a transport failure
     * is terminal (rk 0) and a null response is retryable (rk 1).
     */
    private void uploadIdCard(final File file, String cardType) {
        WLogger.d(TAG, "getIDCardInfo");
        Param.setCardType(cardType);
        if (!TextUtils.isEmpty(Param.getOcrId())) {
            // The query tags carry appId and orderNo from Param, as set in init.
            GetIDCardResultSecond.requestExec(httpClient, "api/ocrapp/upload?Tag_appId=" + Param.getAppId() + "&Tag_orderNo=" + Param.getOrderNo(), file,
                    WbCloudOcrConfig.getInstance().isRetCrop(), new WeReq.Callback<GetIDCardResultSecond.GetIDCardResultSecondResponse>() {
                        @Override
                        public void onStart(WeReq req) {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onFailed(WeReq req, WeReq.ErrType errType, int code, String msg, IOException err) {

                            WbCloudOcrError error = new WbCloudOcrError();
                            error.setCode("100101");
                            String msgTemp = "errTye=" + errType + ",code=" + code + "msg=" + msg;
                            error.setMsg(msgTemp);
                            WLogger.e(TAG, "getIDCardInfo onFailed:" + msgTemp);
                            notifyError("0", error);
                        }

                        @Override
                        public void onSuccess(WeReq req, GetIDCardResultSecond.GetIDCardResultSecondResponse response) {
                            if (response != null) {
                                handleIdCardResponse(response, response.result);
                            } else {
                                WLogger.e(TAG, "baseResponse is null！");
                                WbCloudOcrError error = new WbCloudOcrError();
                                error.setCode("-30000");
                                error.setMsg("getIDCardInfo baseResponse is null！");
                                notifyError("1", error);
                            }
                        }
                    });

        } else {
            GetIDCardResultFirst.requestExec(httpClient, "api/ocrapp/upload?Tag_appId=" + Param.getAppId() + "&Tag_orderNo=" + Param.getOrderNo(), file,
                    WbCloudOcrConfig.getInstance().isRetCrop(), new WeReq.Callback<GetIDCardResultFirst.GetIDCardResultFirstResponse>() {
                        @Override
                        public void onStart(WeReq req) {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onFailed(WeReq req, WeReq.ErrType errType, int code, String msg, IOException err) {

                            WbCloudOcrError error = new WbCloudOcrError();
                            error.setCode("100101");
                            String msgTemp = "errTye=" + errType + ",code=" + code + "msg=" + msg;
                            error.setMsg(msgTemp);
                            WLogger.e(TAG, "getIDCardInfo onFailed:" + msgTemp);
                            notifyError("0", error);
                        }

                        @Override
                        public void onSuccess(WeReq req, GetIDCardResultFirst.GetIDCardResultFirstResponse response) {
                            if (response != null) {
                                handleIdCardResponse(response, response.result);
                            } else {
                                WLogger.e(TAG, "baseResponse is null！");
                                WbCloudOcrError error = new WbCloudOcrError();
                                error.setCode("-30000");
                                error.setMsg("getIDCardInfo baseResponse is null！");
                                notifyError("1", error);
                            }
                        }
                    });
        }

    }

    /**
     * Uploads a driver license with the same failure rules as uploadIdCard, but there is no
     * variant that depends on ocrId.
     */
    private void uploadDriverLicense(final File file) {
        GetDriverLicenseResult.requestExec(httpClient, "api/driverlicenseocrapp/upload?Tag_appId=" + Param.getAppId() + "&Tag_orderNo=" + Param.getOrderNo(), file,
                new WeReq.Callback<GetDriverLicenseResult.GetDriverLicenseResultResponse>() {
                    @Override
                    public void onStart(WeReq req) {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onFailed(WeReq req, WeReq.ErrType errType, int code, String msg, IOException err) {

                        WbCloudOcrError error = new WbCloudOcrError();
                        error.setCode("100101");
                        String msgTemp = "errTye=" + errType + ",code=" + code + "msg=" + msg;
                        error.setMsg(msgTemp);
                        WLogger.e(TAG, "getIDCardInfo onFailed:" + msgTemp);
                        notifyError("0", error);
                    }

                    @Override
                    public void onSuccess(WeReq req, GetDriverLicenseResult.GetDriverLicenseResultResponse response) {
                        if (response != null) {
                            handleDriverLicenseResponse(response, response.result);
                        } else {
                            WLogger.e(TAG, "baseResponse is null！");
                            WbCloudOcrError error = new WbCloudOcrError();
                            error.setCode("-30000");
                            error.setMsg("getIDCardInfo baseResponse is null！");
                            notifyError("1", error);
                        }
                    }
                });
    }

    /**
     * Success needs code 0 and a result; the saved image path is attached and the session ends. A
     * server error follows result.retry when present and is otherwise retryable; an empty code is
     * retryable with -30000.
     */
    private void handleDriverLicenseResponse(BaseResponse baseResponse, ResultOfDriverLicense result) {
        if (!TextUtils.isEmpty(baseResponse.code)) {
            if (baseResponse.code.equals("0") && result != null) {
                WLogger.d(TAG, "驾驶证 is " + result.toString());
                result.imageSrc = imageFile.getAbsolutePath();

                isReady = false;

                if (wbCloudOcrResultListener != null) {
                    wbCloudOcrResultListener.onFinish(true, null, result);
                    isFirstTimeInit = true;
                    isReady = true;
                }

            } else {
                WbCloudOcrError error = new WbCloudOcrError();
                error.setCode(baseResponse.code);
                error.setMsg(baseResponse.msg);
                // The server's retry value chooses between a warning (1) and a terminal failure
                // (any other value).
                notifyError(result != null && !TextUtils.isEmpty(result.retry) ? result.retry : "1", error);
            }
        } else {
            WbCloudOcrError error = new WbCloudOcrError();
            error.setCode("-30000");
            error.setMsg("baseResponse code is null");
            notifyError("1", error);
        }
    }

    /**
     * A 16- or 19-digit number is accepted at once. A number of any other length must be read the
     * same way twice in a row. The first read is stored and the next frame is scanned. An 18-digit
     * number read as X and then X is accepted on the second upload, while X then Y stores Y and
     * scans again.
     */
    private void handleBankCardResponse(BaseResponse baseResponse, ResultOfBank result) {
        if (!TextUtils.isEmpty(baseResponse.code)) {
            if (baseResponse.code.equals("0") && result != null) {
                WLogger.d(TAG, "卡号 is " + result.bankcardNo);
                String cardNum = result.bankcardNo;

                if (!TextUtils.isEmpty(cardNum) && (cardNum.length() == 16 || cardNum.length() == 19)) {
                    onBankCardResult(result);
                } else {
                    if (bankCardResult == null) {
                        EXBankCardResult newCardResult = new EXBankCardResult();
                        newCardResult.bankcardNo = result.bankcardNo;
                        bankCardResult = newCardResult;
                        resetForNextFrame();
                    } else {
                        // Matching the stored number is what confirms a read of unusual length.
                        if (!bankCardResult.bankcardNo.equals(result.bankcardNo)) {
                            bankCardResult.bankcardNo = result.bankcardNo;
                            resetForNextFrame();
                        } else {
                            onBankCardResult(result);
                        }
                    }
                }
            } else {
                WbCloudOcrError error = new WbCloudOcrError();
                error.setCode(baseResponse.code);
                error.setMsg(baseResponse.msg);
                notifyError(result != null && !TextUtils.isEmpty(result.retry) ? result.retry : "1", error);
            }
        } else {
            WbCloudOcrError error = new WbCloudOcrError();
            error.setCode("-30000");
            error.setMsg("baseResponse code is null");
            notifyError("1", error);
        }
    }

    /**
     * Uploads a bank card with the same failure rules as uploadIdCard.
     */
    private void uploadBankCard(final File file) {
        GetBankCardResult.requestExec(httpClient, "api/bankcardocrapp/upload?Tag_appId=" + Param.getAppId() + "&Tag_orderNo=" + Param.getOrderNo(), file,
                new WeReq.Callback<GetBankCardResult.GetBankCardResultResponse>() {
                    @Override
                    public void onStart(WeReq req) {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onFailed(WeReq req, WeReq.ErrType errType, int code, String msg, IOException err) {

                        WbCloudOcrError error = new WbCloudOcrError();
                        error.setCode("100101");
                        String msgTemp = "errTye=" + errType + ",code=" + code + "msg=" + msg;
                        error.setMsg(msgTemp);
                        WLogger.e(TAG, "getIDCardInfo onFailed:" + msgTemp);
                        notifyError("0", error);
                    }

                    @Override
                    public void onSuccess(WeReq req, GetBankCardResult.GetBankCardResultResponse response) {
                        if (response != null) {
                            handleBankCardResponse(response, response.result);
                        } else {
                            WLogger.e(TAG, "baseResponse is null！");
                            WbCloudOcrError error = new WbCloudOcrError();
                            error.setCode("-30000");
                            error.setMsg("getIDCardInfo baseResponse is null！");
                            notifyError("1", error);
                        }
                    }
                });
    }

    /**
     * Stores the side in Param and uses the Second request when an ocrId exists, the First request
     * otherwise; failure rules match uploadIdCard.
     */
    private void uploadVehicleLicense(File file, String vehicleLicenseSide) {
        Param.setVehicleLicenseSide(vehicleLicenseSide);
        if (!TextUtils.isEmpty(Param.getOcrId())) {
            GetVehicleLicenseResultSecond.requestExec(httpClient, "api/vehiclelicenseocrapp/upload?Tag_appId=" + Param.getAppId() + "&Tag_orderNo=" + Param.getOrderNo(), file,
                    new WeReq.Callback<GetVehicleLicenseResultSecond.GetVehicleLicenseResultResponse>() {
                        @Override
                        public void onStart(WeReq req) {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onFailed(WeReq req, WeReq.ErrType errType, int code, String msg, IOException err) {

                            WbCloudOcrError error = new WbCloudOcrError();
                            error.setCode("100101");
                            String msgTemp = "errTye=" + errType + ",code=" + code + "msg=" + msg;
                            error.setMsg(msgTemp);
                            WLogger.e(TAG, "getIDCardInfo onFailed:" + msgTemp);
                            notifyError("0", error);
                        }

                        @Override
                        public void onSuccess(WeReq req, GetVehicleLicenseResultSecond.GetVehicleLicenseResultResponse response) {
                            if (response != null) {
                                handleVehicleLicenseResponse(response, response.result);
                            } else {
                                WLogger.e(TAG, "baseResponse is null！");
                                WbCloudOcrError error = new WbCloudOcrError();
                                error.setCode("-30000");
                                error.setMsg("getIDCardInfo baseResponse is null！");
                                notifyError("1", error);
                            }
                        }
                    });
        } else {
            GetVehicleLicenseResultFirst.requestExec(httpClient, "api/vehiclelicenseocrapp/upload?Tag_appId=" + Param.getAppId() + "&Tag_orderNo=" + Param.getOrderNo(), file,
                    new WeReq.Callback<GetVehicleLicenseResultFirst.GetVehicleLicenseResultResponse>() {
                        @Override
                        public void onStart(WeReq req) {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onFailed(WeReq req, WeReq.ErrType errType, int code, String msg, IOException err) {

                            WbCloudOcrError error = new WbCloudOcrError();
                            error.setCode("100101");
                            String msgTemp = "errTye=" + errType + ",code=" + code + "msg=" + msg;
                            error.setMsg(msgTemp);
                            WLogger.e(TAG, "getIDCardInfo onFailed:" + msgTemp);
                            notifyError("0", error);
                        }

                        @Override
                        public void onSuccess(WeReq req, GetVehicleLicenseResultFirst.GetVehicleLicenseResultResponse response) {
                            if (response != null) {
                                handleVehicleLicenseResponse(response, response.result);
                            } else {
                                WLogger.e(TAG, "baseResponse is null！");
                                WbCloudOcrError error = new WbCloudOcrError();
                                error.setCode("-30000");
                                error.setMsg("getIDCardInfo baseResponse is null！");
                                notifyError("1", error);
                            }
                        }
                    });
        }

    }


    /**
     * Stores the returned ocrId, so the next upload for this order, such as the other side, uses
     * the Second request. Type 1 carries the front fields and type 2 the back fields; sign,
     * orderNo and ocrId are set for both.
     */
    private void handleIdCardResponse(BaseResponse baseResponse, Result result) {
        if (!TextUtils.isEmpty(baseResponse.code)) {
            if (baseResponse.code.equals("0") && result != null) {

                Param.setOcrId(result.ocrId);
                EXIDCardResult cardResult = new EXIDCardResult();

                if (type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide)) {
                    cardResult.type = 1;

                    cardResult.frontFullImageSrc = imageFile.getAbsolutePath();

                    cardResult.name = result.name;
                    cardResult.sex = result.sex;
                    cardResult.nation = result.nation;
                    cardResult.birth = result.birth;
                    cardResult.address = result.address;
                    cardResult.cardNum = result.idcard;
                    cardResult.frontWarning = result.warning;
                    cardResult.frontMultiWarning = result.multiWarning;

                    cardResult.frontClarity = result.clarity;
                    cardResult.frontCrop = result.frontCrop;

                } else if (type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide)) {
                    cardResult.type = 2;

                    cardResult.backFullImageSrc = imageFile.getAbsolutePath();

                    cardResult.office = result.authority;
                    cardResult.validDate = result.validDate;
                    cardResult.backWarning = result.warning;
                    cardResult.backMultiWarning = result.multiWarning;

                    cardResult.backClarity = result.clarity;
                    cardResult.backCrop = result.backCrop;
                }

                cardResult.sign = result.sign;
                cardResult.orderNo = result.orderNo;
                cardResult.ocrId = result.ocrId;

                // Reopened only after a result listener has taken the result.
                isReady = false;

                if (wbCloudOcrResultListener != null) {
                    wbCloudOcrResultListener.onFinish(true, null, cardResult);
                    isFirstTimeInit = true;
                    isReady = true;
                }
            } else {
                WbCloudOcrError error = new WbCloudOcrError();
                error.setCode(baseResponse.code);
                error.setMsg(baseResponse.msg);
                // As with the other handlers, result.retry decides between a warning and ending
                // the session.
                notifyError(result != null && !TextUtils.isEmpty(result.retry) ? result.retry : "1", error);
            }
        } else {
            WLogger.e(TAG, "baseResponse code is null!");
            WbCloudOcrError error = new WbCloudOcrError();
            error.setCode("-30000");
            error.setMsg("getIDCardInfo baseResponse code is null");
            notifyError("1", error);
        }
    }

    /**
     * Replaces Param's orderNo with the returned one, then builds an original-page result for side
     * 1 and a transcript-page result for any other side.
     */
    private void handleVehicleLicenseResponse(BaseResponse baseResponse, VehicleLicenseResult result) {
        if (!TextUtils.isEmpty(baseResponse.code)) {
            if (baseResponse.code.equals("0") && result != null) {
                Param.setOrderNo(result.orderNo);

                VehicleLicenseResultOriginal resultOriginal = new VehicleLicenseResultOriginal();
                VehicleLicenseResultTranscript resultTranscript = new VehicleLicenseResultTranscript();

                if (result.vehicleLicenseSide.equals("1")) {//正页
                    Log.d(TAG, "驾驶证结果正页:" + result.toString());
                    resultOriginal.orderNo = result.orderNo;
                    resultOriginal.ocrId = result.ocrId;
                    resultOriginal.sign = result.sign;
                    resultOriginal.imageSrc = imageFile.getAbsolutePath();

                    resultOriginal.plateNo = result.plateNo;
                    resultOriginal.vehicleType = result.vehicleType;
                    resultOriginal.owner = result.owner;
                    resultOriginal.address = result.address;
                    resultOriginal.useCharacter = result.useCharacter;
                    resultOriginal.model = result.model;

                    resultOriginal.vin = result.vin;
                    resultOriginal.engineNo = result.engineNo;
                    resultOriginal.registeDate = result.registeDate;
                    resultOriginal.issueDate = result.issueDate;
                    resultOriginal.licenseStamp = result.licenseStamp;

                    isReady = false;

                    if (wbCloudOcrResultListener != null) {
                        wbCloudOcrResultListener.onFinish(true, null, resultOriginal);
                    } else {
                        // With no listener this returns before the session flags below are reset.
                        return;
                    }

                } else {//副页
                    Log.d(TAG, "驾驶证结果副页:" + result.toString());
                    resultTranscript.orderNo = result.orderNo;
                    resultTranscript.ocrId = result.ocrId;
                    resultTranscript.sign = result.sign;
                    resultTranscript.imageSrc = imageFile.getAbsolutePath();

                    resultTranscript.authorizedCarryCapacity = result.authorizedCarryCapacity;
                    resultTranscript.authorizedLoadQuality = result.authorizedLoadQuality;
                    resultTranscript.fileNumber = result.fileNumber;
                    resultTranscript.total = result.total;
                    resultTranscript.inspectionRecord = result.inspectionRecord;

                    resultTranscript.externalDimensions = result.externalDimensions;
                    resultTranscript.totalQuasiTractionMass = result.totalQuasiTractionMass;
                    resultTranscript.curbWeright = result.curbWeright;
                    resultTranscript.licensePlateNum = result.licensePlateNum;

                    if (wbCloudOcrResultListener != null) {
                        wbCloudOcrResultListener.onFinish(true, null, resultTranscript);
                    } else {
                        return;
                    }
                }

                // Ends the session once either page has been delivered, so the next frame stores
                // fresh listeners.
                isFirstTimeInit = true;
                isReady = true;
            } else {
                WbCloudOcrError error = new WbCloudOcrError();
                error.setCode(baseResponse.code);
                error.setMsg(baseResponse.msg);
                notifyError(result != null && !TextUtils.isEmpty(result.retry) ? result.retry : "1", error);
            }
        } else {
            WbCloudOcrError error = new WbCloudOcrError();
            error.setCode("-30000");
            error.setMsg("baseResponse code is null");
            notifyError("1", error);
        }
    }


    /**
     * Returns filePath + type + .jpg, creating the directory and an empty file when they are
     * missing. A creation failure is only printed, and opening the file in saveYuvAsJpeg then
     * decides whether the frame goes on. The same type always maps to the same file, so each
     * capture replaces the last one.
     */
    private File createImageFile(String type) {
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File image = new File(filePath + type + ".jpg");
        if (!image.exists()) {
            try {
                image.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return image;
    }


    /**
     * Resets the thresholds to their defaults on every init, so values set through the setters
     * before init are overwritten.
     */
    private void initConfig() {
        WLogger.d(TAG, "initConfigAndLogin");

        blurFrontCard = 0.5f;
        blurBankCard = 0.55f;

        sizePercent = 0.4F;//默认面积占比为40%

        // Both outcomes of the configuration pull build the same login URL and log in, so login
        // goes ahead even when the pull fails. The Tag_orderNo value is appId followed directly by
        // orderNo.
        cdnCallback = new WbCloudOcrSDK.PullCdnCallback() {
            @Override
            public void onSuccess() {
                String url = "api/idap/ssoLogin?" +
                        "app_id=" + Param.getAppId() + "&version=" + Param.getVersion() +
                        "&nonce=" + Param.getNonce() + "&user_id=" + Param.getUserId() +
                        "&sign=" + Param.getSign() + "&Tag_orderNo=" + Param.getAppId() + Param.getOrderNo();

                requestLogin(url);

            }

            @Override
            public void onFail() {
                String url = "api/idap/ssoLogin?" +
                        "app_id=" + Param.getAppId() + "&version=" + Param.getVersion() +
                        "&nonce=" + Param.getNonce() + "&user_id=" + Param.getUserId() +
                        "&sign=" + Param.getSign() + "&Tag_orderNo=" + Param.getAppId() + Param.getOrderNo();
                requestLogin(url);

            }
        };
    }

    /**
     * Returns at once when the thread is already stopped, so a second call does nothing.
     */
    private void stopDecodeThread() {
        if (decodeHandler == null) {// 线程已经被停止
            return;
        }

        if (decodeHandler != null) {// 删除掉还没开始的任务
            // Removes queued frames first so that none starts after the quit.
            decodeHandler.removeCallbacksAndMessages(null);
        }

        // quitSafely exists from API 18 on; older versions use quit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            decodeThread.quitSafely(); // 安全的关闭当前任务并关闭线程
        } else {
            decodeThread.quit();
        }

        // Clearing both lets the next session's first frame create a new thread.
        decodeThread = null;
        decodeHandler = null;
        WLogger.i(TAG, "stop camera thread finish");
    }


    /**
     * Reopens the isReady gate so the next camera frame is posted to the decode thread.
     */
    private void resetForNextFrame() {
        WLogger.d(TAG, "reset,do next frame");
        isReady = true;
    }
}
