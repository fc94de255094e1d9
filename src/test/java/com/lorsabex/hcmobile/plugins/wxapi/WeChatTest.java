/*
 * Tests the WeChat plugin's shares, login and pay against a fake WeChat installed in the shadow
 * package manager, with the certificate the open SDK expects. Outgoing requests are read back as
 * the intents started at WeChat's activities. reply plays WeChat's answer by sending a response
 * bundle from a context that claims WeChat's package, then running the app's entry activity on the
 * intent it was started with. Login's HTTP calls go to a MockWebServer through the wechat.api.url
 * system property, which stop clears.
 */
package com.lorsabex.hcmobile.plugins.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;

import com.lorsabex.hcmobile.JsCall;
import com.lorsabex.hcmobile.MainActivity;
import com.selnevan.star.wxapi.WXEntryActivity;
import com.selnevan.star.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    /**
     * The open-SDK version the fake WeChat advertises in the tests where every action is expected
     * to work.
     */
    private static final int SUPPORTS_ALL = 0x28000000;
    /**
     * The payment entry class the fake WeChat advertises; pay requests are started at this class
     * name.
     */
    private static final String PAY_ENTRY = "com.tencent.mm.plugin.base.stub.WXPayEntryActivity";

    private final MockWebServer server = new MockWebServer();
    private MainActivity main;

    @Before
    public void start() {
        main = JsCall.startApp();
    }

    @After
    public void stop() throws Exception {
        // Cleared so that a later test does not send login calls to a server that has been shut
        // down.
        System.clearProperty("wechat.api.url");
        server.shutdown();
    }

    /** Plays WeChat's installation: com.tencent.mm with the certificate the SDK checks, at an API level. */
    private void installWeChat(int supportApi) throws Exception {
        // Reads the certificate the SDK checks by reflection, so the fake package passes the SDK's
        // signature test.
        java.lang.reflect.Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.applicationInfo = new android.content.pm.ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // The SDK reads this metadata to judge what the installed WeChat supports; the value comes
        // from the caller.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", supportApi);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
        shadowOf(main.getPackageManager()).installPackage(weChat);
    }

    /** What the app sent to WeChat. */
    private static Intent sentToWeChat() {
        Intent intent = JsCall.started("com.tencent.mm.plugin.base.stub.WXEntryActivity");
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent;
    }

    /** Plays WeChat's reply: sends the response to the app's entry activity, and opens it. */
    private void reply(BaseResp resp, Class<? extends android.app.Activity> entry) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The bundle token and args.token carry the same value for the message to be accepted.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = main.getPackageName();
        args.targetClassName = entry.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        // The sending context reports WeChat's package name, so the message looks as if it came
        // from WeChat.
        MMessageActV2.send(new ContextWrapper(main) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // The entry activity is built from the intent that was started at it and run through
        // setup, so it handles the response before reply returns.
        Robolectric.buildActivity(entry, JsCall.started(entry.getName())).setup();
    }

    private void share(String action, JSONObject options) {
        // The plugin passes the share on to WXEntryActivity, so that activity has to be launched
        // before anything reaches WeChat.
        JsCall.send(main, "WeChat", action, options);
        JsCall.launch(WXEntryActivity.class);
    }

    @Test
    public void eachShareReachesWeChat() throws Exception {
        installWeChat(SUPPORTS_ALL);
        share("shareText", new JSONObject().put("text", "hello").put("scene", 0));
        // Extras use the SDK's bundle keys; each share checks its own payload's keys.
        assertEquals("hello", sentToWeChat().getStringExtra("_wxtextobject_text"));

        File image = new File(Environment.getExternalStorageDirectory(), "Pictures/p.jpg");
        // A three-byte file is enough, since only the path is checked; it comes back as a content
        // URI under the provider's external root.
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        share("shareImage", new JSONObject().put("shareImage", image.getPath()).put("scene", 1));
        Intent sent = sentToWeChat();
        assertEquals("content://com.selnevan.star.provider/external/Pictures/p.jpg", sent.getStringExtra("_wximageobject_imagePath"));
        // scene 1 travels as the request's scene extra.
        assertEquals(1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        share("shareMusic", new JSONObject().put("musicUrl", "https://m.example.com/a").put("title", "Song"));
        sent = sentToWeChat();
        assertEquals("https://m.example.com/a", sent.getStringExtra("_wxmusicobject_musicUrl"));
        assertEquals("Song", sent.getStringExtra("_wxobject_title"));

        // videLowBandUrl is the option key the plugin reads, and it arrives as the SDK's
        // videoLowBandUrl extra.
        share("shareVideo", new JSONObject().put("videoUrl", "https://v.example.com/v").put("videLowBandUrl", "https://v.example.com/low"));
        sent = sentToWeChat();
        assertEquals("https://v.example.com/v", sent.getStringExtra("_wxvideoobject_videoUrl"));
        assertEquals("https://v.example.com/low", sent.getStringExtra("_wxvideoobject_videoLowBandUrl"));

        share("shareWebpage", new JSONObject().put("webpageUrl", "https://example.com/p").put("description", "About"));
        sent = sentToWeChat();
        assertEquals("https://example.com/p", sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("About", sent.getStringExtra("_wxobject_description"));
    }

    @Test
    public void sharesFailOnAnOldOrMissingWeChat() throws Exception {
        // With no WeChat installed, a toast is shown; no answer is checked.
        JsCall.send(main, "WeChat", "shareText", new JSONObject().put("text", "x"));
        JsCall.launch(WXEntryActivity.class);
        assertEquals("您手机尚未安装微信，请安装后再操作", ShadowToast.getTextOfLatestToast());

        // A lower SDK version makes a scene 1 share come back as an error answer.
        installWeChat(0x21020000);
        JsCall call = JsCall.send(main, "WeChat", "shareText", new JSONObject().put("text", "x").put("scene", 1));
        JsCall.launch(WXEntryActivity.class);
        assertEquals("ERROR 不支持分享到朋友圈", call.answer());
    }

    @Test
    public void anImageShareThatCannotBeBuiltAnswersAndCloses() throws Exception {
        installWeChat(SUPPORTS_ALL);
        // Without a shareImage path the message cannot be built; the exception text is answered
        // and the entry activity finishes.
        JsCall call = JsCall.send(main, "WeChat", "shareImage", new JSONObject().put("scene", 0));
        WXEntryActivity entry = JsCall.launch(WXEntryActivity.class);
        assertEquals("ERROR java.lang.NullPointerException", call.answer());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void loginFetchesTheTokenThenTheUserInfo() throws Exception {
        installWeChat(SUPPORTS_ALL);
        // Routes by path: the code exchange gives A1/R1, the refresh gives A2/R2, and any other
        // path is the user-info call.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/sns/oauth2/access_token")) {
                    return new MockResponse().setBody("{\"access_token\":\"A1\",\"refresh_token\":\"R1\",\"openid\":\"O1\"}");
                } else if (path.equals("/sns/oauth2/refresh_token")) {
                    return new MockResponse().setBody("{\"access_token\":\"A2\",\"refresh_token\":\"R2\",\"openid\":\"O1\"}");
                }
                return new MockResponse().setBody("{\"openid\":\"O1\",\"nickname\":\"Li\"}");
            }
        });
        System.setProperty("wechat.api.url", server.url("/").toString());
        JsCall call = JsCall.send(main, "WeChat", "login");
        // login sends an auth request with the userinfo scope.
        assertEquals("snsapi_userinfo", sentToWeChat().getStringExtra("_wxapi_sendauth_req_scope"));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE1";
        reply(resp, WXEntryActivity.class);

        // The calls come in this order: exchange CODE1 with the app secret, refresh with R1, then
        // fetch user info with the refreshed A2.
        assertEquals("Li", new JSONObject(call.await().getMessage()).getString("nickname"));
        RecordedRequest token = server.takeRequest();
        assertEquals("CODE1", token.getRequestUrl().queryParameter("code"));
        assertEquals("star-wechat-app-secret", token.getRequestUrl().queryParameter("secret"));
        assertEquals("R1", server.takeRequest().getRequestUrl().queryParameter("refresh_token"));
        RecordedRequest user = server.takeRequest();
        assertEquals("A2", user.getRequestUrl().queryParameter("access_token"));
        // The newest refresh token, R2, is kept in the WeChat_Auth preferences.
        assertEquals("R2", main.getSharedPreferences("WeChat_Auth", Context.MODE_PRIVATE).getString("refresh_token", null));
    }

    @Test
    public void aDeniedAuthOrAServerErrorAnswersIt() throws Exception {
        installWeChat(SUPPORTS_ALL);
        JsCall denied = JsCall.send(main, "WeChat", "login");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        resp.errStr = "auth denied";
        // A denied auth is answered with errStr, and no server is set up or contacted.
        reply(resp, WXEntryActivity.class);
        assertEquals("ERROR auth denied", denied.answer());

        server.enqueue(new MockResponse().setBody("{\"errcode\":40029,\"errmsg\":\"invalid code\"}"));
        System.setProperty("wechat.api.url", server.url("/").toString());
        JsCall failed = JsCall.send(main, "WeChat", "login");
        resp = new SendAuth.Resp();
        resp.code = "BAD";
        reply(resp, WXEntryActivity.class);
        // The server's error body is passed back as the call's message, so its errcode can be
        // read.
        assertEquals(40029, new JSONObject(failed.await().getMessage()).getInt("errcode"));
    }

    @Test
    public void payAnswersWeChatsResult() throws Exception {
        installWeChat(SUPPORTS_ALL);
        JSONObject order = new JSONObject().put("partnerid", "P1").put("prepayid", "W1").put("noncestr", "n")
                .put("timestamp", "1700000000").put("sign", "S");
        // Each code gets its own pay call: 0 succeeds, -2 and -4 give the cancel text with their
        // code, and -1 gives the error text.
        int[] codes = {0, -2, -4, -1};
        String[] answers = {"OK 支付成功！", "ERROR 支付结果：取消！errCode=-2", "ERROR 支付结果：取消！errCode=-4", "ERROR 支付出错！errCode=-1"};
        for (int i = 0; i < codes.length; i++) {
            JsCall pay = JsCall.send(main, "WeChat", "pay", order);
            // The pay request is started at PAY_ENTRY and carries the order's prepayid.
            assertEquals("W1", JsCall.started(PAY_ENTRY).getStringExtra("_wxapi_payreq_prepayid"));
            PayResp resp = new PayResp();
            resp.errCode = codes[i];
            reply(resp, WXPayEntryActivity.class);
            assertEquals(answers[i], pay.answer());
        }
    }
}
