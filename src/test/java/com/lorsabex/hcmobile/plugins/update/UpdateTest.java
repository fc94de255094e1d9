/*
 * Tests the Update plugin's download action end to end. A MockWebServer serves the package, and
 * the test decides what the package manager reads from the saved archive. The app's own signature
 * is replaced by OURS, so the check on the archive's package name and signer can be made to pass
 * or fail. With showPrompt, a confirmation dialog comes first; accepting it shows an uncancelable
 * progress dialog until the answer, and then an install VIEW intent is started. The last test
 * checks AZAlertDialog's button routing and its defaults for unset styles.
 */
package com.lorsabex.hcmobile.plugins.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import com.lorsabex.hcmobile.JsCall;
import com.lorsabex.hcmobile.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Set as the installed app's only signature in start, and given to the archive in the passing
     * case.
     */
    private static final Signature OURS = new Signature(new byte[]{1, 2, 3});

    private final MockWebServer server = new MockWebServer();
    private MainActivity main;

    @Before
    public void start() {
        // Storage permissions are granted before the app starts, so no test runs into a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = JsCall.startApp();
        // Replaces the installed package's signatures, which are what the archive's signer is
        // compared against.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).signatures = new Signature[]{OURS};
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** The package manager's part: what it reads from the downloaded archive. */
    private void archiveReads(String packageName, Signature signer) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = new Signature[]{signer};
        // The archive info is registered only for this exact path, the place the download is saved
        // under external storage, so a different save path would get no package info.
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/com.selnevan.star.apk");
        shadowOf(main.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
    }

    private JsCall download(String options) throws Exception {
        return JsCall.send(main, "Update", "download", new JSONObject(options));
    }

    private String apkUrl() {
        // Each call queues exactly one response, so every download needs its own apkUrl call.
        server.enqueue(new MockResponse().setBody("APK-BYTES"));
        return server.url("/app.apk").toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void acceptingThePromptDownloadsChecksAndInstalls() throws Exception {
        archiveReads("com.selnevan.star", OURS);
        // newVersion shows up in the prompt next to the current version, 1.0.
        JsCall call = download("{\"url\":\"" + apkUrl() + "\",\"showPrompt\":true,\"newVersion\":\"2.0\"}");
        JsCall.idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("版本更新", text(prompt, android.R.id.title));
        assertEquals("当前版本：1.0 发现新版本：2.0，是否立即更新？", text(prompt, android.R.id.message));
        // button1 is the positive button; clicking it dismisses the prompt and starts the
        // download.
        prompt.findViewById(android.R.id.button1).performClick();
        assertFalse(prompt.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertFalse(shadowOf(progress).isCancelable());

        // answer waits for the result, after which the progress dialog must already be gone.
        assertEquals("OK OK", call.answer());
        assertFalse(progress.isShowing());
        Intent install = JsCall.started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The archive is exposed through the app's content provider rather than as a file path.
        assertEquals("content://com.selnevan.star.provider/download/com.selnevan.star.apk", install.getDataString());
        assertEquals("/app.apk", server.takeRequest().getPath());
    }

    @Test
    public void declinedPromptDownloadsNothing() throws Exception {
        // The negative button is clicked, and the server then records zero requests.
        download("{\"url\":\"" + apkUrl() + "\",\"showPrompt\":true}");
        JsCall.idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("暂不更新", text(prompt, android.R.id.button2));
        prompt.findViewById(android.R.id.button2).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aMismatchedArchiveIsNotInstalled() throws Exception {
        // A wrong signer and then a wrong package name each give the same failure, so both fields
        // are checked.
        archiveReads("com.selnevan.star", new Signature(new byte[]{9}));
        assertEquals("ERROR 安装包校验失败", download("{\"url\":\"" + apkUrl() + "\"}").answer());
        archiveReads("com.other.app", OURS);
        assertEquals("ERROR 安装包校验失败", download("{\"url\":\"" + apkUrl() + "\"}").answer());
    }

    @Test
    public void aBadUrlOrAFailedDownloadAnswersItsError() throws Exception {
        // A missing url, no arguments at all, and a non-http scheme are each refused before any
        // request; for no arguments only the ERROR prefix is fixed.
        assertEquals("ERROR 请传入正确的安装包下载地址url！", download("{}").answer());
        assertTrue(JsCall.send(main, "Update", "download").answer().startsWith("ERROR "));
        assertEquals("ERROR 请传入正确的安装包下载地址url！", download("{\"url\":\"ftp://host/app.apk\"}").answer());
        server.enqueue(new MockResponse().setResponseCode(404));
        String url = server.url("/gone.apk").toString();
        // The error carries the HTTP status and the full url.
        assertEquals("ERROR HTTP 404 " + url, download("{\"url\":\"" + url + "\"}").answer());
    }

    @Test
    public void alertDialogRoutesBothButtonsAndKeepsDefaultsForUnsetStyles() {
        final List<Integer> clicks = new ArrayList<>();
        TextType style = new TextType();
        // A size of -1 counts as unset, so the title keeps its default 18sp and its default black
        // color.
        style.titleSize = -1;
        style.contentColor = Color.RED;
        style.contentSize = 20;
        // The one listener receives both buttons, told apart by which.
        AZDialog dialog = AZAlertDialog.show(main, "标题", "内容", "好", "不", style, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                clicks.add(which);
            }
        });
        dialog.findViewById(android.R.id.button1).performClick();
        dialog.findViewById(android.R.id.button2).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(1));

        TextView title = dialog.findViewById(android.R.id.title);
        TextView message = dialog.findViewById(android.R.id.message);
        // Sizes are compared in pixels: at a scaledDensity of 1.5, the title must measure 27 and
        // the message 30.
        float sp = main.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        assertEquals(18 * sp, title.getTextSize(), 0.01);
        assertEquals(Color.RED, message.getCurrentTextColor());
        assertEquals(20 * sp, message.getTextSize(), 0.01);
    }
}
