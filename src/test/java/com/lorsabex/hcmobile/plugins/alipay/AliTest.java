/*
 * Drives the Ali plug-in through JsCall inside a Robolectric app and checks the answers the page
 * would get, which read "OK ..." or "ERROR ...". installAlipay puts the payment app's package into
 * the shadow package manager. shareAndReply then acts as that app: it picks up the outgoing share
 * intent and sends ShareEntryActivity a reply that carries the same transaction id and a chosen
 * result code. Each test checks the share's extras and the call's answer, and calls made before
 * installAlipay see no such app.
 */
package com.lorsabex.hcmobile.plugins.alipay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.lorsabex.hcmobile.JsCall;
import com.lorsabex.hcmobile.MainActivity;
import com.selnevan.star.apshare.ShareEntryActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AliTest {

    private static final String ALIPAY = "com.eg.android.AlipayGphone";

    private MainActivity main;

    @Before
    public void start() {
        // Granted before the app starts; the image share below reads a file from external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        main = JsCall.startApp();
    }

    /** Plays the Alipay app's installation. */
    private void installAlipay() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = ALIPAY;
        alipay.versionCode = 200;
        // Installing this package turns isAlipayAppInstalled from false to true, and without it a
        // share answers the not-installed error checked in sharesFailWithTheirErrors.
        shadowOf(main.getPackageManager()).installPackage(alipay);
    }

    /** Plays Alipay: takes the share it was started with and replies to ShareEntryActivity with the code. */
    private Intent shareAndReply(JsCall call, int errCode) {
        // Runs queued main-thread work so the plug-in has started its share intent before it is
        // looked up by action.
        JsCall.idle();
        Intent share = JsCall.started("com.alipay.share.sdk.SEND_MESSAGE");
        assertEquals(ALIPAY, share.getPackage());
        // The reply copies the share's transaction id, so both name the same transaction, and
        // carries errCode as the app's result.
        Intent reply = new Intent(main, ShareEntryActivity.class)
                .putExtra("_alipay_transaction", share.getStringExtra("_alipay_transaction"))
                .putExtra("_alipay_resp_errcode", errCode);
        // Setting up the entry activity with the reply is what delivers it, so the call's answer
        // is read only after this returns.
        Robolectric.buildActivity(ShareEntryActivity.class, reply).setup();
        return share;
    }

    @Test
    public void isAlipayAppInstalledReadsThePackageManager() {
        assertEquals("OK false", JsCall.send(main, "Ali", "isAlipayAppInstalled").answer());
        installAlipay();
        assertEquals("OK true", JsCall.send(main, "Ali", "isAlipayAppInstalled").answer());
    }

    /**
     * Each share type gets a different result code: 0 answers OK, while -2, -3 and -4 each answer
     * ERROR with its own message. Music and video links both travel in the webpage-url extra, and
     * the webpage share is marked by its message-type extra.
     */
    @Test
    public void eachShareReachesAlipayAndItsReplyAnswers() throws Exception {
        installAlipay();
        JsCall text = JsCall.send(main, "Ali", "shareText", new JSONObject().put("text", "hello"));
        assertEquals("hello", shareAndReply(text, 0).getStringExtra("_alipay_text"));
        assertEquals("OK 发送成功", text.answer());

        // The picture has to exist on disk; a path to a missing file answers an error instead, as
        // the next test shows.
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/p.jpg");
        picture.getParentFile().mkdirs();
        picture.createNewFile();
        JsCall image = JsCall.send(main, "Ali", "shareImage", new JSONObject().put("shareImage", picture.getPath()));
        assertEquals(picture.getPath(), shareAndReply(image, -2).getStringExtra("_alipay_image_path"));
        assertEquals("ERROR 发送取消", image.answer());

        JsCall music = JsCall.send(main, "Ali", "shareMusic", new JSONObject().put("musicUrl", "https://m.example.com/a.mp3")
                .put("title", "Song").put("thumbImage", "https://m.example.com/a.jpg"));
        Intent musicShare = shareAndReply(music, -3);
        assertEquals("https://m.example.com/a.mp3", musicShare.getStringExtra("_alipay_webpage_url"));
        assertEquals("Song", musicShare.getStringExtra("_alipay_title"));
        assertEquals("https://m.example.com/a.jpg", musicShare.getStringExtra("_alipay_thumb_url"));
        assertEquals("ERROR 发送失败", music.answer());

        JsCall video = JsCall.send(main, "Ali", "shareVideo", new JSONObject().put("videoUrl", "https://v.example.com/v.mp4"));
        assertEquals("https://v.example.com/v.mp4", shareAndReply(video, -4).getStringExtra("_alipay_webpage_url"));
        assertEquals("ERROR 权限验证失败", video.answer());

        JsCall page = JsCall.send(main, "Ali", "shareWebpage", new JSONObject().put("webpageUrl", "https://example.com/p")
                .put("description", "About"));
        Intent pageShare = shareAndReply(page, 0);
        assertEquals("webpage", pageShare.getStringExtra("_alipay_message_type"));
        assertEquals("About", pageShare.getStringExtra("_alipay_description"));
        assertEquals("OK 发送成功", page.answer());
    }

    /**
     * Failures are checked in order: no app installed, then after installing an empty text, a
     * missing image file (which also shows a toast with the same words), a music link that is a
     * local path, and getAuth.
     */
    @Test
    public void sharesFailWithTheirErrors() throws Exception {
        assertEquals("ERROR 支付宝未安装", JsCall.send(main, "Ali", "shareText", new JSONObject().put("text", "x")).answer());
        installAlipay();
        assertEquals("ERROR 获取参数异常", JsCall.send(main, "Ali", "shareText", new JSONObject().put("text", "")).answer());
        assertEquals("ERROR 选择的文件不存在", JsCall.send(main, "Ali", "shareImage",
                new JSONObject().put("shareImage", "/sdcard/none.jpg")).answer());
        assertEquals("选择的文件不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("ERROR 未知错误: 只能分享在线视频", JsCall.send(main, "Ali", "shareMusic",
                new JSONObject().put("musicUrl", "/sdcard/a.mp3")).answer());
        assertEquals("ERROR 还没有实现此功能 sorry", JsCall.send(main, "Ali", "getAuth").answer());
    }

    @Test
    public void payAnswersTheUnpaidResult() throws Exception {
        // Pay is sent without installing the app and still answers a JSON result whose
        // resultStatus is "4000"; an empty order string answers an error instead.
        JSONObject result = new JSONObject(JsCall.send(main, "Ali", "pay", "app_id=2021&biz_content=order-1").await().getMessage());
        assertEquals("4000", result.getString("resultStatus"));
        assertEquals("ERROR 参数不正确", JsCall.send(main, "Ali", "pay", "").answer());
    }
}
